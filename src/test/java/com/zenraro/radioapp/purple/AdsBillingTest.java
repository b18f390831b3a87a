/*
 * Robolectric tests that drive MainActivity through AppHost and check ads, purchases, the
 * slow-network toast and the rate, contact and share menu. launchWithAds swaps the activity's
 * station list for a ShownList, so any ad insertion or removal made off the main thread fails the
 * test. The other tests launch normally and inspect the shown names, toasts, started activities
 * and preferences. Purchases are fed in by filling c.owned and by calling the activity's a methods
 * directly.
 */
package com.zenraro.radioapp.purple;

import static com.zenraro.radioapp.purple.AppHost.launchAndWait;
import static com.zenraro.radioapp.purple.AppHost.names;
import static com.zenraro.radioapp.purple.AppHost.pickMenu;
import static com.zenraro.radioapp.purple.AppHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.anjlab.android.iab.v3.c;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.zenraro.radioapp.purple.Turkey.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Rate, contact and share, the slow network warning, ads and billing. */
public class AdsBillingTest extends AppTest {

    private static final String REMOVE_ADS = "com.zenraro.radioapp.purple.Turkey.remove_ads";

    /** The shown list; it notes a change made off the main thread, which lays it out. */
    private static final class ShownList extends ArrayList<Object> {
        /**
         * Once a watched change comes from another thread this is set, and note never clears it,
         * since note only ORs into it.
         */
        volatile boolean changedOffMain;

        ShownList(List<Object> items) {
            super(items);
        }

        /**
         * Only add at an index and removeAll are watched; other mutations go unnoticed.
         */
        private void note() {
            changedOffMain |= Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        public void add(int index, Object item) {
            note();
            super.add(index, item);
        }

        @Override
        public boolean removeAll(Collection<?> items) {
            note();
            return super.removeAll(items);
        }
    }

    private ShownList shown;

    private MainActivity launchWithAds() {
        MainActivity activity = launchAndWait();
        // The All view shows the master list itself; both become one list that notes its changes.
        shown = new ShownList(ReflectionHelpers.getField(activity, "stations"));
        ReflectionHelpers.setField(activity, "stations", shown);
        ((StationAdapter) ReflectionHelpers.getField(activity, "adapter")).setItems(shown);
        // Ten seconds of main-looper time lets delayed ad work fall due before polling for the
        // "Ad" item.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> names(activity).contains("Ad"));
        assertFalse(shown.changedOffMain);
        return activity;
    }

    @Test
    public void bannerAndNativeAdsShowAndCountsLeaveThemOut() {
        MainActivity activity = launchWithAds();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ads_banner).getVisibility());
        // The test expects the native ad in second place, right after the first station.
        assertEquals("Ad", names(activity).get(1));
        ViewGroup rows = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals(2, ((ViewGroup) rows.getChildAt(0)).getChildCount());
        activity.findViewById(R.id.img_search).performClick();
        activity.findViewById(R.id.img_close).performClick();
        // After search is opened and closed, the title still counts 8 stations, so the ad is not
        // counted.
        assertEquals("All (8 stations)", AppHost.title(activity));
    }

    @Test
    public void interstitialComesOnlyWhenTheClickCountIsDue() {
        MainActivity activity = launchAndWait();
        // Starting from 0, one tap raises the count to 1 and no dialog appears.
        Utils.putInt(activity, "number_click", 0);
        AppHost.item(activity, "Anatolia Pop").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Utils.getInt(activity, "number_click"));
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // At 2 the next tap is due: the count goes back to 0, and the latest dialog is the ad.
        Utils.putInt(activity, "number_click", 2);
        AppHost.item(activity, "Bosphorus Jazz").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, Utils.getInt(activity, "number_click"));
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void ownedRemoveAdsTurnsEveryAdOff() {
        // The item is placed in c.owned before launch, and the activity is expected to set
        // is_ads_disable while starting.
        c.owned.add(REMOVE_ADS);
        MainActivity activity = launchAndWait();
        assertTrue(Utils.getBoolean(activity, "is_ads_disable"));
        // Eleven seconds is more than the ten launchWithAds allows, so an ad that was going to
        // load would have done so.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, activity.findViewById(R.id.ads_banner).getVisibility());
        assertFalse(names(activity).contains("Ad"));
        Utils.putInt(activity, "number_click", 2);
        AppHost.item(activity, "Anatolia Pop").performClick();
        // The count stays at 2, because with ads off, taps are not counted.
        assertEquals(2, Utils.getInt(activity, "number_click"));
    }

    @Test
    public void purchasesRemoveAdsOrAreConsumedAndFailuresAreReported() {
        MainActivity activity = launchWithAds();
        // The remove-ads purchase must clear the ad from the list on the main thread and hide the
        // banner.
        activity.a(REMOVE_ADS, new TransactionDetails());
        waitUntil(() -> !names(activity).contains("Ad"));
        assertFalse(shown.changedOffMain);
        assertEquals(StationListTest.ALL, names(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.ads_banner).getVisibility());

        String donation = "com.zenraro.radioapp.purple.Turkey.donate_us";
        c.owned.add(donation);
        activity.a(donation, new TransactionDetails());
        // Any other product is expected to be consumed, so it leaves c.owned.
        assertFalse(c.owned.contains(donation));
        assertEquals("Successful billing. Thank you", AppHost.latestToast());
        // Codes 1 and 6 must give the canceled and the failed toasts, in that order.
        activity.a(1, null);
        assertEquals("Billing canceled :(", AppHost.latestToast());
        activity.a(6, new Exception());
        assertEquals("Billing failed :(", AppHost.latestToast());
    }

    @Test
    public void poorMeasuredQualityWarnsWhileTheListLoads() {
        MainActivity activity = launchAndWait();
        for (int i = 0; i < 10; i++)
            ConnectionClassManager.getInstance().addBandwidth(5000, 1000);
        // Eight seconds of main-looper time must be enough for the warning toast to appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("Slow network connection", AppHost.latestToast());
    }

    @Test
    public void rateContactAndShareOpenTheirPages() {
        MainActivity activity = launchAndWait();
        activity.findViewById(R.id.layout_rate).performClick();
        // pickMenu answers the latest popup, so layout_rate must be clicked first to open it.
        pickMenu("Go To Five Stars");
        assertEquals("market://details?id=com.zenraro.radioapp.purple.Turkey",
                shadowOf(activity).getNextStartedActivity().getData().toString());

        activity.findViewById(R.id.layout_rate).performClick();
        pickMenu("Contact Us");
        // With nothing registered for mailto, the test expects a toast instead of a started
        // activity.
        assertEquals("No Email on Device", AppHost.latestToast());
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new android.content.pm.ActivityInfo();
        mailApp.activityInfo.packageName = "mail.example";
        mailApp.activityInfo.name = "Mail";
        // Registering one app that handles mailto lets the next pick start the send intent; no new
        // click is needed, since the earlier popup is still the latest.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        pickMenu("Contact Us");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("contact@radioapp.example", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        pickMenu("Share With Friends");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the share intent, whose text must be the store page link.
        assertEquals("https://play.google.com/store/apps/details?id=com.zenraro.radioapp.purple.Turkey",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}
