/*
 * Sends the device location to the backend when it has moved far enough. onHandleIntent accepts
 * only ACTION_LOCATION_UPDATE intents that carry a fused LocationResult. It compares the latest
 * location with the last coordinates saved in CorePreferenceUtils. When the distance reaches the
 * stored threshold (or 100 m if none is set), it posts an EventRequest with the new coordinates
 * through Client and saves them as the new reference point. Smaller moves are only logged. Any
 * exception is printed and swallowed.
 */
package com.oblazo.android.push.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.location.LocationResult;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.commons.utils.Log;
import com.oblazo.android.push.api.Client;
import com.oblazo.android.push.api.requests.EventRequest;

public class LocationService extends IntentService {

    /**
     * Intents with any other action are ignored.
     */
    public static final String ACTION_LOCATION_UPDATE = "LocationService.Action.LOCATION_UPDATE";

    public LocationService() {
        super("LocationService");
    }

    @Override
    public void onHandleIntent(@Nullable Intent intent) {
        try {
            Context context = getApplicationContext();
            Log log = new Log("LocationService", context);
            if (intent != null) {
                final String action = intent.getAction();
                if (ACTION_LOCATION_UPDATE.equals(action)) {
                    // extractResult returns null when the intent holds no location result, which
                    // is checked next.
                    LocationResult result = LocationResult.extractResult(intent);

                    if (result != null) {
                        // A stored distance of 0 means unset and falls back to 100. For example, a
                        // stored 0 gives 100 m and a stored 250 gives 250 m.
                        int minDistanceLocation = CorePreferenceUtils.getLocationDistance(context) != 0 ?
                                CorePreferenceUtils.getLocationDistance(context)
                                : 100;

                        // Builds a reference Location with an empty provider name, carrying only
                        // the saved latitude and longitude.
                        Location oldLocation = new Location("");
                        oldLocation.setLatitude(CorePreferenceUtils.getLocationLatitude(context));
                        oldLocation.setLongitude(CorePreferenceUtils.getLocationLongitude(context));

                        Location newLocation = result.getLastLocation();

                        // distanceTo returns metres. With a 100 m threshold, a move of 80 m is
                        // only logged, while a move of 120 m is posted.
                        if (newLocation.distanceTo(oldLocation) >= minDistanceLocation) {
                            log.d("Latitude: " + newLocation.getLatitude() + " Longitude: " + newLocation.getLongitude()).writeLog();
                            EventRequest eventRequest = new EventRequest(
                                    context
                            );
                            eventRequest.setLocation(newLocation.getLatitude(), newLocation.getLongitude());
                            // The event is posted before the new reference is saved, so later
                            // updates measure distance from this location.
                            Client.postEventLocation(eventRequest);
                            // The coordinates are saved as floats, so the reference keeps roughly
                            // seven significant digits.
                            CorePreferenceUtils.setLocationLatitude(context,(float) newLocation.getLatitude());
                            CorePreferenceUtils.setLocationLongitude(context,(float) newLocation.getLongitude());
                        } else {
                            log.d("Location change is not significant").writeLog();
                        }
                    }
                }
            }
            CorePreferenceUtils.getLocationEnabled(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
