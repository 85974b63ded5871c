/*
 * Keeps one shared location fix and refreshes it when it is more than a minute old.
 * checkPermission stores whether coarse or fine location permission is held, and requestLocation
 * returns early without it. Otherwise it picks an enabled provider, trying coarse accuracy first
 * and then fine, and registers a one-shot listener on the context's main looper. That listener
 * saves the fix and its time, clears awaitingFix and unregisters itself, so getLastLocation
 * returns null until the first fix arrives.
 */
package com.qualara.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.format.DateUtils;

public enum LocationTracker {
    instance;

    /**
     * Result of the most recent checkPermission call; it stays false until that method has run
     * once.
     */
    private static boolean permissionGranted = false;

    /**
     * Wall-clock milliseconds of the stored fix, or 0 before any fix; the staleness checks compare
     * against it.
     */
    private volatile long lastFixTime = 0L;
    /**
     * Written by the listener on the main looper and read without a lock, hence volatile.
     */
    private volatile Location lastLocation = null;
    // true from a listener's registration until its fix, so waiting calls add no second one
    private volatile boolean awaitingFix = false;

    public static boolean hasPermission() {
        return permissionGranted;
    }

    /**
     * Returns true if either permission is granted and false for a null context, and caches the
     * answer for hasPermission.
     */
    public static boolean checkPermission(Context context) {
        boolean result = context != null
                && (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED);
        permissionGranted = result;
        return result;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }

    public final void requestLocation(final Context context) {
        if (!checkPermission(context)) {
            Logger.debug("You must add Coarse or Fine permissions to access Geo Location");
            return;
        }
        // a location fix is considered fresh for one minute
        if (context != null && (lastLocation == null || System.currentTimeMillis() > lastFixTime + DateUtils.MINUTE_IN_MILLIS)) {
            // The staleness test is repeated under the lock so that two threads that both saw an
            // old fix do not both start a request.
            synchronized (this) {
                if (lastLocation == null || System.currentTimeMillis() > lastFixTime + DateUtils.MINUTE_IN_MILLIS) {
                    String bestProvider = null;
                    LocationManager manager = null;
                    // Coarse accuracy is tried first, with paid providers excluded and only
                    // enabled providers considered.
                    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                        if (manager != null) {
                            Criteria criteria = new Criteria();
                            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                            criteria.setCostAllowed(false);
                            bestProvider = manager.getBestProvider(criteria, true);
                        }
                    }
                    // Fine accuracy is the fallback when coarse permission is missing or no
                    // enabled provider meets the coarse criteria.
                    if (bestProvider == null) {
                        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
                            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                            if (manager != null) {
                                Criteria criteria = new Criteria();
                                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                                criteria.setCostAllowed(false);
                                bestProvider = manager.getBestProvider(criteria, true);
                            }
                        }
                    }

                    if (bestProvider == null) {
                        Logger.debug("No Geo Location Providers are available");
                    }
                    else if (!awaitingFix) {
                        awaitingFix = true;
                        final LocationManager manager_ = manager;
                        // Zero minimum time and distance ask for the first update as soon as
                        // possible; because the listener removes itself, the request is one-shot.
                        manager.requestLocationUpdates(bestProvider, 0L, 0f, new LocationListener() {
                            public void onLocationChanged(Location loc) {
                                lastLocation = loc;
                                lastFixTime = System.currentTimeMillis();
                                awaitingFix = false;
                                manager_.removeUpdates(this);
                                Logger.debug("Found Geo Location; Lat:" + lastLocation.getLatitude() + ", Long:" + lastLocation.getLongitude());
                            }

                            public void onProviderDisabled(String provider) {
                            }

                            public void onProviderEnabled(String provider) {
                            }

                            public void onStatusChanged(String provider, int status, Bundle extras) {
                            }
                        }, context.getMainLooper());
                    }
                }
                else {
                    // Reached only when another thread stored a fresh fix between the outer and
                    // inner checks; the timestamp is then set to now.
                    lastFixTime = System.currentTimeMillis();
                }
            }
        }
    }
}
