/*
 * Keeps one shared SQLite database for the analytics SDK: the table and column name constants, the
 * schema, and reference-counted open and close of a single writable connection. getInstance lazily
 * builds one helper on the application context. getDb and closeSQLiteDatabase share mOpenCounter
 * and the cached db: the first borrower opens the connection, and only the release that brings the
 * count back to zero closes it. Every getDb call must therefore be matched by exactly one
 * closeSQLiteDatabase call. onCreate builds eight tables the first time the database file is
 * opened.
 */
package com.zalreria.fpaas.analyse.sdk.db.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class StatisticsSQLiteHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "data_statistics.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file; raising it makes
     * existing installs go through onUpgrade instead of onCreate.
     */
    private static final int DB_VERSION = 1;
    /**
     * volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed helper.
     */
    private static volatile StatisticsSQLiteHelper instance = null;
    /**
     * Number of getDb calls not yet matched by closeSQLiteDatabase; the connection stays open
     * while this is above zero.
     */
    private AtomicInteger mOpenCounter = new AtomicInteger();

    /**
     * The connection handed to every borrower; it is replaced only when getDb raises the counter
     * from zero to one.
     */
    private SQLiteDatabase db;
    /**
     * id 主键
     */
    public static final String ID = "id";
    /**
     * Stored as TEXT and used only by the custom event table.
     */
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_EXCEPTION_TIME = "exception_time";
    /**
     * 应用本次启动时间
     */
    public static final String COLUMN_APP_START_TIME = "app_start_time";
    /**
     * 应用本次结束时间
     */
    public static final String COLUMN_APP_END_TIME = "app_end_time";
    /**
     * 应用本次启动时长
     */
    public static final String COLUMN_EVENT_DURATION = "event_duration";
    public static final String COLUMN_PAGE_COUNT = "page_count";
    /**
     * 应用是否从后台恢复
     */
    public static final String COLUMN_RESUME_FROM_BACKGROUND = "resume_from_background";
    /**
     * 设备信息id
     */
    public static final String COLUMN_DEVICE_INFO_ID = "device_info_id";
    /**
     * 应用启动次数
     */
    public static final String COLUMN_APP_LAUNCH_COUNT = "app_launch_count";
    /**
     * 异常堆栈信息
     */
    public static final String COLUMN_EXCEPTION_STACK = "exception_stack";
    /**
     * 自定义事件名称
     */
    public static final String COLUMN_EVENT = "event";
    /**
     * Used only by the performance table, alongside call_stack and nr_type.
     */
    public static final String COLUMN_DATA_TYPE = "data_type";
    /**
     * 自定义事件参数
     */
    public static final String COLUMN_PARAMS = "params";

    public static final String COLUMN_CALL_STACK = "call_stack";
    public static final String COLUMN_IS_FIRST_TIME = "is_first_time";
    /**
     * The three element columns and element_action exist only in the auto click table.
     */
    public static final String COLUMN_ELEMENT_TYPE = "element_type";
    public static final String COLUMN_ELEMENT_CONTENT = "element_content";
    public static final String COLUMN_ACTION = "element_action";
    public static final String COLUMN_SCREEN_NAME = "screen_name";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_PRE_URL = "pre_url";
    public static final String COLUMN_PRE_SCREEN_NAME = "pre_screen_name";
    public static final String TABLE_APP_START_END = "app_start_end";
    public static final String TABLE_APP_PAGE_STATISTICS = "app_page_statistics";
    /**
     * 程序后台运行信息
     */
    public static final String TABLE_APP_RUN_BACKGROUND = "app_run_background";
    public static final String TABLE_APP_AUTO_CLICK = "app_auto_click";
    /**
     * 用户自定义事件
     */
    public static final String TABLE_APP_CUSTOMIZE_EVENT = "app_customize_event";
    /**
     * 程序崩溃
     */
    public static final String TABLE_APP_CRASH = "app_crash";
    public static final String TABLE_APP_PERFORMANCE = "app_performance";
    /**
     * 设备相关信息
     */
    public static final String TABLE_DEVICE_INFO = "device_info";
    /**
     * 是否已上传服务端
     */
    public static final String COLUMN_IS_UPLOAD = "is_upload";
    /**
     * These two columns belong only to device_info, whose key is device_info_id rather than id.
     */
    public static final String COLUMN_DEVICE_UNIQUE_ID = "device_unique_id";
    public static final String COLUMN_DEVICE_ID_TYPE = "device_id_type";
    /**
     * Every table except device_info has both states and is_upload columns.
     */
    public static final String COLUMN_STATES = "states";
    public static final String COLUMN_NR_TYPE = "nr_type";

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each building a helper. Only the application context is
     * kept, so an Activity passed here is not held by the static field.
     */
    public static StatisticsSQLiteHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsSQLiteHelper.class) {
                if (instance == null) {
                    instance = new StatisticsSQLiteHelper(context.getApplicationContext());
                }
            }
        }
        return instance;

    }

    /**
     * A null cursor factory makes queries return the platform's default cursors.
     */
    private StatisticsSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

    }


    /**
     * Synchronized with getDb so a count change and the open or close it triggers happen together.
     * Example: two callers call getDb, so the count is 2; the first close leaves 1 and the
     * connection open, and the second brings it to 0 and closes it.
     */
    public synchronized void closeSQLiteDatabase() {
        if (db != null && mOpenCounter.decrementAndGet() == 0) { // 数据库连接计数器减1，并且在减1操作之后判断计数器是否为0
            db.close(); // 关闭数据库连接
        }
    }

    /**
     * Only the call that moves the count from 0 to 1 opens the database, and later callers share
     * that same object. After a close at zero, the next call reopens it.
     */
    public synchronized SQLiteDatabase getDb() {
        if (mOpenCounter.incrementAndGet() == 1) {
            db = getWritableDatabase();// 打开数据库连接
        }
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times, counts and flags are all INTEGER columns; the table has no TEXT column.
        final String CREATE_APP_START_END = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_START_END+"("
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_APP_END_TIME + " INTEGER, "
                +COLUMN_APP_LAUNCH_COUNT + " INTEGER, "
                +COLUMN_EVENT_DURATION + " INTEGER, "
                +COLUMN_RESUME_FROM_BACKGROUND + " INTEGER, "
                +COLUMN_STATES + " INTEGER, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_IS_FIRST_TIME + " INTEGER)";


        final String CREATE_APP_RUN_BACKGROUND = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_RUN_BACKGROUND+"("
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_EVENT_DURATION + " INTEGER, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_APP_END_TIME + " INTEGER, "
                +COLUMN_SCREEN_NAME + " TEXT, "
                +COLUMN_URL + " TEXT, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";

        final String CREATE_APP_CRASH = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_CRASH+"("
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_EXCEPTION_STACK + " TEXT, "
                +COLUMN_EXCEPTION_TIME + " INTEGER, "
                +COLUMN_URL + " TEXT, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";

        final String CREATE_APP_PERFORMANCE = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_PERFORMANCE+"("
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_SCREEN_NAME + " TEXT, "
                +COLUMN_EVENT_DURATION + " INTEGER, "
                +COLUMN_CALL_STACK + " TEXT, "
                +COLUMN_NR_TYPE + " INTEGER, "
                +COLUMN_DATA_TYPE + " INTEGER, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";

        final String CREATE_APP_PAGE_STATISTICS = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_PAGE_STATISTICS+"( "
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_PRE_URL + " TEXT, "
                +COLUMN_PRE_SCREEN_NAME + " TEXT, "
                +COLUMN_URL + " TEXT, "
                +COLUMN_SCREEN_NAME + " TEXT, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_APP_END_TIME + " INTEGER, "
                +COLUMN_EVENT_DURATION + " INTEGER, "
                +COLUMN_PAGE_COUNT + " INTEGER, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";


        final String CREATE_APP_AUTO_CLICK = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_AUTO_CLICK+"( "
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_URL + " TEXT, "
                +COLUMN_SCREEN_NAME + " TEXT, "
                +COLUMN_ELEMENT_TYPE + " TEXT, "
                +COLUMN_ELEMENT_CONTENT + " TEXT, "
                +COLUMN_ACTION + " TEXT, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";

        final String CREATE_APP_CUSTOMIZE_EVENT = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_CUSTOMIZE_EVENT+"( "
                +ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_EVENT + " TEXT, "
                +COLUMN_TYPE + " TEXT, "
                +COLUMN_PARAMS + " TEXT, "
                +COLUMN_IS_UPLOAD + " INTEGER, "
                +COLUMN_APP_START_TIME + " INTEGER, "
                +COLUMN_STATES + " INTEGER)";

        // Uses device_info_id as its autoincrement key, so rows here are looked up by that column
        // instead of id.
        final String CREATE_DEVICE_STATISTICS = "CREATE TABLE IF NOT EXISTS " + TABLE_DEVICE_INFO+"( "
                +COLUMN_DEVICE_INFO_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                +COLUMN_DEVICE_UNIQUE_ID + " TEXT, "
                +COLUMN_DEVICE_ID_TYPE + " INTEGER)";




        // SQLiteOpenHelper calls onCreate only when the file has no stored version. IF NOT EXISTS
        // turns any statement whose table is already present into a no-op.
        db.execSQL(CREATE_APP_START_END);
        db.execSQL(CREATE_APP_RUN_BACKGROUND);
        db.execSQL(CREATE_APP_CRASH);
        db.execSQL(CREATE_APP_PERFORMANCE);
        db.execSQL(CREATE_APP_PAGE_STATISTICS);
        db.execSQL(CREATE_APP_AUTO_CLICK);
        db.execSQL(CREATE_APP_CUSTOMIZE_EVENT);
        db.execSQL(CREATE_DEVICE_STATISTICS);
    }

    /**
     * Runs only when DB_VERSION exceeds the stored version; with an empty body, such a bump leaves
     * existing tables as they were.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

}
