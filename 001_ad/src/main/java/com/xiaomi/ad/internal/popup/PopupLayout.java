/*
 * Wraps a PopupWindow whose content view is this FrameLayout: callers add content with
 * setContentView and display it with the two show methods. The window is created during
 * construction, and most window calls are forwarded with exceptions printed rather than thrown.
 * Because the layout is the window's content, attaching and detaching it signal show and dismiss
 * to an optional OnPopupListener. DialogInterface's cancel and dismiss both close the window.
 */
package com.xiaomi.ad.internal.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public class PopupLayout extends FrameLayout implements DialogInterface {

    protected Context mContext;

    protected View mContentView;

    protected PopupWindow mPopupWindow;
    private OnPopupListener mPopupListener;

    protected int mGravity;
    protected int mOffsetX = 0;
    protected int mOffsetY = 0;

    public PopupLayout(Context context) {
        super(context);
        init();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
    }

    private void init() {
        mContext = getContext();
        // Runs from the constructor, before any setContentView, so createPopupWindow always takes
        // its context branch.
        mPopupWindow = createPopupWindow(mContext);
    }

    public boolean isShowing() {
        try {
            return mPopupWindow.isShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public void setHeight(int height) {
        if (mPopupWindow != null) {
            mPopupWindow.setHeight(height);
        }
    }

    public void setWidth(int width) {
        if (mPopupWindow != null) {
            mPopupWindow.setWidth(width);
        }
    }

    public void update() {
        try {
            mPopupWindow.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Focusable and outside-touchable are toggled together, so turning this off also stops the
     * window from taking focus.
     */
    public void setDismissOnTouchOutside(boolean dismiss) {
        mPopupWindow.setFocusable(dismiss);
        mPopupWindow.setOutsideTouchable(dismiss);
    }

    public void setPopupListener(OnPopupListener popupListener) {
        mPopupListener = popupListener;
    }

    public void setBackgroundDrawable(Drawable drawable) {
        if (mPopupWindow != null) {
            mPopupWindow.setBackgroundDrawable(drawable);
        }
    }

    private PopupWindow createPopupWindow(Context context) {
        PopupWindow popupWindow = null;

        // mContentView is still null when this is called from init; either way, the window's
        // content is set to this layout below.
        if (mContentView != null) {
            popupWindow = new PopupWindow(mContentView);
        } else {
            popupWindow = new PopupWindow(context);
        }

        // These wrap-content defaults can be changed later through setHeight and setWidth.
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(this);

        return popupWindow;
    }

    public final void showAtLocation(View parent, int gravity, int offsetX, int offsetY) {
        try {
            mPopupWindow.showAtLocation(parent, gravity, offsetX, offsetY);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showAsDropDown(View anchor, int offsetX, int offsetY) {
        try {
            mPopupWindow.showAsDropDown(anchor, offsetX, offsetY);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds the view as a child of this layout instead of replacing the window's content; each call
     * adds another child, and mContentView keeps only the latest.
     */
    public final PopupLayout setContentView(View contentView) {
        mContentView = contentView;
        addView(mContentView);
        return this;
    }

    public void dismiss() {
        try {
            mPopupWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        dismiss();
    }

    /**
     * Detachment happens when the window closes, through dismiss or an outside touch, so onDismiss
     * follows either path.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPopupListener != null) {
            mPopupListener.onDismiss(this);
        }
    }

    /**
     * Fires onShow when either show method attaches this layout to the popup window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPopupListener != null) {
            mPopupListener.onShow(this);
        }
    }

    public interface OnPopupListener {
        void onShow(PopupLayout layout);

        void onDismiss(PopupLayout layout);
    }
}
