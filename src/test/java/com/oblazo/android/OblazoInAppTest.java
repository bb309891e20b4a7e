/*
 * Robolectric tests that drive in-app messaging through the facade against a stub server, then
 * check both the callbacks the SDK fires and the events the server recorded for this device. setUp
 * starts the server and switches the SDK to the runnable executor, so most requests have answered
 * by the time the call returns and assertions can follow directly. Content pages still download on
 * a thread of their own, so tests that draw content poll with await, which idles the main looper
 * until a condition holds. The shared lists seen and topics collect callback output as text or
 * arrays. JUnit builds a fresh instance for each test method, so both lists start empty.
 */
package com.oblazo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.oblazo.android.commons.models.Channel;
import com.oblazo.android.commons.models.ExecutorType;
import com.oblazo.android.commons.utils.CorePreferenceUtils;
import com.oblazo.android.inapp.HiddenInAppActivity;
import com.oblazo.android.inapp.InAppConfiguration;
import com.oblazo.android.inapp.InAppOblazo;
import com.oblazo.android.inapp.Utils.InAppCacheUtils;
import com.oblazo.android.inapp.Utils.InAppFilterUtils;
import com.oblazo.android.inapp.Utils.ShowInAppUtils;
import com.oblazo.android.inapp.callbacks.InAppCallback;
import com.oblazo.android.inapp.callbacks.InAppTopicListFromConsoleCallback;
import com.oblazo.android.inapp.callbacks.ShowInAppCallback;
import com.oblazo.android.inapp.dao.InAppDatabase;
import com.oblazo.android.inapp.interfaces.WebAppInterface;
import com.oblazo.android.inapp.models.InApp;
import com.oblazo.android.inapp.models.InAppErrorModel;
import com.oblazo.android.inapp.models.InAppForm;
import com.oblazo.android.inapp.models.InAppFormInput;
import com.oblazo.android.inapp.models.InAppFormType;
import com.oblazo.android.inapp.models.InAppPageTopic;
import com.oblazo.android.push.Configuration;
import com.oblazo.android.push.OblazoPush;
import com.oblazo.android.push.callbacks.TopicsCallback;
import com.oblazo.android.push.models.Topic;
import com.oblazo.android.commons.models.ErrorModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.OblazoServer;

/** In-app jobs started from the facade Oblazo (and the in-app page's JS object), against OblazoServer. */
@RunWith(RobolectricTestRunner.class)
public class OblazoInAppTest {

    /**
     * Set up fresh in setUp; tests set its content view to the WebView or FrameLayout that an
     * in-app is drawn into.
     */
    Activity activity;
    /**
     * Each callback appends a short tag such as "success 101". Tests assert with contains or with
     * whole-list equality, so a tag's exact wording is part of what they check.
     */
    final List<String> seen = new ArrayList<>();
    /**
     * Each TopicsCallback success appends one array, so index 0 holds the first call's result,
     * index 1 the second's, and so on.
     */
    final List<Topic[]> topics = new ArrayList<>();

    /**
     * Records every show outcome as text; onShowTimeFinished records only "time", without id or
     * duration.
     */
    final ShowInAppCallback show = new ShowInAppCallback() {
        @Override public void onFail(String inAppId, WebView webView, String error) { seen.add("fail " + error); }
        @Override public void onLoad(String inAppId, WebView webView) { seen.add("load " + inAppId); }
        @Override public void onShowTimeFinished(String inAppId, WebView webView, int duration) { seen.add("time"); }
        @Override public void onSuccess(InApp inApp) { seen.add("success " + inApp.getInAppId()); }
        @Override public void didClicked() { seen.add("clicked"); }
        @Override public void didFormSubmit(InApp inApp) { seen.add("form " + inApp.getInAppId()); }
        // Only the first error's code is recorded, which is what the empty-field check looks for.
        @Override public void didFormError(InApp inApp, ArrayList<InAppErrorModel> errors) { seen.add("form error " + errors.get(0).getErrorCode()); }
        @Override public void didDismissForever(InApp inApp, InAppErrorModel error) { seen.add("dismissed " + inApp.getInAppId()); }
    };
    final TopicsCallback topicsCallback = new TopicsCallback() {
        @Override public void onSuccess(Topic[] list) { topics.add(list); }
        // A failure is recorded through the ErrorModel's string form, so it never matches the tags
        // the tests look for.
        @Override public void onFail(ErrorModel errorModel) { seen.add("fail " + errorModel); }
    };
    /**
     * Success records the schema code, not the id, so tests assert by campaign code such as "got
     * home_banner"; an error records only its message.
     */
    final InAppCallback inAppCallback = new InAppCallback(null) {
        @Override public void onSuccess(InApp inApp) { seen.add("got " + inApp.getSchema().getCode()); }
        @Override public void onError(int errorId, String errorMessage, String descriptionMessage) { seen.add("error " + errorMessage); }
    };

    @Before
    public void setUp() {
        // Starts the stub server before any SDK call in the test.
        OblazoServer.start();
        activity = Robolectric.setupActivity(Activity.class);
        // calls answer before they return
        OblazoPush.setExecutorType(activity, ExecutorType.EXECUTOR_RUNNABLE);
        Oblazo.init(activity.getApplicationContext(), new Configuration.Builder("test-app-key", "sender-id").build());
    }

    /** Runs the main looper until done, while the content page downloads on its own thread. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Gives up after 1000 rounds of 20 ms, about 20 seconds. Each round runs whatever has been
        // posted to the main looper, such as the load of downloaded content into a WebView.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more after the loop, so a timeout fails the test with "timed out" instead of
        // letting it go on.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The in-app events the server received from this device for an in-app. */
    List<JSONObject> events(String type, int inAppId) {
        List<JSONObject> found = new ArrayList<>();
        // The endpoint path is built from the event type, e.g. "print" reads the events posted to
        // /v2/inapp/event/print.
        for (JSONObject event : OblazoServer.events("/v2/inapp/event/" + type)) {
            // Form events carry the push device id and every other event type the in-app device
            // id. Matching on both the in-app id and the device keeps out events of other in-apps
            // or devices.
            String device = type.equals("form") ? CorePreferenceUtils.getDeviceId(activity) : CorePreferenceUtils.getInAppDeviceId(activity);
            if (event.optInt("inAppId") == inAppId && device.equals(event.optString("deviceId"))) found.add(event);
        }
        return found;
    }

    @Test
    public void inAppInAWebViewIsPrintedAndClicked() throws Exception {
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Oblazo.showInApp(activity, "home_banner", webView, show);
        // Waits for the server's print event, which the test treats as the point where the success
        // callback has already run.
        await(() -> events("print", 101).size() == 1);
        assertTrue(seen.contains("success 101"));
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("half price this week"));

        // The page script reaches the SDK through the JavaScript interface named
        // "InAppOblazoInterface". The test calls its methods directly, as the page would.
        WebAppInterface page = (WebAppInterface) shadowOf(webView).getJavascriptInterface("InAppOblazoInterface");
        page.onClick("{\"action\": {\"type\": \"url\", \"url\": \"https://localhost:8443/content/sale.html\", \"actionId\": 1}}");
        assertEquals(1, events("click", 101).get(0).getInt("actionId"));
        // The activity the url action started, read from the shadow application.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("https://localhost:8443/content/sale.html", opened.getDataString());
        assertTrue(seen.contains("clicked"));
    }

    @Test
    public void appActionOfACampaignWithoutFiltersGoesToTheHiddenActivity() throws Exception {
        String url = "https://localhost:8443/content/sale.html";
        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        // no callback: still drawn
        Oblazo.showInApp(activity, "app_promo", webView, null);
        // With no callback to watch, the test waits for the content to reach the WebView.
        await(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        WebAppInterface page = (WebAppInterface) shadowOf(webView).getJavascriptInterface("InAppOblazoInterface");
        page.onClick("{\"action\": {\"type\": \"app\", \"url\": \"" + url + "\", \"actionId\": 2}}");
        assertEquals(2, events("click", 104).get(0).getInt("actionId"));
        Intent hidden = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(HiddenInAppActivity.class.getName(), hidden.getComponent().getClassName());
        // The target intent is stored under this literal key, and its data is the action's URL.
        Intent action = hidden.getParcelableExtra("StatisticInAppService.EXTRA_INTENT_ACTION");
        assertEquals(url, action.getDataString());
    }

    @Test
    public void popUpIsShownAndItsFormSubmitted() throws Exception {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        Oblazo.showPopUp(screen, activity, "welcome_popup", show);
        await(() -> events("print", 102).size() == 1);
        PopupWindow popUp = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popUp.isShowing());
        // The pop-up's WebView is found by its resource id inside the window's content view.
        WebView webView = popUp.getContentView().findViewById(com.oblazo.android.R.id.inAppPopUp);
        WebAppInterface page = (WebAppInterface) shadowOf(webView).getJavascriptInterface("InAppOblazoInterface");

        // Even a "none" action is counted as a click on the server.
        page.onClick("{\"action\": {\"type\": \"none\"}}");
        assertEquals(1, events("click", 102).size());

        // A form with one required text input.
        String form = "{\"formId\": \"welcome\", \"inputs\": [{\"id\": \"email\", \"type\": \"text\", \"required\": true}]}";
        // The submit call takes the form definition, the entered values and the fields meant for
        // the customer. An empty required email gives a didFormError with
        // INAPP_FORM_FIELD_IS_EMPTY.
        page.submit(form, "{\"email\": \"\"}", "{}");
        assertTrue(seen.contains("form error INAPP_FORM_FIELD_IS_EMPTY"));
        // the user's customer gets the fields marked for it
        Oblazo.link(activity, "user-42", Channel.PUSH, null);
        page.submit(form, "{\"email\": \"ana@example.org\"}", "{\"email\": \"ana@example.org\"}");
        // The form event carries the entered values under "form".
        assertEquals("ana@example.org", events("form", 102).get(0).getJSONObject("form").getString("email"));
        assertTrue(seen.contains("form 102"));
        String customerId = CorePreferenceUtils.getExternalId(activity);
        // The third submit argument reached the linked customer's fields on the server.
        assertEquals("ana@example.org", OblazoServer.customer(customerId).getJSONObject("fields").getString("email"));

        // The imageView in the pop-up layout is its close button, and clicking it hides the
        // window.
        popUp.getContentView().findViewById(com.oblazo.android.R.id.imageView).performClick();
        assertFalse(popUp.isShowing());
    }

    @Test
    public void customInAppGetAndTopicsSentWithTheCampaignRequest() throws Exception {
        // A custom in-app is fetched with its own configuration and handed to inAppCallback
        // instead of being drawn.
        Oblazo.showCustomInApp(activity, new InAppConfiguration.Builder("test-app-key").build(), "home_banner", inAppCallback);
        assertTrue(seen.contains("got home_banner"));
        // sales_news is only for devices subscribed to the in-app topic "sales"
        Oblazo.inAppGet(activity, "sales_news", inAppCallback);
        // Before the topic subscription, the server answers this campaign with the message
        // "campaign does not exist".
        assertTrue(seen.contains("error campaign does not exist"));
        // Subscribes through the in-app module itself with no callback. Later get requests carry
        // the topic.
        InAppOblazo.topicsSubscribe(activity, new String[]{"sales"}, null);
        Oblazo.inAppGet(activity, "sales_news", inAppCallback);
        assertTrue(seen.contains("got sales_news"));
    }

    @Test
    public void topicsSubscribeListAndUnsubscribeMergePushAndInApp() throws Exception {
        String id = CorePreferenceUtils.getDeviceId(activity);
        Oblazo.topicsSubscribe(activity, new String[]{"news", "sales"}, topicsCallback);
        assertTrue(OblazoServer.subscriptions(id).contains("news"));
        Topic[] merged = topics.get(0);
        // Six entries after subscribing. The in-app "sales" topic comes last, on the INAPP
        // channel.
        assertEquals(4 + 2, merged.length);
        assertEquals("sales", merged[5].getCode());
        assertEquals("INAPP", merged[5].getChannel().name());

        Oblazo.topicsUnsubscribe(activity, new String[]{"news"}, topicsCallback);
        assertFalse(OblazoServer.subscriptions(id).contains("news"));
        Oblazo.topicsList(activity, topicsCallback);
        // Index 2 is the list call's result, because index 1 holds the unsubscribe result.
        Topic[] list = topics.get(2);
        // One entry fewer than after subscribing, and "sales" is now last at index 4.
        assertEquals(4 + 1, list.length);
        assertFalse(list[0].isSubscribed());
        assertEquals("sales", list[4].getCode());
    }

    @Test
    public void inAppTopicsFromTheConsoleByPage() throws Exception {
        InAppOblazo.topicsSubscribe(activity, new String[]{"sales"}, null);
        List<InAppPageTopic> pages = new ArrayList<>();
        InAppTopicListFromConsoleCallback callback = new InAppTopicListFromConsoleCallback(activity) {
            @Override public void onSuccess(InAppPageTopic page) { pages.add(page); }
            @Override public void onFail(ErrorModel errorModel) { seen.add("fail"); }
            @Override public void onError(InAppErrorModel errorModel) { seen.add("error " + errorModel.getErrorCode()); }
        };
        // Asks for the first page; the callback receives one InAppPageTopic.
        Oblazo.inAppTopicsListFromConsole(activity, null, 0, callback);
        InAppPageTopic page = pages.get(0);
        assertEquals(3, page.getTopics().size());
        assertEquals("sales", page.getTopics().get(0).getCode());
        // Marked as subscribed because of the subscription at the start of this test.
        assertTrue(page.getTopics().get(0).getSubscribed());
        assertFalse(page.hasNextPage());
        // Asking past the last page reports INAPP_TOPIC_LIST_NO_MORE_PAGES through onError, not
        // onFail.
        page.loadNextPage();
        assertTrue(seen.contains("error INAPP_TOPIC_LIST_NO_MORE_PAGES"));
    }

    @Test
    public void multipleInAppsGoOnPastAPopUpDismissedForever() throws Exception {
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);
        Oblazo.showPopUp(screen, activity, "welcome_popup", show);
        await(() -> events("print", 102).size() == 1);
        // welcome_popup is dismissed forever by its close button
        shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(com.oblazo.android.R.id.imageView).performClick();

        WebView first = new WebView(activity);
        WebView banner = new WebView(activity);
        screen.addView(first);
        screen.addView(banner);
        // The two lists are parallel: each campaign code is shown in the WebView at the same
        // index. The List.of results are copied into ArrayLists for the call.
        Oblazo.showMultipleInApp(activity, new ArrayList<>(List.of("welcome_popup", "home_banner")), new ArrayList<>(List.of(first, banner)), show);
        await(() -> events("print", 101).size() == 1);
        assertTrue(shadowOf(banner).getLastLoadDataWithBaseURL().data.contains("half price this week"));
        // The dismissed pop-up is reported through didDismissForever, and its WebView never gets
        // content while the banner does.
        assertTrue(seen.contains("dismissed 102"));
        assertNull(shadowOf(first).getLastLoadDataWithBaseURL());
    }

    @Test
    public void inAppDatabaseOfVersionOneIsUpgradedAndKeepsTheShownInApp() throws Exception {
        // the in-app table as version 1 of the database made it: no filters, name or profile yet
        File file = activity.getDatabasePath(InAppDatabase.DATABASE_NAME);
        // On a fresh app the databases directory may not exist yet, and opening the file would
        // fail without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE inApp (inAppId NUMBER, created_at TEXT, updated_at TEXT, lastVersionId NUMBER,"
                + " showOnce NUMBER, renewalTime TEXT, createdTime TEXT, expiredTime TEXT, timesShowed NUMBER,"
                + " timesClicked NUMBER, contentUrl TEXT, showTime NUMBER, numberOfShows NUMBER, numberOfClicks NUMBER,"
                + " dismissForever NUMBER, version NUMBER, code TEXT, width NUMBER, height NUMBER, wasDismissed NUMBER,"
                + " layout TEXT, action TEXT, customData TEXT)");
        // Marks the file as version 1, so the SDK sees an old schema when it opens the file.
        old.setVersion(1);
        old.close();

        WebView webView = new WebView(activity);
        activity.setContentView(webView);
        Oblazo.showInApp(activity, "home_banner", webView, show);
        await(() -> events("print", 101).size() == 1);
        // Opened after the print event, by which time the SDK has stored the shown in-app.
        InAppDatabase database = new InAppDatabase(activity).open();
        InApp stored = database.getMInAppDao().searchInApp("home_banner");
        database.close();
        assertEquals("Home banner", stored.getName());
        assertNotNull(stored.getFilters());
    }

    @Test
    public void inAppTopicsOfTwoProfilesAreBothKept() throws Exception {
        // In-app topic subscriptions are kept per profile. Switching profiles and back must not
        // lose the first profile's topic.
        InAppOblazo.setConfiguration(activity, new InAppConfiguration.Builder("test-app-key").setProfile("ana").build());
        InAppOblazo.topicsSubscribe(activity, new String[]{"sales"}, null);
        InAppOblazo.setConfiguration(activity, new InAppConfiguration.Builder("test-app-key").setProfile("luis").build());
        InAppOblazo.topicsSubscribe(activity, new String[]{"novelties"}, null);

        // back to ana: her subscription to sales still brings sales_news
        InAppOblazo.setConfiguration(activity, new InAppConfiguration.Builder("test-app-key").setProfile("ana").build());
        Oblazo.inAppGet(activity, "sales_news", inAppCallback);
        // Whole-list equality: exactly one callback fired, and it was a success, with no error.
        assertEquals(List.of("got sales_news"), seen);
    }

    /** An in-app that a get request brought is added to the shown list, where the next look-up finds it. */
    @Test
    public void inAppAddedToTheShownListAfterAGetIsFoundThere() throws Exception {
        // inAppGet answers before returning, so got already holds one in-app when the next line
        // runs.
        List<InApp> got = new ArrayList<>();
        Oblazo.inAppGet(activity, "home_banner", new InAppCallback(null) {
            @Override public void onSuccess(InApp inApp) { got.add(inApp); }
        });
        ShowInAppUtils.addNewInAppGet(activity, got.get(0));
        // The look-up takes the in-app id as a string, and finding it fires onSuccess exactly
        // once.
        InAppFilterUtils.inAppWasGot(activity, "101", show);
        assertEquals(List.of("success 101"), seen);
    }

    /** What the SDK writes (a cached in-app's show time, a form's input) reads back the same. */
    @Test
    public void cachedShowTimeAndFormInputReadBackTheSame() throws Exception {
        // showTime 5 in the JSON reads back as 5000 after a trip through the cache, so the value
        // is scaled by 1000 somewhere between parsing and reading.
        InApp inApp = new InApp(activity, "{\"inAppId\": 7, \"schema\": {\"code\": \"timed\"}, \"properties\": {\"showTime\": 5}}");
        InAppCacheUtils.addNewInAppToCache(activity, inApp);
        assertEquals(5000, InAppCacheUtils.inAppWasCached(activity, "timed").getProperties().getShowTime());

        InAppFormInput input = new InAppFormInput(new JSONObject("{\"id\": \"mail\", \"type\": \"text\"}"));
        // The input goes into the inputs array as its string form, and the form parses it back
        // into an input of type TEXT.
        InAppForm form = new InAppForm(new JSONObject().put("inputs", new JSONArray().put(input.toString())));
        assertEquals(InAppFormType.TEXT, form.getInAppInputs().get(0).getType());
    }

    @Test
    public void inAppLogInStoresTheHashedUserId() {
        InAppOblazo.logIn(activity, "user-42");
        assertEquals(64, CorePreferenceUtils.getExternalId(activity).length());
        InAppOblazo.logOut(activity);
        assertNull(CorePreferenceUtils.getExternalId(activity));
    }
}
