/*
 * Exposes app start and end records as a single shared service, and every method forwards to the
 * DAO obtained from AppStartEndDaoImpl and returns its result. getInstance sets that static DAO
 * and must be called before the other methods.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppStartEndDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppStartEndEntity;

import java.io.Serializable;
import java.util.List;

public class AppStartEndService implements IBaseService<AppStartEndEntity> {

    private final String TAG = "SessionStatisticsService";
    private static volatile AppStartEndService instance;
    /**
     * Shared by every caller through the static field and replaced on each getInstance call.
     */
    private static IBaseDao appStartEndDaoImpl;

    private AppStartEndService() {

    }

    public static AppStartEndService getInstance(Context context) {

        appStartEndDaoImpl = AppStartEndDaoImpl.getInstance(context);
        if (instance == null) {
            // Only threads that saw null take this lock; the recheck inside stops a second
            // instance from being built.
            synchronized (AppStartEndDaoImpl.class) {
                if (instance == null) {
                    instance = new AppStartEndService();
                }
            }
        }
        return instance;
    }

    @Override
    public void deleteByMap(ParamMap map) {
        appStartEndDaoImpl.deleteByMap(map);
    }

    @Override
    public void deleteById(Serializable id) {

    }

    @Override
    public List<AppStartEndEntity> queryAllByMap(ParamMap map) {
        // Because IBaseDao is raw, the list reaches the caller through an unchecked conversion.
        return appStartEndDaoImpl.queryAllByMap(map);
    }

    @Override
    public int queryCountByMap(ParamMap map) {
        return appStartEndDaoImpl.queryCountByMap(map);
    }

    @Override
    public void updateByMap(ParamMap map, int id) {
        appStartEndDaoImpl.updateByMap(map, id);
    }

    @Override
    public AppStartEndEntity queryById(Serializable id) {
        return (AppStartEndEntity) appStartEndDaoImpl.queryById(id);
    }

    @Override
    public int save(AppStartEndEntity bean) {
        return appStartEndDaoImpl.save(bean);
    }

}
