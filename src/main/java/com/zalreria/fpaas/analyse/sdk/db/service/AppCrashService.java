/*
 * Serves as a single shared access point for app crash records, forwarding queries, counts,
 * updates, map deletes and saves to the DAO from AppCrashDaoImpl and returning its results as they
 * come. getInstance must be called first to set that DAO.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppCrashDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppCrashEntity;

import java.io.Serializable;
import java.util.List;

public class AppCrashService implements IBaseService<AppCrashEntity> {
    private final String TAG = AppCrashService.class.getSimpleName();
    private static volatile AppCrashService instance;
    private static IBaseDao sSessionInfoDaoImpl;

    private AppCrashService() {

    }

    /**
     * Sets the shared DAO on each call but creates the instance only once, using double-checked
     * locking.
     */
    public static AppCrashService getInstance(Context context) {
        sSessionInfoDaoImpl = AppCrashDaoImpl.getInstance(context);
        if (instance == null) {
            synchronized (AppCrashDaoImpl.class) {
                if (instance == null) {
                    instance = new AppCrashService();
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
    public List<AppCrashEntity> queryAllByMap(ParamMap map) {
        // IBaseDao is used as a raw type, so this list is returned through an unchecked conversion
        // and its elements are not checked here.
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
    public AppCrashEntity queryById(Serializable id) {
        return (AppCrashEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppCrashEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
