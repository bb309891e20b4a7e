package com.melvarel.sdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * This class shows a map with the markers of a notification.
 * <p>This class extends {@link MainActivity}.</p>
 */
public class SMMapActivity extends MainActivity implements OnMapReadyCallback {

    /**
     * Only finds the fragment after the R.layout.activity_map layout has been set in onCreate.
     * Before that it returns null.
     */
    MapFragment getMapFragment() {
        return (MapFragment) getFragmentManager().findFragmentById(R.id.map);
    }

    PermissionManager getPermissionManager() {
        return new PermissionManager(this);
    }

    /**
     * Initialize activity and retrieve default mapFragment
     * @param savedInstanceState for activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the map fragment is looked up, because the fragment is
        // declared in that layout.
        superOnCreate(savedInstanceState, R.layout.activity_map);
        MapFragment mapFragment = (MapFragment) getMapFragment();
        // onMapReady is called later, once the map has loaded, so googleMap is not set until then.
        mapFragment.getMapAsync(this);
    }

    void superOnCreate(Bundle savedInstanceState, int activity) {
        super.onCreate(savedInstanceState, activity);
    }

    GoogleMap googleMap;

    /**
     * Once map is loaded, add markers and display it
     * Add listener to intercept user interaction
     * @param map Google Map object
     */
    @Override
    public void onMapReady(GoogleMap map) {
        PermissionManager permissionManager = getPermissionManager();
        String permissionEnabled[] = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        googleMap = map;
        // The request code must match the case in onRequestPermissionsResult. The location layer
        // is turned on here only if the permissions are already granted.
        if (permissionManager.checkAndManagePermissions(findViewById(R.id.map), R.string.sm_permission_explanation_location, permissionEnabled, PermissionManager.PERMISSION_REQUEST_LOCATION)) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.getUiSettings().setZoomControlsEnabled(true);

        // The body holds marker data only when it is not a String. A String body leaves the map
        // without markers or camera fitting.
        if (notification != null && notification.body != null && notification.body.getClass() != String.class) {
            SMMapMarker mapMarkers[] = (SMMapMarker[]) notification.body;
            // Every marker is added to the bounds so the camera can frame all of them.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (SMMapMarker mapMarker : mapMarkers) {
                LatLng makerCoordinate = new LatLng(mapMarker.latitude, mapMarker.longitude);
                builder.include(makerCoordinate);
                googleMap.addMarker(new MarkerOptions()
                        .title(mapMarker.title)
                        .snippet(mapMarker.description)
                        .position(makerCoordinate));
            }
            // The bounds are applied on the first camera change rather than right away, so the map
            // has been laid out and has a size before newLatLngBounds with padding is used.
            if (mapMarkers.length > 0) googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {

                public void onCameraChange(CameraPosition cameraPosition) {
                    // 100 is the padding in pixels kept between the markers and the map edges.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100));
                    // Removing the listener makes the fit happen only once, so later pans and
                    // zooms by the user are not undone.
                    googleMap.setOnCameraChangeListener(null);
                }
            });
        }
    }

    /**
     * Enables or disables the user location on the map depending on the granted location permissions
     * @param requestCode request phone permission
     * @param permissions permissions
     * @param grantResults result of permissions
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case PermissionManager.PERMISSION_REQUEST_LOCATION: {
                // The location layer is enabled if either coarse or fine location was granted.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    googleMap.setMyLocationEnabled(true);
                } else {
                    googleMap.setMyLocationEnabled(false);
                }
                break;
            }
        }
    }

    /**
     * When intercepting user interaction in menu, check which button is called
     * {@link #executeButtonAction(int)} call is done here
     * @param item The menu item that was selected.
     * @return Return false to allow normal menu processing to proceed. True to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        // The home button closes the activity and consumes the event. Other items run their button
        // action and then go to the base class.
        if (id == android.R.id.home) {
            finish();
            result = true;
        }else {
            executeButtonAction(id);
            result = superOnOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Add menu specific to map
     * @param menu Menu requested
     * @return Return false to allow normal menu processing to proceed. True to consume it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu, R.menu.menu_map);
    }
}
