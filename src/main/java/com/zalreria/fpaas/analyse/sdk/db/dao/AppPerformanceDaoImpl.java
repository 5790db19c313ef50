/*
 * Reads and writes performance rows in the app_performance SQLite table. Each row holds a screen
 * name, an event duration, a call stack, nr_type and data_type codes, an upload flag, an app start
 * time and states. The static helper set by getInstance is what every data method uses through
 * getDb(), so getInstance must run first. Writes go through a transaction that commits only after
 * the statement completes. Each implemented data method releases its cursor and calls
 * closeSQLiteDatabase in finally, whatever the outcome of the try block.
 */
package com.zalreria.fpaas.analyse.sdk.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.core.util.SQLUtils;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;
import com.zalreria.fpaas.analyse.sdk.model.AppPerformanceEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AppPerformanceDaoImpl
 * @Description: 页面请求性能上报实现
 */
public class AppPerformanceDaoImpl implements IBaseDao<AppPerformanceEntity> {

    /**
     * 初始化对象
     */
    private static volatile AppPerformanceDaoImpl instance = null;

    /**
     * 数据库对象
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    /**
     * 私有的默认构造子，保证外界无法直接实例化
     */
    private AppPerformanceDaoImpl() {

    }

    /**
     * 读取数据库的Dao层入口
     * @param context
     * @return
     */
    public static IBaseDao getInstance(Context context) {
        // Each call overwrites the static helper with the one for this context, even when the
        // singleton already exists, so all methods share whichever helper was set last.
        StatisticsSQLiteHelper statisticsSQLiteHelper = StatisticsSQLiteHelper
                .getInstance(context);
        sStatisticsSQLiteHelper = statisticsSQLiteHelper;
        // Lock-free fast path once created. The repeated check under the class lock covers threads
        // that raced past the first check, and volatile guarantees they see a fully built object.
        if (instance == null) {
            // 同步代码块
            synchronized (AppPerformanceDaoImpl.class) {
                if (instance == null) {
                    instance = new AppPerformanceDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 删除数据
     * @param paramMap
     * @return void
     */
    @Override
    public void deleteByMap(ParamMap paramMap) {
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();

        StringBuffer sb = new StringBuffer();

        try {
            // A null paramMap leaves only WHERE 1 = 1, deleting all rows of app_performance. A
            // non-null map adds the spliceQueryParamMap fragment after that condition.
            sb.append("DELETE FROM ").append("app_performance")
                    .append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceQueryParamMap(paramMap));
            }

            //执行SQL语句
            sqLiteDatabase.execSQL(sb.toString());
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // The delete is then rolled back by endTransaction, since the success mark was never
            // set, and no error reaches the caller.
            e.printStackTrace();
        } finally {
            //结束事务
            sqLiteDatabase.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    /**
     * 按条件查询数据
     * @param paramMap
     * @return
     */
    @Override
    public List<AppPerformanceEntity> queryAllByMap(ParamMap paramMap) {
        ArrayList<AppPerformanceEntity> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // Conditions come from spliceSQL; with no paramMap every performance row is selected.
            sb.append("SELECT * FROM ").append("app_performance")
                    .append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceSQL(paramMap));
            }

            String sql = sb.toString();
            LogUtils.d("MonitorStatistics", "AppPerformanceDaoImpl" + "-->queryAllByMap()_sql==" + sql);

            cursor = sqLiteDatabase.rawQuery(sql,null);
            // Positional reads assume SELECT * yields id, screen_name, event_duration, call_stack,
            // nr_type, data_type, is_upload, app_start_time and states as indexes 0 to 8.
            // queryById uses the same mapping, and both must change with the table.
            while(cursor.moveToNext()){

                AppPerformanceEntity appPerformanceEntity = new AppPerformanceEntity();

                appPerformanceEntity.setId(cursor.getInt(0));
                appPerformanceEntity.setScreenName(cursor.getString(1));
                appPerformanceEntity.setEventDuration(cursor.getLong(2));
                appPerformanceEntity.setCallStack(cursor.getString(3));
                appPerformanceEntity.setNrType(cursor.getInt(4));
                appPerformanceEntity.setDataType(cursor.getInt(5));
                appPerformanceEntity.setIsUpload(cursor.getInt(6));
                appPerformanceEntity.setAppStartTime(cursor.getLong(7));
                appPerformanceEntity.setStates(cursor.getInt(8));

                list.add(appPerformanceEntity);
            }
            // Zero rows and a caught exception both produce null, never an empty list.
            if(list.size() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the early returns as well, so no cursor outlives the call.
            if(cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return list;
    }

    /**
     * 更新数据
     * @param paramMap
     * @param id
     */
    @Override
    public void updateByMap(ParamMap paramMap, int id) {
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();
        try {
            // Without a paramMap there is nothing to SET, so the method logs and ends the
            // transaction unmarked, changing no rows.
            if(paramMap != null) {

                StringBuffer sb = new StringBuffer();
                sb.append("UPDATE ").append("app_performance")
                        .append(" SET ")
                        .append(SQLUtils.spliceUpdateParamMap(paramMap));
                // Example: id 3 gives UPDATE app_performance SET ... WHERE  id= 3 and then the
                // spliceSQL fragment. id 0 is treated as a real id, while -1 or below drops the id
                // test and keeps WHERE 1 = 1.
                if(id > -1) {
                    sb.append(" WHERE  id= " + id);
                } else {
                    sb.append(" WHERE 1 = 1 ");
                }
                sb.append(SQLUtils.spliceSQL(paramMap));

                String sql = sb.toString();
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl" + "-->updateByMap()_sql==" + sql);

                sqLiteDatabase.execSQL(sql);
                //设置事务成功，否则数据会回滚到操作之前
                sqLiteDatabase.setTransactionSuccessful();

            } else {
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl" + "-->" + "_updateByMap()参数有误");
            }
        } catch (Exception e) {
            // The error is logged and swallowed; endTransaction in finally rolls back the unmarked
            // update.
            Log.d("MonitorStatistics","AppStartEndDaoImpl" + "-->updateByMap()_e == " + e.toString());
            e.printStackTrace();
        } finally {
            //结束事务
            sqLiteDatabase.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    @Override
    public void deleteById(Serializable id) {

    }

    @Override
    public AppPerformanceEntity queryById(Serializable id) {
        // Stays null if no row has this id or the query fails before the first row; the id is
        // bound as String.valueOf(id).
        AppPerformanceEntity appPageStatisticsEntity = null;
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // id 作为参数绑定，不直接拼接进SQL
            sb.append("SELECT *").append(" FROM ").append("app_performance")
                    .append(" WHERE ").append("id")
                    .append(" = ?");
            String sql = sb.toString();
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
            // Every matching row overwrites the previous entity, leaving the last one read.
            while(cursor.moveToNext()){
                appPageStatisticsEntity = new AppPerformanceEntity();;

                appPageStatisticsEntity.setId(cursor.getInt(0));
                appPageStatisticsEntity.setScreenName(cursor.getString(1));
                appPageStatisticsEntity.setEventDuration(cursor.getLong(2));
                appPageStatisticsEntity.setCallStack(cursor.getString(3));
                appPageStatisticsEntity.setNrType(cursor.getInt(4));
                appPageStatisticsEntity.setDataType(cursor.getInt(5));
                appPageStatisticsEntity.setIsUpload(cursor.getInt(6));
                appPageStatisticsEntity.setAppStartTime(cursor.getLong(7));
                appPageStatisticsEntity.setStates(cursor.getInt(8));


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return appPageStatisticsEntity;
    }

    @Override
    public AppPerformanceEntity queryAdjacentData(Serializable id, ParamMap paramMap, int direction) {
        return null;
    }

    @Override
    public int queryCountByMap(ParamMap paramMap) {
        return 0;
    }

    /**
     * 保存数据
     * @param appPerformanceEntity 页面请求性能 上报类
     * @return 插入的索引
     */
    @Override
    public int save(AppPerformanceEntity appPerformanceEntity) {
        // Stays 0 if the rowid query returns no row, and 0 is also the failure return.
        int resultID = 0;

        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            ContentValues contentValues = new ContentValues();

            // id is omitted; these eight columns correspond to indexes 1 to 8 read back by the
            // query methods.
            contentValues.put("screen_name",appPerformanceEntity.getScreenName());
            contentValues.put("event_duration", appPerformanceEntity.getEventDuration());
            contentValues.put("call_stack", appPerformanceEntity.getCallStack());
            contentValues.put("nr_type", appPerformanceEntity.getNrType());
            contentValues.put("data_type", appPerformanceEntity.getDataType());
            contentValues.put("is_upload", appPerformanceEntity.getIsUpload());
            contentValues.put("app_start_time", appPerformanceEntity.getAppStartTime());
            contentValues.put("states", appPerformanceEntity.getStates());

            LogUtils.d("MonitorStatistics", "AppPerformanceDaoImpl" + "_save_values==" + contentValues.toString());

            //插入一条数据
            sqLiteDatabase.insert("app_performance",// 表名
                    "id",// 未指定添加数据的字段的默认值
                    contentValues // 用ContentValues中的put(key,value)来添加列名和真实值
            );
            //返回插入的索引
            String lastSQL = new StringBuffer().append("SELECT LAST_INSERT_ROWID() From ")
                    .append("app_performance").toString();

            // Same connection, same open transaction: LAST_INSERT_ROWID() gives the new row's
            // rowid, once per table row because of FROM app_performance, and only the first row is
            // read.
            cursor = sqLiteDatabase.rawQuery(lastSQL,null);

            if(cursor.moveToFirst()) {
                resultID= cursor.getInt(0);
            }
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // Unlike the other two DAOs' save methods, this one also logs the exception message
            // before returning 0; the finally block then rolls back the insert.
            LogUtils.d("MonitorStatistics", "AppPerformanceDaoImpl" + "_save_values==" + e.getMessage());
            e.printStackTrace();
            return 0;
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            //结束事务
            sqLiteDatabase.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return resultID;
    }

}
