/*
 * Stores and reads app-background records in the app_run_background SQLite table through a
 * singleton whose only dependency is a static StatisticsSQLiteHelper. Each implemented operation
 * gets a connection with getDb, assembles raw SQL in a StringBuffer, executes it and closes the
 * connection in finally, so no connection is kept between calls. Writes are wrapped in a
 * transaction that commits only after setTransactionSuccessful; a thrown exception is printed and
 * the change is rolled back. Query results are mapped column by column onto AppBackgroundEntity,
 * following the same column order that save writes.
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
import com.zalreria.fpaas.analyse.sdk.model.AppBackgroundEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppBackgroundDaoImpl implements IBaseDao<AppBackgroundEntity> {

    /**
     * Declared volatile so that the double-checked creation in getInstance hands other threads a
     * completely built object.
     */
    private static volatile AppBackgroundDaoImpl instance;
    /**
     * Shared by every method and overwritten on each getInstance call, so it always holds the
     * helper from the most recent context.
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    private AppBackgroundDaoImpl() {
    }

    public static IBaseDao getInstance(Context context) {

        // Assigned before the instance check, so even calls that only return the existing
        // singleton refresh it.
        sStatisticsSQLiteHelper = StatisticsSQLiteHelper.getInstance(context);

        if (instance == null) {
            synchronized (AppBackgroundDaoImpl.class) {
                if (instance == null) {
                    instance = new AppBackgroundDaoImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void deleteById(Serializable id) {

    }

    @Override
    public void deleteByMap(ParamMap paramMap) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        // Starting the transaction first means a failure while building or running the statement
        // rolls the delete back in finally.
        db.beginTransaction();

        StringBuffer sBuffer = new StringBuffer();

        try {

            // Without a map only "WHERE 1 = 1" remains, so every row of app_run_background is
            // deleted.
            sBuffer.append("DELETE FROM ").append("app_run_background").append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                // Conditions here come from spliceQueryParamMap, whereas the query and update
                // paths use spliceSQL; the same map can feed both methods.
                sBuffer.append(SQLUtils.spliceQueryParamMap(paramMap));
            }
            db.execSQL(sBuffer.toString());
            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

        } finally {

            // The transaction is ended before the helper closes the database, so commit or
            // rollback happens on an open connection.
            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    @Override
    public List<AppBackgroundEntity> queryAllByMap(ParamMap paramMap) {

        List<AppBackgroundEntity> list = new ArrayList();
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();
        Cursor cursor = null;
        try {

            // The fixed "WHERE 1 = 1" gives any spliceSQL fragment a clause to attach to, and with
            // a null map it selects all rows.
            sBuffer.append("SELECT * FROM ").append("app_run_background").append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                String s = SQLUtils.spliceSQL(paramMap);
                sBuffer.append(s);
            }

            String sql = sBuffer.toString();
            LogUtils.d("MonitorStatistics", "AppBackgroundDaoImpl-->queryAllByMap()" + "_sql==" + sql);
            // Values are inlined into sql, so no selection arguments are passed.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                AppBackgroundEntity appBackgroundEntity = new AppBackgroundEntity();
                // Columns are read by position, 0 to 7, as id, event_duration, app_start_time,
                // app_end_time, screen_name, url, is_upload and states, which must match the
                // table's column order.
                appBackgroundEntity.setId(cursor.getInt(0));
                appBackgroundEntity.setEventDuration(cursor.getLong(1));
                appBackgroundEntity.setAppStartTime(cursor.getLong(2));
                appBackgroundEntity.setAppEndTime(cursor.getLong(3));
                appBackgroundEntity.setScreenName(cursor.getString(4));
                appBackgroundEntity.setUrl(cursor.getString(5));
                appBackgroundEntity.setIsUpload(cursor.getInt(6));
                appBackgroundEntity.setStates(cursor.getInt(7));
                list.add(appBackgroundEntity);
            }

            // No rows produce null rather than an empty list, so callers have to check for null.
            if (list.size() <= 0) {
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();
            // An exception also produces null, and finally still closes the cursor and database
            // before the return completes.
            return null;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return list;
    }

    @Override
    public int queryCountByMap(ParamMap paramMap) {
        return 0;
    }

    @Override
    public void updateByMap(ParamMap paramMap, int id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        db.beginTransaction();

        try {

            // A null map only logs; the transaction then ends without a success mark and nothing
            // is written.
            if (paramMap != null) {

                StringBuffer sBuffer = new StringBuffer();

                // With id 4 this builds "UPDATE app_run_background SET <set list> WHERE  id= 4",
                // and the spliceSQL fragment is then appended.
                sBuffer.append("UPDATE ").append("app_run_background")
                        .append(" SET ").append(SQLUtils.spliceUpdateParamMap(paramMap));

                // The id filter is added only for an id of 0 or more, and the spliceSQL
                // fragment follows it either way.
                if (id > -1) {
                    sBuffer.append(" WHERE  id= " + id);
                } else {
                    sBuffer.append(" WHERE 1 = 1 ");
                }

                String sql = sBuffer.append(SQLUtils.spliceSQL(paramMap)).toString();
                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()_sql==" + sql);
                db.execSQL(sql);
                db.setTransactionSuccessful();

            } else {

                LogUtils.d("MonitorStatistics", "AppStartEndDaoImpl-->_updateByMap()参数有误");
            }

        } catch (Exception e) {

            // The exception is logged and not rethrown; the unmarked transaction is rolled back in
            // finally.
            Log.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()_e == " + e.toString());
            e.printStackTrace();

        } finally {

            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

    }

    @Override
    public AppBackgroundEntity queryById(Serializable id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();
        AppBackgroundEntity appBackgroundEntity = null;
        Cursor cursor = null;
        try {

            sBuffer.append("SELECT ").append("*");
            sBuffer.append(" FROM ").append("app_run_background");
            // id is appended through String.valueOf, so 9 yields "SELECT * FROM app_run_background
            // WHERE id = 9"; a null id yields "id = null", which matches nothing.
            sBuffer.append(" WHERE ").append("id").append(" = ").append(id);

            String s = sBuffer.toString();
            cursor = db.rawQuery(s, null);

            // Each matching row replaces the previous entity, so only the last one is returned,
            // and no match leaves null.
            while (cursor.moveToNext()) {

                appBackgroundEntity = new AppBackgroundEntity();
                appBackgroundEntity.setId(cursor.getInt(0));
                appBackgroundEntity.setEventDuration(cursor.getLong(1));
                appBackgroundEntity.setAppStartTime(cursor.getLong(2));
                appBackgroundEntity.setAppEndTime(cursor.getLong(3));
                appBackgroundEntity.setScreenName(cursor.getString(4));
                appBackgroundEntity.setUrl(cursor.getString(5));
                appBackgroundEntity.setIsUpload(cursor.getInt(6));
                appBackgroundEntity.setStates(cursor.getInt(7));
            }

        } catch (Exception e) {

            e.printStackTrace();
            // On failure the partly built entity, or null, is returned.
            return appBackgroundEntity;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return appBackgroundEntity;
    }

    @Override
    public int save(AppBackgroundEntity entity) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        db.beginTransaction();

        // Stays 0 unless the rowid query returns a row; also the value returned after any failure.
        int id = 0;

        Cursor cursor = null;
        try {

            ContentValues values = new ContentValues();
            // Every key is put even when its value is null, so values is never empty and the "id"
            // nullColumnHack passed to insert is never used.
            values.put("event_duration", entity.getEventDuration());
            values.put("app_start_time", entity.getAppStartTime());
            values.put("app_end_time", entity.getAppEndTime());
            values.put("screen_name", entity.getScreenName());
            values.put("url", entity.getUrl());
            values.put("is_upload", entity.getIsUpload());
            values.put("states", entity.getStates());
            LogUtils.d("MonitorStatistics", "AppBackgroundDaoImpl" + "_save_values==" + values.toString());
            db.insert("app_run_background", "id", values);

            // read back the id of the row just inserted
            StringBuffer sBuffer = new StringBuffer();
            // LAST_INSERT_ROWID() is per connection, so it must run on this db within the same
            // transaction; the FROM clause repeats the same value once per table row, and only the
            // first is read.
            sBuffer.append("SELECT LAST_INSERT_ROWID() From ").append("app_run_background");
            cursor = db.rawQuery(sBuffer.toString(), null);

            if (cursor.moveToFirst()) {
                id = cursor.getInt(0);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();
            // Forcing 0 keeps the return value consistent with the insert being rolled back.
            id = 0;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return id;
    }

    @Override
    public AppBackgroundEntity queryAdjacentData(Serializable adjacentDataId,
                                                 ParamMap paramMap, int adjacentPosition) {
        return null;
    }
}
