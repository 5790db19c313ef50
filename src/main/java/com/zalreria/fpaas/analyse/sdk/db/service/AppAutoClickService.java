/*
 * Gives callers one shared object for storing and reading auto-click records, handing each read,
 * count, update, map delete and save straight to the DAO from AppAutoClickDaoImpl. Call
 * getInstance first, since it is what fills the static DAO field that every other method uses.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppAutoClickDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppAutoClickEntity;

import java.io.Serializable;
import java.util.List;

public class AppAutoClickService implements IBaseService<AppAutoClickEntity> {
    private final String TAG = AppPageStatisticsService.class.getSimpleName();
    private static volatile AppAutoClickService instance;
    /**
     * Static and shared by all callers; it stays null until getInstance first runs.
     */
    private static IBaseDao sSessionInfoDaoImpl;

    private AppAutoClickService() {

    }

    public static AppAutoClickService getInstance(Context context) {
        // Reassigned on every call, before the null check, so the methods use the DAO from the
        // latest context passed in.
        sSessionInfoDaoImpl = AppAutoClickDaoImpl.getInstance(context);
        if (instance == null) {
            synchronized (AppAutoClickDaoImpl.class) {
                // The second check inside the lock keeps two racing threads from both building an
                // instance.
                if (instance == null) {
                    instance = new AppAutoClickService();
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
    public List<AppAutoClickEntity> queryAllByMap(ParamMap map) {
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
    public AppAutoClickEntity queryById(Serializable id) {
        // A null result passes the cast; any other type raises ClassCastException here.
        return (AppAutoClickEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppAutoClickEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
