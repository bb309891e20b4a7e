/*
 * Runs the app as a Robolectric test so it can be started from a script without a device. Two
 * local servers start before the class and two more inside the test. The test then picks the
 * activity, runs it through its whole lifecycle and drains the main looper. Last, it prints the
 * Application class, the activity and its visible view tree to standard output.
 */
package com.talrenix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The program's start (start.sh): the app under Robolectric, with the Application that the manifest
 * names; launches MainActivity, or with an argument the older part's WelcomeActivity, and prints
 * what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Before the Application is created, which asks the shop server for its navigation. */
    @BeforeClass
    public static void servers() {
        stubs.ShopServer.start();
        stubs.CoverServer.start();
    }

    @Test
    public void start() throws Exception {
        // These two servers start inside the test rather than in servers(), so they come up after
        // the Application has been created.
        stubs.MelvarelServer.start();
        stubs.OblazoServer.start();
        // Makes any bind to the custom tabs service fail, so nothing waits on a browser that the
        // test environment does not have.
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable("android.support.customtabs.action.CustomTabsService");
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        // Only emptiness counts: an empty or unset property gives MainActivity, and any other
        // value loads WelcomeActivity by name through reflection.
        String name = System.getProperty("start.activity", "");
        Class<? extends Activity> type = name.isEmpty() ? MainActivity.class
                : Class.forName("com.jaltatia.activities.WelcomeActivity").asSubclass(Activity.class);
        // setup() drives the activity through create, start, resume and visible, so the printed
        // tree is the one a user would first see.
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the tasks the activity posted to the main looper while starting, so their changes
        // to the views show up in the output.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Prints depth first, adding two spaces of indent per level. A view that is not VISIBLE,
     * whether INVISIBLE or GONE, is skipped together with its whole subtree, because the return
     * comes before the recursion.
     */
    static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Views with runtime ids have no resource entry, so the lookup throws; the catch
                // then prints the number, such as " #5".
                line.append(" @id/").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            // Shows the WebView's last loaded URL, which prints as "null" when nothing has been
            // loaded.
            line.append(" loaded ").append(shadowOf((WebView) view).getLastLoadedUrl());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
