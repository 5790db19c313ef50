package com.dalnovex.ehome;

import static org.junit.Assert.assertEquals;

import com.zalreria.fpaas.h5container.ui.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): the app from its launcher on a first launch (privacy consent accepted,
 * storage permission granted) and a second one, each to the home H5 app. Its name is outside
 * surefire's default includes: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Launch launch = new Launch(true);
        launch.say("stand-in server on " + launch.server.url(""));
        launch.say("---- first launch");
        launch.launch();
        launch.acceptPrivacy();
        H5Activity home = launch.runUntil(H5Activity.class, true);
        launch.say("---- second launch");
        launch.closeAll();
        launch.launch();
        H5Activity again = launch.runUntil(H5Activity.class, true);
        assertEquals(home.getIntent().getStringExtra("appId"), again.getIntent().getStringExtra("appId"));
    }
}
