/*
 * Stores and reads auto-click records in the app_auto_click SQLite table through a lazily created
 * singleton that reaches the database only through a static StatisticsSQLiteHelper. Each working
 * method gets a connection with getDb, builds plain SQL text, runs it and closes the connection in
 * a finally block, so every call opens and closes its own session. Writes run inside a transaction
 * that commits only once setTransactionSuccessful is reached, and exceptions are printed and
 * swallowed rather than thrown. Reads map cursor columns by position onto AppAutoClickEntity, so
 * they rely on the table's column order.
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
import com.zalreria.fpaas.analyse.sdk.model.AppAutoClickEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AppAutoClickDaoImpl implements IBaseDao<AppAutoClickEntity> {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AppAutoClickDaoImpl instance;
    /**
     * Static and replaced on every getInstance call, so the helper from the latest context serves
     * all instance methods; the singleton holds no other state.
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    private AppAutoClickDaoImpl() {

    }

    public static IBaseDao getInstance(Context context) {

        // Runs before the null check, so a call that finds an existing instance still refreshes
        // the helper.
        sStatisticsSQLiteHelper = StatisticsSQLiteHelper.getInstance(context);

        if (instance == null) {
            synchronized (AppAutoClickDaoImpl.class) {
                if (instance == null) {
                    instance = new AppAutoClickDaoImpl();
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
        // The transaction opens before any SQL is built, so any exception reaches endTransaction
        // without a success mark and the delete is rolled back.
        db.beginTransaction();
        StringBuffer sBuffer = new StringBuffer();
        try {
            // "WHERE 1 = 1" lets the map fragment be appended as it is; with a null map the
            // statement deletes every row in the table.
            sBuffer.append("DELETE FROM ").append("app_auto_click").append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                // This path uses spliceQueryParamMap, while queryAllByMap and updateByMap use
                // spliceSQL, so keep the two in mind when passing the same map to both.
                sBuffer.append(SQLUtils.spliceQueryParamMap(paramMap));
            }
            db.execSQL(sBuffer.toString());
            db.setTransactionSuccessful();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            // endTransaction runs before closeSQLiteDatabase so the commit or rollback happens on
            // a connection that is still open.
            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
    }

    @Override
    public List<AppAutoClickEntity> queryAllByMap(ParamMap paramMap) {

        List<AppAutoClickEntity> list = new ArrayList();
        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();

        Cursor cursor = null;
        try {

            sBuffer.append("SELECT * FROM ").append("app_auto_click")
                    .append(" WHERE 1 = 1 ");

            if (paramMap != null) {
                String s = SQLUtils.spliceSQL(paramMap);
                sBuffer.append(s);
            }

            String sql = sBuffer.toString();
            LogUtils.d("MonitorStatistics","AppAutoClickDaoImpl-->queryAllByMap()" + "_sql==" + sql);
            // No selection arguments are passed because every value is already inlined into sql.
            cursor = db.rawQuery(sql, null);

            while (cursor.moveToNext()) {

                AppAutoClickEntity appAutoClickEntity = new AppAutoClickEntity();
                // Positions 0 to 8 are read as id, url, screen_name, element_type,
                // element_content, element_action, is_upload, app_start_time and states, the same
                // order save writes them; reordering the table's columns would assign fields
                // wrongly without any error.
                appAutoClickEntity.setId(cursor.getInt(0));
                appAutoClickEntity.setUrl(cursor.getString(1));
                appAutoClickEntity.setScreenName(cursor.getString(2));
                appAutoClickEntity.setElementType(cursor.getString(3));
                appAutoClickEntity.setElementContent(cursor.getString(4));
                appAutoClickEntity.setElementAction(cursor.getString(5));
                appAutoClickEntity.setIsUpload(cursor.getInt(6));
                appAutoClickEntity.setAppStartTime(cursor.getLong(7));
                appAutoClickEntity.setStates(cursor.getInt(8));
                list.add(appAutoClickEntity);
            }

            // An empty result gives null, not an empty list, so callers must null-check; the
            // finally block still closes the cursor and the database.
            if (list.size() <= 0) {
                return null;
            }

        } catch (Exception e) {

            e.printStackTrace();
            // A failure also gives null, so callers cannot tell an error apart from no matches.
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

    /**
     * id is matched against the id column, and a value below zero leaves out the id
     * condition. The map feeds both the SET list and the trailing spliceSQL fragment.
     */
    @Override
    public void updateByMap(ParamMap paramMap,int id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();

        db.beginTransaction();

        try {

            // With a null map no statement runs, and the transaction ends without a success mark,
            // so nothing is committed.
            if (paramMap != null) {

                StringBuffer sBuffer = new StringBuffer();
                // For id 7 the text becomes "UPDATE app_auto_click SET <set list> WHERE  id= 7"
                // with the spliceSQL fragment added after it.
                sBuffer.append("UPDATE ").append("app_auto_click").append(" SET ")
                        .append(SQLUtils.spliceUpdateParamMap(paramMap));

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

            // The error is logged and swallowed; because setTransactionSuccessful was skipped,
            // endTransaction rolls the update back.
            Log.d("MonitorStatistics", "AppStartEndDaoImpl-->updateByMap()" + "_e == " + e.toString());
            e.printStackTrace();

        } finally {

            db.endTransaction();
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

    }

    @Override
    public AppAutoClickEntity queryById(Serializable id) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        StringBuffer sBuffer = new StringBuffer();
        AppAutoClickEntity appAutoClickEntity = null;
        Cursor cursor = null;
        try {

            sBuffer.append("SELECT ").append("*");
            sBuffer.append(" FROM ").append("app_auto_click");
            // append(Object) inlines id through String.valueOf, so 12 gives "... WHERE id = 12"; a
            // null id gives "id = null", which matches no row, and the method returns null.
            sBuffer.append(" WHERE ").append("id").append(" = ").append(id);

            String s = sBuffer.toString();

            cursor = db.rawQuery(s, null);

            // If several rows matched, each pass replaces the entity, so the last row wins; with
            // no rows the result stays null.
            while (cursor.moveToNext()) {

                appAutoClickEntity = new AppAutoClickEntity();
                appAutoClickEntity.setId(cursor.getInt(0));
                appAutoClickEntity.setUrl(cursor.getString(1));
                appAutoClickEntity.setScreenName(cursor.getString(2));
                appAutoClickEntity.setElementType(cursor.getString(3));
                appAutoClickEntity.setElementContent(cursor.getString(4));
                appAutoClickEntity.setElementAction(cursor.getString(5));
                appAutoClickEntity.setIsUpload(cursor.getInt(6));
                appAutoClickEntity.setAppStartTime(cursor.getLong(7));
                appAutoClickEntity.setStates(cursor.getInt(8));
            }

        } catch (Exception e) {

            e.printStackTrace();
            // Returns whatever was built before the failure, which may be null or an entity with
            // only some fields set.
            return appAutoClickEntity;

        } finally {
            if (cursor != null) {
                cursor.close();
            }

            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }

        return appAutoClickEntity;
    }

    @Override
    public int save(AppAutoClickEntity entity) {

        SQLiteDatabase db = sStatisticsSQLiteHelper.getDb();
        db.beginTransaction();
        // 0 is the fallback result, returned when no id row is read or any step throws.
        int id = 0;

        Cursor cursor = null;
        try {

            ContentValues values = new ContentValues();
            values.put("url", entity.getUrl());
            values.put("screen_name", entity.getScreenName());
            values.put("element_type", entity.getElementType());
            values.put("element_content", entity.getElementContent());
            values.put("element_action", entity.getElementAction());
            values.put("is_upload", entity.getIsUpload());
            values.put("app_start_time", entity.getAppStartTime());
            values.put("states", entity.getStates());

            LogUtils.d("MonitorStatistics", "AppAutoClickDaoImpl" + "_save_values==" + values.toString());

            // The "id" nullColumnHack only matters for empty values, which cannot happen here
            // because all eight keys are put on every call.
            db.insert("app_auto_click", "id", values);

            // read back the id of the row just inserted
            StringBuffer sBuffer = new StringBuffer();
            // LAST_INSERT_ROWID() is tracked per connection, so it has to run on the same db and
            // inside the same transaction as the insert; the FROM clause returns one identical row
            // per table row, and moveToFirst reads the first.
            sBuffer.append("SELECT LAST_INSERT_ROWID() From ").append("app_auto_click");
            cursor = db.rawQuery(sBuffer.toString(), null);

            if (cursor.moveToFirst()) {
                // getInt narrows the 64-bit rowid to an int.
                id = cursor.getInt(0);
            }

            db.setTransactionSuccessful();

        } catch (Exception e) {

            e.printStackTrace();

            // Reset so that a failure after the id was read still reports 0, matching the rollback
            // of the insert.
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
    public AppAutoClickEntity queryAdjacentData(Serializable adjacentDataId, ParamMap paramMap, int adjacentPosition) {
        return null;
    }
}
