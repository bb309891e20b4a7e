/*
 * Hosts the SearchFragment and tells it whether the search is for second-hand items. The flag is a
 * boolean extra that the static open helper puts into the launching intent, and it defaults to
 * false when absent. The activity also reports a denied camera permission with an alert banner.
 */
package com.jaltatia.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.jaltatia.fragments.SearchFragment;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class SearchActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String SECOND_HAND_EXTRA = "SECOND_HAND_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);

        // After a recreation the fragment manager has already restored the fragment, so the flag
        // is set on it again and no second fragment is added. If none is found, a new one is
        // created below.
        if (savedInstanceState != null) {
            SearchFragment restored = (SearchFragment) getFragmentManager().findFragmentById(R.id.fragmentContainer);
            if (restored != null) {
                restored.setSecondHand(getIntent().getBooleanExtra(SECOND_HAND_EXTRA, false));
                return;
            }
        }

        SearchFragment searchFragment = new SearchFragment();
        searchFragment.setSecondHand(getIntent().getBooleanExtra(SECOND_HAND_EXTRA, false));
        getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.right_in, R.animator.right_out)
                .add(R.id.fragmentContainer, searchFragment)
                .commit();


    }

    public static void open(boolean isSecondHandSearch, Activity activity) {
        Intent openSearchActivityIntent = new Intent(activity, SearchActivity.class)
                .putExtra(SECOND_HAND_EXTRA, isSecondHandSearch);
        activity.startActivity(openSearchActivityIntent);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first entry of each array is checked. A denied camera permission shows an
        // alert, and every other outcome is ignored.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED){
            if(permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)){
                Crouton.makeText(this, R.string.camera_permission_not_granted, Style.ALERT).show();
            }
        }
    }
}
