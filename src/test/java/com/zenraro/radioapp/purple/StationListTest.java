/*
 * Checks the first load of the station list and the category menu built from it, then the two
 * failure messages. One message is for a server that cannot be reached while online; the other is
 * for no network. The favourites case seeds the database before launch, so the marking is read
 * back at startup and not set through the UI.
 */
package com.zenraro.radioapp.purple;

import static com.zenraro.radioapp.purple.AppHost.launch;
import static com.zenraro.radioapp.purple.AppHost.names;
import static com.zenraro.radioapp.purple.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenraro.radioapp.purple.Turkey.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stations.StationServer;

/** Start and the station list. */
public class StationListTest extends AppTest {

    /**
     * The order the list shows after a fresh load; BrowseTest compares against it whenever a view
     * must return to the full list.
     */
    static final List<String> ALL = Arrays.asList("Anatolia Pop", "Bosphorus Jazz", "Cappadocia Classic",
            "Delta Pop", "ege News", "Fener Talk", "Galata Jazz", "Radio Maker App");

    @Test
    public void listLoadsIntoGridWithFavouritesMarkedAndCategoryMenu() {
        // One favourite is written straight into the database before launch, so the favourites
        // view later shows only Bosphorus Jazz.
        FavouriteDatabase database = FavouriteDatabase.getInstance(MyApplication.getInstance());
        database.open();
        database.addFavourite("https://stations.example/streams/bosphorus.mp3");
        database.updateFavourite("https://stations.example/streams/bosphorus.mp3", 1);
        database.close();
        MainActivity activity = launch().get();
        // The title is read before the list has loaded.
        assertEquals("Turkey Radio", AppHost.title(activity));
        waitUntil(() -> !names(activity).isEmpty());
        assertEquals(ALL, names(activity));
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        // Four station views in the first nested group of the recycler show that the list starts
        // as a grid.
        assertEquals(4, ((ViewGroup) rows.getChildAt(0)).getChildCount());

        activity.findViewById(R.id.img_category).performClick();
        Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            entries.add(menu.getItem(i).getTitle().toString());
        // Fixed entries come first, with the all-stations entry carrying the count 8, followed by
        // one entry per category found in the loaded stations.
        assertEquals(Arrays.asList("- All Radio Stations List ( 8 ) --", "- Records", "- Sort A-Z", "- Has logo",
                "- Other", "Pop", "Jazz", "Classic"), entries);

        activity.findViewById(R.id.img_favourite).performClick();
        waitUntil(() -> names(activity).equals(Arrays.asList("Bosphorus Jazz")));
    }

    @Test
    public void failedLoadShowsServerErrorOnlineAndNoNetworkOffline() {
        // With the server stopped, the load fails while the network is still reported as up, so
        // the server error text is shown.
        StationServer.stop();
        MainActivity online = launch().get();
        TextView message = online.findViewById(R.id.txt_message);
        waitUntil(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(online.getString(R.string.server_error), message.getText().toString());

        ConnectivityManager connectivity = (ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = launch().get();
        TextView offlineMessage = offline.findViewById(R.id.txt_message);
        waitUntil(() -> offlineMessage.getVisibility() == View.VISIBLE);
        assertEquals(offline.getString(R.string.no_network_connection_message), offlineMessage.getText().toString());
        // Offline, the app shows the no-network text in the message view and also a toast.
        assertEquals(offline.getString(R.string.no_network_connection_toast), AppHost.latestToast());
    }
}
