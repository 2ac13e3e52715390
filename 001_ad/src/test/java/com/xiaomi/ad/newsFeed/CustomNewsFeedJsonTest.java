/*
 * Checks that CustomNewsFeedJson.Builder puts only the image ids that fit its ad type into the
 * JSON. The Builder's argument is written as "adType". Types 0, 1 and 2 write big, small or group
 * image id arrays; type 3 builds to a null JSON object.
 */
package com.xiaomi.ad.newsFeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomNewsFeedJsonTest {

    @Test
    public void eachLayoutGivesItsOwnImageIds() throws Exception {
        // Type 0 writes the big image ids plus the layout and title ids. The small ids set on the
        // same builder are left out.
        JSONObject big = new CustomNewsFeedJson.Builder(0).setLayoutId(9).setTitleId(8)
                .setBigImageIds(Arrays.asList(5, 6)).setSmallImageIds(Arrays.asList(1)).build().toJsonObject();
        assertEquals("[5,6]", big.getJSONArray("adBigImageId").toString());
        assertFalse(big.has("adSmallImageId"));
        assertEquals(9, big.getInt("adLayout"));
        assertEquals(8, big.getInt("adTitleId"));
        assertEquals(0, big.getInt("adType"));

        // Type 1 writes the small image id array.
        JSONObject small = new CustomNewsFeedJson.Builder(1).setSmallImageIds(Arrays.asList(3)).build().toJsonObject();
        assertEquals("[3]", small.getJSONArray("adSmallImageId").toString());

        // Type 2 writes the group image ids and the install-app flag.
        JSONObject group = new CustomNewsFeedJson.Builder(2).setGroupImageIds(Arrays.asList(1, 2, 3))
                .setIsInstallApp(true).build().toJsonObject();
        assertEquals("[1,2,3]", group.getJSONArray("adGroupImageId").toString());
        assertEquals(true, group.getBoolean("adIsInstallAppId"));

        // Type 3 gives no JSON object at all.
        assertNull(new CustomNewsFeedJson.Builder(3).build().toJsonObject());
    }
}
