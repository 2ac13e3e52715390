/*
 * Builds a request signature from name-value parameters and a secret, and fingerprints an
 * installed package's signing certificates with MD5. signArray only copies its array into a list
 * for signParams. signParams sorts and joins the parameters, appends a fixed salt and the secret,
 * Base64-encodes the UTF-8 bytes and MD5-hashes the resulting text.
 */
package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class SignatureUtils {
    public static final String TAG = "SignatureUtils";
    public static final String NEW_LINE = "\n";
    public static final String METHOD_POST = "POST";
    public static String signArray(NameValuePair[] pairs, String secret) {
        List<NameValuePair> list = new ArrayList<>();
        if (pairs != null)
            for (int i = 0; i < pairs.length; i++) {
                list.add(pairs[i]);
            }
        return signParams(list, secret);
    }

    public static String signParams(List<NameValuePair> params, String secret) {
        StringBuilder stringBuilder = new StringBuilder();
        if (params != null) {
            Map<String, NameValuePair> nameValuePairMap = new HashMap<String, NameValuePair>();
            List<String> keys = new ArrayList<String>();
            for (NameValuePair nameValuePair : params) {
                // Drops pairs that are null or have an empty name. For a repeated name the last
                // value wins, but the name keeps a single place in the key list.
                if (nameValuePair != null && !TextUtils.isEmpty(nameValuePair.getName())) {
                    String key = nameValuePair.getName();
                    if (!nameValuePairMap.containsKey(key)) {
                        keys.add(key);
                    }
                    nameValuePairMap.put(key, nameValuePair);
                }
            }
            // Names are sorted in String natural order, so the signature does not depend on input
            // order. For example, b=2 followed by a=1 becomes "a=1&b=2".
            Collections.sort(keys);
            for (String key : keys) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(key).append("=").append(nameValuePairMap.get(key).getValue());
            }
        }
        // The salt and secret are always appended. With null or empty params the text is "&" +
        // salt + "&" + secret.
        stringBuilder.append("&").append("SIGN_SALT_PLACEHOLDER");
        stringBuilder.append("&").append(secret);
        byte[] data = null;
        try {
            data = stringBuilder.toString().getBytes("UTF-8");
        } catch (Exception e) {
            data = stringBuilder.toString().getBytes();
        }
        if (data != null) {
            // Without NO_WRAP, Base64.encode inserts line breaks every 76 characters and at the
            // end, and these are hashed too. The Base64 text is then hashed again as
            // platform-default bytes.
            return CommonUtils.md5String(new String(Base64.encode(data, Base64.URL_SAFE)));
        }
        return "";
    }

    public static String getPackageSignature(Context context, String pkgName) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // All certificates feed one digest in the order the package manager lists them, so a
            // package with several signers gets a single combined 32-digit uppercase hash. Any
            // failure returns the empty string.
            for (Signature sig : packageInfo.signatures) {
                md.update(sig.toByteArray());
            }
            BigInteger bi = new BigInteger(1, md.digest());
            return String.format("%1$032X", bi);
        } catch (Exception e) {
            Logger.logException(TAG, "getSignature", e);
            return "";
        }
    }
}
