package com.jaltatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltatia.activities.ShopActivity;
import com.jaltatia.fragments.DrawerMenuFragment;
import com.talrenix.R;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the shop screens' tests share: waiting for the servers, reading and clicking the screen. */
class Screens {

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // the clock moves too, so that timed work such as a shown Crouton ends
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A camera app on the device, which answers ACTION_IMAGE_CAPTURE. */
    static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The navigation data has come from the shop server. */
    static void waitForNavigation() {
        waitFor(() -> CDLApplication.getInstance().getSessionManager().getUrlNavigationEventForAction("goupdatebag") != null);
    }

    /** A click, then the main looper runs (ButterKnife takes no second click before that). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(View view) {
        StringBuilder text = new StringBuilder();
        if (view instanceof TextView) text.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    static String screen(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return text(activity.getWindow().getDecorView());
    }

    static String loaded(ShopActivity shop) {
        return shadowOf((WebView) shop.findViewById(R.id.shopWebView)).getLastLoadedUrl();
    }

    /** Clicks the drawer row that shows this name. */
    static void clickDrawer(ShopActivity shop, String name) {
        ListView list = ((DrawerMenuFragment) shop.getFragmentManager().findFragmentById(R.id.left_drawer)).getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (text(row).startsWith(name + "\n")) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer row " + name);
    }
}
