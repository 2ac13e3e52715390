/*
 * Checks the full-screen ads that AdPuppetManager requests for a game activity and shows by
 * starting AdPuppetActivity. openPuppet takes the intent the game started and builds the puppet
 * from it, so the position id and ad type extras reach it. Interstitials are shown in a
 * PopupWindow; game videos are shown in the puppet's content as a GameAdView. The tests check the
 * events the listener gets, that the puppet finishes, and that readiness is cleared. Malformed
 * requests throw, and a puppet started with a bad intent finishes at once.
 */
package com.xiaomi.ad.puppet;

import static com.xiaomi.ad.AdTestSupport.adViewIn;
import static com.xiaomi.ad.AdTestSupport.nativeAd;
import static com.xiaomi.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.xiaomi.ad.AdActivity;
import com.xiaomi.ad.AdTestSupport;
import com.xiaomi.ad.GameAdView;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.server.AdServer;
import com.xiaomi.ad.ui.AdViewFactory;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Full-screen ads that AdPuppetManager shows in AdPuppetActivity, started from a game's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPuppetTest {
    private Activity mGame;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSdk();
        mGame = Robolectric.buildActivity(Activity.class).setup().get();
        // Only pos.puppet has an ad; pos.back and pos.none get none.
        AdServer.setAds("pos.puppet", Arrays.asList(nativeAd(31, "Full screen")));
    }

    /**
     * Opens the puppet activity that the game activity started, and waits until it shows the ad.
     */
    private AdPuppetActivity openPuppet() {
        // Showing starts the puppet from the game activity. The test reads that started intent
        // instead of letting the puppet launch itself.
        Intent started = shadowOf(mGame).getNextStartedActivity();
        assertEquals(AdPuppetActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(AdPuppetActivity.class, started).setup().get();
    }

    @Test
    public void interstitialShowsInThePuppetUntilClicked() throws Exception {
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        AdPuppetManager.requestInterstitialAd(mGame, "pos.puppet", listener);
        waitFor(() -> listener.mLoaded);
        // Readiness is tracked per ad kind, so a loaded interstitial does not make a game video
        // ready at the same id.
        assertTrue(AdPuppetManager.isInterstitialAdReady("pos.puppet"));
        assertFalse(AdPuppetManager.isGameVideoReady("pos.puppet"));

        assertTrue(AdPuppetManager.showInterstitialAd("pos.puppet"));
        AdPuppetActivity puppet = openPuppet();
        // The popup's content view is a FrameLayout whose first child frames the ad. adViewIn
        // finds the ad view inside it once the ad has been built.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        FrameLayout adView = (FrameLayout) ((FrameLayout) popup.getContentView()).getChildAt(0);
        waitFor(() -> adViewIn(adView) != null);
        // A click reports CLICK, finishes the puppet, dismisses the popup and clears readiness.
        adViewIn(adView).performClick();

        waitFor(puppet::isFinishing);
        assertEquals(AdEvent.TYPE_CLICK, listener.mEvents.get(0).mType);
        assertFalse(popup.isShowing());
        assertFalse(AdPuppetManager.isInterstitialAdReady("pos.puppet"));
    }

    @Test
    public void interstitialPopupDismissEndsThePuppetAndKeepsANewerRequest() throws Exception {
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        AdPuppetManager.requestInterstitialAd(mGame, "pos.puppet", listener);
        waitFor(() -> listener.mLoaded);
        AdPuppetManager.showInterstitialAd("pos.puppet");
        AdPuppetActivity puppet = openPuppet();
        PopupWindow shown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A second request loads while the first ad is still shown.
        AdTestSupport.RecordingListener next = new AdTestSupport.RecordingListener();
        AdPuppetManager.requestInterstitialAd(mGame, "pos.puppet", next);
        waitFor(() -> next.mLoaded);

        // Dismissing the popup reports SKIP to the first listener and ends the puppet. The newer
        // request's ad stays ready.
        shown.dismiss();

        waitFor(puppet::isFinishing);
        assertEquals(AdEvent.TYPE_SKIP, listener.mEvents.get(0).mType);
        assertTrue(AdPuppetManager.isInterstitialAdReady("pos.puppet"));
    }

    @Test
    public void gameVideoShowsInThePuppetUntilFinished() throws Exception {
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        AdPuppetManager.requestGameVideoAd(mGame, "pos.puppet", listener);
        // Showing before the ad has loaded returns false.
        assertFalse(AdPuppetManager.showGameVideoAd("pos.puppet"));
        waitFor(() -> listener.mLoaded);
        assertTrue(AdPuppetManager.isGameVideoReady("pos.puppet"));
        assertFalse(AdPuppetManager.isInterstitialAdReady("pos.puppet"));

        assertTrue(AdPuppetManager.showGameVideoAd("pos.puppet"));
        AdPuppetActivity puppet = openPuppet();
        // The game video is placed in the activity's content, whose first child is a frame holding
        // a single GameAdView.
        FrameLayout frame = (FrameLayout) ((FrameLayout) puppet.findViewById(android.R.id.content)).getChildAt(0);
        // Finishing the text ad view inside the GameAdView reports FINISH, ends the puppet and
        // clears the game video's readiness.
        waitFor(() -> frame.getChildCount() == 1 && adViewIn((GameAdView) frame.getChildAt(0)) != null);
        ((AdViewFactory.AdTextView) adViewIn((GameAdView) frame.getChildAt(0))).finish();

        waitFor(puppet::isFinishing);
        assertEquals(AdEvent.TYPE_FINISH, listener.mEvents.get(0).mType);
        assertFalse(AdPuppetManager.isGameVideoReady("pos.puppet"));
    }

    @Test
    public void badRequestsThrowAndBadPuppetsFinishAtOnce() {
        // A null activity with a valid id, and a valid activity with an empty id, must both throw
        // messages containing "cannot", for both request kinds.
        for (Activity activity : new Activity[] {null, mGame}) {
            try {
                AdPuppetManager.requestInterstitialAd(activity, activity == null ? "pos.puppet" : "", null);
                fail("accepted a bad request");
            } catch (Exception expected) {
                assertTrue(expected.getMessage().contains("cannot"));
            }
            try {
                AdPuppetManager.requestGameVideoAd(activity, activity == null ? "pos.puppet" : "", null);
                fail("accepted a bad request");
            } catch (Exception expected) {
                assertTrue(expected.getMessage().contains("cannot"));
            }
        }

        // A puppet with no position id, or with AD_UNKNOWN as its type, finishes during create.
        Intent noId = new Intent(mGame, AdPuppetActivity.class);
        assertTrue(Robolectric.buildActivity(AdPuppetActivity.class, noId).create().get().isFinishing());
        Intent unknownType = new Intent(mGame, AdPuppetActivity.class)
                .putExtra(AdPuppetManager.KEY_INTENT_POSITION_ID, "pos.puppet")
                .putExtra(AdPuppetManager.KEY_AD_TYPE, AdType.AD_UNKNOWN.value());
        assertTrue(Robolectric.buildActivity(AdPuppetActivity.class, unknownType).create().get().isFinishing());
        // A known type with an id that has no request is driven through setup() and ends
        // finishing.
        Intent unknownId = new Intent(mGame, AdPuppetActivity.class)
                .putExtra(AdPuppetManager.KEY_INTENT_POSITION_ID, "pos.none")
                .putExtra(AdPuppetManager.KEY_AD_TYPE, AdType.AD_INTERSTITIAL.value());
        assertTrue(Robolectric.buildActivity(AdPuppetActivity.class, unknownId).setup().get().isFinishing());
    }

    /**
     * Requests an interstitial at pos.back with a null listener and starts the puppet directly
     * with the given type. It then sends a full back press, down then up, and reports whether the
     * puppet finished.
     */
    private boolean finishesOnBack(int adType) {
        AdPuppetManager.requestInterstitialAd(mGame, "pos.back", null);
        Intent intent = new Intent(mGame, AdPuppetActivity.class)
                .putExtra(AdPuppetManager.KEY_INTENT_POSITION_ID, "pos.back")
                .putExtra(AdPuppetManager.KEY_AD_TYPE, adType);
        AdPuppetActivity puppet = Robolectric.buildActivity(AdPuppetActivity.class, intent).setup().get();
        assertFalse(puppet.isFinishing());
        puppet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        puppet.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return puppet.isFinishing();
    }

    @Test
    public void backIsSwallowedOnlyForSplash() {
        // A splash-typed puppet swallows back; a game-video puppet finishes on it.
        assertFalse(finishesOnBack(AdType.AD_SPLASH.value()));
        assertTrue(finishesOnBack(AdType.AD_GAME_VIDEO.value()));
    }

    @Test
    public void adActivityOpensWithAndWithoutItsType() {
        // AdActivity stays open whether or not its intent carries an adType.
        Intent typed = new Intent(mGame, AdActivity.class).putExtra("adType", AdType.AD_NATIVE.value());
        assertFalse(Robolectric.buildActivity(AdActivity.class, typed).setup().get().isFinishing());
        assertFalse(Robolectric.buildActivity(AdActivity.class).setup().get().isFinishing());
    }
}
