/*
 * Opens system screens where the user can grant this app's permissions or turn on location, and
 * checks the location and storage state. openAppPermissionSettings first tries a
 * manufacturer-specific permission screen chosen from Build.MANUFACTURER, then the standard
 * app-details screen. If that fails it falls back to the application settings list, and then to
 * the settings home page. Each launch failure is caught and logged at its own level. Only an
 * exception that escapes the chain shows an AlertDialog with manual steps.
 */
package com.rennero.ipcam.android.commutil;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    // 主入口方法 - 跳转到应用权限设置页面
    public static void openAppPermissionSettings(Context context) {
        // A false result comes back for a 'google' manufacturer, for a manufacturer with no
        // branch, and when a vendor launch throws; in each case the standard screen is tried next.
        try {
            // 方案1: 尝试厂商特定方式
            if (openVendorPermissionSettings(context)) {
                return;
            }

            // 方案2: 使用标准方法
            openStandardPermissionSettings(context);

        } catch (Exception e) {
            // The helpers catch their own startActivity failures, so this catch only sees
            // exceptions thrown outside their try blocks, such as getPackageName in the vendor
            // step.
            Log.e(TAG, "打开权限设置失败: " + e.getMessage());
            // 方案3: 最终降级 - 引导用户手动
            showPermissionSettingsGuide(context);
        }
    }

    // 跳转到系统定位设置页面
    public static void openLocationSettings(Context context) {
        // There is no try/catch here, so an exception from startActivity, such as
        // ActivityNotFoundException, goes to the caller.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        context.startActivity(intent);
    }

    // 检查位置服务是否已启用
    public static boolean isLocationEnabled(Context context) {
        // From API 28, LocationManager reports the switch directly and a null service counts as
        // disabled. Below that, the LOCATION_MODE secure setting is read, a missing value defaults
        // to LOCATION_MODE_OFF, and any other mode counts as enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager locationManager =
                    (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return locationManager != null && locationManager.isLocationEnabled();
        } else {
            // Android 9.0 以下版本
            return Settings.Secure.getInt(
                    context.getContentResolver(),
                    Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /**
     * 检查本地储存权限是否已启用
     *
     * @param context 上下文
     * @return 是否已启用储存权限
     */
    public static boolean isLocalStorageEnabled(Context context) {
        // Below API 33 only WRITE_EXTERNAL_STORAGE is checked. From 33 both READ_MEDIA_IMAGES and
        // READ_MEDIA_VIDEO must be granted, so images granted with video denied gives false.
        int sdkInt = Build.VERSION.SDK_INT;

        // Android 13+ (API 33+) 使用新的媒体权限
        if (sdkInt >= Build.VERSION_CODES.TIRAMISU) {
            return ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(context,
                            Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Android 13以下版本使用传统权限
            return ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    // 标准方法 - 适用于所有Android设备
    private static void openStandardPermissionSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package: URI built from getPackageName picks this app's details page;
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it.
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "标准方法失败: " + e.getMessage());
            // The next level and the one after it each catch everything themselves, so no
            // exception leaves this catch.
            openAppInfoSettings(context);
        }
    }

    // 尝试各厂商特定方法
    private static boolean openVendorPermissionSettings(Context context) {
        // 检查设备类型并尝试对应的特定方法
        if (isGoogleDevice()) {
            return false;
        }

        // This read is outside the try, so an exception here is not caught locally; it reaches
        // openAppPermissionSettings, which shows the manual guide.
        String packageName = context.getPackageName();

        try {
            // Only one branch can match a given MANUFACTURER value. A launch that throws, for
            // example because that component is absent on the device, is logged and turns into
            // false.
            if (isXiaomiDevice()) {
                openXiaomiPermissionSettings(context, packageName);
                return true;
            } else if (isHuaweiDevice()) {
                openHuaweiPermissionSettings(context);
                return true;
            } else if (isOppoDevice()) {
                openOppoPermissionSettings(context);
                return true;
            } else if (isVivoDevice()) {
                openVivoPermissionSettings(context, packageName);
                return true;
            } else if (isSamsungDevice()) {
                openSamsungPermissionSettings(context, packageName);
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "厂商特定方法失败: " + e.getMessage());
        }

        return false;
    }

    // Google设备权限设置
    private static void openGooglePermissionSettings(Context context) {
        // 直接使用标准方法
        openStandardPermissionSettings(context);
    }

    // 小米设备
    private static void openXiaomiPermissionSettings(Context context, String packageName) {
        // An explicit component in the vendor security app is targeted, with the package name
        // passed under extra_pkgname.
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 华为设备
    private static void openHuaweiPermissionSettings(Context context) {
        // This launcher and the next one attach no package name to the intent.
        Intent intent = new Intent();
        intent.setClassName("com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // OPPO设备
    private static void openOppoPermissionSettings(Context context) {
        Intent intent = new Intent();
        intent.setClassName("com.coloros.safecenter",
                "com.coloros.safecenter.permission.PermissionManagerActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // VIVO设备
    private static void openVivoPermissionSettings(Context context, String packageName) {
        Intent intent = new Intent();
        intent.setClassName("com.vivo.permissionmanager",
                "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
        // Here the package name goes under the key packagename, a different key from the other
        // launchers.
        intent.putExtra("packagename", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 三星设备
    private static void openSamsungPermissionSettings(Context context, String packageName) {
        Intent intent = new Intent();
        // An activity inside the platform Settings package is targeted, with the package name
        // passed under the key package.
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$AppPermissionsActivity");
        intent.putExtra("package", packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // 应用信息设置（Android 8.0+ 附带包名）
    private static void openAppInfoSettings(Context context) {
        try {
            // EXTRA_APP_PACKAGE is only attached from API 26, so older devices get the bare
            // application settings intent.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "应用信息方法失败: " + e.getMessage());
            // This is the last launch fallback. Its own catch only logs, so if the settings home
            // cannot open, nothing more is shown.
            openSystemSettings(context);
        }
    }

    // 系统设置主页
    private static void openSystemSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "打开系统设置失败: " + e.getMessage());
        }
    }

    // 显示手动设置指南
    private static void showPermissionSettingsGuide(Context context) {
        // The app label fills the %s in step 3. The dialog's single button has no listener, so
        // pressing it only dismisses the dialog.
        String message = String.format(
                "请按照以下步骤启用权限：\n" +
                        "1. 打开手机设置\n" +
                        "2. 选择'应用'或'应用管理'\n" +
                        "3. 找到并点击'%s'\n" +
                        "4. 选择'权限'\n" +
                        "5. 启用所需权限",
                getAppName(context)
        );

        new AlertDialog.Builder(context)
                .setTitle("手动设置权限")
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    private static String getAppName(Context context) {
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            // loadLabel resolves the manifest label through the package manager; any exception
            // falls back to a fixed generic name.
            return applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (Exception e) {
            return "本应用";
        }
    }

    // 设备类型检测方法
    private static boolean isGoogleDevice() {
        // With the constant as receiver, a null MANUFACTURER yields false rather than throwing;
        // the other checks below behave the same way.
        return "google".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isXiaomiDevice() {
        // Two manufacturer strings lead to this one branch, and case is ignored, so an upper-case
        // value still matches.
        return "xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER) ||
                "redmi".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isHuaweiDevice() {
        return "huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isOppoDevice() {
        return "oppo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isVivoDevice() {
        return "vivo".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    private static boolean isSamsungDevice() {
        return "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }
}
