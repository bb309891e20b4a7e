/*
 * Runs the search flows under Robolectric: text search, second-hand search, barcode scan, cover
 * photo search and the results list. Each test builds an activity, feeds it typed text, a click or
 * a delivered result intent, then reads the next started intent. From that intent it checks that
 * the shop opens with the expected URL or that results are passed on. ShopServer and CoverServer
 * start once per class, and before each test the Croutons are cancelled and FileProvider's static
 * cache is emptied. scanCover is shared by the cover and results tests.
 */
package com.jaltatia;

import static com.jaltatia.Screens.click;
import static com.jaltatia.Screens.clickDrawer;
import static com.jaltatia.Screens.installCamera;
import static com.jaltatia.Screens.screen;
import static com.jaltatia.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.google.zxing.client.android.Intents;
import com.jaltatia.activities.CapturePortrait;
import com.jaltatia.activities.ScanBarcodeActivity;
import com.jaltatia.activities.ScanCoverActivity;
import com.jaltatia.activities.SearchActivity;
import com.jaltatia.activities.SearchResultsActivity;
import com.jaltatia.activities.ShopActivity;
import com.talrenix.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import stubs.CoverServer;
import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void servers() {
        ShopServer.start();
        CoverServer.start();
    }

    /** FileProvider also keeps the roots that it found in the test before, whose files directories are gone. */
    @Before
    public void noCroutons() throws Exception {
        // FileProvider keeps its path roots in the static map sCache; emptying it by reflection
        // makes the next lookup read the roots again for this test's directories.
        Crouton.cancelAllCroutons();
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Pops the next started intent, so each call consumes one; it must target ShopActivity, and
     * the URL to open travels in EXTRA_OPEN_WITH_URL.
     */
    static String shopUrl(Activity from) {
        Intent shop = shadowOf(from).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        return shop.getStringExtra(ShopActivity.EXTRA_OPEN_WITH_URL);
    }

    @Test
    public void textSearchOpensTheShopsSearchPage() {
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        EditText field = search.findViewById(R.id.searchEditText);
        // Two characters are too few: a hint shows and no activity starts.
        field.setText("ab");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(screen(search).contains("Escribe al menos 3 caracteres"));
        assertNull(shadowOf(search).getNextStartedActivity());

        field.setText("el faro");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The space in the query is percent-encoded as %20, and the search activity finishes after
        // handing over.
        assertEquals("https://m.bookshop.example/busqueda-generica?busqueda=el%20faro", shopUrl(search));
        assertTrue(search.isFinishing());
    }

    @Test
    public void secondHandSearchStaysOneSecondHandSearchWhenRecreated() {
        SettingsAndShopJobsTest.loggedInAs(101, "lector@example.com");
        ShopActivity shop = Robolectric.setupActivity(ShopActivity.class);
        // The drawer row starts SearchActivity, and that started intent is used to build it here.
        clickDrawer(shop, "Vender");
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, shadowOf(shop).getNextStartedActivity()).setup();
        // recreate runs the activity through destruction and creation again; the container must
        // then hold one child, not one per creation.
        SearchActivity search = controller.recreate().get();
        assertEquals(1, ((ViewGroup) search.findViewById(R.id.fragmentContainer)).getChildCount());

        EditText field = search.findViewById(R.id.searchEditText);
        field.setText("el faro");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The recreated activity still searches second-hand, so its URL uses the second-hand path
        // instead of the generic one.
        assertEquals("https://m.bookshop.example/busqueda-segunda-mano?busqueda=el%20faro", shopUrl(search));
    }

    @Test
    public void barcodeAndCoverEntriesOpenTheirScanners() {
        // Camera permission is granted first, so both entries start their scanner activities
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        click(search, R.id.searchByBarcodeLayout);
        assertEquals(ScanBarcodeActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        click(search, R.id.searchByCoverLayout);
        assertEquals(ScanCoverActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scannedBarcodeOpensItsSearch() {
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ScanBarcodeActivity.class)
                .putExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, true);
        // Setting up the scan activity starts CapturePortrait at once; its OK result is then
        // delivered by hand.
        ScanBarcodeActivity activity = Robolectric.buildActivity(ScanBarcodeActivity.class, scan).setup().get();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CapturePortrait.class.getName(), capture.getComponent().getClassName());

        // The scanned text ends in a newline, while the expected URL carries the 13 digits without
        // it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "9788400000011\n").putExtra(Intents.Scan.RESULT_FORMAT, "EAN_13"));
        // The shop is not started at once, so the test waits for a started activity before reading
        // it.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("https://m.bookstore.example/busqueda-segunda-mano?busqueda=9788400000011", shopUrl(activity));
    }

    /** Takes the cover's photo through a camera app, which the stand-in answers. */
    static ScanCoverActivity scanCover(String cover, boolean secondHand) throws Exception {
        // Registers an app that answers ACTION_IMAGE_CAPTURE; without one the scan activity just
        // finishes.
        installCamera();
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), ScanCoverActivity.class)
                .putExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, secondHand);
        ScanCoverActivity activity = Robolectric.buildActivity(ScanCoverActivity.class, scan).setup().get();
        Intent photo = shadowOf(activity).getNextStartedActivity();
        // on a device the camera app writes only to a content Uri that the app grants it
        assertEquals("content://com.talrenix.fileprovider/covers/image_captured.jpg", photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Puts the cover where the content Uri points, image_captured.jpg in the external cache
        // directory, before the OK result arrives.
        Files.copy(new File("stubs/covers/" + cover).toPath(), new File(activity.getExternalCacheDir(), "image_captured.jpg").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // The result carries no data, so the photo can only come from that file.
        shadowOf(activity).receiveResult(photo, Activity.RESULT_OK, null);
        // Returns once the activity finishes after handing on a result, or shows the coverNotFound
        // fragment.
        waitFor(() -> activity.isFinishing() || activity.getFragmentManager().findFragmentByTag("coverNotFound") != null);
        return activity;
    }

    @Test
    public void coverSearchFindsTheBookOrSaysNotFound() throws Exception {
        // single.png matches one book, whose page opens directly.
        assertEquals("https://m.bookstore.example/libro-title/9788400000011/5001", shopUrl(scanCover("single.png", false)));

        // series.png gives two simple results, passed on in their own extra.
        Intent simple = shadowOf(scanCover("series.png", false)).getNextStartedActivity();
        assertEquals(2, simple.getParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_SIMPLE_RESULT_KEY).size());

        // editions.png gives three full results, passed on in the full-result extra.
        Intent full = shadowOf(scanCover("editions.png", false)).getNextStartedActivity();
        assertEquals(3, full.getParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_FULL_RESULT_KEY).size());

        // A file that is no cover image leaves the activity open with its coverNotFound fragment.
        assertFalse(scanCover("../stub.p12", false).isFinishing());
    }

    /** With no camera app on the device, the scan ends instead of leaving its searching dialog up. */
    @Test
    public void coverScanWithoutACameraAppEnds() {
        ScanCoverActivity activity = Robolectric.setupActivity(ScanCoverActivity.class);
        // No app answers the capture intent here, so nothing starts and the activity finishes.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    static Activity results(Intent intent) {
        return Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
    }

    static int rows(Activity activity) {
        // Rows come from the adapter of the list with the standard android list id.
        ListView list = activity.findViewById(android.R.id.list);
        return list.getAdapter().getCount();
    }

    @Test
    public void searchResultsShowNoneOneOrMany() throws Exception {
        Intent editions = shadowOf(scanCover("editions.png", false)).getNextStartedActivity();
        // Three editions give three rows and a heading with that count; clicking position 1 opens
        // the second edition's page.
        Activity many = results(editions);
        assertEquals(3, rows(many));
        assertTrue(screen(many).contains("Hemos encontrado 3 resultados"));
        ListView list = many.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("https://m.bookstore.example/libro-title/9788400000059/5005", shopUrl(many));

        Intent secondHand = new Intent(editions).putExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, true);
        // The same three editions in second-hand mode show only two rows.
        assertEquals(2, rows(results(secondHand)));

        Intent series = shadowOf(scanCover("series.png", false)).getNextStartedActivity();
        Activity simple = results(series);
        // Simple results list their numbers, and the not-found button closes the activity.
        assertEquals(2, rows(simple));
        assertTrue(screen(simple).contains("9788400000035"));
        click(simple, R.id.multipleResultNotFoundButton);
        assertTrue(simple.isFinishing());

        Intent one = new Intent(editions);
        one.putParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_FULL_RESULT_KEY,
                new java.util.ArrayList<>(editions.getParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_FULL_RESULT_KEY).subList(0, 1)));
        // A list cut to its first edition opens that book's page directly, with no list shown.
        Activity single = results(one);
        assertEquals("https://m.bookstore.example/libro-title/9788400000042/5004", shopUrl(single));

        Intent ebookOnly = new Intent(editions).putExtra(SearchResultsActivity.EXTRA_IS_SECOND_HAND, true);
        ebookOnly.putParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_FULL_RESULT_KEY,
                new java.util.ArrayList<>(editions.getParcelableArrayListExtra(SearchResultsActivity.EXTRA_MULTIPLE_FULL_RESULT_KEY).subList(2, 3)));
        // With only the third edition and second-hand mode, the activity adds the fragment tagged
        // SearchResultsActivity.
        assertNotNull(results(ebookOnly).getFragmentManager().findFragmentByTag("SearchResultsActivity"));
    }
}
