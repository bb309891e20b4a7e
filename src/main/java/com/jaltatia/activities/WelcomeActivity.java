/*
 * Decides where the app goes on launch. With a network connection it opens the tutorial if the
 * stored preference says it is unfinished, and otherwise opens ShopActivity. With no connection it
 * shows a red error banner that stays up and logs an error event. Between onResume and onPause the
 * activity listens on the bus for AuthTaskFinishedEvent and on a connectivity broadcast receiver.
 * Either one can start the shop.
 */
package com.jaltatia.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.AuthTaskFinishedEvent;
import com.jaltatia.tutorial.TutorialActivity;
import com.jaltatia.utils.LogUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

public class WelcomeActivity extends BaseActivity {

	private static final String TAG = "WelcomeActivity";
	private BroadcastReceiver broadcastReceiver;

	private Crouton crouton;

	private CDLApplication app;
	private Bus bus;

	public WelcomeActivity() {
		super();

		this.app = CDLApplication.getInstance();
		this.bus = this.app.getBus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		LogUtil.i("onCreate WelcomeActivity");
		setContentView(R.layout.welcome_activity);

		app.postScreen(TAG);

		if (CDLApplication.getInstance().isConnected()) {
			// Since we have a network connection, check if the tutorial will be
			// shown.
			if (shouldShowTutorial()) {
				navigateToTutorial();
			} else {
				startApp();
			}

		} else {
			// The duration is set to infinite so the banner stays visible until the connectivity
			// receiver hides it on reconnect.
			Style infiniteError = new Style.Builder()
					.setBackgroundColorValue(0xFFFF4444)
					.setConfiguration(
							new Configuration.Builder().setDuration(
									Configuration.DURATION_INFINITE).build())
					.build();
			this.crouton = Crouton.makeText(this,
					R.string.welcome_no_internet_connection, infiniteError);
			this.crouton.show();
			app.postErrorEvent("welcomeActivity without internet connection",
					"");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.bus.register(this);

		// getConnectivityReceiver builds a new receiver on each resume and stores it in
		// broadcastReceiver, so onPause unregisters this same instance.
		registerReceiver(getConnectivityReceiver(), new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.bus.unregister(this);

		if (this.broadcastReceiver != null) {
			unregisterReceiver(this.broadcastReceiver);
		}
	}

	/**
	 * Unlike startApp, this does not call finish, so WelcomeActivity stays on the back stack
	 * beneath the tutorial.
	 */
	private void navigateToTutorial() {
		Intent i = new Intent(this, TutorialActivity.class);
		this.startActivity(i);
	}

	/**
	 * Starts the main activity, which is the ShopActivity, once the auth task
	 * has finished.
	 * 
	 * @param event
	 *            {@link AuthTaskFinishedEvent}
	 */
	@Subscribe
	public void onAuthFinished(AuthTaskFinishedEvent event) {
		startApp();
	}

	/**
	 * Starts the main activity.
	 */
	public void startApp() {
		// finish after starting the shop removes this activity from the back stack, so pressing
		// back in the shop does not return here.
		Intent i = new Intent(this, ShopActivity.class);
		this.startActivity(i);
		finish();
	}

	public BroadcastReceiver getConnectivityReceiver() {

		this.broadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reconnecting starts the shop directly, without the tutorial check made in
				// onCreate. The sticky broadcast delivered at registration is no reconnection.
				if (!isInitialStickyBroadcast() && CDLApplication.getInstance().isConnected()) {
					if (crouton != null) {
						crouton.hide();
					}
					startApp();
				}

			}
		};

		return this.broadcastReceiver;
	}

	/**
	 * Returns true until the shared preferences client reports the tutorial as finished, so a
	 * fresh install sees the tutorial once.
	 */
	private boolean shouldShowTutorial() {
		boolean haveFinishedTutorial = app.getSharedPreferencesClient()
				.isTutorialFinished();
		LogUtil.d("CDLAPP", "haveFinishedTutorial? => " + haveFinishedTutorial);
		return !haveFinishedTutorial;
	}

}
