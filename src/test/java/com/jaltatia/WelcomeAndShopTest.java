/*
 * Robolectric tests of the app's first screens and of pushes from the SDK, run against the
 * ShopServer and MelvarelServer stubs, which are started once for the class. The first test walks
 * through the welcome screen, the tutorial and the shop, building each activity from the intent
 * the previous one recorded. The drawer test checks which items load a page and which start a
 * screen. Pushes go through pushWhileTheShopIsInFront, which broadcasts the message, runs the
 * SDK's GCM service by hand and returns the posted notification. The photo test continues from
 * that notification through the reply screen, the camera intent and the upload.
 */
package com.jaltatia;

import static com.jaltatia.Screens.click;
import static com.jaltatia.Screens.clickDrawer;
import static com.jaltatia.Screens.installCamera;
import static com.jaltatia.Screens.loaded;
import static com.jaltatia.Screens.waitFor;
import static com.jaltatia.Screens.waitForNavigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Button;

import com.jaltatia.activities.LegalInfoActivity;
import com.jaltatia.activities.SearchActivity;
import com.jaltatia.activities.SettingActivity;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.activities.WelcomeActivity;
import com.jaltatia.tutorial.TutorialActivity;
import com.melvarel.sdk.SMDialogFragment;
import com.melvarel.sdk.SMGcmIntentService;
import com.melvarel.sdk.SMManager;
import com.melvarel.sdk.SMNotificationActivity;
import com.melvarel.sdk.SMResponseActivity;
import com.talrenix.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stubs.MelvarelServer;
import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndShopTest {

    /**
     * Prefix of every shop page URL that loaded() reports; the target page follows it unencoded in
     * the assertions, and SettingsAndShopJobsTest reuses it.
     */
    static final String HOME = "https://m.bookshop.example/homeAfiliado?ca=cdlapp&url=";

    @BeforeClass
    public static void servers() {
        ShopServer.start();
        MelvarelServer.start();
    }

    @Test
    public void welcomeShowsTheTutorialOnceThenTheShop() {
        // A sticky broadcast stays available to receivers registered later, so the welcome screen
        // sees a connectivity change when it registers during creation.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Intent tutorialIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, no further start follows the tutorial, so the welcome screen
        // opened exactly one screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        // Skipping the tutorial is expected to open the shop.
        tutorial.skipTutorial(null);
        assertEquals(ShopActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        // A second welcome start skips the tutorial, goes straight to the shop and finishes
        // itself, so the tutorial is shown only once.
        WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(ShopActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        assertEquals(HOME + "https://m.bookshop.example/homeapp", loaded(shop));
    }

    @Test
    public void drawerAndActionBarOpenTheirPagesAndScreens() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        // Waits for the shop's start-up navigation before the drawer is used, so loaded() below
        // reports the drawer's pages.
        waitForNavigation();

        // Items that are web pages load in the shop's web view; Ajustes and Información legal
        // start activities, which are read from the recorded intents.
        clickDrawer(shop, "Libros");
        assertEquals(HOME + "https://m.bookshop.example/libros", loaded(shop));
        clickDrawer(shop, "Ajustes");
        assertEquals(SettingActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        clickDrawer(shop, "Información legal");
        assertEquals(LegalInfoActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        // The cart menu item loads a page, while the search item starts SearchActivity.
        shadowOf(shop).clickMenuItem(R.id.menuShoppingCartButton);
        assertEquals(HOME + "https://m.bookshop.example/compra/bolsa", loaded(shop));
        shadowOf(shop).clickMenuItem(R.id.menuSearchBookButton);
        assertEquals(SearchActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    /** A Melvarel push that comes while the shop is in front, as the notification that it posts. */
    static Notification pushWhileTheShopIsInFront(String sm) {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(ShopActivity.class);
        // Notifications are enabled in the SDK first, since the push is expected to be posted as a
        // notification.
        SMManager.getInstance().enableNotifications();
        // The intent carries the action and package category of a GCM message, so the SDK's
        // receiver in this app picks it up.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra("aps", "{\"alert\":{\"title\":\"Sale\",\"body\":\"Up to 30%\"},\"badge\":1,\"sound\":\"\"}");
        push.putExtra("sm", sm);
        // A plain broadcast, not an ordered one; idling then lets the receiver run and start the
        // service.
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // The GCM service is picked by its component from all started services, whatever else was
        // started; Robolectric only records started services, so its work is run by hand next.
        Intent shown = shadowOf(app).getAllStartedServices().stream()
                .filter(service -> new ComponentName(app, SMGcmIntentService.class).equals(service.getComponent())).findFirst().get();
        Robolectric.buildIntentService(SMGcmIntentService.class, shown).create().get().onHandleIntent(shown);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    @Test
    public void melvarelPushWhileTheShopIsInFrontIsPostedAsANotification() {
        Notification notification = pushWhileTheShopIsInFront("{\"id\":\"shop-push\",\"type\":0,\"title\":\"Sale\",\"body\":\"All coats -30%\"}");
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        // The SDK reports the push to its server asynchronously, so the test waits until an event
        // carrying this push id shows up.
        waitFor(() -> MelvarelServer.events().toString().contains("\"PushID\":\"shop-push\""));
    }

    @Test
    public void melvarelReplyPhotoFromTheCameraGoesThroughTheFileProviderAndUploads() throws Exception {
        // Installs a camera app through Screens before the push, so the reply screen can offer a
        // camera capture.
        installCamera();
        Notification notification = pushWhileTheShopIsInFront("{\"id\":\"photo-push\",\"type\":0,\"title\":\"Survey\",\"body\":\"Your shelf?\","
                + "\"btn\":\"[{\\\"label\\\":\\\"Photo\\\",\\\"id\\\":\\\"b1\\\",\\\"action\\\":9}]\"}");
        // The notification's saved content intent is the tap; it opens SMNotificationActivity,
        // which shows the push as a fragment tagged dialog.
        Activity tapped = Robolectric.buildActivity(SMNotificationActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SMDialogFragment dialog = (SMDialogFragment) tapped.getFragmentManager().findFragmentByTag("dialog");
        ViewGroup buttons = dialog.getDialog().findViewById(R.id.sm_dialog_button_container);
        (buttons.getChildAt(0) instanceof Button ? buttons.getChildAt(0) : ((ViewGroup) buttons.getChildAt(0)).getChildAt(0)).performClick();

        SMResponseActivity response = Robolectric.buildActivity(SMResponseActivity.class, shadowOf(tapped).getNextStartedActivity()).setup().get();
        click(response, R.id.takePictureFromCamera);
        Intent photo = shadowOf(response).getNextStartedActivity();
        // on a device the camera app writes only to a content Uri that the app grants it
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture file name follows the provider path, so only the prefix is checked, and the
        // full Uri is printed on failure.
        assertTrue(output.toString(), output.toString().startsWith("content://com.talrenix.fileprovider/melvarel/MelvarelCapture"));
        // Writes a small JPEG into the external Pictures folder under the Uri's last segment, as
        // the camera app would, where the reply screen is expected to read the capture back.
        try (OutputStream out = new FileOutputStream(new File(response.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result comes back with no data, because the picture is in the file rather than in
        // the intent.
        shadowOf(response).receiveResult(photo, Activity.RESULT_OK, null);
        shadowOf(response).clickMenuItem(R.id.sm_action_response_validation);
        // Validation uploads the picture; an event mentioning Medias/files/ shows the upload
        // finished, and exactly one media must be on the stub.
        waitFor(() -> MelvarelServer.events().toString().contains("Medias/files/"));
        assertEquals(1, MelvarelServer.medias().size());
    }
}
