/*
 * Wraps the platform LocationManager to feed longitude and latitude to one callback. start picks a
 * provider, registers for updates and at once passes on the last known location; stop unregisters.
 * The manager field also serves as the running flag: it is non-null between a successful start and
 * stop. Repeated start calls therefore do nothing, and a start that found no provider can be
 * retried.
 */
package com.welvidex.gophar.common;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsUtil implements LocationListener {
    public interface OnLocationChangedListener {
        public void onLocationChanged(double longitude, double latitude);
    }

    private final Context context;
    private LocationManager manager;
    private final OnLocationChangedListener onLocationChangedListener;

    public GpsUtil(Context context, OnLocationChangedListener onLocationChangedListener) {
        this.context = context;
        this.onLocationChangedListener = onLocationChangedListener;
    }

    public void start(long miniTime, float minDistance) {
        if (manager == null) {
            // Acquire a reference to the system Location Manager
            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String provider = getProvider(manager);
            // With no usable provider the manager is dropped, so a later start tries again.
            if (provider == null)
                manager = null;
            else {
                manager.requestLocationUpdates(provider, miniTime, minDistance, this);
                Location location = manager.getLastKnownLocation(provider);
                // The cached fix is delivered synchronously inside start, before any update from
                // the provider.
                if (location != null)
                    onLocationChanged(location);
            }
        }
    }

    public void start() {
        // Defaults to at least 5000 ms between updates and no minimum distance.
        start(5000, 0);
    }

    public void stop() {
        if (manager != null) {
            // Remove the listener you previously added
            manager.removeUpdates(this);
            manager = null;
        }
    }

    public void onLocationChanged(Location location) {
        // With a null listener fixes are dropped; otherwise longitude is passed before latitude.
        if (onLocationChangedListener != null)
            onLocationChangedListener.onLocationChanged(location.getLongitude(), location.getLatitude());
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * Prefers the network provider, then GPS. If neither is enabled, it asks for the best enabled
     * provider with fine accuracy and medium power, and that result can be null.
     */
    private String getProvider(LocationManager manager) {
        String provider;

        if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
            provider = LocationManager.NETWORK_PROVIDER;
        else if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
            provider = LocationManager.GPS_PROVIDER;
        else {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);
            provider = manager.getBestProvider(criteria, true);
        }
        return provider;
    }
}
