// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the macro values (e.g. click coordinates) filled into tracking URLs.
package com.elvazo.ltsdk.gt.api.share.common.track;

import java.io.Serializable;
import java.util.HashMap;

public class BaseMacroCommon implements Serializable {
    private static final long serialVersionUID = 1L;

    private final HashMap<String, String> macros = new HashMap<>();

    /** Stores (or replaces) the value of one macro. */
    public void addMarcoKey(String key, String value) {
        if (key != null) {
            synchronized (macros) {
                macros.put(key, value);
            }
        }
    }

    /** The value stored for the macro, or null. */
    public String replaceWithDefault(String key) {
        synchronized (macros) {
            return macros.get(key);
        }
    }

    public static boolean notEmpty(String value) {
        return value != null && !value.trim().isEmpty();
    }
}
