/*
 * Collects monitoring events stored in the local database, turns them into JSON payloads and
 * uploads them either one at a time or in batches, then marks the uploaded rows as sent. sendData
 * is the entry point: it picks the local-batch or network path from MonitorManager and Constants,
 * and may call uploadDataSingle and doSearchDbUnLoad. doSearchDbUnLoad and launchAnrOrCrash read
 * rows with is_upload = 2, build one JSON object per row through putEach and formatListToJson, and
 * hand the array to uploadDataMore. Upload callbacks end in updateDb, which sets is_upload to 1.
 * The static uploadIng flag stops a second batch from starting while one is in flight.
 */
package com.zalreria.fpaas.analyse.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.zalreria.fpaas.analyse.core.adapter.FpaasHttpAdapter;
import com.zalreria.fpaas.analyse.core.constant.Constants;
import com.zalreria.fpaas.analyse.core.util.AppInfoUtils;
import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.core.util.SharedPreferencesUtil;
import com.zalreria.fpaas.analyse.sdk.action.MonitorManager;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppPageStatisticsDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.service.AppAutoClickService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppBackgroundService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppCrashService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPageStatisticsService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPerformanceService;
import com.zalreria.fpaas.analyse.sdk.db.service.AppStartEndService;
import com.zalreria.fpaas.analyse.sdk.model.AppAutoClickEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppBackgroundEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppCrashEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppCustomizeEventEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppPageStatisticsEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;
import com.zalreria.fpaas.analyse.sdk.model.AppStartEndEntity;
import com.zalreria.fpaas.analyse.sdk.strategy.UploadStrategy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadUtil {
    //批量上传进行中标志
    public static boolean uploadIng = false;
    public static String matternString    = "$AppStart、$AppVersionUpdate、$AppPerformance、$AppNotResponse";
    /**
     * Read once, when the class is first used, so MonitorManager must already hold a context by
     * then; every service lookup and device-info call here uses this value.
     */
    public static Context context = MonitorManager.getInstance().getContext();

    /**
     * Gathers every pending row (is_upload = 2, oldest id first) from the enabled event tables and
     * uploads them together once their count reaches the configured batch size. With an empty
     * query all categories are read; otherwise a category is read only if Constants.batchEvent
     * names it. The query is also passed on as the event name that updateDb uses to pick which
     * tables to mark.
     */
    private static void doSearchDbUnLoad(String query) {
        // Returns at once while an earlier batch is still in flight, so the same pending rows are
        // not collected and sent twice.
        if (uploadIng) return;
        // The same filter object is reused for every table query below.
        ParamMap paramMap = new ParamMap().setOrderAscMap("id").setAndMap("is_upload",2);
        int uploadCount = 0;
        JSONArray jsonArray = new JSONArray();
        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppStart")){
            List<AppStartEndEntity> appStartEndEntityList = AppStartEndService.getInstance(context).queryAllByMap(paramMap);
            if (appStartEndEntityList!=null && appStartEndEntityList.size()>0) {
                uploadCount += appStartEndEntityList.size();
                putEach(jsonArray, appStartEndEntityList, "$AppStart", "track");
            }
        }

        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppEnd")){
            List<AppBackgroundEntity> backgroundEntities = AppBackgroundService.getInstance(context).queryAllByMap(paramMap);
            if (backgroundEntities!=null && backgroundEntities.size()>0) {
                uploadCount += backgroundEntities.size();
                putEach(jsonArray, backgroundEntities, "$AppEnd", "track");
            }
        }

        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppClick")){
            List<AppAutoClickEntity> appAutoClickEntities = AppAutoClickService.getInstance(context).queryAllByMap(paramMap);
            if (appAutoClickEntities!=null && appAutoClickEntities.size()>0) {
                uploadCount += appAutoClickEntities.size();
                putEach(jsonArray, appAutoClickEntities, "$AppClick", "track");
            }
        }

        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppPageLeave")){
            List<AppPageStatisticsEntity> pageStatisticsEntities =AppPageStatisticsService.getInstance(context).queryAllByMap(paramMap);
            if (pageStatisticsEntities!=null && pageStatisticsEntities.size()>0) {
                uploadCount += pageStatisticsEntities.size();
                putEach(jsonArray, pageStatisticsEntities, "$AppPageLeave", "track");
            }
        }

        // Performance rows are split by nrType: rows with nrType 1 go out as $AppNotResponse in
        // the next block and all others as $AppPerformance. For example, rows with nrType 0, 1 and
        // 2 give two $AppPerformance entries and one $AppNotResponse entry.
        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppPerformance")) {
            List<AppPerformanceEntity> appLagEventEntityList = AppPerformanceService.getInstance(context).queryAllByMap(paramMap);
            List<AppPerformanceEntity> performanceEntityList = new ArrayList<>();
            if (appLagEventEntityList!=null && appLagEventEntityList.size()>0){
                for (int i=0;i<appLagEventEntityList.size();i++){
                    int nrType = appLagEventEntityList.get(i).getNrType();
                    AppPerformanceEntity appPerformanceEntity = appLagEventEntityList.get(i);
                    if (nrType != 1) {
                        performanceEntityList.add(appPerformanceEntity);
                    }
                }
            }

            if (performanceEntityList.size() > 0) {
                uploadCount += performanceEntityList.size();
                putEach(jsonArray, performanceEntityList, "$AppPerformance", "track");
            }
        }

        if (TextUtils.isEmpty(query) || Constants.batchEvent.contains("AppNotResponse")) {
            // The table is queried again rather than reusing the earlier list, because the earlier
            // block runs only when AppPerformance is enabled.
            List<AppPerformanceEntity> appLagEventEntityList = AppPerformanceService.getInstance(context).queryAllByMap(paramMap);
            List<AppPerformanceEntity> performanceEntityList = new ArrayList<>();
            if (appLagEventEntityList != null && appLagEventEntityList.size() > 0) {
                for (int i = 0; i < appLagEventEntityList.size(); i++) {
                    int nrType = appLagEventEntityList.get(i).getNrType();
                    AppPerformanceEntity appPerformanceEntity = appLagEventEntityList.get(i);
                    if (nrType == 1) {
                        performanceEntityList.add(appPerformanceEntity);
                    }
                }
            }
            if (performanceEntityList.size() > 0) {
                uploadCount += performanceEntityList.size();
                putEach(jsonArray, performanceEntityList, "$AppNotResponse", "track");
            }
        }
        LogUtils.i("MonitorStatistics", "当前数据库未上传数据数:" + uploadCount);
        int batchCount = MonitorManager.getInstance().getBatchCount();
        // Uploads only when the pending total is at least the batch size. With a batch size of 20,
        // 19 pending rows wait, while 20 or 25 rows are all sent in one request.
        if (uploadCount == batchCount || uploadCount > batchCount){
            // Set before the asynchronous request so that events arriving during the upload return
            // early at the top of this method.
            uploadIng = true;
            LogUtils.i("MonitorStatistics", "批量上传服务器" + jsonArray.toString());
            uploadDataMore(jsonArray, query);
        }
    }

    /**
     * 启动时上传数据库中未上传成功的崩溃数据
     */
    public static void launchAnrOrCrash() {
        // Reads crash rows still marked as not uploaded, oldest first, with no batch-size
        // threshold, so even a single pending crash is sent.
        ParamMap paramMap = new ParamMap().setOrderAscMap("id").setAndMap("is_upload",2);
        JSONArray jsonArray = new JSONArray();

        List<AppCrashEntity> adbCrashEntityList = AppCrashService.getInstance(context).queryAllByMap(paramMap);
        if(adbCrashEntityList!=null && adbCrashEntityList.size()>0) {
            // Crash payloads are built with type name "e", unlike the "track" type used for the
            // other events.
            putEach(jsonArray, adbCrashEntityList, "$AppCrash", "e");
        }

        if (jsonArray.length()>0){
            LogUtils.i("MonitorStatistics", "APP启动时上传崩溃数据到服务器" + jsonArray.toString());
            // Passing "AppCrash" makes updateDb mark only the crash table once the upload
            // succeeds.
            uploadDataMore(jsonArray, "AppCrash");
        }

    }

    /**
     * Puts one element per row of the list into the batch.
     */
    private static void putEach(JSONArray jsonArray, List<?> list, String eventName, String typeName) {
        // Each sublist is a one-element view, because formatListToJson reads only element 0; this
        // produces one JSON object per database row.
        for (int i = 0; i < list.size(); i++) {
            jsonArray.put(formatListToJson(list.subList(i, i + 1), eventName, typeName));
        }
    }

    /**
     * 重构数据结构格式化JSON
     */
    public static JSONObject formatListToJson(List<?> list,String eventName,String typeName) {
        // Builds the base object from the device info for typeName, adds event and distinct_id
        // (the Android ID), and then writes row-specific fields into its "properties" object,
        // chosen by eventName. Returns null for an empty list or when any step throws. An
        // eventName that matches no branch is cast to AppCustomizeEventEntity, so a row of another
        // type ends in the catch block and yields null.
        try {
            String deviceId = AppInfoUtils.getAndroidID(context);
            if (list.size()>0){
                JSONObject jsonObject = AppInfoUtils.getDeviceInfo(context,typeName);
                jsonObject.put("event",eventName);
                jsonObject.put("distinct_id",deviceId);
                if ("$AppStart".equals(eventName)){
                    AppStartEndEntity appStartEndEntity = (AppStartEndEntity)list.get(0);
                    jsonObject.put("_track_id",appStartEndEntity.getId());
                    jsonObject.optJSONObject("properties").put("resume_from_background",appStartEndEntity.getResumeFromBackground());
                    jsonObject.optJSONObject("properties").put("is_first_time",appStartEndEntity.getIsFirstTime());
                } else if ("$AppEnd".equals(eventName)){
                    AppBackgroundEntity appBackgroundEntity = (AppBackgroundEntity)list.get(0);
                    jsonObject.put("_track_id",appBackgroundEntity.getId());
                    jsonObject.optJSONObject("properties").put("event_duration",appBackgroundEntity.getEventDuration());
                    jsonObject.optJSONObject("properties").put("$url",appBackgroundEntity.getUrl());
                    jsonObject.optJSONObject("properties").put("$screen_name",appBackgroundEntity.getScreenName());
                } else if ("$AppClick".equals(eventName)){
                    AppAutoClickEntity appAutoClickEntity = (AppAutoClickEntity)list.get(0);
                    jsonObject.put("_track_id",appAutoClickEntity.getId());
                    jsonObject.optJSONObject("properties").put("$element_type",appAutoClickEntity.getElementType());
                    jsonObject.optJSONObject("properties").put("$element_content",appAutoClickEntity.getElementContent());
                    jsonObject.optJSONObject("properties").put("$element_action",appAutoClickEntity.getElementAction());
                    jsonObject.optJSONObject("properties").put("$element_location","");
                    jsonObject.optJSONObject("properties").put("$url",appAutoClickEntity.getUrl());
                    jsonObject.optJSONObject("properties").put("$screen_name",appAutoClickEntity.getScreenName());
                } else if ("$AppPageLeave".equals(eventName)){
                    AppPageStatisticsEntity appPageStatisticsEntity = (AppPageStatisticsEntity)list.get(0);
                    jsonObject.put("_track_id",appPageStatisticsEntity.getId());
                    // Duration is end minus start time; for example, start 1000 and end 4500 give
                    // 3500.
                    jsonObject.optJSONObject("properties").put("event_duration",appPageStatisticsEntity.getAppEndTime()-appPageStatisticsEntity.getAppStartTime());
                    jsonObject.optJSONObject("properties").put("$pre_url",appPageStatisticsEntity.getPreUrl());
                    jsonObject.optJSONObject("properties").put("$pre_screen_name",appPageStatisticsEntity.getPreScreenName());
                    jsonObject.optJSONObject("properties").put("$url",appPageStatisticsEntity.getUrl());
                    jsonObject.optJSONObject("properties").put("$screen_name",appPageStatisticsEntity.getScreenName());
                } else if ("$AppCrash".equals(eventName)){
                    AppCrashEntity appCrashEntity = (AppCrashEntity)list.get(0);
                    jsonObject.put("_track_id",	appCrashEntity.getId());
                    jsonObject.optJSONObject("properties").put("event_duration",appCrashEntity.getExceptionTime());
                    jsonObject.optJSONObject("properties").put("$url",appCrashEntity.getUrl());
                    jsonObject.optJSONObject("properties").put("$exception_stack",appCrashEntity.getExceptionStack());
                } else if ("$AppNotResponse".equals(eventName) || "$AppPerformance".equals(eventName)){
                    AppPerformanceEntity appPerformanceEntity = (AppPerformanceEntity)list.get(0);
                    jsonObject.put("_track_id",	appPerformanceEntity.getId());
                    // Performance and not-responding events replace the top-level type with
                    // "performance", whatever typeName was passed in.
                    jsonObject.put("type","performance");
                    // Only the not-responding variant carries $nr_type; in the batch path its
                    // value is always 1 because of the filtering in doSearchDbUnLoad.
                    if ("$AppNotResponse".equals(eventName))jsonObject.optJSONObject("properties").put("$nr_type",appPerformanceEntity.getNrType());
                    jsonObject.optJSONObject("properties").put("event_duration",appPerformanceEntity.getEventDuration());
                    jsonObject.optJSONObject("properties").put("$url",appPerformanceEntity.getScreenName());
                    jsonObject.optJSONObject("properties").put("$screen_name",appPerformanceEntity.getScreenName());
                    jsonObject.optJSONObject("properties").put("$call_stack",appPerformanceEntity.getCallStack());
                } else {
                    AppCustomizeEventEntity appCustomizeEventEntity = (AppCustomizeEventEntity)list.get(0);
                    jsonObject.put("_track_id",	appCustomizeEventEntity.getId());
                    jsonObject.optJSONObject("properties").put("event",appCustomizeEventEntity.getEvent());
                    jsonObject.optJSONObject("properties").put("type",appCustomizeEventEntity.getType());
                    jsonObject.optJSONObject("properties").put("params",appCustomizeEventEntity.getParams());
                }
               return jsonObject;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static void sendData(String eventName, String type, int id, Map<String, Object> data) {
        // Writes the event name into the caller's map, so the map that may later be posted by
        // uploadDataSingle carries it.
        data.put("event",eventName);
        // Under the LOCAL strategy the event is never sent on its own; the call only checks
        // whether enough pending rows exist for a batch.
        if (MonitorManager.getInstance().getUploadStrategy() == UploadStrategy.LOCAL) {
            //本地批量上传
            LogUtils.i("sendData", "当前采用本地批量上传策略" + eventName);
            doSearchDbUnLoad("");
        } else if ("0".equals(Constants.onlyWifi) || (("WIFI".equals(AppInfoUtils.getNetworkType(context)) && "1".equals(Constants.onlyWifi)))){
            LogUtils.i("sendData", "当前采用网络上传策略" + eventName);
            // Strips the dollar sign, so "$AppClick" becomes "AppClick", to match the names kept
            // in realTimeEvent and batchEvent.
            eventName = eventName.replace("$","");
            //实时上传事件
            if (Constants.realTimeEvent.contains(eventName)){
                uploadDataSingle(eventName,type,id,data);
            }
            //缓存数据库，本地批量上传
            if (Constants.batchEvent.contains(eventName)){
                // This check is separate from the real-time one, so an event listed in both is
                // sent at once and also triggers a batch check.
                doSearchDbUnLoad(eventName);
            }

        }
    }

    /**
     * 更新数据库状态
     */
    public static void updateDb(int id,String eventName){
        // Every branch applies the same update, setting is_upload to 1, and differs only in which
        // tables get it.
        ParamMap mapUpdate = new ParamMap();
        mapUpdate.setUpdateMap("is_upload",1);
        // An id of -1 marks a finished batch. The event name decides which tables are updated:
        // "AppCrash" means the startup crash upload, an empty name means the LOCAL strategy's full
        // sweep, and any other name means the tables enabled in batchEvent.
        if (id==-1){
            //批量上传服务器时id 为-1
            if ("$AppCrash".equals(eventName) || "AppCrash".equals(eventName)){
                AppCrashService.getInstance(context).updateByMap(mapUpdate,id);
            }else{
                if ("".equals(eventName)){
                    AppStartEndService.getInstance(context).updateByMap(mapUpdate,id);
                    AppAutoClickService.getInstance(context).updateByMap(mapUpdate,id);
                    AppBackgroundService.getInstance(context).updateByMap(mapUpdate,id);
                    AppPerformanceService.getInstance(context).updateByMap(mapUpdate,id);
                    AppPageStatisticsDaoImpl.getInstance(context).updateByMap(mapUpdate,id);
                }else{
                    if (Constants.batchEvent.contains("AppStart"))AppStartEndService.getInstance(context).updateByMap(mapUpdate,id);
                    if (Constants.batchEvent.contains("AppClick"))AppAutoClickService.getInstance(context).updateByMap(mapUpdate,id);
                    if (Constants.batchEvent.contains("AppEnd"))AppBackgroundService.getInstance(context).updateByMap(mapUpdate,id);
                    // When AppPerformance is enabled the performance table is updated without an
                    // nr_type filter. Only when it is not enabled is AppNotResponse handled, and
                    // then only rows with nr_type 1 are updated.
                    if (Constants.batchEvent.contains("AppPerformance"))AppPerformanceService.getInstance(context).updateByMap(mapUpdate,id);
                    else if (Constants.batchEvent.contains("AppNotResponse"))AppPerformanceService.getInstance(context).updateByMap(new ParamMap().setUpdateMap("is_upload",1).setAndMap("nr_type",1),id);
                    if (Constants.batchEvent.contains("AppPageLeave"))AppPageStatisticsDaoImpl.getInstance(context).updateByMap(mapUpdate,id);
                }
            }
            // Clears the flag only after the table updates, so a new batch cannot re-read rows
            // that are still marked as pending.
            uploadIng = false;
        }else{
            // Single uploads use names without the dollar sign, as produced in sendData;
            // "$AppNotResponse" is also accepted for the performance table.
            if ("AppStart".equals(eventName)){
                AppStartEndService.getInstance(context).updateByMap(mapUpdate,id);
            }else if ("AppVersionUpdate".equals(eventName)){
                // A version-update event has no table row; it records the current app version in
                // shared preferences instead.
                SharedPreferencesUtil.getInstance().putString("appVersion",AppInfoUtils.getAppVersion(context));
            }else if ("AppClick".equals(eventName)){
                AppAutoClickService.getInstance(context).updateByMap(mapUpdate,id);
            }else if ("AppEnd".equals(eventName)){
                AppBackgroundService.getInstance(context).updateByMap(mapUpdate,id);
            }else if ("AppPageLeave".equals(eventName)){
                AppPageStatisticsDaoImpl.getInstance(context).updateByMap(mapUpdate,id);
            }else if ("AppCrash".equals(eventName)){
                AppCrashService.getInstance(context).updateByMap(mapUpdate,id);
            }else if ("AppPerformance".equals(eventName) || "$AppNotResponse".equals(eventName) || "AppNotResponse".equals(eventName)){
                AppPerformanceService.getInstance(context).updateByMap(mapUpdate,id);
            }
        }
        LogUtils.i("MonitorStatistics", "更新数据库上传状态" + eventName);
    }

    /**
     * 上传单条事件
     */
    public static void uploadDataSingle(final String event,String type,final int id,Map<String, Object> data){
        // Only a success callback is supplied, so after a failed send the row keeps its pending
        // state and can still be picked up by a later batch.
        FpaasHttpAdapter.getInstance().postSingleDataByFpaas(context, type, data,new FpaasHttpAdapter.CallBack() {
            @Override
            public void success(String json) {
                LogUtils.d("MonitorStatistics",event+"即时上传事件成功"+json);
                //单条上传时候是具体id
                updateDb(id,event);
            }
        },false);
    }

    /**
     * 批量上传事件
     */
    public static void uploadDataMore(JSONArray jsonArray,final String event){
        // The GM SSL setting from MonitorManager is passed through to the adapter. A successful
        // batch always calls updateDb with id -1 and the event name given here.
        FpaasHttpAdapter.getInstance().postMoreDataByFpaas(jsonArray,new FpaasHttpAdapter.CallBack() {
            @Override
            public void success(String json) {
                LogUtils.d("MonitorStatistics", "批量上传事件成功" + json);
                updateDb(-1, event);
            }

            @Override
            public void error(int code) {
                // The rows stay pending for the next batch.
                uploadIng = false;
            }
        },MonitorManager.getInstance().isGmssl());
    }

}
