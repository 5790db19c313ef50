/*
 * Starts activities for plugins and keeps one pending result callback for the latest launch. Each
 * handle overload stores the given callback, overwriting any earlier one, then builds or takes an
 * Intent and starts it. FLAG_ACTIVITY_NEW_TASK is added when the context is not an Activity, as
 * Android requires for launches from such contexts. notifyResult hands an outcome to the stored
 * callback once and then clears it; resetCallback drops it without notifying.
 */
package com.dalnovex.ehome.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

/**
 * 所有start activity plugin事件统一处理
 */
public class PluginHelper {

    /**
     * This is a single slot on the singleton, so a second launch before notifyResult replaces the
     * first caller's callback.
     */
    private PluginCallback pluginCallback;

    /**
     * 静态内部类持有单例，利用类加载机制在首次使用时才创建实例
     */
    public static class Holder {
        private static PluginHelper instance = new PluginHelper();

        private Holder() {
        }
    }

    public static PluginHelper getInstance() {
        return Holder.instance;
    }

    private long lastClickTime;

    /**
     * 判断点击是否过快
     */
    private boolean isClickQuickly() {
        long time = System.currentTimeMillis();
        // A gap of under 500 ms since the previous call counts as too quick. The timestamp is
        // updated in both branches, so a run of taps each under 500 ms apart keeps returning true.
        if (time - lastClickTime < 500) {
            lastClickTime = time;
            return true;
        }

        lastClickTime = time;
        return false;
    }

    /**
     * 处理跳转带参数请求
     */
    public void handle(final Context ctx, final Class<?> clazz, final JSONObject args, PluginCallback pluginCallback) {

        // A null context returns before the callback is stored, so any earlier callback stays
        // pending.
        if (ctx == null) {
            return;
        }

        this.pluginCallback = pluginCallback;
        Intent intent = new Intent(ctx, clazz);
        // The args travel as their JSON text under ACTION_PASS_ARGS, so the target has to parse
        // them back.
        intent.putExtra("ACTION_PASS_ARGS", args.toString());
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(intent);
    }

    /**
     * 处理正常的跳转请求
     */
    public void handle(final Context ctx, final Class<?> clazz, PluginCallback pluginCallback) {
        if (ctx == null) {
            return;
        }
        this.pluginCallback = pluginCallback;
        Intent intent = new Intent(ctx, clazz);

        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(intent);
    }

    /**
     * 处理自定义携带参数的跳转
     */
    public void handle(final Context ctx, Intent intent, PluginCallback pluginCallback) {
        if (ctx == null) {
            return;
        }

        this.pluginCallback = pluginCallback;
        // The flag is added to the caller's own Intent object.
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ctx.startActivity(intent);
    }

    public void notifyResult(boolean isSuccess, Intent intent) {
        if (pluginCallback != null) {
            pluginCallback.notifyResult(isSuccess, intent);
            // Clearing after delivery makes any further notifyResult call do nothing.
            pluginCallback = null;
        }
    }

    public void resetCallback() {
        pluginCallback = null;
    }

    private void startLogin(Activity ctx, Class<?> clazz) {
        Intent intent = new Intent(ctx, clazz);
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        ctx.startActivity(intent);
    }

    public interface PluginCallback {
        void notifyResult(boolean isOk, Intent intent);
    }
}
