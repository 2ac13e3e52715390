/*
 * Closes a stream or other Closeable while swallowing an IOException, printing its stack trace
 * instead of throwing.
 */
package com.xiaomi.ad.i18n.internal.utils;

import java.io.Closeable;
import java.io.IOException;

public class FileUtils {

    /**
     * Closes without throwing; null is ignored.
     */
    public static void closeSafely(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
