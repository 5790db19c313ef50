/*
 * Provides app performance records through one shared service object, and each read, count,
 * update, map delete and save is forwarded to the DAO from AppPerformanceDaoImpl without added
 * logic. Since the DAO lives in a static field set by getInstance, that call must come first.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppPerformanceDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;

import java.io.Serializable;
import java.util.List;

public class AppPerformanceService implements IBaseService<AppPerformanceEntity> {
    private final String TAG = AppPerformanceService.class.getSimpleName();
    /**
     * Volatile, so a thread that sees it non-null also sees the fully built object.
     */
    private static volatile AppPerformanceService instance;
    private static IBaseDao sSessionInfoDaoImpl;

    private AppPerformanceService() {

    }

    public static AppPerformanceService getInstance(Context context) {
        // Reassigned even when the instance already exists, so the latest context's DAO wins for
        // all callers.
        sSessionInfoDaoImpl = AppPerformanceDaoImpl.getInstance(context);
        if (instance == null) {
            synchronized (AppPerformanceDaoImpl.class) {
                if (instance == null) {
                    instance = new AppPerformanceService();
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
    public List<AppPerformanceEntity> queryAllByMap(ParamMap map) {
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
    public AppPerformanceEntity queryById(Serializable id) {
        // Null passes the cast; an object of another type throws ClassCastException.
        return (AppPerformanceEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppPerformanceEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
