/*
 * Runs the login and registration screens under Robolectric against ShopServer and MelvarelServer,
 * which are started once for the class. Each test drives real activities by filling fields and
 * clicking, then polls with Screens.waitFor until the asynchronous replies show. It then checks
 * the SessionManager held by CDLApplication, the cached session cookie and the saved user.
 * openLogin, logInAsLector and register are the steps most tests share.
 */
package com.jaltatia;

import static com.jaltatia.Screens.click;
import static com.jaltatia.Screens.screen;
import static com.jaltatia.Screens.waitFor;
import static com.jaltatia.Screens.waitForNavigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.jaltatia.activities.LoginActivity;
import com.jaltatia.activities.RegisterActivity;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.models.SessionManager;
import com.jaltatia.rest.RestClient;
import com.jaltatia.shop.ShopJavaScriptInterface;
import com.squareup.okhttp.OkHttpClient;
import com.talrenix.R;
import com.talrenix.SecurityUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import stubs.MelvarelServer;
import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @BeforeClass
    public static void servers() {
        ShopServer.start();
        MelvarelServer.start();
    }

    /** Croutons queue in a static manager whose timers went with the last test's looper. */
    @Before
    public void noCroutons() {
        Crouton.cancelAllCroutons();
    }

    static SessionManager session() {
        return CDLApplication.getInstance().getSessionManager();
    }

    /**
     * Reaches login as a user would: clicking the shop's login button records a started intent,
     * and LoginActivity is built from that intent, so it gets whatever extras the shop sends.
     */
    static LoginActivity openLogin() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        click(shop, R.id.gotoLoginButton);
        Intent login = shadowOf(shop).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, login).setup().get();
    }

    static void fill(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void logInAsLector(LoginActivity login) {
        fill(login, R.id.userNameText, "lector@example.com");
        fill(login, R.id.userPasswordText, "secreto");
        click(login, R.id.loginButton);
        // LoginActivity finishing is the sign that the login completed; if it stays open, waitFor
        // fails after 15 seconds.
        waitFor(login::isFinishing);
    }

    @Test
    public void loginScreenLogsInAndKeepsTheWebSession() {
        logInAsLector(openLogin());

        // The same user, id 101, must be in the in-memory session and in the user saved to shared
        // preferences, with a web session cookie cached.
        assertEquals(101, session().getUser().getId());
        assertNotNull(CDLApplication.getInstance().getCdlCookieManager().getCachedSessionCookie());
        assertEquals(101, CDLApplication.getInstance().getSharedPreferencesClient().loadUser().get().getId());
        // and the Melvarel SDK's login event reaches its web service
        waitFor(() -> java.util.Arrays.stream(MelvarelServer.events().toArray(new String[0]))
                .anyMatch(event -> event.contains("UserLogin") && event.contains("lector@example.com")));
    }

    /** A second login brings a new web session (with an empty cart): the shop's next request goes with it, not with the first one. */
    @Test
    public void aNewerSessionCookieIsTheOneSentNext() throws Exception {
        logInAsLector(openLogin());
        // Waits until the shop's navigation data is in the session before the shop activity is set
        // up.
        waitForNavigation();
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        WebView web = shop.findViewById(R.id.shopWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // A non-null response means the shop's WebViewClient supplies this response itself, here
        // under the first login's session.
        assertNotNull(client.shouldInterceptRequest(web, "https://localhost:8445/ajax/anadirProducto?id=5001"));

        logInAsLector(openLogin());
        // The same client is asked again after the second login; a count of 0 shows the request
        // went with the new session, not the one product 5001 was sent under.
        WebResourceResponse cart = client.shouldInterceptRequest(web, "https://localhost:8445/ajax/updateCarrito");
        assertEquals("{\"numproductos\":0}", new String(cart.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The shop's web session call (authWithUserId) fails on the network; the first call answers. */
    static void webSessionCallFails() throws Exception {
        // Reaches RestClient's private okHttpClient by reflection and adds an interceptor to the
        // instance the app uses, so later calls pass through it.
        Field http = RestClient.class.getDeclaredField("okHttpClient");
        http.setAccessible(true);
        ((OkHttpClient) http.get(CDLApplication.getInstance().getRestClient())).interceptors().add(chain -> {
            // Only URLs containing the web session path fail, with an IOException as a network
            // error would; all other requests proceed unchanged.
            if (chain.request().urlString().contains("/privacidad/loginApp")) throw new IOException("network down");
            return chain.proceed(chain.request());
        });
    }

    @Test
    public void loginOrRegisterWhoseWebSessionFailsLeavesTheUserLoggedOut() throws Exception {
        webSessionCallFails();
        LoginActivity login = openLogin();
        fill(login, R.id.userNameText, "lector@example.com");
        fill(login, R.id.userPasswordText, "secreto");
        click(login, R.id.loginButton);
        // The credentials are right, yet the login error shows and no user is logged in, because
        // the web session step failed.
        waitFor(() -> screen(login).contains("Error en el login"));
        assertFalse(session().isUserLogged());

        RegisterActivity register = register("otro@example.com");
        waitFor(() -> screen(register).contains("Error de conexión"));
        assertFalse(session().isUserLogged());
    }

    /** MD5 in its standard form, 32 hex digits, also when the digest begins with a zero. */
    @Test
    public void signatureKeepsTheDigestsLeadingZero() throws Exception {
        // The expected digest starts with 0; a conversion through a number would drop it and give
        // 31 digits, so the full 32-character string is compared.
        assertEquals("06c00cd89b6922c63c9a0a139bc281eb", SecurityUtils.md5("3001" + "1765000000024"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = openLogin();
        fill(login, R.id.userNameText, "lector@example.com");
        fill(login, R.id.userPasswordText, "otra");
        click(login, R.id.loginButton);
        // The text shown is the server's reply for bad credentials.
        waitFor(() -> screen(login).contains("Usuario o contraseña incorrectos"));
        assertFalse(session().isUserLogged());
    }

    @Test
    public void webLoginFormLogsInNatively() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        // Takes the object the shop page calls as LoginInterceptor and calls onLogin directly, as
        // the page's login form would.
        ShopJavaScriptInterface loginInterceptor = (ShopJavaScriptInterface)
                shadowOf((WebView) shop.findViewById(R.id.shopWebView)).getJavascriptInterface("LoginInterceptor");
        loginInterceptor.onLogin("lector@example.com", "secreto");
        // isLogging is already true when onLogin returns, before any server reply.
        assertTrue(session().isLogging());
        // Moves the main looper's clock two seconds ahead so work posted with a delay runs;
        // waitFor then polls until logging has ended with a user set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> session().isUserLogged() && !session().isLogging());
        assertEquals("lector@example.com", session().getUser().getEmail());
    }

    /**
     * Fills the form with a matching password pair, ticks the policy button and submits, returning
     * right after the click so callers wait for the outcome they expect.
     */
    static RegisterActivity register(String email) {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        fill(register, R.id.nameField, "Nuevo");
        fill(register, R.id.surnameField, "Lector");
        fill(register, R.id.emailField, email);
        fill(register, R.id.passwordField, "clave1");
        fill(register, R.id.passwordRepeatField, "clave1");
        click(register, R.id.policyButtonUnchecked);
        click(register, R.id.registerButton);
        return register;
    }

    @Test
    public void registerCreatesTheUserAndReturnsToTheShop() {
        RegisterActivity register = register("nuevo@example.com");
        waitFor(register::isFinishing);
        // The new user's id must be at least 1000, which the existing user's 101 is not.
        assertTrue(session().getUser().getId() >= 1000);
        assertEquals(ShopActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerRefusesAKnownEmail() {
        // The address the login tests use is already known to the server, so registering it is
        // refused.
        RegisterActivity register = register("lector@example.com");
        waitFor(() -> screen(register).contains("El usuario ya existe"));
        assertFalse(session().isUserLogged());
    }
}
