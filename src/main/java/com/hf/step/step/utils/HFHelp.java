/*
 * Checks and requests what step counting needs: permissions, exemption from battery optimisation,
 * and GPS being on. Permission answers arrive later, through the callback's Error method, rather
 * than as return values. The settings helpers only open system screens; the caller has to check
 * again afterwards to see the user's choice.
 */
package com.hf.step.step.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.PermissionUtils;
import com.hf.step.step.UpdateCallBack;

/** Permissions, battery optimisation and GPS settings; a request's answer goes to Error: 0 granted, 1 denied. */
public class HFHelp {

    /** Activity recognition: a runtime permission from Android 10 on, none needed before. */
    public static boolean isSportPermission(Context context) {
        // Q is API 29; on older versions this permission is not a runtime one, so the check
        // reports true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestSport(UpdateCallBack callback) {
        request(Manifest.permission.ACTIVITY_RECOGNITION, callback);
    }

    public static void requestLoction(UpdateCallBack callback) {
        request(Manifest.permission.ACCESS_FINE_LOCATION, callback);
    }

    private static void request(String permission, UpdateCallBack callback) {
        // Blankj's PermissionUtils shows the system dialog and calls back once. The callback
        // passed in is used without a null check, so it must not be null.
        PermissionUtils.permission(permission).callback(new PermissionUtils.SimpleCallback() {
            @Override
            public void onGranted() {
                callback.Error(0);
            }

            @Override
            public void onDenied() {
                callback.Error(1);
            }
        }).request();
    }

    /** 1 when the app is exempt from battery optimisation (always so before Android 6), else 0. */
    public static int isIgnoredPower(Activity activity) {
        // Doze and battery optimisation arrived with API 23, so earlier versions count as exempt.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 1;
        }
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        return power.isIgnoringBatteryOptimizations(activity.getPackageName()) ? 1 : 0;
    }

    public static void ignoreBatteryOptimization(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        // This opens the system dialog for this package only; it returns nothing, so
        // isIgnoredPower must be called again to learn the result.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    /** True when GPS is on; otherwise opens the location settings and gives false. */
    public static boolean gpsSettins(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked, so network-based location being on still leads to the
        // settings screen.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        // False is returned at once, without waiting for the user to act in the settings.
        return false;
    }
}
