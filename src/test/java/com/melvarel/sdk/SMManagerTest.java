package com.melvarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        MelvarelServer.events().clear();
        MelvarelServer.medias().clear();
        SMManager.WEB_SERVICE_URL = SMManager.GOOGLE_APPLICATION_ID = "";
        SMManager.SECURITY_PUBLIC_KEY = SMManager.SECURITY_PRIVATE_KEY = SMManager.UNIQUE_ID = "";
        SMManager.CACHE_ITEM_LIFE_SPAN = SMClearCache.Auto;
        SMManager.IN_APP_MESSAGES_ACTIVATED = SMManager.IN_APP_CONTENT_ACTIVATED = false;
        SMManager.IN_APP_MESSAGES_REFRESH_TYPE = SMManager.IN_APP_CONTENT_REFRESH_TYPE = SMInAppRefreshType.None;
        ApplicationStateHandler.startedActivities = 0;
        SMManager fresh = new SMManager();
        for (Field field : SMManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                field.set(SMManager.getInstance(), field.get(fresh));
            }
        }
        app = RuntimeEnvironment.getApplication();
        settings = new SMSettings();
        settings.WebServiceUrl = "https://localhost:8444";
        settings.ClientId = "talrenix-android";
        settings.PrivateKey = "talrenix-android-private-key";
        settings.GoogleApplicationId = "412345678901";
    }

    void start() {
        SMManager.getInstance().start(settings, app);
    }

    /** Runs the main looper while the web service calls run, until done or 5 s. */
    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the server holds count events of that action; returns them. */
    static List<JsonObject> await(String action, int count) throws InterruptedException {
        List<JsonObject> found = new ArrayList<>();
        for (int i = 0; i < 500 && found.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            found.clear();
            for (String event : new ArrayList<>(MelvarelServer.events())) {
                JsonObject json = JsonParser.parseString(event).getAsJsonObject();
                if (json.get("Action").getAsString().equals(action)) found.add(json);
            }
        }
        assertEquals(action, count, found.size());
        return found;
    }

    @Test
    public void startSendsSetInfoSignedForThisDevice() throws Exception {
        start();
        JsonObject setInfo = await("SetInfo", 1).get(0);
        assertEquals(SMManager.getInstance().getUniqueID(), setInfo.get("DeviceID").getAsString());
        assertEquals("1.4", setInfo.get("SDKVersion").getAsString());
        assertEquals("1", setInfo.get("OptOut").getAsString());
    }

    @Test
    public void aWrongSignatureIsRefused() throws Exception {
        settings.PrivateKey = "not-the-key";
        start();
        Result login = new Result();
        SMManager.getInstance().sendSMEvent(new SMEventUserLogin("ana@example.com", null, login));
        until(() -> login.error >= 0);
        assertEquals(401, login.error);
        assertTrue(MelvarelServer.events().isEmpty());
    }

    @Test
    public void registrationGetsATokenAndSendsItInSetInfo() throws Exception {
        start();
        Robolectric.buildActivity(SMNotificationActivity.class).setup();
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(SMRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(SMRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);

        String token = SMManager.getInstance().getGCMToken();
        assertTrue(token.endsWith(":412345678901"));
        assertTrue(SMManager.getInstance().areNotificationEnabled());
        JsonObject setInfo = await("SetInfo", 2).get(1);
        assertEquals(token, setInfo.get("DeviceToken").getAsString());
        assertEquals("0", setInfo.get("OptOut").getAsString());
    }

    static class Result implements SMCallback {
        String success;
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
        SMManager.getInstance().sendSMEvent(new SMEventUserLogin("ana@example.com", user, login));
        SMManager.getInstance().sendSMEvent(new SMEventUserLogout("ana@example.com", user, null));
        SMManager.getInstance().sendSMEvent(new SMEventUserRegister("bo@example.com", user, null));
        SMManager.getInstance().sendSMEvent(new SMEvent(user, null));

        JsonObject event = await("UserLogin", 1).get(0);
        assertEquals("ana@example.com", event.get("Email").getAsString());
        assertEquals("7", event.getAsJsonObject("Data").get("user_id").getAsString());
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
        MelvarelServer.stop();
        Result register = new Result();
        try {
            SMManager.getInstance().sendSMEvent(new SMEventUserRegister("bo@example.com", null, register));
            until(() -> register.error >= 0);
            assertEquals(0, register.error);
        } finally {
            MelvarelServer.start();
        }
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
        assertEquals("1", await("SetInfo", 2).get(1).get("OptOut").getAsString());
        SMManager.getInstance().enableNotifications();
        assertTrue(SMManager.getInstance().areNotificationEnabled());
        assertEquals("0", await("SetInfo", 3).get(2).get("OptOut").getAsString());
    }
}
