/*
 * Reads and writes rows of the app_start_end SQLite table as AppStartEndEntity objects through one
 * lazily created instance that shares a static StatisticsSQLiteHelper. getInstance must run before
 * any other method, because it is what sets that helper. Each method takes the database from the
 * helper, builds its SQL from a ParamMap via SQLUtils, and calls the helper's closeSQLiteDatabase
 * in its finally block, so every call opens and closes its own access. Writes run inside a
 * transaction that is marked successful only after the statement completes, so a thrown exception
 * leaves it unmarked when endTransaction runs. Errors are logged or printed and become 0, null or
 * no action instead of being rethrown.
 */
package com.zalreria.fpaas.analyse.sdk.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zalreria.fpaas.analyse.core.util.LogUtils;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.core.util.SQLUtils;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;
import com.zalreria.fpaas.analyse.sdk.model.AppStartEndEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 数据表app_start_end的数据操作方法
 **/
public class AppStartEndDaoImpl implements IBaseDao<AppStartEndEntity> {

    /**
     * volatile so that the double-checked locking in getInstance cannot hand another thread a
     * partly constructed instance.
     */
    private static volatile AppStartEndDaoImpl instance = null;

    private AppStartEndDaoImpl() {
    }

    /**
     * Used by every method; it is reassigned from StatisticsSQLiteHelper.getInstance on each
     * getInstance call, before the singleton check.
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;


    /**
     * Sets the helper first, then creates the DAO once under the class lock; the second null check
     * stops two threads that both saw null from each building an instance.
     */
    public static IBaseDao getInstance(Context context) {
        sStatisticsSQLiteHelper = StatisticsSQLiteHelper.getInstance(context);
        if (instance == null) {
            synchronized (AppStartEndDaoImpl.class) {
                if (instance == null) {
                    instance = new AppStartEndDaoImpl();
                }
            }
        }
        return instance;
    }

    /**
     * 因为id是通过有序整型值实现自增的,所以只要小于当前id就可以确定为上一条数据
     *
     * @param id        当前id
     * @param mParamMap 查询条件Map
     * @param direction 1为上一条, 2为下一条
     * @return 相邻的一条数据
     */
    @Override
    public AppStartEndEntity queryAdjacentData(Serializable id, ParamMap mParamMap, int direction) {
        // Builds SELECT ... WHERE id = (SELECT max(id) ... WHERE id < current) for direction 1, or
        // min(id) with id > current for direction 2, plus the ParamMap conditions. Example: with
        // ids 3, 4 and 7, id 4 and direction 2 take the min over ids above 4, giving row 7. When
        // id is 0 or less the id bound is left out, so direction 1 yields the largest id and
        // direction 2 the smallest. Returns null when nothing matches.
        AppStartEndEntity data = null;
        SQLiteDatabase database = sStatisticsSQLiteHelper.getDb();
        StringBuffer sql = new StringBuffer();
        Cursor cursor = null;
        try {
            sql.append("SELECT ").append("id").append(", ").append("is_first_time").append(", ").append("app_start_time")
                    .append(", ").append("app_launch_count").append(", ").append("app_end_time")
                    .append(", ").append("states").append(", ").append("is_upload").append(", ").append("event_duration")
                    .append(", ").append("resume_from_background")
                    .append(" FROM ").append("app_start_end")
                    .append(" WHERE ").append("id").append(" = ").append("( SELECT ");

            if (direction == 2) {
                sql.append(" min( ");   // 后一条数据
            } else if (direction == 1) {
                sql.append(" max( ");   // 前一条数据
            }

            sql.append("id").append(" ) FROM ").append("app_start_end");
            sql.append(" WHERE 1 = 1 ");
            if (mParamMap != null) {
                sql.append(SQLUtils.spliceSQL(mParamMap));
            }
            // The cast needs an Integer; any other Serializable throws here, and the catch turns
            // that into a null result.
            if ((int) id > 0) {
                sql.append(" AND ").append("id");
                if (direction == 2) {
                    sql.append(" > ");// 后一条数据
                } else if (direction == 1) {
                    sql.append(" < ");// 前一条数据
                }
                sql.append(id);
            }
            sql.append(" )");
            String sqlStr = sql.toString();
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->queryAdjacentData()_sql==" + sqlStr);
            cursor = database.rawQuery(sqlStr, null);
            // 列下标与上面SELECT的列顺序一致
            while (cursor.moveToNext()) {
                data = new AppStartEndEntity();
                data.setId(cursor.getInt(0));
                data.setAppStartTime(cursor.getLong(2));
                data.setAppEndTime(cursor.getLong(4));
                data.setAppLaunchCount(cursor.getLong(3));
                data.setEventDuration(cursor.getLong(7));
                data.setResumeFromBackground(cursor.getInt(8));
                data.setStates(cursor.getInt(5));
                data.setIsUpload(cursor.getInt(6));
                data.setIsFirstTime(cursor.getInt(1));
            }
        } catch (Exception e) {
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->queryAdjacentData()_e == " + e.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // Runs on success and failure alike, after the cursor is closed, so the helper's close
            // step happens on every path.
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return data;
    }


    @Override
    public int queryCountByMap(ParamMap mParamMap) {
        // Counts rows matching the map's conditions, or all rows when the map is null; a failed
        // query yields 0 because the catch returns the still-zero count.
        SQLiteDatabase database = sStatisticsSQLiteHelper.getDb();
        int count = 0;
        StringBuffer sql = new StringBuffer();
        Cursor cursor = null;
        try {
            sql.append("SELECT  COUNT(*) FROM ").append("app_start_end").append(" WHERE 1 = 1 ");
            if (mParamMap != null) {
                sql.append(SQLUtils.spliceSQL(mParamMap));
            }
            String sqlStr = sql.toString();
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->queryCountByMap()_sql==" + sqlStr);
            cursor = database.rawQuery(sqlStr, null);
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return count;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return count;
    }


    @Override
    public void updateByMap(ParamMap mParamMap, int id) {
        // The same ParamMap supplies both the SET clause, via spliceUpdateParamMap, and the
        // trailing WHERE conditions, via spliceSQL.
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        db.beginTransaction();
        try {
            if (mParamMap != null) {
                StringBuffer sBuffer = new StringBuffer();
                sBuffer.append("UPDATE ").append("app_start_end").append(" SET ").append(SQLUtils.spliceUpdateParamMap(mParamMap));
                // An id of 0 or more limits the update to that row; -1 or below applies it to
                // every row matching the map's conditions. Example: id 12 gives WHERE id= 12
                // followed by the conditions.
                if (id > -1) {
                    sBuffer.append(" WHERE  id= " + id);
                } else {
                    sBuffer.append(" WHERE 1 = 1 ");
                }
                String sql = sBuffer.append(SQLUtils.spliceSQL(mParamMap)).toString();
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()_sql==" + sql);
                db.execSQL(sql);
                db.setTransactionSuccessful();
            } else {
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->_updateByMap()参数有误");

            }
        } catch (Exception e) {
            Log.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()_e == " + e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    @Override
    public int save(AppStartEndEntity data) {
        // Stays 0 if anything in the insert path throws, and the catch returns 0 as well.
        int last_insert_rowid = 0;
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        db.beginTransaction();
        Cursor cursorStart = null;
        try {
            ContentValues values = new ContentValues();
            values.put("app_start_time", data.getAppStartTime());
            values.put("app_end_time", data.getAppEndTime());
            values.put("is_first_time", data.getIsFirstTime());
            values.put("app_launch_count", data.getAppLaunchCount());
            values.put("event_duration", data.getEventDuration());
            values.put("resume_from_background", data.getResumeFromBackground());
            values.put("states", data.getStates());
            values.put("is_upload", data.getIsUpload());
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl_save_values==" + values.toString());
            // id is not put into values, so SQLite assigns it.
            db.insert("app_start_end", "id", values);

            //start last_insert_rowid()
            StringBuffer sqlStart = new StringBuffer();
            // LAST_INSERT_ROWID is read on the same connection and inside the same transaction as
            // the insert, so it reports this insert's row id. FROM app_start_end repeats that
            // value once per table row, so only the first row is read.
            sqlStart.append("SELECT LAST_INSERT_ROWID() From ").append("app_start_end");
            String sql = sqlStart.toString();
            LogUtils.d("MonitorStatistics", "StartEndNumDbHelper_last_insert_rowid()_sql==" + sql);
            cursorStart = db.rawQuery(sql, null);
            if (cursorStart.moveToFirst()) {
                last_insert_rowid = cursorStart.getInt(0);
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl_save_last_insert_rowid==" + last_insert_rowid);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (cursorStart != null) {
                cursorStart.close();
            }
            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return last_insert_rowid;
    }

    @SuppressLint("Range")
    @Override
    public AppStartEndEntity queryById(Serializable id) {
        // Binds id as a string parameter instead of concatenating it. SELECT * returns columns in
        // the table's own order, so the indices below follow that order, not the column list used
        // in queryAdjacentData. Returns null when no row has this id or the query throws.
        AppStartEndEntity data = null;
        SQLiteDatabase database = sStatisticsSQLiteHelper.getDb();
        StringBuffer sql = new StringBuffer();
        Cursor cursor = null;
        try {
            sql.append("SELECT *");
            sql.append(" FROM ").append("app_start_end").append(" WHERE ").append("id").append(" = ?");
            String sqlStr = sql.toString();
            cursor = database.rawQuery(sqlStr, new String[]{String.valueOf(id)});
            while (cursor.moveToNext()) {
                data = new AppStartEndEntity();
                data.setId(cursor.getInt(0));
                data.setAppStartTime(cursor.getLong(1));
                data.setAppEndTime(cursor.getLong(2));
                data.setAppLaunchCount(cursor.getLong(3));
                data.setEventDuration(cursor.getLong(4));
                data.setResumeFromBackground(cursor.getInt(5));
                data.setStates(cursor.getInt(6));
                data.setIsUpload(cursor.getInt(7));
                data.setIsFirstTime(cursor.getInt(8));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return data;
    }

    @Override
    public void deleteByMap(ParamMap mParamMap) {
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        db.beginTransaction();
        StringBuffer sBuffer = new StringBuffer();
        try {
            // With a null map the WHERE is only 1 = 1, so every row is deleted. Conditions here
            // come from spliceQueryParamMap, while the other methods use spliceSQL.
            sBuffer.append("DELETE FROM ").append("app_start_end").append(" WHERE 1 = 1 ");
            if (mParamMap != null) {
                sBuffer.append(SQLUtils.spliceQueryParamMap(mParamMap));
            }
            String sql = sBuffer.toString();
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->deleteByMap()_sql==" + sql);
            db.execSQL(sql);//执行SQL语句
            db.setTransactionSuccessful();//提交事务
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();//结束事务
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }


    @Override
    public void deleteById(Serializable id) {

    }


    @Override
    public List<AppStartEndEntity> queryAllByMap(ParamMap mParamMap) {
        // Returns the filled list only when at least one row matched; an empty result and a failed
        // query both return null, so callers must check for null rather than for an empty list.
        List<AppStartEndEntity> searchDatas = new ArrayList<>();
        SQLiteDatabase database = sStatisticsSQLiteHelper.getDb();
        StringBuffer sql = new StringBuffer();
        Cursor cursor_isFirstTime = null;
        try {
            sql.append("SELECT * FROM ").append("app_start_end").append(" WHERE 1 = 1 ");
            if (mParamMap != null) {
                sql.append(SQLUtils.spliceSQL(mParamMap));
            }
            String sqlStr = sql.toString();
            LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->queryAllByMap()_sql==" + sqlStr);
            cursor_isFirstTime = database.rawQuery(sqlStr, null);
            while (cursor_isFirstTime.moveToNext()) {
                AppStartEndEntity cache = new AppStartEndEntity();
                cache.setId(cursor_isFirstTime.getInt(0));
                cache.setAppStartTime(cursor_isFirstTime.getLong(1));
                cache.setAppEndTime(cursor_isFirstTime.getLong(2));
                cache.setAppLaunchCount(cursor_isFirstTime.getLong(3));
                cache.setEventDuration(cursor_isFirstTime.getLong(4));
                cache.setResumeFromBackground(cursor_isFirstTime.getInt(5));
                cache.setStates(cursor_isFirstTime.getInt(6));
                cache.setIsUpload(cursor_isFirstTime.getInt(7));
                cache.setIsFirstTime(cursor_isFirstTime.getInt(8));
                searchDatas.add(cache);
            }
            if (searchDatas.size() > 0) {
                // Returning here still runs the finally block, so the cursor and database are
                // closed before the list reaches the caller.
                return searchDatas;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor_isFirstTime != null) {
                cursor_isFirstTime.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return null;
    }

}
