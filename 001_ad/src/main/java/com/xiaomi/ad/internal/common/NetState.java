/*
 * Lists the network states the SDK distinguishes: NONE, WIFI, MN2G, MN3G and MN4G.
 */
package com.xiaomi.ad.internal.common;

public enum NetState {
    NONE, WIFI, MN2G, MN3G, MN4G
}
