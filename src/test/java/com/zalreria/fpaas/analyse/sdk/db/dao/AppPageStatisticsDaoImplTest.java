/*
 * Exercises the page-statistics DAO through its service against Robolectric's SQLite database,
 * which is reset before each test. One test saves a row whose screen name contains a single quote,
 * finds it again by that name, checks that each numeric column reads back unchanged, and then
 * updates one column by id. The other test checks that a DAO call leaves open a database handle
 * the helper has already handed out.
 */
package com.zalreria.fpaas.analyse.sdk.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.zalreria.fpaas.analyse.SdkReset;
import com.zalreria.fpaas.analyse.core.util.ParamMap;
import com.zalreria.fpaas.analyse.sdk.db.service.AppPageStatisticsService;
import com.zalreria.fpaas.analyse.sdk.db.sqlite.StatisticsSQLiteHelper;
import com.zalreria.fpaas.analyse.sdk.model.AppPageStatisticsEntity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPageStatisticsDaoImplTest {

    /**
     * Both services and the helper are given this same application, so they all work on one
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Resetting before each test keeps one test's rows out of the other test's queries.
        SdkReset.reset(app);
    }

    @Test
    public void readsBackEveryColumnAndQuotesTheValuesItSplices() {
        AppPageStatisticsEntity entity = new AppPageStatisticsEntity();
        // The apostrophe means the row can only be found by this name if the value is escaped
        // where it is spliced into SQL.
        entity.setScreenName("O'Neil");
        entity.setPageCount(7);
        entity.setIsUpload(2);
        entity.setStates(1);
        // save returns the new row's id, which the update and queryById below use.
        int id = AppPageStatisticsService.getInstance(app).save(entity);

        List<AppPageStatisticsEntity> rows = AppPageStatisticsService.getInstance(app)
                .queryAllByMap(new ParamMap().setOrderAscMap("id").setAndMap("screen_name", "O'Neil"));
        assertEquals(1, rows.size());
        assertEquals(7, rows.get(0).getPageCount());
        assertEquals(2, rows.get(0).getIsUpload());
        assertEquals(1, rows.get(0).getStates());

        // With this id, only the saved row gets is_upload 1; reading it back by id checks both the
        // update and queryById.
        AppPageStatisticsService.getInstance(app).updateByMap(new ParamMap().setUpdateMap("is_upload", 1), id);
        assertEquals(1, AppPageStatisticsService.getInstance(app).queryById(id).getIsUpload());
    }

    @Test
    public void aDaoCallLeavesTheConnectionOpenForOtherHolders() {
        StatisticsSQLiteHelper helper = StatisticsSQLiteHelper.getInstance(app);
        // The handle is taken before the DAO call, as any other holder of the connection would
        // take it.
        SQLiteDatabase held = helper.getDb();
        AppPageStatisticsService.getInstance(app).save(new AppPageStatisticsEntity());
        // If the DAO closed the shared connection after its work, a holder such as this one would
        // find its handle closed.
        assertTrue(held.isOpen());
        // Closed at the end, so the next test does not start on this connection.
        helper.closeSQLiteDatabase();
    }
}
