/*
 * Records clicks across the whole app without changes to the app's views. On each activity resume,
 * the view tree under the window's decor view is walked. Every click listener, read out of View's
 * internal listener fields by reflection, is replaced by a wrapper, and a global layout listener
 * repeats the walk so views added later are wrapped too. The wrapper saves a click row through
 * AppAutoClickService, sends the same data with the row id through UploadUtil, then calls the
 * original listener. Activities already resumed before init are only walked on their next resume.
 */
package com.zalreria.fpaas.analyse.sdk.autoclick;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.sdk.db.service.AppAutoClickService;
import com.zalreria.fpaas.analyse.sdk.model.AppAutoClickEntity;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Auto click tracking. When an activity resumes, and whenever its window lays out again, the
 * click listener of every view is wrapped; each click is saved as an app_auto_click row and sent
 * as $AppClick before the app's own listener runs.
 */
public class AutoClickManager {

    /**
     * Set by the first init call; a non-null value makes later init calls return at once, and
     * trackClick uses it to reach the database.
     */
    private static Application sApplication;
    /**
     * Reflected fields, cached across calls; sClickField being non-null means both are ready.
     */
    private static Field sListenerInfoField;
    private static Field sClickField;
    /**
     * Decor views that already carry the layout listener; weak keys let a window's views be
     * collected once the activity is gone, and the set keeps one listener per decor view.
     */
    private static final Set<View> sObservedWindows = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static void init(Application application) {
        if (sApplication != null) return;
        sApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                final View decorView = activity.getWindow().getDecorView();
                // Walks the tree now, because the layout listener only covers layouts that happen
                // later.
                wrapClickListeners(decorView);
                // add returns false for a decor view seen on an earlier resume, so resuming the
                // same activity again does not stack a second listener.
                if (sObservedWindows.add(decorView)) {
                    decorView.getViewTreeObserver().addOnGlobalLayoutListener(() -> wrapClickListeners(decorView));
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Depth first: children are handled before the view itself, and a group's own listener is
     * treated like any other view's.
     */
    private static void wrapClickListeners(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                wrapClickListeners(group.getChildAt(i));
            }
        }
        // Views without a click listener are skipped before any reflection.
        if (!view.hasOnClickListeners()) return;
        try {
            // looked up once: this runs for every view on every layout
            if (sClickField == null) {
                sListenerInfoField = View.class.getDeclaredField("mListenerInfo");
                sListenerInfoField.setAccessible(true);
                Field clickField = sListenerInfoField.getType().getDeclaredField("mOnClickListener");
                clickField.setAccessible(true);
                // Assigned last, so if a lookup throws, the cache stays empty and the next call
                // tries again.
                sClickField = clickField;
            }
            Object listenerInfo = sListenerInfoField.get(view);
            View.OnClickListener listener = (View.OnClickListener) sClickField.get(listenerInfo);
            // A listener that is already a TrackClickListener is left alone; without this check
            // every layout pass would wrap the wrapper again and one click would be recorded
            // several times.
            if (listener != null && !(listener instanceof TrackClickListener)) {
                view.setOnClickListener(new TrackClickListener(listener));
            }
        } catch (Exception e) {
            // A reflection failure only skips this view; the caller's loop goes on with its
            // siblings.
            LogUtils.d("MonitorStatistics", "AutoClickManager:" + e);
        }
    }

    /**
     * Builds the row from the view and its activity, saves it first to get its id, then sends the
     * same values with that id as _track_id so the upload and the row can be matched.
     */
    private static void trackClick(View view) {
        Activity activity = getActivity(view.getContext());
        String url = activity == null ? "" : activity.getClass().getCanonicalName();
        String screenName = activity == null ? "" : activity.getClass().getName();
        // A TextView, and so a Button, gives its text; any other view gives its content
        // description, which may be null and is then stored as an empty string.
        CharSequence content = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();

        AppAutoClickEntity entity = new AppAutoClickEntity();
        entity.setUrl(url);
        entity.setScreenName(screenName);
        entity.setElementType(view.getClass().getName());
        entity.setElementContent(content == null ? "" : content.toString());
        entity.setElementAction("click");
        entity.setIsUpload(2);
        entity.setStates(1);
        entity.setAppStartTime(System.currentTimeMillis());
        int id = AppAutoClickService.getInstance(sApplication).save(entity);

        Map<String, Object> map = new HashMap<>();
        map.put("_track_id", id);
        map.put("$element_type", entity.getElementType());
        map.put("$element_content", entity.getElementContent());
        map.put("$element_action", entity.getElementAction());
        map.put("$element_location", "");
        map.put("$url", url);
        map.put("$screen_name", screenName);
        UploadUtil.sendData("$AppClick", "track", id, map);
    }

    /**
     * Unwraps ContextWrapper layers until an Activity appears; reaching a context that is not a
     * wrapper ends the search with null, and the url and screen name become empty.
     */
    private static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static class TrackClickListener implements View.OnClickListener {
        private final View.OnClickListener mListener;

        TrackClickListener(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View v) {
            // The click is recorded before the app's listener runs, so a listener that throws or
            // finishes the activity still leaves the row saved.
            trackClick(v);
            mListener.onClick(v);
        }
    }
}
