/*
 * Runs user sign-up. The screen collects name, surname, email, two passwords and an optional phone
 * number, requires the privacy policy toggle to be on, validates the input and then registers the
 * user on a background task. RegisterUserTask calls the REST register endpoint. On a 200 header it
 * authenticates with the returned id, writes that id and the email into the session user, and
 * keeps the auth response headers. Back on the UI thread the task stores cookies from those
 * headers and reports a successful registration to SMManager. It then hands a
 * RegisterUserFinishedEvent to onRegisteredUserFinishedRequest, which either opens ShopActivity on
 * a cleared stack or shows the error. A loading dialog spans the request and is dismissed on both
 * outcomes.
 */
package com.jaltatia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jaltatia.CDLApplication;
import com.jaltatia.events.RegisterUserFinishedEvent;
import com.jaltatia.models.RegisterUserData;
import com.jaltatia.models.SessionManager;
import com.jaltatia.models.User;
import com.jaltatia.rest.RestClient;
import com.jaltatia.rest.responses.ResponseRest;
import com.jaltatia.utils.CdlCookieManager;
import com.jaltatia.utils.CustomDialogFragment;
import com.jaltatia.utils.LogUtil;
import com.jaltatia.utils.Validator;
import com.google.common.primitives.Ints;
import com.melvarel.sdk.SMCallback;
import com.melvarel.sdk.SMEvent;
import com.melvarel.sdk.SMEventUserRegister;
import com.melvarel.sdk.SMManager;
import com.talrenix.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Hashtable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "RegisterActivity";

	// / Fields validation variables
	private boolean policyChecked = false;
    @BindView(R.id.emailField)
    EditText emailField;
    @BindView(R.id.passwordField)
    EditText passwordField;
    @BindView(R.id.passwordRepeatField)
    EditText passwordRepeatField;
    @BindView(R.id.nameField)
    EditText nameField;
    @BindView(R.id.surnameField)
    EditText surnameField;
    @BindView(R.id.phoneNumberField)
    EditText phoneNumberField;
    // LOADING DIALOG
    private CustomDialogFragment loadingDialog;
    /**
     * Only one of the two policy layouts is shown at a time; the toggle handler swaps them along
     * with policyChecked, which starts false, so registration is blocked until the first tap.
     */
    @BindView(R.id.policyButtonUnchecked)
    RelativeLayout policyButtonUnchecked;
    @BindView(R.id.policyButtonChecked)
    RelativeLayout policyButtonChecked;
    @BindView(R.id.registerButton)
    RelativeLayout registerButton;

    // Services
    private CDLApplication app = CDLApplication.getInstance();

	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////////// COMMON ACTIVITY METHODS
	// ///////////////////////////////////////////
    @Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
        // Binding must follow setContentView, because the views are looked up in the layout it has
        // just inflated.
        ButterKnife.bind(this);
		app.postScreen("RegisterActivity");
		lockPortraitModeDependingOnDevice();
	}

	@OnClick(R.id.registerButton)
	public void onRegisterButtonClick() {
		// This check comes before any field is read, so with the policy off nothing is validated
		// and only this alert appears.
		if (!policyChecked) {
			Crouton.makeText(this, getString(R.string.debes_aceptar_politica), Style.ALERT).show();
		} else {
			String name = nameField.getText().toString();
			String surname = surnameField.getText().toString();
			String email = emailField.getText().toString();
			String pass = passwordField.getText().toString();
			String passRepeat = passwordRepeatField.getText().toString();
			String phoneNumber = phoneNumberField.getText().toString();
	
			// validateFields shows its own alert for each failure, so a false result needs no
			// further message here.
			if (validateFields(name, surname, email, pass, passRepeat, phoneNumber)) {
                // Register on the server and REST client
				try {
					showLoadingDialog();
					RegisterUserData registerUserData = new RegisterUserData(email, pass, name, surname);
					RegisterUserTask registerUserTask = new RegisterUserTask(app, registerUserData, this);
					// execute returns at once and the result comes back through onPostExecute, so
					// the catch below only sees failures raised while building or starting the
					// task; network errors are reported by the task itself.
					registerUserTask.execute();
				} catch( Exception e ) {
					LogUtil.e("Registering User Error", e);
					app.postErrorEvent("Registering User Error", getString(R.string.register_unknown_error));
					showErrorMessage(getString(R.string.register_unknown_error));
				}
			}
		}
	}

	public void onRegisteredUserFinishedRequest(RegisterUserFinishedEvent result ) {
		if (result.getSuccess()) {
			try {
				// Dismissing can throw, for example after the activity state was saved, so a
				// failure is only logged and the success path still navigates on.
				if (loadingDialog!=null && loadingDialog.isAdded()) loadingDialog.dismiss();
			} catch( Exception e ) {
				LogUtil.e(e);
			}
			Crouton.makeText(this, "Usuario registrado correctamente", Style.INFO).show();
			// go back to shopActivity
			Intent intent = new Intent(this, ShopActivity.class);
			// NEW_TASK with CLEAR_TOP brings an existing ShopActivity forward and finishes the
			// activities above it, or starts a new one; the finish() call below ends this screen
			// in either case.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			
		} else {
			app.postErrorEvent("Registering User Error", result.getErrorMessage());
			showErrorMessage(result.getErrorMessage());
		}
	}

	@OnClick({R.id.policyButtonUnchecked, R.id.policyButtonChecked})
	public void onAcceptPrivacyPolicyClick() {
		// The same handler serves both layouts, so tapping whichever one is visible flips the
		// state.
		if (policyChecked==false) {
			// Change image from unchecked one to checked one, and update boolean var
			policyButtonUnchecked.setVisibility(View.GONE);
			policyButtonChecked.setVisibility(View.VISIBLE);
			policyChecked = true;
		} else {
			// Change image from checked one to unchecked one, and update boolean var
			policyButtonChecked.setVisibility(View.GONE);
			policyButtonUnchecked.setVisibility(View.VISIBLE);
			policyChecked = false;
		}
	}

	@OnClick(R.id.policyLink)
	public void onPolicyLinkClick() {
		WebViewActivity.openWith("https://m.bookstore.example/compra/proteccionDatos", this);
		app.postScreen("PolicyLink");
	}

	// ////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////// CLASS METHODS
	// //////////////////////////////////////////////
	// ////////////////////////////////////////////////////////////////////////////
	private void showErrorMessage(String errorMessage) {
		try {
			if (loadingDialog!=null && loadingDialog.isAdded()) {
				loadingDialog.dismiss(); 
			}
		} catch( Exception e ) {
			LogUtil.e(e);
		}
		Crouton.makeText(this, errorMessage, Style.ALERT).show();
	}

	private void showLoadingDialog() {
		// Each call builds a new dialog and replaces the loadingDialog reference that the dismiss
		// paths read.
		loadingDialog = new CustomDialogFragment().setDialogType(CustomDialogFragment.LOADING_DIALOG).setDialogTitle("Verificando los datos")
				.setDialogText("Se están verificando los datos con el servidor...");
		loadingDialog.show(getFragmentManager(), "loadingDialog");
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with one alert: name, surname and
	 * email non-empty, then email format, then phone format only when a phone is given, then both
	 * passwords present, then equal. Example: empty phone, valid email, passwords "abc" and "abd"
	 * gives the mismatch alert and returns false.
	 */
	private boolean validateFields(String name, String surname, String email, String pass, String passRepeat, String phoneNumber) {
		boolean valid = false;
		if (!name.isEmpty() && !surname.isEmpty() && !email.isEmpty()) {
			if (!Validator.isValidEmail(email)) {
				Crouton.makeText(this, getString(R.string.email_not_valid), Style.ALERT).show();
			} else if (!phoneNumber.isEmpty() && !Validator.isValidPhoneNumer(phoneNumber)) {
				Crouton.makeText(this, getString(R.string.phone_not_valid), Style.ALERT).show();
			} else if (!pass.isEmpty() && !passRepeat.isEmpty()) {
				if (!pass.equals(passRepeat)) {
					Crouton.makeText(this, getString(R.string.pass_dont_match), Style.ALERT).show();
				} else {
					valid = true;
				}
			} else {
				Crouton.makeText(this, getString(R.string.fill_mandatory_fields), Style.ALERT).show();
			}
		} else {
			Crouton.makeText(this, getString(R.string.fill_mandatory_fields), Style.ALERT).show();
		}
		return valid;
	}

	// /////////////////////////////////////////////////////////////////////////////
	// //////////////////////////////// ASYNC TASKS
	// ////////////////////////////////////////////////
	private class RegisterUserTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * errorMessage and responseHeaders are written on the background thread and read in
		 * onPostExecute; AsyncTask makes those writes visible on the UI thread.
		 */
		private String errorMessage;
		private List<Header> responseHeaders;
		private final RestClient restClient;
		private final CdlCookieManager cdlCookieManager;
        private final SessionManager sessionManager;
		private final RegisterUserData registerUserData;
        /**
         * The context passed to registerUser here is the activity itself.
         */
        private Context context;

        public RegisterUserTask( CDLApplication app, RegisterUserData registerUserData, Context context ) {
			this.restClient = app.getRestClient();
			this.registerUserData = registerUserData;
            this.sessionManager = app.getSessionManager();
			this.cdlCookieManager = app.getCdlCookieManager();
            this.context = context;
		}

		@Override
		protected void onPreExecute() {
			LogUtil.i("RegisterTask starting");
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
                // The session user is updated in place, and only after a 200 response and the
                // auth call's answer.
                User user = sessionManager.getUser();
				ResponseRest<Long> restResponse = restClient.registerUser(registerUserData.getEmail(), registerUserData.getPassword(), registerUserData.getName(), registerUserData.getSurname(), registerUserData.getIdShop(), context);
				LogUtil.d("Registered/Logged user with id " + restResponse.getBody());
				// A non-200 code in the response header is a refusal from the server; its message
				// becomes the error shown to the user, and the auth call is skipped.
				if (restResponse.getHeader().getCode() != 200) {
					errorMessage = restResponse.getHeader().getMessage();
					return false;
				}

				// checkedCast throws IllegalArgumentException when the id does not fit in an int;
				// the generic catch below then reports it with the connection error message.
				Response authResponse = restClient.authWithUserId(Ints.checkedCast(restResponse.getBody()));
                user.setId(Ints.checkedCast(restResponse.getBody()));
                user.setEmail(registerUserData.getEmail());

				responseHeaders = authResponse.getHeaders();

			} catch( RetrofitError e ) {
				// An HTTP 409 status is reported as an existing user. Every other Retrofit
				// failure, including one with no response at all, gets the connection message, and
				// only failures that have a response are logged.
				if (e.getResponse()!=null && e.getResponse().getStatus()==409) {
					errorMessage = "El usuario ya existe";
				} else {
					errorMessage = "Error de conexión";
					if( e.getResponse()!=null ) {
						LogUtil.e("Error registering user", e);
					}
				}
				return false;
			}  catch( Exception e ) {
				LogUtil.e("Error registering user", e);
				errorMessage = "Error de conexión";
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			cdlCookieManager.addCookiesFromHeaders(responseHeaders);

			// Melvarel stats
			if(result==Boolean.TRUE) {
                // Reads back the id and email that doInBackground wrote into the session user.
                User user = sessionManager.getUser();
                trackRegisterMelvarel(user.getEmail(), user.getId());
			}

			// Communicate the result to the Activity
			onRegisteredUserFinishedRequest(new RegisterUserFinishedEvent(result, errorMessage));
			LogUtil.i("RegisterTask finished");
		}

		private void trackRegisterMelvarel( String userEmail, int userId ) {
			// The user id travels as a string under user_id, and the callback only logs the
			// outcome, so a tracking failure does not affect registration.
			Hashtable<String, String> hash = new Hashtable<String, String>();
			hash.put("user_id", String.valueOf(userId));
			SMEvent smEvent = new SMEventUserRegister(userEmail, hash, new SMCallback() {

				@Override
				public void onSuccess(String pService) {
					LogUtil.d("Melvarel register event OK. " + pService);
				}

				@Override
				public void onError(int pErrorCode, Exception e) {
					LogUtil.e("Melvarel register event ERROR. " + pErrorCode, e);
				}
			});
			SMManager.getInstance().sendSMEvent(smEvent);
		}

	}

}
