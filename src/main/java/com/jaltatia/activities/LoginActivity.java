/*
 * Reads the email and password, checks that both are filled and starts a LoginTask with the device
 * data. The task's outcome arrives later as a LoginTaskFinishedEvent on the application bus, which
 * the screen only listens to between onResume and onPause. On success the screen closes; otherwise
 * it shows the error as an alert. Register and remember-password move to other screens and close
 * this one.
 */
package com.jaltatia.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.LoginTaskFinishedEvent;
import com.jaltatia.jobs.LoginTask;
import com.jaltatia.rest.request.LoginUserRequest;
import com.jaltatia.utils.SecurityConfigUtils;
import com.squareup.otto.Subscribe;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Native login screen: runs the LoginTask and closes once it succeeds. The call-us text hides while
 * the keyboard takes the screen.
 */
public class LoginActivity extends BaseActivity {

    EditText usernameField;
    EditText passwordField;
    View callTextContainer;
    View activityRootView;
    View registerButton;
    View rememberButton;
    View loginButton;

    private final CDLApplication app = CDLApplication.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Views are bound here, so the layout must be set first, and the listener below can then
        // use them.
        ButterKnife.bind(this);
        app.postScreen("LoginActivity");
        lockPortraitModeDependingOnDevice();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The keyboard shrinks the activity's root view, and a gap of more than 300 pixels
                // counts as the keyboard being shown. Example: 1920 against 1100 gives 820, so the
                // call text is hidden.
                boolean keyboardShown = activityRootView.getRootView().getHeight() - activityRootView.getHeight() > 300;
                callTextContainer.setVisibility(keyboardShown ? View.GONE : View.VISIBLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while the screen is in front, so a result that arrives while it is
        // paused is not delivered to this screen.
        app.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.getBus().unregister(this);
    }

    boolean onSendPasswordEditorAction(TextView view, int actionId, KeyEvent event) {
        // Send and Done on the password field both log in; returning true consumes the action, and
        // any other action falls through.
        if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {
            onLoginButtonClick();
            return true;
        }
        return false;
    }

    void onLoginButtonClick() {
        String email = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        // If either field is empty, the method stops here with an alert and sends no request.
        if (email.isEmpty() || password.isEmpty()) {
            Crouton.makeText(this, R.string.fill_mandatory_fields, Style.ALERT).show();
            return;
        }
        SecurityConfigUtils utils = new SecurityConfigUtils(this);
        // 3001 is the same id source that RestClient sends.
        new LoginTask(new LoginUserRequest(email, password, "3001", utils.getFirmware(), utils.getDeviceModel(), utils.getDeviceId())).execute();
    }

    void onRegisterButtonClick() {
        startActivity(new Intent(this, RegisterActivity.class));
        finish();
    }

    void onRememberPasswordButtonClick() {
        // REORDER_TO_FRONT brings an existing ShopActivity forward instead of stacking a new one,
        // and the extra tells it which action to open.
        startActivity(new Intent(this, ShopActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                .putExtra(ShopActivity.EXTRA_OPEN_WITH_ACTION, "gorecordarpassword"));
        finish();
    }

    @Subscribe
    public void onLoginTaskFinished(LoginTaskFinishedEvent event) {
        if (event.isSuccess()) {
            finish();
        } else {
            Crouton.makeText(this, event.getErrorMessage(), Style.ALERT).show();
        }
    }
}
