/*
 * Handles persistence of crash records in the app_crash SQLite table through a lazily built
 * singleton that reaches the database only through a static StatisticsSQLiteHelper. Each
 * implemented method obtains a connection with getDb, writes plain SQL into a StringBuffer, runs
 * it and closes the connection in finally. Writes sit inside a transaction that is marked
 * successful only after the statement runs, so an exception causes a rollback; errors are printed,
 * never rethrown. Rows are mapped by column position onto AppCrashEntity in the order save writes
 * them.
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
import com.zalreria.fpaas.analyse.sdk.model.AppCrashEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppCrashDaoImpl implements IBaseDao<AppCrashEntity> {
    /**
     * volatile is what lets the double-checked locking in getInstance expose a fully built
     * instance.
     */
    private static volatile AppCrashDaoImpl instance;
    /**
     * Replaced on every getInstance call and used by all methods, so the last supplied context
     * decides which helper is active.
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    private AppCrashDaoImpl() {

    }

    public static IBaseDao getInstance(Context context) {

        // Executed before the null check, so the helper is refreshed even when the singleton
        // already exists.
        sStatisticsSQLiteHelper = StatisticsSQLiteHelper.getInstance(context);

        if (instance == null) {
            synchronized (AppCrashDaoImpl.class) {
                if (instance == null) {
                    instance = new AppCrashDaoImpl();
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
        // The delete runs inside a transaction so any failure leaves the table unchanged after
        // endTransaction.
        db.beginTransaction();
        StringBuffer sBuffer = new StringBuffer();
        try {
            // With no map the condition stays "WHERE 1 = 1" and every crash row is removed.
            sBuffer.append("DELETE FROM ").append("app_crash").append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                // Unlike queryAllByMap and updateByMap, which use spliceSQL, deletion builds its
                // condition with spliceQueryParamMap.
                sBuffer.append(SQLUtils.spliceQueryParamMap(paramMap));
            }
            db.execSQL(sBuffer.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // Ending the transaction before closing the database lets the commit or rollback
            // complete on the live connection.
            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    @Override
    public List<AppCrashEntity> queryAllByMap(ParamMap paramMap) {

        List<AppCrashEntity> list = new ArrayList();
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();

        Cursor cursor = null;
        try {

            sBuffer.append("SELECT * FROM ").append("app_crash").append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                String s = SQLUtils.spliceSQL(paramMap);
                sBuffer.append(s);
            }

            String sql = sBuffer.toString();
            LogUtils.d("MonitorStatistics","AppCrashDaoImpl-->queryAllByMap()" + "_sql==" + sql);
            // Values are already in the SQL text, so no bind arguments are given.
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {

                AppCrashEntity appCrashEntity = new AppCrashEntity();
                // Positions 0 to 5 are id, exception_stack, exception_time, url, is_upload and
                // states; a change in the table's column order would shift these fields.
                appCrashEntity.setId(cursor.getInt(0));
                appCrashEntity.setExceptionStack(cursor.getString(1));
                appCrashEntity.setExceptionTime(cursor.getLong(2));
                appCrashEntity.setUrl(cursor.getString(3));
                appCrashEntity.setIsUpload(cursor.getInt(4));
                appCrashEntity.setStates(cursor.getInt(5));
                list.add(appCrashEntity);
            }

            // No matching rows give null instead of an empty list.
            if (list.size() <= 0) {
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();
            // Errors also give null, so null means either nothing matched or the query failed.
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
    public void updateByMap(ParamMap paramMap,int id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        db.beginTransaction();

        try {

            // A null map skips the statement, and the unmarked transaction commits nothing.
            if (paramMap != null) {

                StringBuffer sBuffer = new StringBuffer();
                // For id 2 the text reads "UPDATE app_crash SET <set list> WHERE  id= 2", followed
                // by the spliceSQL fragment.
                sBuffer.append("UPDATE ").append("app_crash").append(" SET ")
                        .append(SQLUtils.spliceUpdateParamMap(paramMap));

                // id is compared with the id column here. Negative values drop that condition, and
                // the spliceSQL fragment then follows "WHERE 1 = 1".
                if (id > -1) {
                    sBuffer.append(" WHERE  id= " + id);
                } else {
                    sBuffer.append(" WHERE 1 = 1 ");
                }

                String sql = sBuffer.append(SQLUtils.spliceSQL(paramMap)).toString();
                LogUtils.d("MonitorStatistics","AppStartEndDaoImpl-->updateByMap()_sql==" + sql);
                db.execSQL(sql);
                db.setTransactionSuccessful();

            } else {

                LogUtils.d("MonitorStatistics","AppStartEndDaoImpl-->_updateByMap()参数有误");
            }

        } catch (Exception e) {

            // The failure is only logged; skipping setTransactionSuccessful makes endTransaction
            // roll the update back.
            Log.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()" + "_e == " + e.toString());
            e.printStackTrace();

        } finally {

            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

    }

    @Override
    public AppCrashEntity queryById(Serializable id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();
        AppCrashEntity appCrashEntity = null;

        Cursor cursor = null;
        try {

            sBuffer.append("SELECT ").append("*");
            sBuffer.append(" FROM ").append("app_crash");
            // id is inlined with String.valueOf, so 15 gives "... WHERE id = 15"; a null id gives
            // "id = null", which never matches, and null is returned.
            sBuffer.append(" WHERE ").append("id").append(" = ").append(id);

            String s = sBuffer.toString();
            cursor = db.rawQuery(s, null);

            // When several rows match, the last one overwrites the earlier ones; with none the
            // entity stays null.
            while (cursor.moveToNext()) {

                appCrashEntity = new AppCrashEntity();
                appCrashEntity.setId(cursor.getInt(0));
                appCrashEntity.setExceptionStack(cursor.getString(1));
                appCrashEntity.setExceptionTime(cursor.getLong(2));
                appCrashEntity.setUrl(cursor.getString(3));
                appCrashEntity.setIsUpload(cursor.getInt(4));
                appCrashEntity.setStates(cursor.getInt(5));
            }

        } catch (Exception e) {

            e.printStackTrace();
            // Returns the entity as far as it was built when the exception occurred, or null.
            return appCrashEntity;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return appCrashEntity;
    }

    @Override
    public int save(AppCrashEntity entity) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        db.beginTransaction();

        // 0 is returned when no rowid is read or when any step fails.
        int id = 0;

        Cursor cursor = null;
        try {

            ContentValues values = new ContentValues();
            values.put("exception_stack", entity.getExceptionStack());
            values.put("exception_time", entity.getExceptionTime());
            values.put("url", entity.getUrl());
            values.put("is_upload", entity.getIsUpload());
            values.put("states", entity.getStates());

            LogUtils.d("MonitorStatistics", "AppCrashDaoImpl" + "_save_values==" + values.toString());

            // All five keys are always put, so values is never empty and the "id" nullColumnHack
            // does not apply.
            db.insert("app_crash", "id", values);

            // read back the id of the row just inserted
            StringBuffer sBuffer = new StringBuffer();
            // LAST_INSERT_ROWID() reports the rowid of the last insert on this connection, so it
            // must follow the insert inside the same transaction; the FROM clause returns that
            // value once per table row, and moveToFirst reads the first.
            sBuffer.append("SELECT LAST_INSERT_ROWID() From ").append("app_crash");
            cursor = db.rawQuery(sBuffer.toString(), null);

            if (cursor.moveToFirst()) {
                // The rowid is narrowed to an int by getInt.
                id = cursor.getInt(0);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

            // Resetting to 0 matches the rolled-back insert even if an id was already read.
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
    public AppCrashEntity queryAdjacentData(Serializable adjacentDataId, ParamMap paramMap, int adjacentPosition) {
        return null;
    }
}
