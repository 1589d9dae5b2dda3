// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the device state the SDK reads for ad macros (here the location).
package com.elvazo.ltsdk.gt.api.base.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.elvazo.ltsdk.utils.AppContextHolder;

public final class DeviceContextManager {

    private static final DeviceContextManager INSTANCE = new DeviceContextManager();
    private final DeviceContext deviceContext = new DeviceContext();

    private DeviceContextManager() {
    }

    public static DeviceContextManager getInstance() {
        return INSTANCE;
    }

    public DeviceContext getDeviceContext() {
        return deviceContext;
    }

    public static final class DeviceContext {

        /**
         * The newest last-known fix of the enabled providers, or null without a location
         * permission, without a context, or without any fix.
         */
        public Location getLocation() {
            Context context = AppContextHolder.context;
            if (context == null) {
                return null;
            }
            boolean fine = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            boolean coarse = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED;
            if (!fine && !coarse) {
                return null;
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return null;
            }
            Location best = null;
            try {
                for (String provider : lm.getProviders(true)) {
                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
            } catch (SecurityException e) {
                return null;
            }
            return best;
        }
    }
}
