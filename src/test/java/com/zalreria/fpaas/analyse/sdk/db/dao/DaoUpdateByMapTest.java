/*
 * Checks updateByMap on each of the seven analytics DAOs when it is given no id (-1): the
 * ParamMap's AND conditions alone choose the rows, and the update value is written as given. For
 * each table the test inserts two rows with states 1 and 2, updates is_upload where states is 1,
 * and reads the column back as one string.
 */
package com.zalreria.fpaas.analyse.sdk.db.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalreria.fpaas.analyse.SdkReset;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoUpdateByMapTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withoutAnIdTheConditionsPickTheRowsAndTheValueIsSetAsGiven() throws Exception {
        SdkReset.reset(app);
        // The tables and daos arrays are paired by index, so each DAO must write to the table at
        // its own position.
        String[] tables = {"app_start_end", "app_run_background", "app_crash", "app_performance",
                "app_page_statistics", "app_auto_click", "app_customize_event"};
        IBaseDao<?>[] daos = {AppStartEndDaoImpl.getInstance(app), AppBackgroundDaoImpl.getInstance(app),
                AppCrashDaoImpl.getInstance(app), AppPerformanceDaoImpl.getInstance(app),
                AppPageStatisticsDaoImpl.getInstance(app), AppAutoClickDaoImpl.getInstance(app),
                AppCustomizeEventDaoImpl.getInstance(app)};
        StatisticsSQLiteHelper helper = StatisticsSQLiteHelper.getInstance(app);
        SQLiteDatabase db = helper.getDb();
        for (int i = 0; i < tables.length; i++) {
            // Two rows that differ only in states, and both start at is_upload 0.
            db.execSQL("INSERT INTO " + tables[i] + " (states, is_upload) VALUES (1, 0), (2, 0)");
            // The id -1 adds no id condition here, so only states = 1 limits the update.
            daos[i].updateByMap(new ParamMap().setUpdateMap("is_upload", 2).setAndMap("states", 1), -1);
            // group_concat joins the column into one string. The expected "2,0" means only the
            // states-1 row changed; "2,2" would mean the condition was dropped, and "0,0" that
            // nothing was written.
            try (Cursor cursor = db.rawQuery("SELECT group_concat(is_upload) FROM " + tables[i], null)) {
                cursor.moveToFirst();
                // The table name is the failure message, so a failure names the table whose DAO
                // broke.
                assertEquals(tables[i], "2,0", cursor.getString(0));
            }
        }
        // The helper's connection is closed, so it does not stay open after the test.
        helper.closeSQLiteDatabase();
    }
}
