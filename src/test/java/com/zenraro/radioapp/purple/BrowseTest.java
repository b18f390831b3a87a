/*
 * Drives the browsing features through the launched activity's own views: search, the category
 * popup menu, stored recordings, favourites, and the grid/list and day/night switches. Each test
 * clicks real views, then polls with waitUntil until the shown station names match, because list
 * updates arrive asynchronously. Private helpers bundle repeated gestures: picking a category and
 * checking the title, and toggling a favourite through its confirm dialog. Station names and
 * counts come from the eight stations the local server serves.
 */
package com.zenraro.radioapp.purple;

import static com.zenraro.radioapp.purple.AppHost.launchAndWait;
import static com.zenraro.radioapp.purple.AppHost.names;
import static com.zenraro.radioapp.purple.AppHost.pickMenu;
import static com.zenraro.radioapp.purple.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenraro.radioapp.purple.Turkey.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** Search, category menu, favourites, grid/list and day/night. */
public class BrowseTest extends AppTest {

    @Test
    public void searchFiltersByNameIgnoringCaseAndCloseRestoresAll() {
        // Opening search swaps the title bar for the search bar.
        MainActivity activity = launchAndWait();
        activity.findViewById(R.id.img_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_title).getVisibility());
        EditText search = activity.findViewById(R.id.edt_search);
        search.setText("JAZZ");
        // "JAZZ" matching "Bosphorus Jazz" and "Galata Jazz" shows that the filter ignores case.
        waitUntil(() -> names(activity).equals(Arrays.asList("Bosphorus Jazz", "Galata Jazz")));
        search.setText("");
        waitUntil(() -> names(activity).equals(StationListTest.ALL));
        // Text is left in the box before closing, to prove that closing alone restores the full
        // list and not an emptied query.
        search.setText("pop");
        activity.findViewById(R.id.img_close).performClick();
        waitUntil(() -> names(activity).equals(StationListTest.ALL));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_search).getVisibility());
        // After closing, the title is back to the all-stations form with the total count, 8.
        assertEquals("All (8 stations)", AppHost.title(activity));
    }

    /**
     * Opens the category popup, picks the entry by its title and waits for the expected names. It
     * then checks that the title bar shows the picked entry's title verbatim.
     */
    private static void showCategory(MainActivity activity, String category, List<String> expected) {
        activity.findViewById(R.id.img_category).performClick();
        pickMenu(category);
        waitUntil(() -> names(activity).equals(expected));
        assertEquals(category, AppHost.title(activity));
    }

    @Test
    public void eachCategoryEntryShowsItsList() {
        MainActivity activity = launchAndWait();
        showCategory(activity, "Jazz", Arrays.asList("Bosphorus Jazz", "Galata Jazz"));
        // Sorting is case-sensitive: "ege News" comes after "Radio Maker App" because lowercase
        // letters sort after all uppercase ones.
        showCategory(activity, "- Sort A-Z", Arrays.asList("Anatolia Pop", "Bosphorus Jazz", "Cappadocia Classic",
                "Delta Pop", "Fener Talk", "Galata Jazz", "Radio Maker App", "ege News"));
        showCategory(activity, "- Has logo", Arrays.asList("Anatolia Pop", "Bosphorus Jazz", "ege News", "Galata Jazz"));
        showCategory(activity, "- Other", Arrays.asList("ege News", "Fener Talk"));
        // The all-stations entry brings back the load order, in which "ege News" sits between
        // Delta and Fener.
        showCategory(activity, "- All Radio Stations List ( 8 ) --", StationListTest.ALL);
    }

    @Test
    public void recordsAskForStorageThenListTheRecordingsWithoutExtensionWhenMounted() throws Exception {
        MainActivity activity = launchAndWait();
        // A recording file is placed in PURecord before the menu is used, so the later list can
        // only come from that folder.
        File folder = new File(Environment.getExternalStorageDirectory(), "PURecord");
        folder.mkdirs();
        new File(folder, "Morning show.mp3").createNewFile();
        activity.findViewById(R.id.img_category).performClick();
        pickMenu("- Records");
        // Request code 102 is the one this Records flow uses, as opposed to 101 at launch and 100
        // for recording.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric's external storage is not mounted by default, so even with permission
        // granted the flow stops with this toast.
        waitUntil(() -> "Storage is not available".equals(AppHost.latestToast()));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.img_category).performClick();
        pickMenu("- Records");
        // The listed name is the file name without its ".mp3" extension.
        waitUntil(() -> names(activity).equals(Arrays.asList("Morning show")));
    }

    /**
     * Long-pressing a station opens a confirm dialog; its positive button toggles the favourite.
     * The wait on the toast makes the database change finish before the caller goes on.
     */
    private static void toggleFavourite(MainActivity activity, String name, String toast) {
        AppHost.item(activity, name).performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> toast.equals(AppHost.latestToast()));
    }

    @Test
    public void favouritesAreAddedShownRemovedAndKeptAcrossRestart() {
        MainActivity activity = launchAndWait();
        activity.findViewById(R.id.img_favourite).performClick();
        // With no favourites stored, the favourite button shows a hint dialog instead of a list.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("PRESS and HOLD on Radio Station to add or remove it to from your Favourite.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        toggleFavourite(activity, "Anatolia Pop", "Added Anatolia Pop to Favourite");
        toggleFavourite(activity, "Delta Pop", "Added Delta Pop to Favourite");
        activity.findViewById(R.id.img_favourite).performClick();
        // Favourites are listed in the order they were added.
        waitUntil(() -> names(activity).equals(Arrays.asList("Anatolia Pop", "Delta Pop")));
        // The back button shows only inside the favourites view and leads back to the full list.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_back).getVisibility());
        toggleFavourite(activity, "Anatolia Pop", "Removed Anatolia Pop from Favourite");
        // Removing from inside the favourites view refreshes that view at once.
        waitUntil(() -> names(activity).equals(Arrays.asList("Delta Pop")));
        activity.findViewById(R.id.img_back).performClick();
        waitUntil(() -> names(activity).equals(StationListTest.ALL));

        // A second launch in the same test reads the favourites back from the database, proving
        // they persist.
        MainActivity restarted = launchAndWait();
        restarted.findViewById(R.id.img_favourite).performClick();
        waitUntil(() -> names(restarted).equals(Arrays.asList("Delta Pop")));
    }

    @Test
    public void modeAndDayNightButtonsKeepTheFilter() {
        MainActivity activity = launchAndWait();
        // A Jazz filter is applied first, so each switch below can be checked for keeping it.
        showCategory(activity, "Jazz", Arrays.asList("Bosphorus Jazz", "Galata Jazz"));
        View mode = activity.findViewById(R.id.img_mode);
        activity.findViewById(R.id.layout_mode).performClick();
        waitUntil(() -> names(activity).equals(Arrays.asList("Bosphorus Jazz", "Galata Jazz")));
        // In list mode each item is a horizontal row, and the mode icon becomes ic_grid.
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) AppHost.item(activity, "Galata Jazz")).getOrientation());
        assertEquals(R.drawable.ic_grid, shadowOf(mode.getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.layout_privacy).performClick();
        // Night mode is detected through the name text turning white. The names must still be the
        // two filtered stations.
        waitUntil(() -> ((TextView) AppHost.item(activity, "Galata Jazz").findViewById(R.id.txt_name))
                .getCurrentTextColor() == Color.WHITE);
        assertEquals(Arrays.asList("Bosphorus Jazz", "Galata Jazz"), names(activity));
        assertTrue(activity.findViewById(R.id.img_privacy).getBackground() != null);
        assertEquals(R.drawable.ic_night,
                shadowOf(activity.findViewById(R.id.img_privacy).getBackground()).getCreatedFromResId());

        activity.findViewById(R.id.layout_mode).performClick();
        // A second press of the mode switch returns items to the vertical grid layout.
        waitUntil(() -> ((LinearLayout) AppHost.item(activity, "Galata Jazz")).getOrientation() == LinearLayout.VERTICAL);
    }
}
