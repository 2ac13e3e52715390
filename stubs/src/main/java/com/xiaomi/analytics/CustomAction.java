// Stand-in for the analytics SDK's CustomAction (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

/**
 * An event with only the caller's parameters.
 */
public class CustomAction extends Action {
}
