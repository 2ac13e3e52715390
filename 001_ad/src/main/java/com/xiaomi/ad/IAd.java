/*
 * Declares the contract for a loaded ad that places itself into a caller's container.
 */
package com.xiaomi.ad;

import android.view.ViewGroup;

/**
 * A loaded ad that can show itself in a container.
 */
public interface IAd {
    void show(ViewGroup viewGroup);
}
