/*
 * Checks that the database the app builds on a fresh install and one built as an older install,
 * then run through CustomDaoMaster.upgrade, end up with identical HANGGONG and PLAN contents, and
 * then reads two seeded plans back through PlanModel. Each table is flattened into one list of
 * cell strings ordered by the first column, so both the row order and every cell value must match
 * for the equality checks to pass.
 */
package org.evlevel.doban.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.List;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.models.PlanModel;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The seed data: a new install and one upgraded from version 9 hold the same rows. */
@RunWith(RobolectricTestRunner.class)
public class SeedDataTest {

    /**
     * Gives one entry per cell, row after row, with rows sorted by their first column. The table
     * name is concatenated into the SQL text, so only fixed names from this test go in.
     */
    private static List<String> rows(Database db, String table) {
        List<String> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY 1", null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    rows.add(c.getString(i));
                }
            }
        }
        return rows;
    }

    @Test
    public void newInstallMatchesUpgradeAndPlans14And19() {
        // Opens the app's own database file read-only, so nothing done through this handle can
        // write to what ApplicationLoader's manager holds.
        Database installed = new StandardDatabase(SQLiteDatabase.openDatabase(
                ApplicationLoader.databaseManager.getPath(), null, SQLiteDatabase.OPEN_READONLY));
        // a version-9 install: no HNG015/HNG016, the formal plan with its old title and time
        Database old = new StandardDatabase(SQLiteDatabase.create(null));
        // Starts from the current schema and seed rows; the next two statements then remove and
        // rewrite rows, so the upgrade has to put them back for the comparison to hold.
        CustomDaoMaster.createAllTables(old, false);
        CustomDaoMaster.initData(old);
        old.execSQL("DELETE FROM HANGGONG WHERE code IN (?, ?)", new Object[] {"HNG015", "HNG016"});
        old.execSQL("UPDATE PLAN SET title = ?, h_time = ? WHERE _id = ?", new Object[] {"old", 5, 14});
        // Going from 9 to 12 must restore the two deleted HANGGONG codes and plan 14's title and
        // h_time.
        CustomDaoMaster.upgrade(old, 9, 12);
        // rows() returns cells rather than rows, so the expected size is a product of rows and
        // columns.
        assertEquals(16 * 4, rows(installed, "HANGGONG").size());
        assertEquals(rows(installed, "HANGGONG"), rows(old, "HANGGONG"));
        assertEquals(rows(installed, "PLAN"), rows(old, "PLAN"));
        installed.close();
        old.close();

        // Title, ptype and item codes are joined by spaces: plan 14 must carry exactly one code,
        // HNG013.
        assertEquals("Formal training 1 [HNG013]", PlanModel.get(14).getTitle() + " " + PlanModel.get(14).getPtype() + " " + PlanModel.getItemCodes(14));
        // Plan 19 must have a loop count of 12 and the twelve codes HNG001 to HNG012 in order.
        assertEquals("Hanggong, 12 rounds 12 [HNG001, HNG002, HNG003, HNG004, HNG005, HNG006, HNG007, HNG008, HNG009, HNG010, HNG011, HNG012]",
                PlanModel.get(19).getTitle() + " " + PlanModel.get(19).getHLoopCnt() + " " + PlanModel.getItemCodes(19));
    }
}
