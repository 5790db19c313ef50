/*
 * Maps each page action to an Intent for one native screen and checks that action's single
 * required argument. It then either starts the screen for a result, or opens it and replies at
 * once. A result-returning start parks its action and callback in two fields; onActivityResult or
 * the cancel broadcast takes them, clears them and sends the single reply, so only one such screen
 * is awaited at a time. The receiver lives from pluginInitialize to onDestroy, and clipped images
 * are encoded on Cordova's thread pool.
 */
package com.dalnovex.ehome.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.ImageUtils;
import com.dalnovex.ehome.activity.OpenPdfActivity;
import com.dalnovex.ehome.activity.VideoViewActivity;
import com.dalnovex.ehome.dsbridge.DsBridgeWebViewActivity;
import com.dalnovex.ehome.fingerprint.FingerPrintBackgroundActivity;
import com.dalnovex.ehome.fingerprint.StartFingerPrintActivity;
import com.dalnovex.ehome.provider.PluginHelper;
import com.dalnovex.ehome.ui.ClipImageActivity;
import com.dalnovex.ehome.ui.WebViewActivity;
import com.dalnovex.ehome.util.FileSizeUtil;
import com.zalreria.fpaas.h5container.plugin.EncapPluginResult;
import com.zalreria.fpaas.h5container.plugin.H5SimplePlugin;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 原生界面插件：opens the native screens for the page, cordova.exec(ok, err, "CCNativeUI", action, [args]).
 * The screens' result codes are the reply's ErrorCode; screens that return nothing reply 0 once open.
 */
public class CCNativeUI extends H5SimplePlugin {

    /**
     * Action names as the page sends them; the login name also serves as the event value the
     * cancel broadcast must carry.
     */
    private static final String FINGER_PASSWORD_FOR_LOGIN = "FINGER_PASSWORD_FOR_LOGIN";
    private static final String SET_FINGER_PASSWORD = "setFingerPassword";
    private static final String OPEN_PDF = "openPdf";
    private static final String PLAY_VIDEO = "playVideo";
    private static final String OPEN_WEB_VIEW = "openWebView";
    private static final String OPEN_DS_BRIDGE_WEB_VIEW = "openDsBridgeWebView";
    private static final String CLIP_IMAGE = "clipImage";

    /**
     * Images larger than this (MB) are compressed before they go to the page.
     */
    private static final double COMPRESS_SIZE_MB = 1;

    /**
     * The action whose screen is open, and its page callback, until the screen's result answers it.
     */
    private String pendingAction;
    private CallbackContext pending;

    /**
     * FingerPrintBackgroundActivity tells this plugin, by name, that the login was cancelled.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // All four must match: this plugin's name, a pending login, a login event and CANCEL
            // args. Any other broadcast, including a cancel that arrives while a different action
            // is pending, leaves the pending callback untouched.
            if ("CCNativeUI".equals(intent.getStringExtra(EncapPluginResult.BROADCAST_ACTION_NAME))
                    && FINGER_PASSWORD_FOR_LOGIN.equals(pendingAction)
                    && FINGER_PASSWORD_FOR_LOGIN.equals(intent.getStringExtra(EncapPluginResult.BROADCAST_ACTION_EVENT))
                    && "CANCEL".equals(intent.getStringExtra(EncapPluginResult.BROADCAST_ACTION_ARGS))) {
                EncapPluginResult.sendJsonObjectResult(pending, EncapPluginResult.ERRCODE_CANCEL, null);
                // Cleared so that a later result from the login screen finds no callback in
                // onActivityResult and the page is not answered twice.
                pending = null;
                pendingAction = null;
            }
        }
    };

    public static boolean getIsCompress(double fileSizeMB) {
        // The test is strictly greater: exactly 1.0 MB keeps full quality, while 1.2 MB is
        // compressed.
        return fileSizeMB > COMPRESS_SIZE_MB;
    }

    /**
     * The bitmap as a Base64 JPEG (quality 50 when compressed, else 100); null for no bitmap.
     */
    public static String bitmapToBase64(Bitmap bitmap, boolean isCompress) {
        if (bitmap == null) {
            return null;
        }
        return EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, isCompress ? 50 : 100));
    }

    @Override
    protected void pluginInitialize() {
        // A local broadcast, so only intents sent inside this app's process reach the receiver.
        LocalBroadcastManager.getInstance(cordova.getActivity()).registerReceiver(receiver, new IntentFilter(EncapPluginResult.BROADCAST_ACTION_RECV));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(cordova.getActivity()).unregisterReceiver(receiver);
    }

    /**
     * Builds the extras the screen reads from the page's argument object. A missing or empty
     * required argument replies 1 and opens nothing; an unknown action returns false.
     */
    @Override
    public boolean execute(String action, JSONObject data, CallbackContext callbackContext) throws JSONException {
        Activity ctx = cordova.getActivity();
        Intent intent = new Intent();
        String required;
        // When true, the reply waits for onActivityResult; when false, the reply is 0 as soon as
        // the screen is handed off.
        boolean returnsResult = true;
        if (FINGER_PASSWORD_FOR_LOGIN.equals(action)) {
            // optString gives an empty string for a missing key, so an absent value and an empty
            // one both fail the check below.
            required = data.optString("fingerPrintInfo");
            intent.setClass(ctx, FingerPrintBackgroundActivity.class).putExtra("fingerPrintInfo", required);
        } else if (SET_FINGER_PASSWORD.equals(action)) {
            required = data.optString("fingerPrintInfo");
            // Type 0 makes the fingerprint screen set up the key instead of verifying a challenge.
            intent.setClass(ctx, StartFingerPrintActivity.class).putExtra("fingerPrintInfo", required).putExtra("type", 0);
        } else if (OPEN_PDF.equals(action)) {
            required = data.optString("saveFilePath");
            intent.setClass(ctx, OpenPdfActivity.class).putExtra("saveFilePath", required)
                    .putExtra("title", data.optString("title")).putExtra("countdown", data.optString("countdown"));
        } else if (CLIP_IMAGE.equals(action)) {
            required = data.optString("uri");
            // Uri.parse runs before the check, so an empty uri is parsed first and then rejected;
            // width and height default to 100 when absent.
            intent.setClass(ctx, ClipImageActivity.class).setData(Uri.parse(required))
                    .putExtra("width", data.optInt("width", 100)).putExtra("height", data.optInt("height", 100));
        } else if (PLAY_VIDEO.equals(action)) {
            required = data.optString("path");
            intent.setClass(ctx, VideoViewActivity.class).putExtra("path", required);
            returnsResult = false;
        } else if (OPEN_WEB_VIEW.equals(action)) {
            required = data.optString("url");
            intent.setClass(ctx, WebViewActivity.class).putExtra("ACTION_PASS_ARGS", required)
                    .putExtra("ACTION_PASS_PARAMS", data.optString("title"))
                    .putExtra("showTitleBar", data.optString("showTitleBar")).putExtra("bgColor", data.optString("bgColor"));
            returnsResult = false;
        } else if (OPEN_DS_BRIDGE_WEB_VIEW.equals(action)) {
            required = data.optString("url");
            intent.setClass(ctx, DsBridgeWebViewActivity.class).putExtra("url", required)
                    .putExtra("title", data.optString("title")).putExtra("bgColor", data.optString("bgColor"));
            returnsResult = false;
        } else {
            return false;
        }

        // Only the one required value is checked; optional values pass through as empty strings.
        if (TextUtils.isEmpty(required)) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_INVALID_PARAM, null);
        } else if (returnsResult) {
            // Set after the start: Cordova answers a still-pending earlier start first, with RESULT_CANCELED.
            cordova.startActivityForResult(this, intent, 18830);
            pendingAction = action;
            pending = callbackContext;
        } else {
            // Handed to PluginHelper with no callback and answered 0 right away, so the page
            // learns only that the screen was opened.
            PluginHelper.getInstance().handle(ctx, intent, null);
            EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, null);
        }
        return true;
    }

    /**
     * Replies once with the screen's result code: the clipping with the clipped image, the
     * fingerprint screens with the userId and the encrypted proof (cipher).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Taken and cleared before any reply, so each start is answered at most once; a result
        // that arrives after the cancel broadcast has replied finds null and returns.
        final CallbackContext callbackContext = pending;
        String action = pendingAction;
        pending = null;
        pendingAction = null;
        if (callbackContext == null) {
            return;
        }
        // Non-zero codes pass straight through as the ErrorCode, for example 3 for a cancelled or
        // 5 for a failed fingerprint screen; result 0 with no intent also replies 0, with no
        // value.
        if (resultCode != 0 || intent == null) {
            EncapPluginResult.sendJsonObjectResult(callbackContext, resultCode, null);
        } else if (CLIP_IMAGE.equals(action)) {
            // Relies on the clipping screen returning the file as the result's data URI; the path
            // is read here, before the work moves to the pool.
            final String path = intent.getData().getPath();
            cordova.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    // The size goes in as MB: a 2 MB file is sent at quality 50, a 0.5 MB file at
                    // 100. A file that does not decode gives a null image, still with code 0.
                    String image = bitmapToBase64(BitmapFactory.decodeFile(path), getIsCompress(FileSizeUtil.getFileOrFilesSize(path)));
                    EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, image);
                }
            });
        } else {
            try {
                // Every other result-returning action lands here: the two fingerprint actions and
                // openPdf. A missing extra is put as null, which JSONObject treats as removing the
                // key.
                JSONObject value = new JSONObject().put("userId", intent.getStringExtra("userId")).put("cipher", intent.getStringExtra("cipher"));
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_NO_ERROR, value);
            } catch (JSONException e) {
                EncapPluginResult.sendJsonObjectResult(callbackContext, EncapPluginResult.ERRCODE_FAILURE, null);
            }
        }
    }
}
