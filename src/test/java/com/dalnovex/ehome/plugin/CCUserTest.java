/*
 * Opens an H5Activity page and runs each listed CCUser action through H5ContainerTest.exec with an
 * empty argument object. It checks each reply's ErrorCode and, at the end, the flag stored by
 * setPassword.
 */
package com.dalnovex.ehome.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalreria.fpaas.security.DataStorage;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.ui.H5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CCUser as a page calls it: cordova.exec(ok, err, "CCUser", action, [{}]). */
@RunWith(RobolectricTestRunner.class)
public class CCUserTest {

    @Test
    public void everyActionRepliesToThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putString("url", "http://127.0.0.1/index.html");
        Intent intent = new Intent(app, H5Activity.class).putExtra("h5Bundle", bundle);
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();

        // setPasssword, with three s, must answer ErrorCode 2; every other name must answer 0.
        String[] actions = {"isLoggedIn", "getUser", "LoginSign", "getLoginSign", "login", "logout", "updateUser", "setPassword", "setPasssword"};
        for (String action : actions) {
            String reply = H5ContainerTest.exec(page, "CCUser", action, "[{}]");
            assertTrue(action + ": " + reply, reply.contains(action.equals("setPasssword") ? "\"ErrorCode\":2" : "\"ErrorCode\":0"));
            if (action.equals("getUser")) {
                // getUser with empty arguments must report the role as "*".
                assertTrue(reply, reply.contains("\"role\":\"*\""));
            }
        }
        // setPassword, run with empty arguments, must store the string true under the setPassword
        // key.
        assertEquals("true", DataStorage.getInstance().readKeyInfo("setPassword"));
    }
}
