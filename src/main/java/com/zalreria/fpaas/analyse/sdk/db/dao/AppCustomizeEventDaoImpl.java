/*
 * Reads and writes rows of the app_customize_event SQLite table as AppCustomizeEventEntity objects
 * holding an event, type, params, upload flag, app start time and states. getInstance must run
 * before any data method, since it fills the static helper field that each method reads through
 * getDb(). Deletes, updates and inserts run inside a transaction that is marked successful only
 * after the statement finishes, so an exception caught in the try block rolls the change back.
 * Every implemented data method ends by closing its cursor, if it has one, and calling
 * closeSQLiteDatabase in finally.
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
import com.zalreria.fpaas.analyse.sdk.model.AppCustomizeEventEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AppCustomizeEventDaoImpl
 * @Description: 用户自定义事件上报实现
 */
public class AppCustomizeEventDaoImpl implements IBaseDao<AppCustomizeEventEntity> {

    /**
     * 初始化对象
     */
    private static volatile AppCustomizeEventDaoImpl instance = null;

    /**
     * 数据库对象
     */
    private static StatisticsSQLiteHelper sStatisticsSQLiteHelper;

    /**
     * 私有的默认构造子，保证外界无法直接实例化
     */
    private AppCustomizeEventDaoImpl() {

    }

    /**
     * 读取数据库的Dao层入口
     * @param context
     * @return
     */
    public static IBaseDao getInstance(Context context) {
        // Runs on every call, not only the first, so data methods use the helper from the latest
        // call. Before any call the field is null, and getDb() then fails outside the try blocks,
        // so the exception reaches the caller.
        StatisticsSQLiteHelper statisticsSQLiteHelper = StatisticsSQLiteHelper
                .getInstance(context);
        sStatisticsSQLiteHelper = statisticsSQLiteHelper;
        // Double-checked locking: the inner test stops two threads that both saw null from each
        // creating an instance, and volatile publishes the finished object to other threads.
        if (instance == null) {
            // 同步代码块
            synchronized (AppCustomizeEventDaoImpl.class) {
                if (instance == null) {
                    instance = new AppCustomizeEventDaoImpl();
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
            // The always-true WHERE 1 = 1 makes the statement complete with or without the
            // appended fragment. With a null paramMap it becomes DELETE FROM app_customize_event
            // WHERE 1 = 1 and removes every row.
            sb.append("DELETE FROM ").append("app_customize_event").append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceQueryParamMap(paramMap));
            }

            //执行SQL语句
            sqLiteDatabase.execSQL(sb.toString());
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // The error is only printed. Because setTransactionSuccessful was skipped,
            // endTransaction below rolls back, and the caller sees no sign of the failure.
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
    public List<AppCustomizeEventEntity> queryAllByMap(ParamMap paramMap) {
        ArrayList<AppCustomizeEventEntity> list = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // The filter here comes from SQLUtils.spliceSQL rather than the spliceQueryParamMap
            // used for deletes; a null paramMap selects every row.
            sb.append("SELECT * FROM ").append("app_customize_event")
                    .append(" WHERE 1 = 1 ");
            if(paramMap != null) {
                sb.append(SQLUtils.spliceSQL(paramMap));
            }

            String sql = sb.toString();
            LogUtils.d("MonitorStatistics", "AppCustomizeEventDaoImpl" + "-->queryAllByMap()_sql==" + sql);

            cursor = sqLiteDatabase.rawQuery(sql,null);
            // Columns are read by position, assuming SELECT * returns id, event, type, params,
            // is_upload, app_start_time and states in that order. Each row becomes a new entity,
            // added in cursor order.
            while(cursor.moveToNext()){

                AppCustomizeEventEntity appCustomizeEventEntity = new AppCustomizeEventEntity();

                appCustomizeEventEntity.setId(cursor.getInt(0));
                appCustomizeEventEntity.setEvent(cursor.getString(1));
                appCustomizeEventEntity.setType(cursor.getString(2));
                appCustomizeEventEntity.setParams(cursor.getString(3));
                appCustomizeEventEntity.setIsUpload(cursor.getInt(4));
                appCustomizeEventEntity.setAppStartTime(cursor.getLong(5));
                appCustomizeEventEntity.setStates(cursor.getInt(6));

                list.add(appCustomizeEventEntity);
            }
            // No rows yields null instead of an empty list, the same value the catch block
            // returns, so a null result may mean either no match or a failure.
            if(list.size() <= 0) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The returns inside try and catch still pass through here, so the cursor is closed
            // and closeSQLiteDatabase runs on each of those exits.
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
            // With a null paramMap no statement runs: a debug line is logged and the transaction
            // ends unmarked, so nothing changes.
            if(paramMap != null) {

                StringBuffer sb = new StringBuffer();
                sb.append("UPDATE ").append("app_customize_event")
                        .append(" SET ")
                        .append(SQLUtils.spliceUpdateParamMap(paramMap));
                        // The id picks the scope. For id 5 the statement is UPDATE
                        // app_customize_event SET ... WHERE  id= 5 plus the spliceSQL fragment. 0
                        // also counts as an id, while -1 or lower falls back to WHERE 1 = 1, so
                        // only the fragment limits the rows.
                        if(id > -1) {
                            sb.append(" WHERE  id= " + id);
                        } else {
                            sb.append(" WHERE 1 = 1 ");
                        }
                        sb.append(SQLUtils.spliceSQL(paramMap));

                String sql = sb.toString();
                LogUtils.d("MonitorStatistics", "AppCustomizeEventDaoImpl" + "-->updateByMap()_sql==" + sql);

                sqLiteDatabase.execSQL(sql);
                //设置事务成功，否则数据会回滚到操作之前
                sqLiteDatabase.setTransactionSuccessful();

            } else {
                LogUtils.d("MonitorStatistics", "AppCustomizeEventDaoImpl" + "-->" + "_updateByMap()参数有误");
            }
        } catch (Exception e) {
            Log.d("MonitorStatistics","AppCustomizeEventDaoImpl" + "-->updateByMap()_e == " + e.toString());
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
    public AppCustomizeEventEntity queryById(Serializable id) {
        // Stays null when no row has the given id, and also when an exception is caught before the
        // first row is read.
        AppCustomizeEventEntity appCustomizeEventEntity = null;
        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        StringBuffer sb = new StringBuffer();

        Cursor cursor = null;
        try {
            // id 作为参数绑定，不直接拼接进SQL
            sb.append("SELECT *").append(" FROM ").append("app_customize_event")
                    .append(" WHERE ").append("id")
                    .append(" = ?");
            String sql = sb.toString();
            cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
            // Each matching row replaces the entity built before it, so only the last row read is
            // returned.
            while(cursor.moveToNext()){
                appCustomizeEventEntity = new AppCustomizeEventEntity();;

                appCustomizeEventEntity.setId(cursor.getInt(0));
                appCustomizeEventEntity.setEvent(cursor.getString(1));
                appCustomizeEventEntity.setType(cursor.getString(2));
                appCustomizeEventEntity.setParams(cursor.getString(3));
                appCustomizeEventEntity.setIsUpload(cursor.getInt(4));
                appCustomizeEventEntity.setAppStartTime(cursor.getLong(5));
                appCustomizeEventEntity.setStates(cursor.getInt(6));

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
            sStatisticsSQLiteHelper.closeSQLiteDatabase();
        }
        return appCustomizeEventEntity;

    }

    @Override
    public AppCustomizeEventEntity queryAdjacentData(Serializable id, ParamMap paramMap, int direction) {
        return null;
    }

    @Override
    public int queryCountByMap(ParamMap paramMap) {
        return 0;
    }

    /**
     * 保存数据
     * @param entity 用户自定义事件上报类
     * @return 插入的索引
     */
    @Override
    public int save(AppCustomizeEventEntity entity) {
        // 0 is also what the caller gets when an exception is caught or when the rowid query
        // yields no row.
        int resultID = 0;

        SQLiteDatabase sqLiteDatabase = sStatisticsSQLiteHelper.getDb();

        //开启事务
        sqLiteDatabase.beginTransaction();
        Cursor cursor = null;
        try {
            ContentValues contentValues = new ContentValues();

            // id is left out of the values. These column names must line up with the positions
            // that queryAllByMap and queryById read back.
            contentValues.put("event",entity.getEvent());
            contentValues.put("type", entity.getType());
            contentValues.put("params", entity.getParams());
            contentValues.put("is_upload", entity.getIsUpload());
            contentValues.put("app_start_time", entity.getAppStartTime());
            contentValues.put("states", entity.getStates());

            LogUtils.d("MonitorStatistics", "AppCustomizeEventDaoImpl" + "_save_values==" + contentValues.toString());
            //插入一条数据
            sqLiteDatabase.insert("app_customize_event",// 表名
                    "id",// 未指定添加数据的字段的默认值
                    contentValues // 用ContentValues中的put(key,value)来添加列名和真实值
            );
            //返回插入的索引
            String lastSQL = new StringBuffer().append("SELECT LAST_INSERT_ROWID() From ")
                    .append("app_customize_event").toString();

            // LAST_INSERT_ROWID() is the rowid of the latest insert on this connection. Selected
            // FROM the table, it repeats once per table row, so reading the first row is enough.
            // Running it before endTransaction keeps it on the connection that made the insert.
            cursor = sqLiteDatabase.rawQuery(lastSQL,null);

            if(cursor.moveToFirst()) {
                resultID= cursor.getInt(0);
            }
            //设置事务成功，否则数据会回滚到操作之前
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            // Returning here skips setTransactionSuccessful, so the finally block rolls the insert
            // back before the 0 reaches the caller.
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
