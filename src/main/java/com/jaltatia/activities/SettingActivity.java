/*
 * Settings screen with a manual rating button and, for logged-in users only, a checkbox that
 * switches notifications on and off. A checkbox change goes both to SMManager and to the shared
 * preferences client. A RatingFragment found by tag gets the first chance to handle the back
 * press.
 */
package com.jaltatia.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.jaltatia.CDLApplication;
import com.jaltatia.rating.RatingAppManager;
import com.jaltatia.rating.RatingFragment;
import com.jaltatia.utils.LogUtil;
import com.melvarel.sdk.SMManager;
import com.talrenix.R;

public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupButtonRating();

        // For users who are not logged in, the notifications row is hidden and its checkbox never
        // gets a listener.
        if (CDLApplication.getInstance().getSessionManager().isUserLogged()) {
            findViewById(R.id.layoutGetNotifications).setVisibility(View.VISIBLE);
            configureCheckNotifications();
        } else {
            findViewById(R.id.layoutGetNotifications).setVisibility(View.GONE);
        }

    }

    private void setupButtonRating() {

        Button buttonRating = (Button) findViewById(R.id.buttonManualRating);
        buttonRating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("Button manual rating pressed");
                // The rating popup is shown only with a connection; otherwise a long toast
                // explains why nothing appears.
                if (CDLApplication.getInstance().isConnected()) {
                    RatingAppManager.showPopup(SettingActivity.this, false);

                } else {
                    Toast.makeText(SettingActivity.this, R.string.necesita_conexion, Toast.LENGTH_LONG).show();
                    LogUtil.w("Failed to show dialog rating, there is no connection");
                }
            }
        });
    }

    private void configureCheckNotifications() {
        final CheckedTextView checkView = (CheckedTextView) findViewById(R.id.checkGetNotifications);
        // The initial check state comes from the Melvarel SDK, not from the shared preferences.
        checkView.setChecked(SMManager.getInstance().areNotificationEnabled());

        // CheckedTextView does not flip its state on click by itself, so the listener toggles it
        // first. It then applies the new state to SMManager and to the stored preference together.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CheckedTextView) v).toggle();
                if (((CheckedTextView) v).isChecked()) {
                    LogUtil.i("Check enable notifications");
                    SMManager.getInstance().enableNotifications();
                    CDLApplication.getInstance().getSharedPreferencesClient().changeNotificationStatus(true);
                } else {
                    LogUtil.i("Check disable notifications");
                    SMManager.getInstance().disableNotifications();
                    CDLApplication.getInstance().getSharedPreferencesClient().changeNotificationStatus(false);
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        RatingFragment fragment = (RatingFragment) getFragmentManager().findFragmentByTag("FRAGMENT_TAG");
        // When handleBackPressed returns true the fragment has consumed the press and the activity
        // stays. With no fragment under that tag, normal back handling runs.
        if (fragment != null && fragment.handleBackPressed()) {
            return;
        } else {
            super.onBackPressed();
        }
    }

}
