/*
 * Process-wide singleton holding the system LocationManager and acting as its listener; stop
 * unregisters this listener from any updates. The four listener callbacks have empty bodies.
 */
package com.talbevel.android.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * 系统定位，拿到城市天气后停止
 */
public class AndroidLocationManager implements LocationListener {
    private static AndroidLocationManager instance;
    private final LocationManager locationManager;

    private AndroidLocationManager(Context context) {
        // Takes the application context so the singleton does not keep the activity that first
        // asked for it.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AndroidLocationManager getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new AndroidLocationManager(context);
        }
        return instance;
    }

    /**
     * Can be called even when no updates were requested; removeUpdates then has nothing to remove.
     */
    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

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
