/*
 * Drives MainActivity's web shell the way a page would and checks the effects through Robolectric
 * shadows. The page acts either by navigating, which goes through the WebView client's
 * shouldOverrideUrlLoading, or by calling the JavaScript objects registered on the WebView. Before
 * each test, static state is reset and a fresh activity is set up, so tests share nothing. The
 * scanner helpers cover a full round trip. The page's command starts BarCodeScannerActivity for a
 * result, and the test builds that activity from the same intent. Its result code and intent are
 * then handed back to MainActivity, and the helper reads the URL the WebView loads.
 */
package com.talrenix;

import static com.talrenix.MainActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.measurement.AppMeasurement;
import com.talrenix.barcodescanner.BarCodeScannerActivity;
import com.talrenix.barcodescanner.BarCodeScannerConfig;
import com.talrenix.plugins.PluginsLoader;
import com.talrenix.plugins.firebaseAnalytics.AnalyticsWebInterface;
import com.talrenix.plugins.nativeSharePlugin.NativeShareJavascriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The web shell's jobs from MainActivity, as the page calls them (URL commands and JS objects). */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    /**
     * Rebuilt before every test by start(); its webView and webViewClient fields are read
     * directly.
     */
    MainActivity main;
    /**
     * Shadow of main's WebView. It records loaded URLs, evaluated JavaScript with its callback and
     * the registered JavaScript interfaces.
     */
    ShadowWebView web;

    @Before
    public void start() throws Exception {
        // Static fields outlive a single test in the same runtime, so the plugin loader, the
        // custom tabs client and the push token are cleared before the activity is built. The
        // empty token is why every expected URL holds "token=&".
        PluginsLoader.instance = null;
        RskCustomTabsClient.instance = null;
        Constants.TOKEN = "";
        // FileProvider keeps its roots per authority in a static cache: each test has its own data dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The field is private, so reflection is needed. The cache is cleared before
        // setupActivity, so the provider's roots are resolved against this test's directories.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        // Grants notification and camera permissions along with the network ones, so the push and
        // scanner tests run with them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        main = Robolectric.setupActivity(MainActivity.class);
        web = shadowOf(main.webView);
    }

    boolean open(String url) {
        // Returns true when the client takes the URL over itself and false when the WebView goes
        // on to load it; request() wraps the URL as a WebResourceRequest.
        return main.webViewClient.shouldOverrideUrlLoading(main.webView, request(url));
    }

    /** The page's scan command opens the scanner; returns it, with the given screen config. */
    ActivityController<BarCodeScannerActivity> scanner(String url, BarCodeScannerConfig config) {
        // The scan command must be taken over by the client, not loaded.
        assertTrue(open(url));
        // peek leaves the request queued, so result() can later take it with
        // getNextStartedActivityForResult.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(BarCodeScannerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("content"));
        ActivityController<BarCodeScannerActivity> controller = Robolectric.buildActivity(BarCodeScannerActivity.class, intent);
        // The config is set on the built activity before setup(), so it is in place when onCreate
        // runs; null keeps the scanner's own config.
        if (config != null) controller.get().setConfig(config);
        return controller.setup();
    }

    /** The scanner's result goes back to MainActivity; returns the URL the WebView then loads. */
    String result(Activity scanner) {
        // The scanner must have finished itself, on a code or on back, before its result is read.
        assertTrue(scanner.isFinishing());
        ShadowActivity shadow = shadowOf(scanner);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Delivers the scanner's result code and data to MainActivity's onActivityResult, as the
        // system would.
        shadowOf(main).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
        // The load that follows the result may be posted to the main looper, so the looper is
        // drained before the last URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastLoadedUrl();
    }

    @Test
    public void nativeScanLoadsTheOriginWithTheCode() {
        BarCodeScannerActivity scanner = scanner("https://app.webshell.example/buscar?ean=#native-scan", null).get();
        scanner.onNewBarcodeScanned("8412345678905", "8412345678905");
        // The code replaces "#native-scan" after "ean=", and then "&token=" with the empty token
        // and "&uuid=" are appended.
        assertEquals("https://app.webshell.example/buscar?ean=8412345678905&token=&uuid=" + Constants.UUID, result(scanner));
    }

    @Test
    public void nativeScanUrlLoadsTheScannedUrlAndBackCancels() {
        BarCodeScannerActivity scanner = scanner("https://app.webshell.example/#native-scan-url", null).get();
        scanner.onNewBarcodeScanned("https://app.webshell.example/p/7", "https://app.webshell.example/p/7");
        // A scanned URL is loaded itself, with "?customapp=1", the empty token and the UUID added.
        assertEquals("https://app.webshell.example/p/7?customapp=1&token=&uuid=" + Constants.UUID, result(scanner));

        scanner = scanner("https://app.webshell.example/#native-scan-url", null).get();
        scanner.getOnBackPressedDispatcher().onBackPressed();
        // Back loads nothing new: the last loaded URL is still the one from the first scan.
        assertEquals("https://app.webshell.example/p/7?customapp=1&token=&uuid=" + Constants.UUID, result(scanner));
    }

    @Test
    public void manualCaptureWithSettingsAndQuantity() {
        BarCodeScannerActivity scanner = scanner("https://app.webshell.example/carrito?ean=#native-scan",
                new BarCodeScannerConfig(true, true, true, true)).get();
        View capture = scanner.findViewById(R.id.scanManualCaptureButton);
        // The manual capture button stays hidden until manual capture is turned on in the
        // settings.
        assertEquals(View.INVISIBLE, capture.getVisibility());

        // settings: manual capture and quantity on, kept for the next scan
        scanner.findViewById(R.id.scanConfigButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = settings.getListView();
        // Item 0 of the settings list is manual capture; items 0 and 1 are both toggled before OK
        // is pressed.
        assertEquals("Captura manual", items.getAdapter().getItem(0).toString());
        shadowOf(items).performItemClick(0);
        shadowOf(items).performItemClick(1);
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, capture.getVisibility());
        // The choice is saved in preferences as the string "true" under "userscanconfig_0", which
        // is why it lasts to the next scan.
        assertEquals("true", PrefsUtils.getVariableFromPrefs(scanner, "userscanconfig_0", ""));

        // torch
        scanner.findViewById(R.id.scanFlashOnButton).performClick();
        // Turning the torch on swaps the visible button to the off button.
        assertEquals(View.VISIBLE, scanner.findViewById(R.id.scanFlashOffButton).getVisibility());

        // manual: nothing before a code, then the last code seen, with a quantity of 2
        capture.performClick();
        // Capturing before any code has been seen shows only a toast.
        assertEquals(scanner.getString(R.string.scan_nocode_scanned), ShadowToast.getTextOfLatestToast());
        scanner.onNewBarcodeScanned("111", "111");
        scanner.onNewBarcodeScanned("222", "222");
        // With manual capture on, a scanned code does not finish the scanner; only the last one,
        // "222", is kept for capture.
        assertFalse(scanner.isFinishing());
        capture.performClick();
        AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
        // One press of "+" in the quantity dialog makes the field read "2".
        find(quantity.getWindow().getDecorView(), Button.class, "+").performClick();
        assertEquals("2", find(quantity.getWindow().getDecorView(), EditText.class, null).getText().toString());
        quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The quantity is added after the code: ean=222&quantity=2, then the token and UUID.
        assertEquals("https://app.webshell.example/carrito?ean=222&quantity=2&token=&uuid=" + Constants.UUID, result(scanner));
    }

    /**
     * Searches the tree depth first and returns the first match, or null when none matches. A
     * non-null text is compared by casting the view to Button, so text is only given with Button
     * types.
     */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void clientChangeEmptiesThePageAndLoadsTheNewClient() {
        assertTrue(open("https://otro.webshell.example/inicio#client-change"));
        // On client-change, the client first empties the current page with this script.
        assertEquals("while(document.firstChild) document.firstChild.remove();", web.getLastEvaluatedJavascript());
        // The new URL is loaded only once the script's callback runs, so the callback is invoked
        // by hand.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("https://otro.webshell.example/inicio", web.getLastLoadedUrl());
        // The client's tracked URL becomes the new one, with the "#client-change" fragment
        // removed.
        assertEquals("https://otro.webshell.example/inicio", main.webViewClient.currentUrl);
    }

    /** An app of com.example.mail that takes text/plain shares through the given action. */
    void installShareTarget(String activity, String action) throws Exception {
        ComponentName target = new ComponentName("com.example.mail", activity);
        // Adds the activity and a filter for the given action with type text/plain and the default
        // category, so that a resolve for such a share finds it.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(target, filter);
    }

    @Test
    public void nativeShareSharesAFileThroughTheFileProvider() throws Exception {
        NativeShareJavascriptInterface share = (NativeShareJavascriptInterface) web.getJavascriptInterface("NativeShare");
        String payload = "{\"title\":\"Nota\",\"files\":[{\"name\":\"nota.txt\",\"type\":\"text/plain\",\"data\":\"aG9sYQ==\"}]}";
        // With no app able to take the share, canShare is false and share returns a message
        // instead of "OK".
        assertFalse(share.canShare(payload));
        assertEquals("No compatible share targets.", share.share(payload));

        installShareTarget("com.example.mail.Send", Intent.ACTION_SEND);
        assertTrue(share.canShare(payload));
        assertEquals("OK", share.share(payload));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // share starts a chooser, and the real send intent is inside its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is written under "webshare/" in the cache dir and exposed under the authority
        // com.talrenix.fileprovider, keeping its given name.
        assertEquals("content://com.talrenix.fileprovider/webshare/nota.txt", file.toString());
        File shared = new File(main.getCacheDir(), "webshare/nota.txt");
        assertEquals("hola", new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void nativeShareOfTwoFilesWithTheSameNameSharesBoth() throws Exception {
        NativeShareJavascriptInterface share = (NativeShareJavascriptInterface) web.getJavascriptInterface("NativeShare");
        // The target must take ACTION_SEND_MULTIPLE, because two files are shared at once.
        installShareTarget("com.example.mail.SendMany", Intent.ACTION_SEND_MULTIPLE);
        String payload = "{\"files\":[{\"name\":\"nota.txt\",\"type\":\"text/plain\",\"data\":\"aG9sYQ==\"},"
                + "{\"name\":\"nota.txt\",\"type\":\"text/plain\",\"data\":\"YWRpb3M=\"}]}";
        assertEquals("OK", share.share(payload));

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<String> contents = new ArrayList<>();
        for (Uri file : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            // Each URI's last segment names its file in the cache dir, so two "nota.txt" files
            // must end up under different names for both contents to be read back.
            File shared = new File(main.getCacheDir(), "webshare/" + file.getLastPathSegment());
            contents.add(new String(Files.readAllBytes(shared.toPath()), StandardCharsets.UTF_8));
        }
        // Both contents come back, in the order the payload gave them.
        assertEquals(List.of("hola", "adios"), contents);
    }

    @Test
    public void analyticsEventsFromThePage() throws Exception {
        // The listener may run on another thread, so a thread-safe list is used.
        List<String> events = new CopyOnWriteArrayList<>();
        AppMeasurement.getInstance(main).registerOnMeasurementEventListener(
                (origin, name, params, time) -> events.add(origin + ":" + name + ":" + params.get("item_id") + ":" + params.get("quantity")));
        AnalyticsWebInterface analytics = (AnalyticsWebInterface) web.getJavascriptInterface("AnalyticsWebInterface");
        analytics.logEvent("add_to_cart", "{\"item_id\":\"A1\",\"quantity\":2}");
        // Logging may finish off the main thread, so this polls up to 200 times, every 100 ms
        // (about 20 seconds), draining the main looper on each try.
        for (int i = 0; i < 200 && !events.toString().contains("add_to_cart"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On failure, the message shows every event that was seen.
        assertTrue(events.toString(), events.contains("app:add_to_cart:A1:2"));
    }

    @Test
    public void customTabsAndNativeBrowserByDomain() {
        // Both settings are comma-separated lists of domains.
        main.configFromRsk.urlsToOpenInCustomTabs = "tabs.example";
        main.configFromRsk.urlsToOpenInNativeBrowser = "fuera.example,externo.example";
        assertTrue(open("https://tabs.example/ayuda"));
        Intent tab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://tabs.example/ayuda", tab.getDataString());
        // A custom tabs domain opens in a tab, which carries the session extra.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"));

        assertTrue(open("https://externo.example/mapa"));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://externo.example/mapa", browser.getDataString());
        // A native browser domain gets a plain ACTION_VIEW with no session extra.
        assertFalse(browser.hasExtra("android.support.customtabs.extra.SESSION"));

        // Any other URL, such as the app's own page, stays in the WebView and starts nothing.
        assertFalse(open("https://app.webshell.example/otra"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyEntryInTheDomainSettingsDoesNotDivertTheAppsOwnPages() {
        // The ",," in each list leaves an empty entry between two domains.
        main.configFromRsk.urlsToOpenInCustomTabs = "tabs.example,,ayuda.example";
        main.configFromRsk.urlsToOpenInNativeBrowser = "fuera.example,,externo.example";
        boolean diverted = open("https://app.webshell.example/otra");
        // The app's own page must neither start an activity nor be taken over, even with the empty
        // entries.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(diverted);
    }

    @Test
    public void bridgeUuidStatusBarAndDownload() throws Exception {
        JavaScriptInterfaceBridge bridge = (JavaScriptInterfaceBridge) web.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME);
        bridge.getDeviceUUID("onUuid");
        shadowOf(Looper.getMainLooper()).idle();
        // The callback name is called with the UUID as a quoted string argument.
        assertEquals("onUuid('" + Constants.UUID + "')", web.getLastEvaluatedJavascript());

        bridge.setStatusBarColor("#FF0000");
        // "#FF0000" is parsed as a color and gives Color.RED; setStatusBarGrey gives Color.GRAY.
        assertEquals(Color.RED, main.getWindow().getStatusBarColor());
        bridge.setStatusBarGrey();
        assertEquals(Color.GRAY, main.getWindow().getStatusBarColor());

        bridge.getBase64FromBlobData("data:text/plain;base64,aG9sYQ==");
        // The data URL is saved in the app's external Downloads dir. That dir is new for each
        // test, so it holds just this one file.
        File[] files = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, files.length);
        // The file's extension comes from the data URL's MIME subtype: text/plain gives ".plain".
        assertTrue(files[0].getName().endsWith(".plain"));
        assertEquals("hola", new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8));
        assertEquals(main.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushNotificationShownAndItsTapOpensMainActivity() throws Exception {
        // Builds the intent as the messaging service would receive it. Keys starting with
        // "gcm.notification." carry the title and body, and "url" is a plain data extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("google.message_id", "m1");
        push.putExtra("gcm.n.e", "1");
        push.putExtra("gcm.notification.title", "Oferta");
        push.putExtra("gcm.notification.body", "Hoy 2x1");
        push.putExtra("url", "https://app.webshell.example/ofertas");
        // handleIntent runs the service's message path synchronously on this intent.
        Robolectric.setupService(ReskytFirebaseMessagingService.class).handleIntent(push);

        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service creates the "default_channel_id" channel and posts the notification on it.
        assertNotNull(manager.getNotificationChannel("default_channel_id"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("default_channel_id", notification.getChannelId());
        assertEquals("Oferta", notification.extras.getString(Notification.EXTRA_TITLE));

        // Firing the notification's PendingIntent starts MainActivity with the url extra, as a tap
        // would.
        notification.contentIntent.send();
        Intent tap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://app.webshell.example/ofertas", tap.getStringExtra("url"));
    }

    @Test
    public void tokenRefreshReachesThePage() {
        Intent newToken = new Intent("com.google.firebase.messaging.NEW_TOKEN");
        newToken.putExtra("token", "tok-1");
        // A NEW_TOKEN intent makes the service store the token "tok-1".
        Robolectric.setupService(ReskytFirebaseMessagingService.class).handleIntent(newToken);

        JavaScriptInterfaceBridge bridge = (JavaScriptInterfaceBridge) web.getJavascriptInterface(MainActivity.JS_BRIDGE_NAME);
        // The bridge answers by calling the named callback with the stored token.
        bridge.getDevicePushToken("onToken");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onToken('tok-1')", web.getLastEvaluatedJavascript());
    }
}
