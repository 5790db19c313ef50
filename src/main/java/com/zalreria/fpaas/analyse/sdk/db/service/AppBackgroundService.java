/*
 * Wraps the DAO from AppBackgroundDaoImpl as one shared service for app background records, and
 * each read, count, update, map delete and save is forwarded to it unchanged. No method works
 * until getInstance has set the static DAO field.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppBackgroundDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppBackgroundEntity;

import java.io.Serializable;
import java.util.List;

public class AppBackgroundService implements IBaseService<AppBackgroundEntity> {
    private final String TAG = "SessionStatisticsService";
    private static volatile AppBackgroundService instance;
    /**
     * Held statically, so every caller of the singleton shares whichever DAO was set last.
     */
    private static IBaseDao sSessionInfoDaoImpl;

    private AppBackgroundService() {

    }

    public static AppBackgroundService getInstance(Context context) {
        // Runs before the instance check, so even calls that find an existing instance refresh the
        // DAO from their own context.
        sSessionInfoDaoImpl = AppBackgroundDaoImpl.getInstance(context);
        if (instance == null) {
            // Locks on the DAO class object; the volatile field plus the inner recheck ensure only
            // one instance is built.
            synchronized (AppBackgroundDaoImpl.class) {
                if (instance == null) {
                    instance = new AppBackgroundService();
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
    public List<AppBackgroundEntity> queryAllByMap(ParamMap map) {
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
    public AppBackgroundEntity queryById(Serializable id) {
        return (AppBackgroundEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppBackgroundEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
