/*
 * Launches the app under Robolectric on its own and prints the title and the station names once
 * the list has loaded. It does not extend AppTest, so it starts the station server itself and
 * resets nothing afterwards.
 */
package com.zenraro.radioapp.purple;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stations.StationServer;

/**
 * Starts the app in Robolectric, the host here: mvn -q test -Dtest=StartApp. It prints the title
 * and the station names the list shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StationServer.start();
        MainActivity activity = AppHost.launch().get();
        AppHost.waitUntil(() -> !AppHost.names(activity).isEmpty());
        System.out.println(AppHost.title(activity));
        for (String name : AppHost.names(activity))
            System.out.println("  " + name);
    }
}
