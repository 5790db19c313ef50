/*
 * Holds page statistics records behind one shared service that delegates every query, count,
 * update, map delete and save to the DAO from AppPageStatisticsDaoImpl. Callers reach it only
 * through getInstance, which also sets the static DAO the methods read.
 */
package com.zalreria.fpaas.analyse.sdk.db.service;

import android.content.Context;

import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.dao.AppPageStatisticsDaoImpl;
import com.zalreria.fpaas.analyse.sdk.db.dao.IBaseDao;
import com.zalreria.fpaas.analyse.sdk.model.AppPageStatisticsEntity;

import java.io.Serializable;
import java.util.List;

public class AppPageStatisticsService implements IBaseService<AppPageStatisticsEntity> {
    private final String TAG = AppPageStatisticsService.class.getSimpleName();
    private static volatile AppPageStatisticsService instance;
    private static IBaseDao sSessionInfoDaoImpl;

    private AppPageStatisticsService() {

    }

    /**
     * The DAO is fetched first on every call; the instance itself is created once, under a lock on
     * the DAO class with a recheck inside it.
     */
    public static AppPageStatisticsService getInstance(Context context) {
        sSessionInfoDaoImpl = AppPageStatisticsDaoImpl.getInstance(context);
        if (instance == null) {
            synchronized (AppPageStatisticsDaoImpl.class) {
                if (instance == null) {
                    instance = new AppPageStatisticsService();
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
    public List<AppPageStatisticsEntity> queryAllByMap(ParamMap map) {
        // Returned through an unchecked conversion, since IBaseDao is used without a type
        // argument.
        return sSessionInfoDaoImpl.queryAllByMap(map);
    }

    @Override
    public int queryCountByMap(ParamMap map) {
        return sSessionInfoDaoImpl.queryCountByMap(map);
    }

    @Override
    public void updateByMap(ParamMap map, int id) {
        // Forwards the map and the id together; the DAO decides what they change.
        sSessionInfoDaoImpl.updateByMap(map, id);
    }

    @Override
    public AppPageStatisticsEntity queryById(Serializable id) {
        return (AppPageStatisticsEntity) sSessionInfoDaoImpl.queryById(id);
    }

    @Override
    public int save(AppPageStatisticsEntity bean) {
        return sSessionInfoDaoImpl.save(bean);
    }
}
