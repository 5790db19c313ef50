/*
 * Checks the debug floating button: init adds its view to the application's window manager. The
 * test takes the last view added there, and a click and a long click must each start a different
 * test screen from the activity.
 */
package com.dalnovex.ehome.test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.blankj.utilcode.util.Utils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class DebugButtonTest {

    /** The floating button opens the H5 test screen on a tap and the web view test screen on a long press. */
    @Test
    public void floatingButtonOpensTheTestScreens() {
        Utils.init(RuntimeEnvironment.getApplication()); // the button opens on blankj's top activity
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DebugButton().init(activity);
        WindowManager wm = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The button is taken as the last view added, so windows added before it do not matter.
        View button = views.get(views.size() - 1);
        button.performClick();
        // A tap must start H5TestActivity; each getNextStartedActivity call consumes one started
        // intent.
        assertEquals(H5TestActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        button.performLongClick();
        assertEquals(TestWebViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
