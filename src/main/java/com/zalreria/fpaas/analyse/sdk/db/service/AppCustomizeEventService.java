/*
 * Offers custom event records through one lazily built shared service whose methods pass each call
 * through to the DAO from AppCustomizeEventDaoImpl. The static DAO field is filled by getInstance,
 * so that call has to come before any query, update, delete or save.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppCustomizeEventDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppCustomizeEventEntity;

import java.io.Serializable;
import java.util.List;

public class AppCustomizeEventService implements IBaseService<AppCustomizeEventEntity> {
    private final String TAG = AppPageStatisticsService.class.getSimpleName();
    private static volatile AppCustomizeEventService instance;
    /**
     * Static rather than per instance, so one DAO serves every caller.
     */
    private static IBaseDao sSessionInfoDaoImpl;

    private AppCustomizeEventService() {

    }

    public static AppCustomizeEventService getInstance(Context context) {
        // Done on every call, not only the first, so a later context replaces the DAO that the
        // shared instance uses.
        sSessionInfoDaoImpl = AppCustomizeEventDaoImpl.getInstance(context);
        if (instance == null) {
            synchronized (AppCustomizeEventDaoImpl.class) {
                if (instance == null) {
                    instance = new AppCustomizeEventService();
                }
            }
        }
        return instance;
    }

    @Override
    public void deleteByMap(ParamMap map) {
        sSessionInfoDaoImpl.deleteByMap(map);
    }

    @Override
    public void deleteById(Serializable id) {

    }

    @Override
    public List<AppCustomizeEventEntity> queryAllByMap(ParamMap map) {
        return sSessionInfoDaoImpl.queryAllByMap(map);
    }

    @Override
    public int queryCountByMap(ParamMap map) {
        return sSessionInfoDaoImpl.queryCountByMap(map);
    }

    @Override
    public void updateByMap(ParamMap map, int id) {
        sSessionInfoDaoImpl.updateByMap(map, id);
    }

    @Override
    public AppCustomizeEventEntity queryById(Serializable id) {
        // The cast narrows the DAO result to AppCustomizeEventEntity; null passes, and any other
        // type throws ClassCastException.
        return (AppCustomizeEventEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppCustomizeEventEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
