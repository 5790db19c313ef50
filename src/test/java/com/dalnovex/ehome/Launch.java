/*
 * Drives the app under Robolectric through a stack of ActivityControllers in running, where the
 * last entry is the screen on top. start builds and resumes an activity, then pauses and stops the
 * one below it. step advances 100 ms of main-looper time and gives background threads a short real
 * sleep. It then destroys finishing activities and starts one newly requested intent. runUntil
 * repeats step until a condition holds, answering each new permission request once. The
 * constructor first points the app's static state and build config at this test's Application and
 * server. report prints a screen and saves a screenshot only when print is set.
 */
package com.dalnovex.ehome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.dalnovex.ehome.constant.Constant;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import com.zalreria.fpaas.h5container.H5ContainerTest;
import com.zalreria.fpaas.h5container.MPNebula;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

/**
 * Plays Android and the user for the app under Robolectric: starts the launcher activity and every
 * activity the app starts, runs their lifecycles, answers the privacy dialog and permission requests,
 * lets time pass, and reports each screen (texts, dialog, web view) with a screenshot under
 * target/screens (when printing).
 */
public class Launch {
    public final Application app = RuntimeEnvironment.getApplication();
    public final StubServer server;
    /**
     * In start order; top() is the last entry.
     */
    public final List<ActivityController<?>> running = new ArrayList<>();
    private final boolean print;
    /**
     * Counts screenshots so file names sort in the order they were taken.
     */
    private int shots;
    /**
     * The last toast text seen, so the same toast is not printed on every report.
     */
    private String lastToast;
    /**
     * The permission request last answered, compared by identity. The shadow keeps returning the
     * same request after it has been answered.
     */
    private Object answered;
    /**
     * The texts printed for each activity, so a finishing activity is reported again only if its
     * texts changed.
     */
    private final Map<Activity, List<String>> reported = new HashMap<>();

    public Launch(boolean print) throws Exception {
        this.print = print;
        server = StubServer.shared();
        // each Robolectric test has a new Application in the same class loader: the statics that the
        // app keeps from its start point at it, as in a new process
        Utils.init(app);
        MPNebula.context = app;
        Constant.metaJson = null;
        com.zalreria.fpaas.h5container.constant.Constant.h5AppUpdateInfo = null;
        com.zalreria.fpaas.h5container.constant.Constant.inlayAppUpdateInfo = null;
        // app_config.json points the app at 127.0.0.1:8799; another build's server may hold that port
        if (!EnvBuildConfig.APP_HEADER_API_GATEWAY.equals(server.url("webapi/"))) {
            // The API gateway and the home base URL are both rewritten together, whenever the
            // gateway differs from this server.
            EnvBuildConfig.APP_HEADER_API_GATEWAY = server.url("webapi/");
            EnvBuildConfig.LOAD_HOME_BASE_URL = server.url("");
        }
    }

    /** Taps the launcher icon: the activity of the MAIN/LAUNCHER intent. */
    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Lets time pass (network, IO threads, timers) until an activity of the class is on top. */
    public <T extends Activity> T runUntil(Class<T> screen, boolean grant) {
        runUntil(() -> screen.isInstance(top()), grant);
        // top() is read again after the loop, which only returns once it is an instance of screen.
        return screen.cast(top());
    }

    /** Lets time pass until done, answering permission requests with grant. */
    public void runUntil(BooleanSupplier done, boolean grant) {
        // Up to 600 ticks of 100 ms, that is 60 s of app time, before failing with the activity
        // then on top.
        for (int i = 0; i < 600; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            step();
            Activity top = top();
            // Only a request different from the one last answered gets an answer.
            ShadowActivity.PermissionsRequest asked = top == null ? null : shadowOf(top).getLastRequestedPermission();
            if (asked != null && asked != answered) {
                answered = asked;
                answer(top, asked, grant);
            }
        }
        throw new AssertionError("not reached; on top: " + top());
    }

    /** The privacy dialog's box is ticked and "agree" tapped. */
    public void acceptPrivacy() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The box is ticked before "agree" is tapped, since the agree button is tapped only after
        // the consent box is checked.
        dialog.findViewById(R.id.iv_privacy_check).performClick();
        dialog.findViewById(R.id.btn_right).performClick();
    }

    /** One tick: 100 ms of app time, 5 ms of real time; activities started are started, finished ones destroyed. */
    public void step() {
        // Runs main-looper tasks due within 100 ms; the real sleep after it lets network and IO
        // threads make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // Iterates over a copy because finished controllers are removed from running inside the
        // loop.
        for (ActivityController<?> c : new ArrayList<>(running)) {
            if (c.get().isFinishing()) {
                // A finishing screen is reported once more before it goes, if its visible texts
                // changed since its last report.
                if (!texts(c.get().getWindow().getDecorView()).equals(reported.get(c.get()))) {
                    report(c.get());
                }
                c.pause().stop().destroy();
                running.remove(c);
            }
        }
        // Only one started intent is taken per tick; any others wait for later ticks.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            start(next);
        }
    }

    /** The user leaves: every screen is closed (the process stays, as it often does on Android). */
    public void closeAll() {
        for (ActivityController<?> c : new ArrayList<>(running)) {
            c.get().finish();
        }
        // The step that follows destroys every finished screen.
        step();
    }

    public Activity top() {
        return running.isEmpty() ? null : running.get(running.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) {
        // An intent without a component, such as a settings or system screen, cannot be built
        // here, so it is only printed.
        if (intent.getComponent() == null) {
            say("   (system screen: " + intent.getAction() + ")");
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity previous = top();
            // setup() takes the new activity through create, start and resume.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).setup();
            running.add(c);
            if (previous != null && !previous.isFinishing()) {
                // The screen below the new top is paused and stopped unless it is already
                // finishing, in which case step destroys it.
                running.get(running.size() - 2).pause().stop();
            }
            // Lets work posted during start-up run before the screen is reported.
            shadowOf(Looper.getMainLooper()).idle();
            report(c.get());
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(Activity activity, ShadowActivity.PermissionsRequest asked, boolean grant) {
        if (grant) {
            // The shadow application is updated first, so permission checks made in the activity's
            // callback see the answer.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(asked.requestedPermissions);
        }
        int[] results = new int[asked.requestedPermissions.length];
        // One result per requested permission, all granted or all denied.
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        say("   permission " + String.join(", ", asked.requestedPermissions) + ": " + (grant ? "granted" : "denied"));
        // The result is delivered directly to the activity, then a step lets it react.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        step();
    }

    /** Prints the screen: its visible texts, a dialog over it, what its web view loaded and was served; saves a screenshot. */
    public void report(Activity activity) {
        if (!print) {
            return;
        }
        View root = activity.getWindow().getDecorView();
        // Remembered so step can tell whether a finishing screen changed since this report.
        reported.put(activity, texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        View over = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        say("== screen: " + activity.getClass().getSimpleName() + "  texts: " + texts(root));
        if (over != null) {
            say("   dialog: " + texts(over));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            say("   toast: " + toast);
        }
        lastToast = toast;
        WebView web = find(root, WebView.class);
        if (web != null) {
            String url = shadowOf(web).getLastLoadedUrl();
            say("   web view loaded: " + url);
            // The web view client is asked for the last loaded URL again, using a request built by
            // H5ContainerTest.get. A null answer means the client does not intercept it, and
            // nothing is printed.
            WebResourceResponse served = url == null ? null : shadowOf(web).getWebViewClient().shouldInterceptRequest(web, H5ContainerTest.get(url));
            if (served != null) {
                try {
                    String page = new String(served.getData().readAllBytes(), StandardCharsets.UTF_8);
                    // Script blocks are dropped first (non-greedy, across lines), then tags, then
                    // whitespace runs are collapsed. For example, "<p>a</p>\n<b>b</b>" becomes "a
                    // b".
                    say("   served (" + served.getMimeType() + "): " + page.replaceAll("(?s)<script.*?</script>", " ")
                            .replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
                } catch (Exception e) {
                    say("   served: " + e);
                }
            }
        }
        say("   screenshot: " + shot(activity.getClass().getSimpleName(), root, over));
    }

    public void say(String line) {
        if (print) {
            System.out.println(line);
        }
    }

    private String shot(String name, View root, View over) {
        // A view not laid out yet is drawn on a 480 by 800 bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        if (over != null) {
            if (over.getWidth() == 0) {
                // A dialog window not laid out yet is measured at nine tenths of the screen width,
                // at most the screen height. For a 480-wide screen that gives 432.
                over.measure(View.MeasureSpec.makeMeasureSpec(w * 9 / 10, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                over.layout(0, 0, over.getMeasuredWidth(), over.getMeasuredHeight());
            }
            // Half-transparent black dims the screen beneath the dialog.
            canvas.drawColor(0x80000000);
            // Centres the dialog; for a 432-wide dialog on 480 that moves it 24 pixels to the
            // right.
            canvas.translate((w - over.getWidth()) / 2f, (h - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // shots is raised before use, so names start at "01-" followed by the activity's simple
        // name.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, name));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // On failure the exception text is returned and printed in place of the file path.
            return String.valueOf(e);
        }
        return file.getPath();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Collects only shown TextViews with non-empty text, depth-first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static <T> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the first match depth-first is
        // returned.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
