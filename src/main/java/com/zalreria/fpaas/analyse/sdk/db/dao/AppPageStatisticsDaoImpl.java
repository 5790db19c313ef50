/*
 * Reads and writes page transition rows in the app_page_statistics SQLite table. Each
 * AppPageStatisticsEntity holds the previous and current url and screen name, start and end times,
 * a page count, an upload flag and states. getInstance must be called first because it sets the
 * static helper that every data method reaches through getDb(). Delete, update and insert each run
 * inside a transaction committed only after their statement succeeds. Each implemented data method
 * closes its cursor and calls closeSQLiteDatabase in finally.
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
import com.zalreria.fpaas.analyse.sdk.model.AppPageStatisticsEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AppPageStatisticsDaoImpl
 * @Description: 页面生命周期(页面跳转)上报实现
 */
public class AppPageStatisticsDaoImpl implements IBaseDao<AppPageStatisticsEntity> {

    /**
     * 初始化对象
     */
    private static volatile AppPageStatisticsDaoImpl instance = null;

    /**
     * 数据库对象
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    /**
     * 私有的默认构造子，保证外界无法直接实例化
     */
    private AppPageStatisticsDaoImpl() {

    }

    /**
     * 读取数据库的Dao层入口
     * @param context
     * @return
     */
    public static IBaseDao getInstance(Context context) {
        // The helper is reassigned on each call, before the singleton check, so every data method
        // uses the helper from the most recent getInstance call. If none has happened yet, getDb()
        // throws a NullPointerException outside the try blocks.
        StatisticsSQLiteHelper statisticsSQLiteHelper = StatisticsSQLiteHelper.getInstance(context);
        sStatisticsSQLiteHelper = statisticsSQLiteHelper;
        // The second null check inside the synchronized block keeps two racing threads from
        // creating two instances; volatile makes the assignment visible to threads that skip the
        // lock.
        if (instance == null) {
            // 同步代码块
            synchronized (AppPageStatisticsDaoImpl.class) {
                if (instance == null) {
                    instance = new AppPageStatisticsDaoImpl();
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
        // The database handle and the transaction are obtained before the try, so failures there
        // escape to the caller without endTransaction or the helper's close step.
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();

        StringBuffer sb = new StringBuffer();

        try {
            // Nothing is appended for a null paramMap, so the statement becomes DELETE FROM
            // app_page_statistics WHERE 1 = 1 and empties the table. Otherwise the
            // spliceQueryParamMap fragment follows the always-true condition.
            sb.append("DELETE FROM ").append("app_page_statistics")
                    .append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceQueryParamMap(paramMap));
            }

            //执行SQL语句
            sqLiteDatabase.execSQL(sb.toString());
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // Only printed: with setTransactionSuccessful skipped, endTransaction discards the
            // delete and the caller is not told.
            e.printStackTrace();
        } finally {
            //结束事务
            sqLiteDatabase.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    /**
     * 按条件查询数据
     *
     * @param paramMap
     * @return
     */
    @Override
    public List<AppPageStatisticsEntity> queryAllByMap(ParamMap paramMap) {
        ArrayList<AppPageStatisticsEntity> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // Filters with SQLUtils.spliceSQL, the same helper updateByMap uses for its condition,
            // not the spliceQueryParamMap used by deleteByMap.
            sb.append("SELECT * FROM ").append("app_page_statistics")
                    .append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceSQL(paramMap));
            }

            String sql = sb.toString();
            LogUtils.d("MonitorStatistics", "AppPageStatisticsDaoImpl" + "-->queryAllByMap()_sql==" + sql);

            cursor = sqLiteDatabase.rawQuery(sql,null);
            while(cursor.moveToNext()){

                AppPageStatisticsEntity appPageStatisticsEntity = new AppPageStatisticsEntity();

                // Positions depend on the column order of app_page_statistics under SELECT *: 0
                // id, 1 pre_url through 7 event_duration, 8 page_count, 9 is_upload, 10 states.
                // Changing the table layout means changing these indexes here and in queryById.
                appPageStatisticsEntity.setId(cursor.getInt(0));
                appPageStatisticsEntity.setPreUrl(cursor.getString(1));
                appPageStatisticsEntity.setPreScreenName(cursor.getString(2));
                appPageStatisticsEntity.setUrl(cursor.getString(3));
                appPageStatisticsEntity.setScreenName(cursor.getString(4));
                appPageStatisticsEntity.setAppStartTime(cursor.getLong(5));
                appPageStatisticsEntity.setAppEndTime(cursor.getLong(6));
                // Index 7 is not read, so the page count comes from index 8 and no value from
                // index 7 reaches the entity.
                appPageStatisticsEntity.setPageCount(cursor.getLong(8));
                appPageStatisticsEntity.setIsUpload(cursor.getInt(9));
                appPageStatisticsEntity.setStates(cursor.getInt(10));

                list.add(appPageStatisticsEntity);
            }
            // An empty result becomes null, as does any caught exception, so callers get either a
            // non-empty list or null.
            if(list.size() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Also reached from the return statements inside try and catch, so the cursor and the
            // helper are closed on those paths.
            if(cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return list;
    }

    /**
     * 更新数据
     *
     * @param paramMap
     * @param id
     */
    @Override
    public void updateByMap(ParamMap paramMap, int id) {
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();
        try {
            // A null paramMap leaves the transaction unmarked and only logs a debug message; no
            // UPDATE is sent.
            if(paramMap != null) {

                StringBuffer sb = new StringBuffer();
                sb.append("UPDATE ").append("app_page_statistics")
                        .append(" SET ")
                        .append(SQLUtils.spliceUpdateParamMap(paramMap));
                // For id 12 this yields UPDATE app_page_statistics SET ... WHERE  id= 12 followed
                // by the spliceSQL fragment. An id of -1 or less turns the clause into WHERE 1 = 1
                // and lets that fragment alone choose the rows.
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
            // After logging, the unmarked transaction is rolled back in finally, and the exception
            // is not passed on.
            Log.d("MonitorStatistics","AppStartEndDaoImpl" + "-->updateByMap()_e == " + e.toString());
            e.printStackTrace();
        } finally {
            //结束事务
            sqLiteDatabase.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    /**
     * 按照ID查询
     *
     * @param id
     * @return
     */
    @Override
    public AppPageStatisticsEntity queryById(Serializable id) {
        // null is returned when the id matches no row, or when the query throws before any row is
        // mapped.
        AppPageStatisticsEntity appPageStatisticsEntity = null;
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // id 作为参数绑定，不直接拼接进SQL
            sb.append("SELECT *").append(" FROM ").append("app_page_statistics")
                    .append(" WHERE ").append("id")
                    .append(" = ?");
            String sql = sb.toString();

            cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
            // A fresh entity is built for each matching row, so the last row read wins if several
            // share the id.
            while(cursor.moveToNext()){
                appPageStatisticsEntity = new AppPageStatisticsEntity();;

                appPageStatisticsEntity.setId(cursor.getInt(0));
                appPageStatisticsEntity.setPreUrl(cursor.getString(1));
                appPageStatisticsEntity.setPreScreenName(cursor.getString(2));
                appPageStatisticsEntity.setUrl(cursor.getString(3));
                appPageStatisticsEntity.setScreenName(cursor.getString(4));
                appPageStatisticsEntity.setAppStartTime(cursor.getLong(5));
                appPageStatisticsEntity.setAppEndTime(cursor.getLong(6));
                appPageStatisticsEntity.setPageCount(cursor.getLong(8));
                appPageStatisticsEntity.setIsUpload(cursor.getInt(9));
                appPageStatisticsEntity.setStates(cursor.getInt(10));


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

    /**
     * 保存数据
     * 插入数据:保存数据方法中将POJO的内容存入ContentValues中
     * 再调用db.insert()方法将数据插入数据库
     * insert()方法会返回一个rowID,用于表示插入到最新一位的ID号,该位置从1开始
     * 如果为-1则表示插入失败
     * 事实上，我们可以查询表中最新插入的数据项,也就是rowID等于最大值的数据项
     * @param statisticsEntityT 页面生命周期 上报类
     * @return 插入的索引
     */
    @Override
    public int save(AppPageStatisticsEntity statisticsEntityT) {
        // Remains 0 when the rowid query gives no row; the catch block also returns 0.
        int resultID = 0;

        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            ContentValues contentValues = new ContentValues();

            // Nine columns are written and id is not among them. No event_duration value is put,
            // which matches the reads that skip index 7.
            contentValues.put("pre_url",statisticsEntityT.getPreUrl());
            contentValues.put("pre_screen_name", statisticsEntityT.getPreScreenName());
            contentValues.put("url", statisticsEntityT.getUrl());
            contentValues.put("screen_name", statisticsEntityT.getScreenName());
            contentValues.put("app_start_time", statisticsEntityT.getAppStartTime());
            contentValues.put("app_end_time", statisticsEntityT.getAppEndTime());
            contentValues.put("page_count", statisticsEntityT.getPageCount());
            contentValues.put("is_upload", statisticsEntityT.getIsUpload());
            contentValues.put("states", statisticsEntityT.getStates());

            LogUtils.d("MonitorStatistics", "AppPageStatisticsDaoImpl" + "_save_values==" + contentValues.toString());

            //插入一条数据
            sqLiteDatabase.insert("app_page_statistics",// 表名
                    "id",// 未指定添加数据的字段的默认值
                    contentValues // 用ContentValues中的put(key,value)来添加列名和真实值
            );
            //返回插入的索引
            String lastSQL = new StringBuffer().append("SELECT LAST_INSERT_ROWID() From ")
                    .append("app_page_statistics").toString();

            // LAST_INSERT_ROWID() reports the rowid of this connection's latest insert, repeated
            // once for each row of the table by the FROM clause, so the first row holds the new
            // id. It is queried before endTransaction, while the insert is still uncommitted.
            cursor = sqLiteDatabase.rawQuery(lastSQL,null);

            if(cursor.moveToFirst()) {
                resultID= cursor.getInt(0);
            }
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // No setTransactionSuccessful call has happened here, so the finally block rolls back
            // the insert and the caller receives 0.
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

    @Override
    public void deleteById(Serializable id) {

    }

    @Override
    public AppPageStatisticsEntity queryAdjacentData(Serializable id, ParamMap paramMap, int direction) {
        return null;
    }

    @Override
    public int queryCountByMap(ParamMap paramMap) {
        return 0;
    }


}
