/*
 * Fills and resolves ad-tracking macro placeholders. The update methods store touch coordinates, a
 * swipe-direction code and acceleration readings through addMarcoKey. replaceWithDefault later
 * resolves a key by asking the base class first, then computing screen size or location on demand.
 * Down and up touches can be recorded together, or separately via updateClickMarcoDown then
 * updateClickMarcoUp. Each later call overwrites only the keys it sets, and resolution errors are
 * logged instead of thrown.
 */
package com.elvazo.ltsdk.gt.api.base.common;

import android.location.Location;
import android.view.MotionEvent;

import com.elvazo.ltsdk.gt.api.base.manager.DeviceContextManager;
import com.elvazo.ltsdk.gt.api.share.common.ClientMetadata;
import com.elvazo.ltsdk.gt.api.share.common.track.BaseMacroCommon;
import com.elvazo.ltsdk.gt.api.share.logger.AdLog;

/**
 * 宏替换
 */
public class AdgainMacroCommon extends BaseMacroCommon {
    private static final long serialVersionUID = 1L;

    public final static String __X_MAX_ACC__ = "__X_MAX_ACC__";//x轴加速度
    public final static String __Y_MAX_ACC__ = "__Y_MAX_ACC__";//y轴加速度
    public final static String __Z_MAX_ACC__ = "__Z_MAX_ACC__";//z轴加速度

    public final static String _SBZMX_ = "_SBZMX_";//按下相对X坐标
    public final static String _SBZMY_ = "_SBZMY_";//按下相对Y坐标
    public final static String _SBZCX_ = "_SBZCX_";//抬起相对X坐标
    public final static String _SBZCY_ = "_SBZCY_";//抬起相对Y坐标
    public final static String __SLD__ = "__SLD__";//滑动方向 0横 1竖 2唤醒

    public final static String _AZMX_ = "_AZMX_";//按下物理屏幕X坐标
    public final static String _AZMY_ = "_AZMY_";//按下物理屏幕Y坐标
    public final static String _AZCX_ = "_AZCX_";//抬起物理屏幕X坐标
    public final static String _AZCY_ = "_AZCY_";//抬起物理屏幕Y坐标

    public final static String _ABZMX_ = "_ABZMX_";//按下绝对X坐标
    public final static String _ABZMY_ = "_ABZMY_";//按下绝对Y坐标
    public final static String _ABZCX_ = "_ABZCX_";//抬起绝对X坐标
    public final static String _ABZCY_ = "_ABZCY_";//抬起绝对Y坐标

    public final static String _WIDTH_ = "_WIDTH_";//设备屏幕宽度(dp)
    public final static String _HEIGHT_ = "_HEIGHT_";//设备屏幕高度(dp)

    public final static String _DPNAME_ = "_DPNAME_";//apk的packageName
    public final static String _DPLINK_ = "_DPLINK_";//apk的下载链接
    public final static String _PRICE_ = "_PRICE_";//价格
    public final static String _CLICK_ID_ = "_CLICK_ID_";//快手回调的点击ID
    public final static String _LONGITUDE_ = "_LONGITUDE_";//经度
    public final static String _LATITUDE_ = "_LATITUDE_";//纬度

    /**
     * 点击属性类型宏
     */

    public final static String __TURN_X__ = "__TURN_X__";//x轴加速度峰值
    public final static String __TURN_Y__ = "__TURN_Y__";//y轴加速度峰值
    public final static String __TURN_Z__ = "__TURN_Z__";//z轴加速度峰值
    public final static String __TURN_TIME__ = "__TURN_TIME__";//倾斜角度

    /**
     * Returned by getMacroValue for any key its switch does not handle, and when reading device
     * data throws.
     */
    public final static String DEFAULT_VALUE = "unFind";

    @Override
    public String replaceWithDefault(String key) {
        String value = super.replaceWithDefault(key);
        // Takes the fallback path only when the base value counts as empty under notEmpty.
        if (!BaseMacroCommon.notEmpty(value)) {
            try {
                value = getMacroValue(key);
                if (notEmpty(value)) return value;
            } catch (Throwable throwable) {
                AdLog.e("replaceWithDefault error: ", throwable);
            }
        } else {
            return value;
        }
        // Reached when the computed value is empty or an error was caught. A latitude or longitude
        // key with no known location yields "" and so ends here as null.
        return null;
    }

    // xy为宏，ab为相对or绝对 zm为按下，zc为抬起
    public void updateClickMarco(MotionEvent motionEventMarco, MotionEvent motionEventClick) {
        // If only one event is given, it fills both the down and the up macros. For example, a
        // lone down event at x=10, y=20 also sets the up keys to "10.0" and "20.0".
        if (null == motionEventMarco && null == motionEventClick) {
            return;
        } else if (null == motionEventClick) {
            motionEventClick = motionEventMarco;
        } else if (null == motionEventMarco) {
            motionEventMarco = motionEventClick;
        }
        addMarcoKey(_SBZMX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_SBZMY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_SBZCX_, String.valueOf(motionEventClick.getX()));
        addMarcoKey(_SBZCY_, String.valueOf(motionEventClick.getY()));

        // This group takes the same view-relative getX/getY values as the group above.
        addMarcoKey(_AZMX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_AZMY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_AZCX_, String.valueOf(motionEventClick.getX()));
        addMarcoKey(_AZCY_, String.valueOf(motionEventClick.getY()));

        // Only this group uses getRawX/getRawY, the coordinates on the whole screen, not relative
        // to the view.
        addMarcoKey(_ABZMX_, String.valueOf(motionEventMarco.getRawX()));
        addMarcoKey(_ABZMY_, String.valueOf(motionEventMarco.getRawY()));
        addMarcoKey(_ABZCX_, String.valueOf(motionEventClick.getRawX()));
        addMarcoKey(_ABZCY_, String.valueOf(motionEventClick.getRawY()));
    }

    /**
     * Marks the direction macro as "2" and stores the three acceleration strings unchanged; none
     * are checked for null or format.
     */
    public void updateClickMarco(String accX, String accY, String accZ) {
        addMarcoKey(__SLD__, "2");
        addMarcoKey(__X_MAX_ACC__, accX);
        addMarcoKey(__Y_MAX_ACC__, accY);
        addMarcoKey(__Z_MAX_ACC__, accZ);
    }

    // xy为宏，同时圈按下，抬起坐标
    public void updateClickMarco(String valueDownX, String valueDownY, String valueUpX, String valueUpY) {
        // Sets only the two relative groups. The absolute _ABZ* keys keep whatever an earlier
        // MotionEvent call stored.
        addMarcoKey(_SBZMX_, valueDownX);
        addMarcoKey(_SBZMY_, valueDownY);
        addMarcoKey(_SBZCX_, valueUpX);
        addMarcoKey(_SBZCY_, valueUpY);

        addMarcoKey(_AZMX_, valueDownX);
        addMarcoKey(_AZMY_, valueDownY);
        addMarcoKey(_AZCX_, valueUpX);
        addMarcoKey(_AZCY_, valueUpY);
    }

    // xy为宏，ab为相对or绝对 zm为按下，zc为抬起
    public void updateClickMarcoDown(MotionEvent motionEventMarco) {
        // Does not touch __SLD__ or any up keys, so a matching updateClickMarcoUp call is needed
        // to complete a click.
        if (null == motionEventMarco) return;
        addMarcoKey(_SBZMX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_SBZMY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_AZMX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_AZMY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_ABZMX_, String.valueOf(motionEventMarco.getRawX()));
        addMarcoKey(_ABZMY_, String.valueOf(motionEventMarco.getRawY()));
    }

    // xy为宏，ab为相对or绝对 zm为按下，zc为抬起
    public void updateClickMarcoUp(MotionEvent motionEventMarco) {
        if (null == motionEventMarco) return;
        // An up event always sets the direction to "0", replacing a "2" left by the acceleration
        // overload.
        addMarcoKey(__SLD__, "0");
        addMarcoKey(_SBZCX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_SBZCY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_AZCX_, String.valueOf(motionEventMarco.getX()));
        addMarcoKey(_AZCY_, String.valueOf(motionEventMarco.getY()));
        addMarcoKey(_ABZCX_, String.valueOf(motionEventMarco.getRawX()));
        addMarcoKey(_ABZCY_, String.valueOf(motionEventMarco.getRawY()));
    }

    /**
     * Computes values from current device state at call time rather than from stored macros. Any
     * exception is logged and turned into DEFAULT_VALUE.
     */
    private static String getMacroValue(String key) {
        try {
            switch (key) {
                case _WIDTH_:
                    return String.valueOf(ClientMetadata.getInstance().getDeviceScreenRealWidthDip());
                case _HEIGHT_:
                    return String.valueOf(ClientMetadata.getInstance().getDeviceScreenRealHeightDip());
                case _LATITUDE_: {
                    // Latitude and longitude read the location separately, so one request always
                    // queries the device context afresh.
                    Location location = DeviceContextManager.getInstance().getDeviceContext().getLocation();
                    return location != null ? String.valueOf(location.getLatitude()) : "";
                }
                case _LONGITUDE_: {
                    Location location = DeviceContextManager.getInstance().getDeviceContext().getLocation();
                    return location != null ? String.valueOf(location.getLongitude()) : "";
                }
                default:
                    return DEFAULT_VALUE;
            }
        } catch (Throwable e) {
            AdLog.e("getMacroValue e = ", e);
        }
        // Reached only after the catch block; every branch of the switch returns directly.
        return DEFAULT_VALUE;

    }
}
