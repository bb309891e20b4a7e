/*
 * Robolectric tests of the push SDK's jobs after SMManager.start, run against the MelvarelServer
 * stub, which records each request as a JSON event and keeps uploaded media. Before each test, the
 * SDK's static configuration and the singleton's instance fields are reset as if the process were
 * new. The stub's records are cleared and settings is rebuilt, so a test may change settings
 * before calling start. Web service calls complete while the main looper must keep running, so
 * until and await idle it and sleep until the expected state or events appear. tapNotification
 * chains start, a GCM broadcast, the notification service and the tap, and the push tests continue
 * from the activity it returns.
 */
package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.google.firebase.iid.FirebaseInstanceIdReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.MelvarelServer;

/** The SDK's jobs after SMManager.start with SMSettings pointing at the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SMManagerTest.PlayServicesOnDevice.class)
public class SMManagerTest {

    /** The device has Google Play services. */
    @Implements(GoogleApiAvailability.class)
    public static class PlayServicesOnDevice {
        /**
         * Shadowing this check to report success makes the SDK take its path for devices with Play
         * services in every test of the class.
         */
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    Application app;
    SMSettings settings;

    @Before
    public void startSdkInAFreshProcess() throws Exception {
        MelvarelServer.start();
        // The stub's event and media lists are emptied, so the counts in await begin at zero for
        // this test.
        MelvarelServer.events().clear();
        MelvarelServer.medias().clear();
        // Static configuration outlives a single test in the JVM, so every value that start may
        // set is put back before the next test.
        SMManager.WEB_SERVICE_URL = SMManager.GOOGLE_APPLICATION_ID = "";
        SMManager.SECURITY_PUBLIC_KEY = SMManager.SECURITY_PRIVATE_KEY = SMManager.UNIQUE_ID = "";
        SMManager.CACHE_ITEM_LIFE_SPAN = SMClearCache.Auto;
        SMManager.IN_APP_MESSAGES_ACTIVATED = SMManager.IN_APP_CONTENT_ACTIVATED = false;
        SMManager.IN_APP_MESSAGES_REFRESH_TYPE = SMManager.IN_APP_CONTENT_REFRESH_TYPE = SMInAppRefreshType.None;
        // Resets the started-activity count so activities from earlier tests are not counted.
        ApplicationStateHandler.startedActivities = 0;
        // A new SMManager supplies default values for every instance field; copying them into the
        // existing singleton resets its state while keeping the instance that getInstance returns.
        SMManager fresh = new SMManager();
        for (Field field : SMManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(SMManager.getInstance(), field.get(fresh));
            }
        }
        app = RuntimeEnvironment.getApplication();
        // GCM's message only: Firebase's receiver would hold the ordered broadcast on its own thread
        for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver instanceof FirebaseInstanceIdReceiver) {
                app.unregisterReceiver(receiver.broadcastReceiver);
            }
        }
        // A fresh SMSettings lets a test change fields, such as the refresh types, before calling
        // start.
        settings = new SMSettings();
        settings.WebServiceUrl = "https://localhost:8444";
        settings.ClientId = "talrenix-android";
        settings.PrivateKey = "talrenix-android-private-key";
        settings.GoogleApplicationId = "412345678901";
    }

    void start() {
        // Reads settings at call time, so any change a test makes to settings beforehand takes
        // effect.
        SMManager.getInstance().start(settings, app);
    }

    /** Runs the main looper while the web service calls run, until done or 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Up to 500 passes of idling plus a 10 ms sleep give the 5 s limit; the loop does not fail
        // on timeout, so callers assert afterwards.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle runs whatever was posted during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the server holds count events of that action from this device; returns them. */
    static List<JsonObject> await(String action, int count) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < 500 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            // The list is rebuilt from all events on every pass, so count is the total for this
            // device since the test began, not the new events since this call.
            found.clear();
            // Copying to an array gives the loop a fixed snapshot while the server may still add
            // events.
            for (String event : MelvarelServer.events().toArray(new String[0])) {
                JsonObject json = JsonParser.parseString(event).getAsJsonObject();
                // a content's event of the test before may still arrive: it carries that device's id
                if (json.get("Action").getAsString().equals(action)
                        && SMManager.getInstance().getUniqueID().equals(json.get("DeviceID").getAsString())) {
                    found.add(json);
                }
            }
        }
        // The loop stops once count is reached, so extra matching events also fail here; for
        // example, await("SetInfo", 2) after two SetInfo calls returns both in the stub's order,
        // so the second one is at index 1.
        assertEquals(action, count, found.size());
        return found;
    }

    @Test
    public void startSendsSetInfoSignedForThisDevice() throws Exception {
        start();
        // The SetInfo sent at start reports OptOut 1 because notifications are not enabled yet;
        // the registration test expects 0 once it has a token.
        JsonObject setInfo = await("SetInfo", 1).get(0);
        assertEquals(SMManager.getInstance().getUniqueID(), setInfo.get("DeviceID").getAsString());
        assertEquals("1.4", setInfo.get("SDKVersion").getAsString());
        assertEquals("1", setInfo.get("OptOut").getAsString());
    }

    @Test
    public void registrationGetsATokenAndSendsItInSetInfo() throws Exception {
        start();
        // Creating the notification activity is what starts the registration service here;
        // Robolectric only records the service, so its work is run by hand.
        Robolectric.buildActivity(SMNotificationActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(SMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(SMRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

        String token = SMManager.getInstance().getGCMToken();
        assertTrue(SMManager.getInstance().areNotificationEnabled());
        // The token that SMManager stores after registration goes out in a second SetInfo, after
        // the one sent at start.
        JsonObject setInfo = await("SetInfo", 2).get(1);
        assertEquals(token, setInfo.get("DeviceToken").getAsString());
        assertEquals("0", setInfo.get("OptOut").getAsString());
    }

    static class Result implements SMCallback {
        String success;
        /**
         * -1 means no error yet, since the tests wait on error >= 0.
         */
        int error = -1;

        public void onSuccess(String result) { success = result; }

        public void onError(int responseCode, Exception ex) { error = responseCode; }
    }

    @Test
    public void userAndCustomEventsReachTheServer() throws Exception {
        start();
        Hashtable<String, String> user = new Hashtable<>();
        user.put("user_id", "7");
        Result login = new Result();
        // Login, logout, registration and a plain custom event each become their own server
        // action; only the login passes a callback.
        SMManager.getInstance().sendSMEvent(new SMEventUserLogin("ana@example.com", user, login));
        SMManager.getInstance().sendSMEvent(new SMEventUserLogout("ana@example.com", user, null));
        SMManager.getInstance().sendSMEvent(new SMEventUserRegister("bo@example.com", user, null));
        SMManager.getInstance().sendSMEvent(new SMEvent(user, null));

        // Each await matches by action, so the four events may arrive in any order.
        JsonObject event = await("UserLogin", 1).get(0);
        assertEquals("ana@example.com", event.get("Email").getAsString());
        assertEquals("7", event.getAsJsonObject("Data").get("user_id").getAsString());
        // The callback can come after the event is recorded, so until waits for it before the
        // result is checked.
        until(() -> login.success != null);
        assertEquals("", login.success);
        await("UserLogout", 1);
        assertEquals("bo@example.com", await("UserRegistration", 1).get(0).get("Email").getAsString());
        assertEquals("7", await("UserCustomEvent", 1).get(0).getAsJsonObject("Data").get("user_id").getAsString());
    }

    @Test
    public void eventsAreKeptWhileTheServerIsDownAndResentAtTheNextStart() throws Exception {
        start();
        await("SetInfo", 1);
        // With the stub stopped the register request fails, and its callback must report response
        // code 0 because no HTTP response came.
        MelvarelServer.stop();
        Result register = new Result();
        try {
            SMManager.getInstance().sendSMEvent(new SMEventUserRegister("bo@example.com", null, register));
            until(() -> register.error >= 0);
            assertEquals(0, register.error);
        } finally {
            MelvarelServer.start();
        }
        // The second start is expected to resend the kept registration and to empty the events
        // cache once the server accepts it.
        start();
        assertEquals("bo@example.com", await("UserRegistration", 1).get(0).get("Email").getAsString());
        until(() -> SMManager.getInstance().getCacheManager().getEventsCache().isEmpty());
        assertTrue(SMManager.getInstance().getCacheManager().getEventsCache().isEmpty());
    }

    @Test
    public void notificationsCanBeDisabledAndEnabled() throws Exception {
        start();
        SMManager.getInstance().disableNotifications();
        assertFalse(SMManager.getInstance().areNotificationEnabled());
        // Each opt-out change sends another SetInfo, so the count grows from the one sent at
        // start: 2 after disabling, with OptOut 1, and 3 after enabling, with OptOut 0.
        assertEquals("1", await("SetInfo", 2).get(1).get("OptOut").getAsString());
        SMManager.getInstance().enableNotifications();
        assertTrue(SMManager.getInstance().areNotificationEnabled());
        assertEquals("0", await("SetInfo", 3).get(2).get("OptOut").getAsString());
    }

    /** A push received in the background, shown as a notification, and the tap on it. */
    Activity tapNotification(String sm) throws Exception {
        // The default aps has an alert titled Sale, the title the helper checks on the
        // notification.
        return tapNotification("{\"alert\":{\"title\":\"Sale\",\"body\":\"Up to 30%\"},\"badge\":1,\"sound\":\"\"}", sm);
    }

    Activity tapNotification(String aps, String sm) throws Exception {
        start();
        SMManager.getInstance().enableNotifications();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.addCategory(app.getPackageName());
        push.putExtra("aps", aps);
        push.putExtra("sm", sm);
        // An ordered broadcast, which is why the setup unregistered Firebase's receiver; idling
        // lets the GCM receiver start the notification service.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(SMGcmIntentService.class, shown).create().get().onHandleIntent(shown);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification must carry the title Sale, which comes from the aps alert here, or from
        // the sm part when aps has no alert.
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved content intent is the tap; building SMNotificationActivity with it and idling
        // must produce exactly one PushOpened event.
        Activity activity = Robolectric.buildActivity(SMNotificationActivity.class, tap).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, await("PushOpened", 1).size());
        return activity;
    }

    @Test
    public void tappedAlertPushShowsTheDialog() throws Exception {
        Activity activity = tapNotification("{\"id\":\"p1\",\"type\":0,\"title\":\"Sale\",\"body\":\"All coats -30%\"}");
        SMDialogFragment dialog = (SMDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        TextView message = dialog.getDialog().findViewById(R.id.sm_dialog_message);
        assertEquals("All coats -30%", message.getText().toString());
        // The dialog shows the sm body, and a PushReceived event carries the push id from sm.
        assertEquals("p1", await("PushReceived", 1).get(0).get("PushID").getAsString());
    }

    @Test
    public void tappedPushWithoutAlertShowsTheDialog() throws Exception {
        // This aps has no alert, so the title Sale that the helper checks can only come from the
        // sm part.
        Activity activity = tapNotification("{\"badge\":1,\"sound\":\"\"}",
                "{\"id\":\"p5\",\"type\":0,\"title\":\"Sale\",\"body\":\"All boots -20%\"}");
        SMDialogFragment dialog = (SMDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        TextView message = dialog.getDialog().findViewById(R.id.sm_dialog_message);
        assertEquals("All boots -20%", message.getText().toString());
        assertEquals("p5", await("PushReceived", 1).get(0).get("PushID").getAsString());
    }

    @Test
    public void tappedUrlPushOpensTheWebView() throws Exception {
        Activity activity = tapNotification("{\"id\":\"p2\",\"type\":2,\"title\":\"Sale\",\"body\":\"https://localhost:8444/sale\"}");
        // For this push the notification activity starts SMViewActivity instead of showing a
        // dialog, and its web view must have loaded the body URL.
        Intent next = shadowOf(activity).getNextStartedActivity();
        SMViewActivity view = Robolectric.buildActivity(SMViewActivity.class, next).setup().get();
        assertEquals("https://localhost:8444/sale", shadowOf(view.webView).getLastLoadedUrl());
    }

    @Test
    public void tappedMapPushOpensTheMap() throws Exception {
        Activity activity = tapNotification("{\"id\":\"p3\",\"type\":4,\"title\":\"Stores\",\"body\":\"[{\\\"title\\\":\\\"Centre\\\",\\\"desc\\\":\\\"Open\\\",\\\"lat\\\":48.85,\\\"lng\\\":2.35}]\"}");
        Intent next = shadowOf(activity).getNextStartedActivity();
        SMMapActivity map = Robolectric.buildActivity(SMMapActivity.class, next).setup().get();
        assertNotNull(map.getMapFragment());
        // The map push body, a JSON array inside a string, is parsed into SMMapMarker objects; the
        // first marker's title is Centre.
        assertEquals("Centre", ((SMMapMarker[]) map.notification.body)[0].title);
    }

    @Test
    public void responseButtonsSendTextAndUploadedPicture() throws Exception {
        Activity activity = tapNotification("{\"id\":\"p4\",\"type\":0,\"title\":\"Survey\",\"body\":\"Your opinion?\","
                + "\"btn\":\"[{\\\"label\\\":\\\"Answer\\\",\\\"id\\\":\\\"b1\\\",\\\"action\\\":10}]\"}");
        SMDialogFragment dialog = (SMDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ViewGroup buttons = dialog.getDialog().findViewById(R.id.sm_dialog_button_container);
        // The button is either the container's first child or the first child of a wrapping group.
        Button answer = (Button) (buttons.getChildAt(0) instanceof Button ? buttons.getChildAt(0) : ((ViewGroup) buttons.getChildAt(0)).getChildAt(0));
        assertEquals("Answer", answer.getText().toString());
        answer.performClick();
        // The ClickButton event carries the button id from the push; the click also starts the
        // response screen read next.
        assertEquals("b1", await("ClickButton", 1).get(0).get("BtnID").getAsString());

        Intent next = shadowOf(activity).getNextStartedActivity();
        SMResponseActivity response = Robolectric.buildActivity(SMResponseActivity.class, next).setup().get();
        ((TextView) response.findViewById(R.id.textField)).setText("Warmer coats");
        Intent picture = new Intent();
        // A 4x4 bitmap in the data extra, the thumbnail form a camera result can take, is passed
        // with request code 3 straight to onActivityResult.
        picture.putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        response.onActivityResult(3, Activity.RESULT_OK, picture);
        // Validation uploads the picture first; the MediaEvent then lists the URL the stub gave
        // it, along with the typed text.
        shadowOf(response).clickMenuItem(R.id.sm_action_response_validation);

        JsonObject media = await("MediaEvent", 1).get(0);
        assertEquals("Warmer coats", media.get("MediaText").getAsString());
        assertEquals(1, MelvarelServer.medias().size());
        assertEquals("[\"https://localhost:8444/Medias/files/1.jpg\"]", media.get("Medias").toString());
        assertTrue(response.isFinishing());
    }

    @Test
    public void inAppMessagesAreFetchedAndDisplayedById() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SMManager.getInstance().displayMessage("iam-sale", activity);
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below
        // still reads it.
        until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SMViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<Intent> received = new ArrayList<>();
        // The receiver is registered before in-app messages are enabled, so the broadcast carrying
        // the fetched messages is not missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(SMManager.BROADCAST_EVENT_RECEIVED_IN_APP_MESSAGE));
        SMManager.getInstance().enableInAppMessages(SMInAppRefreshType.Daily);
        // Enabling sends InAppOptOut 0 and then fetches the messages, which reach the receiver,
        // each producing a PushReceived event flagged IsIAM.
        assertEquals("0", await("InAppOptOut", 1).get(0).get("InAppOptOut").getAsString());
        until(() -> !received.isEmpty());
        SMInAppMessage[] messages = (SMInAppMessage[]) received.get(0).getSerializableExtra(SMManager.BROADCAST_DATA_IN_APP_MESSAGES);
        assertEquals("Welcome", messages[0].title);
        assertTrue(await("PushReceived", 2).get(0).get("IsIAM").getAsBoolean());

        // Unlike the first display, this one idles the looper only once, so it is expected to use
        // the message already fetched above.
        SMManager.getInstance().displayMessage("iam-welcome", activity);
        shadowOf(Looper.getMainLooper()).idle();
        SMDialogFragment dialog = (SMDialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        assertEquals("Welcome", ((TextView) dialog.getDialog().findViewById(R.id.sm_dialog_title)).getText().toString());
    }

    @Test
    public void inAppMessagesAreFetchedAgainFromTheLastFetch() throws Exception {
        start();
        SMManager.getInstance().enableInAppMessages(SMInAppRefreshType.Hourly);
        // The first enable reports two received messages; a last-fetch value is then written
        // straight through StorageManager before enabling again.
        await("PushReceived", 2);
        new StorageManager(app).write("SMInAppMessageLastFetch", "1765200000000");
        SMManager.getInstance().enableInAppMessages(SMInAppRefreshType.Hourly);
        // The second fetch adds a third PushReceived event, for iam-sale.
        assertEquals("iam-sale", await("PushReceived", 3).get(2).get("PushID").getAsString());
    }

    @Test
    public void reloadWithANewServerKeepsInAppMessagesDisabled() throws Exception {
        // The settings ask for a daily refresh, so in-app messages start enabled until
        // disableInAppMessages sends InAppOptOut 1.
        settings.InAppMessageRefreshType = SMInAppRefreshType.Daily;
        start();
        SMManager.getInstance().disableInAppMessages();
        assertEquals("1", await("InAppOptOut", 1).get(0).get("InAppOptOut").getAsString());
        // A different host for the same stub makes reload see a new server; the opt-out must
        // survive it even though the settings still ask for a daily refresh.
        settings.WebServiceUrl = "https://127.0.0.1:8444";
        SMManager.getInstance().reload(settings, Robolectric.buildActivity(Activity.class).setup().get());
        await("SetInfo", 2);
        assertFalse(SMManager.getInstance().areInAppMessagesEnabled());
    }

    @Test
    public void inAppContentsAreFetchedShownMarkedSeenAndTheirLinksRun() throws Exception {
        settings.InAppContentRefreshType = SMInAppRefreshType.Daily;
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The settings ask for a daily content refresh, so contents are fetched after start; until
        // waits for the news contents to be stored.
        until(() -> !SMManager.getInstance().getInAppContents("news", SMContentType.Html, -1).isEmpty());
        // This list is kept because it still holds the item after display, and its link is used
        // below.
        List<SMInAppContent> news = SMManager.getInstance().getInAppContents("news", SMContentType.Html, -1);
        assertEquals(1, news.size());

        SMInAppContentHtmlFragment cards = SMInAppContentHtmlFragment.newInstance("news");
        // commitNow adds the fragment at once, so its view exists right after.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, cards).commitNow();
        RecyclerView list = cards.getView().findViewById(R.id.sm_inappcontent_recycler_view);
        // RecyclerView creates child views only during layout, so the test measures it and lays it
        // out at 480x800 before reading the first card.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("New store", ((TextView) list.getChildAt(0).findViewById(R.id.sm_iac_html_title)).getText().toString());
        // Showing the card sends a PushOpened event flagged IsIAC with display mode 0, and the
        // same query then returns nothing.
        JsonObject opened = await("PushOpened", 1).get(0);
        assertTrue(opened.get("IsIAC").getAsBoolean());
        assertEquals(0, opened.get("DisplayMode").getAsInt());
        assertTrue(SMManager.getInstance().getInAppContents("news", SMContentType.Html, -1).isEmpty());

        // Running the link sends ClickButton with the link's id and starts an activity for the
        // link's URL.
        SMManager.getInstance().executeLinkAction(activity, news.get(0).getLinks()[0], news.get(0));
        assertEquals("dir", await("ClickButton", 1).get(0).get("BtnID").getAsString());
        assertEquals("https://localhost:8444/stores/12", shadowOf(activity).getNextStartedActivity().getDataString());

        SMInAppContentUrlFragment page = SMInAppContentUrlFragment.newInstance("promo");
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        WebView web = page.getView().findViewById(R.id.sm_inappcontent_web_view);
        // The URL-type content named promo is loaded by its URL straight into the fragment's web
        // view.
        assertEquals("https://localhost:8444/catalogue", shadowOf(web).getLastLoadedUrl());

        SMInAppContentImageFragment banner = SMInAppContentImageFragment.newInstance("banner");
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        WebView image = banner.getView().findViewById(R.id.sm_inappcontent_web_view);
        // The image content is shown as HTML data that contains the image URL, rather than loaded
        // by URL.
        assertTrue(shadowOf(image).getLastLoadData().data.contains("https://localhost:8444/banner.png"));
        // A synthetic ACTION_UP on the image counts as a tap and opens the content's link.
        banner.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("https://localhost:8444/shop", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void tapOnTheImageAfterARefreshWithNoContentLeftDoesNothing() throws Exception {
        settings.InAppContentRefreshType = SMInAppRefreshType.Daily;
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        until(() -> !SMManager.getInstance().getInAppContents("banner", SMContentType.Image, -1).isEmpty());
        SMInAppContentImageFragment banner = SMInAppContentImageFragment.newInstance("banner");
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, banner).commitNow();
        WebView image = banner.getView().findViewById(R.id.sm_inappcontent_web_view);

        // Storing an empty JSON array as new content, with the current time, leaves no banner to
        // show.
        new InAppContentManager().storeNewContent(app, "[]", System.currentTimeMillis());
        banner.refresh();
        assertFalse(banner.hasContent());
        // After refresh the old banner is gone; the touch is still consumed and returns true, but
        // no activity is started.
        assertTrue(banner.onTouch(image, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
