package com.jaltatia;

import static com.jaltatia.Screens.clickDrawer;
import static com.jaltatia.Screens.loaded;
import static com.jaltatia.Screens.waitFor;
import static com.jaltatia.Screens.waitForNavigation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.jaltatia.activities.LegalInfoActivity;
import com.jaltatia.activities.SearchActivity;
import com.jaltatia.activities.SettingActivity;
import com.jaltatia.activities.ShopActivity;
import com.jaltatia.activities.WelcomeActivity;
import com.jaltatia.tutorial.TutorialActivity;
import com.melvarel.sdk.SMGcmIntentService;
import com.melvarel.sdk.SMManager;
import com.talrenix.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.MelvarelServer;
import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeAndShopTest {

    static final String HOME = "https://m.bookshop.example/homeAfiliado?ca=cdlapp&url=";

    @BeforeClass
    public static void servers() {
        ShopServer.start();
        MelvarelServer.start();
    }

    @Test
    public void welcomeShowsTheTutorialOnceThenTheShop() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
        Intent tutorialIntent = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(welcome).getNextStartedActivity());

        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
        tutorial.skipTutorial(null);
        assertEquals(ShopActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());

        WelcomeActivity again = Robolectric.setupActivity(WelcomeActivity.class);
        assertEquals(ShopActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());

        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        assertEquals(HOME + "https://m.bookshop.example/homeapp", loaded(shop));
    }

    @Test
    public void drawerAndActionBarOpenTheirPagesAndScreens() {
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        waitForNavigation();

        clickDrawer(shop, "Libros");
        assertEquals(HOME + "https://m.bookshop.example/libros", loaded(shop));
        clickDrawer(shop, "Ajustes");
        assertEquals(SettingActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
        clickDrawer(shop, "Información legal");
        assertEquals(LegalInfoActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());

        shadowOf(shop).clickMenuItem(R.id.menuShoppingCartButton);
        assertEquals(HOME + "https://m.bookshop.example/compra/bolsa", loaded(shop));
        shadowOf(shop).clickMenuItem(R.id.menuSearchBookButton);
        assertEquals(SearchActivity.class.getName(), shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void melvarelPushWhileTheShopIsInFrontIsPostedAsANotification() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupActivity(ShopActivity.class);
        SMManager.getInstance().enableNotifications();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        push.putExtra("aps", "{\"alert\":{\"title\":\"Sale\",\"body\":\"Up to 30%\"},\"badge\":1,\"sound\":\"\"}");
        push.putExtra("sm", "{\"id\":\"shop-push\",\"type\":0,\"title\":\"Sale\",\"body\":\"All coats -30%\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getAllStartedServices().stream()
                .filter(service -> new ComponentName(app, SMGcmIntentService.class).equals(service.getComponent())).findFirst().get();
        Robolectric.buildIntentService(SMGcmIntentService.class, shown).create().get().onHandleIntent(shown);
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        waitFor(() -> MelvarelServer.events().toString().contains("\"PushID\":\"shop-push\""));
    }
}
