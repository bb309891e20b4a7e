/*
 * Obtains a coarse device location from the network provider and hands it to
 * SetLocationCookieAsyncTask, either at once from the last known fix or on the first update after
 * registering a listener. Both paths act only when ACCESS_COARSE_LOCATION is granted; the waiting
 * path otherwise asks the activity for that permission under the caller's request code. Every
 * exception is logged and swallowed, so callers never see a failure.
 */
package com.jaltatia.geolocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jaltatia.jobs.SetLocationCookieAsyncTask;
import com.jaltatia.utils.LogUtil;

@SuppressWarnings({"MissingPermission"})
public class LocationHelper {

    // Without the permission this returns silently; with it, the cached network fix is passed to
    // the task as it is, with no wait for a fresh one.
    public static void getLocationAndSetupCookieShop(@NonNull Context context) {
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("Location. Permission granted");
                LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                new SetLocationCookieAsyncTask(location).execute();
            }
        } catch (Exception ex) {
            LogUtil.w(ex);
        }
    }

    public static void waitForLocationAndSetupCookieShop(@NonNull final Activity activity, final int requestCode) {
        try {
            final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Behaves as a one-shot listener: its first location starts the cookie task and then
            // unregisters it.
            LocationListener locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    new SetLocationCookieAsyncTask(location).execute();

                    // We don't need to retrieve more location updates
                    try {
                        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            // this is the listener itself, so only this registration is removed.
                            locationManager.removeUpdates(this);
                        } else {
                            LogUtil.w("Location. Permission not granted to remove updates");
                        }
                    } catch (Exception ex) {
                        LogUtil.w(ex);
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtil.d("Location. onStatusChanged: " + provider + ". Status: " + status + ". Bundle: " + extras.toString());
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.d("Location onProviderEnabled: " + provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtil.d("Location. onProviderDisabled: " + provider);
                }
            };

            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LogUtil.i("Location. Permission granted");
                // Zero minimum time and distance request updates as often as the provider delivers
                // them; the listener's self-removal limits the effect to one.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
            } else {
                LogUtil.w("Location. Permission not granted");
                // No listener is registered on this call; the outcome of the permission prompt is
                // delivered to the activity under requestCode.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCode);
            }

        } catch (Exception ex) {
            LogUtil.w(ex);
        }
    }

}
