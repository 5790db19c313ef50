/*
 * Records custom user events: saveEventInfo stores each event through AppCustomizeEventDaoImpl and
 * immediately passes it to UploadUtil.sendData tagged as UserBehavior. The other upload hooks are
 * empty.
 */
package com.zalreria.fpaas.analyse.sdk.action;

import com.zalreria.fpaas.analyse.core.util.Properties;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppCustomizeEventDaoImpl;
import com.zalreria.fpaas.analyse.sdk.model.AppCustomizeEventEntity;
import com.zalreria.fpaas.analyse.sdk.net.UploadUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventStatisticsManager extends BaseStatisticsManager {


    /**
     * Saves the event, then sends it at once with the row id from save as _track_id. properties
     * must not be null: its toString() is stored and its property map is copied into the request.
     */
    public void saveEventInfo(String eventName, String type, long startTime, Properties properties) {
        // Locks on the manager, so two concurrent calls on the same instance save and send one
        // after the other.
        synchronized (this) {
            AppCustomizeEventEntity eventEntity = new AppCustomizeEventEntity();
            eventEntity.setEvent(eventName);
            eventEntity.setAppStartTime(startTime);
            eventEntity.setType(type);
            eventEntity.setParams(properties.toString());
            eventEntity.setStates(1);
            eventEntity.setIsUpload(2);

            // The id returned by save is used both as the _track_id field and as the index
            // argument of sendData.
            int index = AppCustomizeEventDaoImpl.getInstance(MonitorManager.getInstance().getContext()).save(eventEntity);

            //上传数据
            HashMap<String, Object> params = new HashMap<>();
            params.put("_track_id", index);
            params.put("type", "UserBehavior");
            // Properties are copied after the two fixed keys, so a property named type or
            // _track_id replaces them; for example a property type=click sends type click instead
            // of UserBehavior.
            Iterator<Map.Entry<String, Object>> iterator = properties.getmPropertyMaps().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                params.put(entry.getKey(), entry.getValue());
            }
            UploadUtil.sendData("$UserBehavior", "track", index, params);
        }
    }

    @Override
    public void uploadInterNetData() {

    }

    @Override
    public void uploadLocalData() {

    }

    @Override
    public void uploadAppLaunchData() {

    }
}
