// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): an ad request (slot id, size, count, user, extras).
package com.elvazo.ltsdk.core.load.slot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What one ad request asks for. Built with {@link Builder}; the slot keeps its own copy of the
 * builder's values, so changing the builder after build() does not change the slot.
 */
public class LTAdSlot {

    private final String adId;
    private final int adWidth;
    private final int adHeight;
    private final int adCount;
    private final String userId;
    private final Map<String, Object> ext;

    private LTAdSlot(Builder builder) {
        this.adId = builder.adId;
        this.adWidth = builder.adWidth;
        this.adHeight = builder.adHeight;
        this.adCount = builder.adCount;
        this.userId = builder.userId;
        this.ext = Collections.unmodifiableMap(new LinkedHashMap<>(builder.ext));
    }

    public String getAdId() {
        return adId;
    }

    /** Requested width in pixels; 0 when not set. */
    public int getAdWidth() {
        return adWidth;
    }

    /** Requested height in pixels; 0 when not set. */
    public int getAdHeight() {
        return adHeight;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getUserId() {
        return userId;
    }

    /** The extras added with addExt, in the order added. */
    public Map<String, Object> getExt() {
        return ext;
    }

    public static class Builder {
        private String adId;
        private int adWidth;
        private int adHeight;
        private int adCount = 1;
        private String userId;
        private final Map<String, Object> ext = new LinkedHashMap<>();

        public Builder setAdId(String adId) {
            this.adId = adId;
            return this;
        }

        public Builder setRequestAdSize(int width, int height) {
            this.adWidth = width;
            this.adHeight = height;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        /** Extra values passed through to the reward callback (onRewardVerify's map). */
        public Builder addExt(String key, Object value) {
            ext.put(key, value);
            return this;
        }

        public LTAdSlot build() {
            return new LTAdSlot(this);
        }
    }
}
