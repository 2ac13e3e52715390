/*
 * Static helpers that copy a list into a typed array, hash bytes or text to a 32-digit uppercase
 * MD5 hex string, read two system-property switches and turn a throwable's stack trace into text.
 * md5String feeds md5Hex, and the other utilities in this package call both when they hash
 * identifiers and signatures.
 */
package com.xiaomi.ad.internal.common.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.List;

public class CommonUtils {

    /**
     * Builds the array with reflection from cls, so the result has the real element type rather
     * than Object[]. Both a null list and an empty list return null, not an empty array.
     */
    public static <T> T[] toArray(List<T> list, Class<T> cls) {
        if (list != null && list.size() > 0) {
            @SuppressWarnings("unchecked")
            T[] array = (T[]) Array.newInstance(cls, list.size());
            for (int i = 0; i < list.size(); i++) {
                array[i] = list.get(i);
            }
            return array;
        }

        return null;
    }

    public static String md5Hex(byte[] data) {
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            // Signum 1 makes the digest read as a non-negative number, so a first byte of 0x80 or
            // higher does not produce a minus sign.
            BigInteger bi = new BigInteger(1, md.digest());
            // Zero-pads to 32 uppercase hex digits, so a digest whose first byte is 0x0F gives
            // "0F..." rather than "F...".
            result = String.format("%1$032X", bi);
        } catch (Exception e) {
        }
        return result;
    }

    public static String md5String(String source) {
        if (source == null) {
            source = "";
        }
        // A null source hashes the same as the empty string. The bytes use the platform default
        // charset.
        return md5Hex(source.getBytes());
    }

    public static String nullToEmpty(String source) {
        return source == null ? "" : source;
    }

    public static boolean isAdDebug() {
        return "true".equals(SystemProperties.get("sys.miui.ad.debug", ""));
    }

    public static boolean isAdDisabled() {
        // The disable property only counts when RomChecker reports an alpha build.
        return RomChecker.isAlphaBuild() && "disable".equals(SystemProperties.get("sys.miui.ad.status", ""));
    }

    public static String getStackTrace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
