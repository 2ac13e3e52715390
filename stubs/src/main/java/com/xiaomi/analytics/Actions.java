// Stand-in for the analytics SDK's Actions (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

public class Actions {

    public static AdAction newAdAction(String event) {
        return new AdAction(event);
    }

    public static CustomAction newCustomAction() {
        return new CustomAction();
    }
}
