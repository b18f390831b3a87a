/*
 * Test helpers that launch MainActivity under Robolectric and read its screen: the list's names
 * and item views, the title, the latest toast text, a view's background resource and the started
 * service intents. waitUntil is the single waiting step. It lets the main looper run queued work
 * between polls, so every helper that expects app work, such as launchAndWait and play, goes
 * through it.
 */
package com.zenraro.radioapp.purple;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.zenraro.radioapp.purple.Turkey.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The host's part for the start and the tests: the station server, the activity, the waits. */
final class AppHost {

    static ActivityController<MainActivity> launch() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; the app's own threads run meanwhile. */
    static void waitUntil(BooleanSupplier condition) {
        // The limit is 15 seconds of wall-clock time, since the app's own threads finish in real
        // time, not in looper time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try {
                // The short sleep hands time to those threads between polls.
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new AssertionError(ex);
            }
        }
    }

    /** The item views the list shows, row by row. */
    static List<View> items(MainActivity activity) {
        List<View> items = new ArrayList<>();
        // The RecyclerView's first child holds the rows, and each row holds its item views, so the
        // flat list comes out in reading order.
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        for (int r = 0; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++)
                items.add(row.getChildAt(i));
        }
        return items;
    }

    /** The names the list shows, "Ad" for an ad. */
    static List<String> names(MainActivity activity) {
        List<String> names = new ArrayList<>();
        for (View item : items(activity)) {
            TextView name = item.findViewById(R.id.txt_name);
            // An item without a txt_name view is itself the TextView, which is how an ad item
            // reads as "Ad".
            names.add(name != null ? name.getText().toString() : ((TextView) item).getText().toString());
        }
        return names;
    }

    static View item(MainActivity activity, String name) {
        List<String> names = names(activity);
        if (!names.contains(name))
            fail(name + " is not shown in " + names);
        // When names repeat, this gives the first item with the name.
        return items(activity).get(names.indexOf(name));
    }

    static String title(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txt_title)).getText().toString();
    }

    static String latestToast() {
        if (ShadowToast.getLatestToast() == null)
            return null;
        // The text is read from the toast view's txt_message child, not from the toast's own text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_message)).getText().toString();
    }

    /** Picks the entry of the latest popup menu with this title, as a tap on it does. */
    static void pickMenu(String title) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                // Only the first entry with this title is picked; if there is none, the loop ends
                // and the test fails.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        fail("no menu entry " + title);
    }

    static MainActivity launchAndWait() {
        MainActivity activity = launch().get();
        // Returns once at least one name is shown, that is, once the station list has loaded.
        waitUntil(() -> !names(activity).isEmpty());
        return activity;
    }

    static int backgroundRes(View view) {
        // Gives the resource id the background drawable was created from, so a button's icon can
        // be compared with R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Taps a station and waits until its stream is open and playing. */
    static void play(MainActivity activity, String name) {
        item(activity, name).performClick();
        // Reads the play/pause button's icon through backgroundRes and gives up after waitUntil's
        // 15 seconds.
        waitUntil(() -> backgroundRes(activity.findViewById(R.id.btn_play_pause)) == R.drawable.ic_pause);
    }

    /** The started service intents of this class, oldest first. */
    static List<Intent> startedServices(Class<?> service) {
        List<Intent> intents = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName()))
                intents.add(intent);
        }
        return intents;
    }

    /** The view under root that shows this text, or null. */
    static View findText(View root, String text) {
        // Searches depth-first, so the first matching view in child order wins, with the root
        // checked before its children.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    static boolean hasText(View root, String text) {
        return findText(root, text) != null;
    }
}
