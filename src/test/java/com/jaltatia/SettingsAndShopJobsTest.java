/*
 * Robolectric tests that drive the shop app's settings screen, rating popup, legal pages, shop web
 * view, location lookup and library drawer item against the ShopServer stub, which is started once
 * for the class. Most tests share the CDLApplication singleton reached through app(). loggedInAs
 * edits the singleton's stored user, so it has to run before the activity under test is set up.
 * Each test builds an activity with Robolectric, clicks its views and idles the main looper to
 * flush fragment transactions and posted work. It uses waitFor from Screens where a network round
 * trip must finish first.
 */
package com.jaltatia;

import static com.jaltatia.Screens.clickDrawer;
import static com.jaltatia.Screens.loaded;
import static com.jaltatia.Screens.waitFor;
import static com.jaltatia.Screens.waitForNavigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.jaltatia.activities.LegalInfoActivity;
import com.jaltatia.activities.SettingActivity;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.models.User;
import com.jaltatia.rating.RatingAppManager;
import com.jaltatia.rest.responses.CheckSessionResponse;
import com.melvarel.sdk.SMManager;
import com.squareup.otto.Subscribe;
import com.talrenix.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsAndShopJobsTest {

    @BeforeClass
    public static void servers() {
        ShopServer.start();
    }

    @Before
    public void noCroutons() {
        // Cancels croutons left from an earlier test so they cannot show over this test's screens.
        Crouton.cancelAllCroutons();
    }

    static CDLApplication app() {
        return CDLApplication.getInstance();
    }

    /** The stored user of an earlier login, as the app finds it at its start. */
    static void loggedInAs(int id, String email) {
        // Edits in place the user object the session manager already holds; activities set up
        // afterwards read this id and email.
        User user = app().getSessionManager().getUser();
        user.setId(id);
        user.setEmail(email);
    }

    @Test
    public void settingsTurnNotificationsOffAndOnAndShowTheRating() {
        loggedInAs(101, "lector@example.com");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        CheckedTextView notifications = settings.findViewById(R.id.checkGetNotifications);
        // The starting state is read rather than assumed, so the test holds whether notifications
        // begin on or off; one click must flip both the SDK flag and the stored preference.
        boolean wasOn = notifications.isChecked();
        notifications.performClick();
        assertEquals(!wasOn, SMManager.getInstance().areNotificationEnabled());
        assertEquals(!wasOn, app().getSharedPreferencesClient().isNotificationsEnabled());
        // The second click restores the starting state, which is checked through the SDK only.
        notifications.performClick();
        assertEquals(wasOn, SMManager.getInstance().areNotificationEnabled());

        settings.findViewById(R.id.buttonManualRating).performClick();
        // Idling the main looper lets the rating dialog's fragment transaction commit before the
        // fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(settings.getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
    }

    @Test
    public void anonymousSettingsHideNotifications() {
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // Without a loggedInAs call, the notifications row is expected to be hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layoutGetNotifications).getVisibility());
    }

    /** The application counted its own start; the third start enables the popup in the shop. */
    @Test
    public void ratingPopupComesOnTheThirdStart() {
        // Trace: the application's own start counts 1 and this track makes 2, so the shop shows no
        // popup; the next track makes 3 and a newly set up shop shows it.
        RatingAppManager.track(false);
        assertNull(Robolectric.setupActivity(ShopActivity.class).getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
        RatingAppManager.track(false);
        assertNotNull(Robolectric.setupActivity(ShopActivity.class).getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
    }

    /** Closing the popup and confirming the exit dismisses it: the next start does not bring it back. */
    @Test
    public void dismissedRatingPopupStaysOffOnTheNextStart() {
        RatingAppManager.track(false);
        RatingAppManager.track(false);
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        assertNotNull(shop.getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
        // Closing asks for confirmation, button_yes gives it, and the idle lets the fragment's
        // removal commit.
        shop.findViewById(R.id.button_close_rating).performClick();
        shop.findViewById(R.id.button_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shop.getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));

        // After the dismissal, a fourth counted start must still bring no popup.
        RatingAppManager.track(false);
        assertNull(Robolectric.setupActivity(ShopActivity.class).getFragmentManager().findFragmentByTag("FRAGMENT_TAG"));
    }

    @Test
    public void ratingSendsTheUnsatisfiedUsersComment() {
        loggedInAs(101, "lector@example.com");
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        settings.findViewById(R.id.buttonManualRating).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The stub's incidence count is read first, so the new comment sits at index before
        // whatever earlier tests sent; the server object whose list is read is reached through
        // ShopServer.start().
        int before = ShopServer.start().incidences.size();
        settings.findViewById(R.id.button_unsatisfied).performClick();
        ((EditText) settings.findViewById(R.id.text_comment)).setText("La búsqueda es lenta");
        settings.findViewById(R.id.button_send_comment).performClick();
        // The thanks view turning visible marks the end of the send, after which the stub must
        // hold the text under the comentario field.
        waitFor(() -> settings.findViewById(R.id.thanks_view).getVisibility() == View.VISIBLE);
        assertEquals("La búsqueda es lenta", ShopServer.start().incidences.get(before).get("comentario").getAsString());
    }

    @Test
    public void legalItemOpensItsPageInTheShop() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        clickDrawer(shop, "Información legal");
        // The drawer click only records the intent for LegalInfoActivity, so the test builds that
        // activity from the recorded intent to continue.
        LegalInfoActivity legal = Robolectric.buildActivity(LegalInfoActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        // The list is taken as the content frame's first child, so this relies on the legal
        // screen's content view being the ListView itself.
        ListView list = (ListView) ((android.view.ViewGroup) legal.findViewById(android.R.id.content)).getChildAt(0);
        // Clicks position 1 using the view its adapter makes; the legal screen must then finish
        // and the shop must load that page behind it.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(legal.isFinishing());
        assertEquals(WelcomeAndShopTest.HOME + "https://m.bookshop.example/legal/privacidad", loaded(shop));
    }

    /** What the shop's screen hears on the bus. */
    public static class Heard {
        /**
         * Holds the responses in the order the bus delivers them, so the last element is the
         * newest.
         */
        final List<Object> events = new ArrayList<>();

        /**
         * The bus finds this method by its annotation and parameter type, so only
         * CheckSessionResponse posts reach the list.
         */
        @Subscribe
        public void on(CheckSessionResponse response) {
            events.add(response);
        }
    }

    @Test
    public void webCartAndSessionRequestsUpdateTheBadgeAndUser() {
        loggedInAs(101, "lector@example.com");
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        // Waits for a cached session cookie and for any login in progress to end, so the
        // intercepted requests below run with a session.
        waitFor(() -> app().getCdlCookieManager().getCachedSessionCookie() != null && !app().getSessionManager().isLogging());
        waitForNavigation();
        Heard heard = new Heard();
        // Registered only after start-up, so responses posted while the shop was opening are not
        // in the list.
        app().getBus().register(heard);

        WebView web = shop.findViewById(R.id.shopWebView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calls the web view client's interceptor directly, as the page's own cart requests would
        // reach it; a non-null response means the shop answered the request itself.
        assertNotNull(client.shouldInterceptRequest(web, "https://localhost:8445/ajax/anadirProducto?id=5001"));
        assertNotNull(client.shouldInterceptRequest(web, "https://localhost:8445/ajax/updateBag"));
        // The cart count arrives through later responses, so the test waits until any one of them
        // reports one item.
        waitFor(() -> heard.events.stream().anyMatch(e -> ((CheckSessionResponse) e).getItemsInShoppingCart() == 1));
        assertTrue(((CheckSessionResponse) heard.events.get(heard.events.size() - 1)).isLogged());
        // The avatar path carries the id 101 set by loggedInAs, which shows that the session
        // response updated the stored user.
        assertEquals("https://localhost:8445/avatars/101.png", app().getSessionManager().getUser().getAvatar());
    }

    @Test
    public void locationSetsTheNearestShopsCookie() {
        // Permission and an enabled network provider are in place before the shop activity is
        // created, ahead of the simulated fix below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Robolectric.setupActivity(ShopActivity.class);
        Location barcelona = new Location(LocationManager.NETWORK_PROVIDER);
        barcelona.setLatitude(41.39);
        barcelona.setLongitude(2.17);
        // Delivers the fix to listeners on the network provider; the test then waits until a
        // cached cookie holds the value idshop=31.
        shadowOf(locations).simulateLocation(barcelona);
        waitFor(() -> {
            for (HttpCookie cookie : app().getCdlCookieManager().getCachedCookies()) {
                if (cookie.getValue().equals("idshop=31")) return true;
            }
            return false;
        });
    }

    @Test
    public void myLibraryOpensTheReaderOrItsStorePage() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        clickDrawer(shop, "Mi biblioteca");
        // With no reader installed, the drawer item opens the store listing for the reader's
        // package through a market URI.
        assertEquals("market://details?id=com.talrenix.reader", shadowOf(shop).getNextStartedActivity().getDataString());

        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.talrenix.reader";
        // Installing the package and registering an activity that resolves the action make the
        // second click start the reader's Welcome action instead of the store page.
        shadowOf(shop.getPackageManager()).installPackage(reader);
        ResolveInfo welcome = new ResolveInfo();
        welcome.activityInfo = new ActivityInfo();
        welcome.activityInfo.packageName = "com.talrenix.reader";
        welcome.activityInfo.name = "Welcome";
        shadowOf(shop.getPackageManager()).addResolveInfoForIntent(new Intent("com.talrenix.reader.Welcome"), welcome);
        clickDrawer(shop, "Mi biblioteca");
        assertEquals("com.talrenix.reader.Welcome", shadowOf(shop).getNextStartedActivity().getAction());
    }
}
