/*
 * Base class for the Robolectric tests: every test first starts the local station server, and
 * afterwards static state that would outlive the activity is cleared. This state is the shared
 * player, the sleep-timer flag, the favourites database singleton and the connection-class
 * readings, so that no test sees another test's leftovers.
 */
package com.zenraro.radioapp.purple;

import com.anjlab.android.iab.v3.c;
import com.facebook.network.connectionclass.ConnectionClassManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stations.StationServer;

/** Runs each test on a fresh app: the static state that outlives an activity is reset after it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startStationServer() throws Exception {
        StationServer.start();
    }

    @After
    public void resetStaticState() {
        MainActivity.releasePlayer();
        MainActivity.setSleepTimerActive(false);
        // The singleton is cleared by reflection through its field name "instance", so renaming
        // that field silently stops this reset.
        ReflectionHelpers.setStaticField(FavouriteDatabase.class, "instance", null);
        ConnectionClassManager.getInstance().reset();
        c.owned.clear();
    }
}
