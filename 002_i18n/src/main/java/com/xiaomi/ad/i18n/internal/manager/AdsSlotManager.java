/*
 * A process-wide registry, reached through getInstance, that lets ad managers stamp items with the
 * slot a placement was registered for. String and long placement ids live in separate maps.
 */
package com.xiaomi.ad.i18n.internal.manager;

import java.util.Hashtable;
import java.util.Map;

/**
 * Maps each network's placement id back to the app's slot id, for tracking.
 */
public class AdsSlotManager {
    /**
     * The slot id of a placement that no slot registered.
     */
    public static final long UNKNOWN_SLOT_ID = -1;

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final AdsSlotManager sInstance = new AdsSlotManager();

    private Map<String, Long> mFbPlacementToSlot = new Hashtable<>();
    private Map<Long, Long> mInmobiPlacementToSlot = new Hashtable<>();

    public static AdsSlotManager getInstance() {
        return sInstance;
    }

    public void registerSlotId(long slotId, String fbPlacementId) {
        mFbPlacementToSlot.put(fbPlacementId, slotId);
    }

    public void registerSlotId(long slotId, long inmobiPlacementId) {
        mInmobiPlacementToSlot.put(inmobiPlacementId, slotId);
    }

    public long getSlotId(String fbPlacementId) {
        // The null check keeps Hashtable.get, which throws on a null key, from being reached. A
        // null or unregistered id yields UNKNOWN_SLOT_ID.
        Long slotId = fbPlacementId == null ? null : mFbPlacementToSlot.get(fbPlacementId);
        return slotId != null ? slotId : UNKNOWN_SLOT_ID;
    }

    public long getSlotId(long inmobiPlacementId) {
        // The long argument is boxed and so is never null; an unregistered id gives
        // UNKNOWN_SLOT_ID.
        Long slotId = mInmobiPlacementToSlot.get(inmobiPlacementId);
        return slotId != null ? slotId : UNKNOWN_SLOT_ID;
    }
}
