package com.zalreria.fpaas.analyse.sdk.db.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsSQLiteHelperTest {

  @Test
  public void createsTheMonitorTablesUnderRobolectric() {
    assertEquals(35, android.os.Build.VERSION.SDK_INT);
    SQLiteDatabase db = StatisticsSQLiteHelper.getInstance(RuntimeEnvironment.getApplication()).getDb();
    try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
        new String[] {StatisticsSQLiteHelper.TABLE_APP_AUTO_CLICK})) {
      assertTrue(c.moveToFirst());
    }
  }
}
