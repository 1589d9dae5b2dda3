// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the SDK's own user id for this install.
package com.elvazo.ltsdk.utils;

import com.elvazo.ltsdk.utils.kv.sql.KeyValueStore;

import java.util.UUID;

/**
 * A random id made on first use and kept in the SDK's key-value store ("uid"), so it stays the
 * same for the install. Before LTAdSdk.init (no store yet) an id for this process is used.
 */
public final class IdUtils {

    private static final String KEY_UID = "uid";
    private static String processUid;

    private IdUtils() {
    }

    public static synchronized String getUid() {
        if (AppContextHolder.context == null) {
            if (processUid == null) {
                processUid = newUid();
            }
            return processUid;
        }
        KeyValueStore store = KeyValueStore.getInstance();
        String uid = store.get(KEY_UID);
        if (uid == null || uid.isEmpty()) {
            uid = processUid != null ? processUid : newUid();
            store.putString(KEY_UID, uid);
        }
        return uid;
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
