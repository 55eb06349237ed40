package org.evlevel.doban.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.models.PlanModel;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seed data: a new install and one upgraded from version 9 hold the same rows. */
@RunWith(RobolectricTestRunner.class)
public class SeedDataTest {

    private static List<String> rows(Database db, String sql) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(c.getString(i)).append('|');
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void newInstallMatchesUpgradeAndPlans14And19() {
        Database installed = new StandardDatabase(SQLiteDatabase.openDatabase(
                ApplicationLoader.databaseManager.getPath(), null, SQLiteDatabase.OPEN_READONLY));

        // a version-9 install: no HNG015/HNG016, the formal plan still with its old title and time
        Database old = new StandardDatabase(SQLiteDatabase.create(null));
        CustomDaoMaster.createAllTables(old, false);
        CustomDaoMaster.initData(old);
        old.execSQL("DELETE FROM HANGGONG WHERE code IN ('HNG015','HNG016')");
        old.execSQL("UPDATE PLAN SET title='old', h_time=5 WHERE _id=14");
        CustomDaoMaster.upgrade(old, 9, 12);

        String hanggong = "SELECT code, name, order_idx, level_code FROM HANGGONG ORDER BY code";
        assertEquals(16, rows(installed, hanggong).size());
        assertEquals(rows(installed, hanggong), rows(old, hanggong));
        assertEquals(rows(installed, "SELECT * FROM PLAN ORDER BY _id"), rows(old, "SELECT * FROM PLAN ORDER BY _id"));

        Plan formal = PlanModel.get(14);
        assertEquals(ApplicationLoader.applicationContext.getString(R.string.plan_formal_1), formal.getTitle());
        assertEquals(Arrays.asList("HNG013"), PlanModel.getItemCodes(14));
        Plan free5 = PlanModel.get(19);
        assertEquals(ApplicationLoader.applicationContext.getString(R.string.plan_free_5), free5.getTitle());
        assertEquals(12, free5.getHLoopCnt());
        assertEquals(Arrays.asList("HNG001", "HNG002", "HNG003", "HNG004", "HNG005", "HNG006",
                "HNG007", "HNG008", "HNG009", "HNG010", "HNG011", "HNG012"), PlanModel.getItemCodes(19));
        installed.close();
        old.close();
    }
}
