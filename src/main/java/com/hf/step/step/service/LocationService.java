/*
 * Tracks the distance of a run by adding the straight-line metres between consecutive GPS fixes
 * and pushing the running total to the registered UpdateCallBack. A client binds, gets the
 * instance through LocationBinder and calls InitLoction first, because that call checks the
 * permission and the GPS provider and is the only place locationManager is set. StartRun resets
 * the totals and requests updates, and StopRun or onDestroy removes them. Fixes are delivered on
 * the main looper, so lastFix and distance are only updated from the main thread.
 */
package com.hf.step.step.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.hf.step.step.UpdateCallBack;

/** Measures a run: metres between successive GPS fixes. */
public class LocationService extends Service implements LocationListener {
    /** InitLoction: no GPS provider on this device. */
    private static final int NO_GPS = 1;
    /** InitLoction: the location permission is missing. */
    public static final int NO_PERMISSION = 2;

    /**
     * Set to true only when InitLoction returns 0, and never reset in this class.
     */
    public boolean isInit = false;
    private final LocationBinder binder = new LocationBinder();
    /**
     * May be null, and each use checks for that, so fixes are still summed without a listener.
     */
    private UpdateCallBack callback;
    private LocationManager locationManager;
    /**
     * Lets StopRun call removeUpdates only while updates are requested, so calling StopRun twice,
     * or again from onDestroy, does nothing.
     */
    private boolean runing = false;
    /**
     * Null until the first fix of a run, which only seeds the next measurement.
     */
    private Location lastFix;
    /**
     * Reset only by StartRun, so the last total can still be read after StopRun.
     */
    private double distance;

    /**
     * Hands the bound client the service object itself, so the client calls its methods directly.
     */
    public class LocationBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerCallback(UpdateCallBack callback) {
        this.callback = callback;
    }

    /**
     * Returns 0 on success, NO_PERMISSION (2) or NO_GPS (1). The permission is checked first, so a
     * device lacking both gets 2. The check only asks whether a GPS provider exists, not whether
     * it is switched on.
     */
    public int InitLoction() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return NO_PERMISSION;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
            return NO_GPS;
        }
        isInit = true;
        return 0;
    }

    /** nStep: the total step count when the run starts. */
    public void StartRun(int nStep) {
        // Clearing lastFix stops a new run from adding the gap between the previous run's last fix
        // and its own first fix.
        distance = 0;
        lastFix = null;
        runing = true;
        // A minimum time and distance of 0 ask for every fix. nStep is only written to the log.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
        if (callback != null) {
            callback.Log("run started at step " + nStep);
        }
    }

    public void StopRun() {
        if (runing) {
            locationManager.removeUpdates(this);
            runing = false;
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener before the service goes away.
        StopRun();
        super.onDestroy();
    }

    public boolean isRuning() {
        return runing;
    }

    /** Metres covered since StartRun. */
    public double distance() {
        return distance;
    }

    @Override
    public void onLocationChanged(Location location) {
        // For example, fixes at latitude 30.0, 30.001 and 30.002 at the same longitude are each
        // about 111 m apart, giving about 222 m.
        if (lastFix != null) {
            distance += lastFix.distanceTo(location);
        }
        // Stored after the add, so the next fix is measured from this one.
        lastFix = location;
        if (callback != null) {
            callback.updateDistance(distance);
        }
    }

    // abstract before API 29
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
