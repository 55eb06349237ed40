/*
 * Seeds and upgrades the reference data of a greenDAO database: hanggong entries, levels, plans
 * and plan items. OpenHelper.onCreate lets DaoMaster create the tables and then calls initData,
 * which fills them from parallel string arrays in the app resources plus fixed rows.
 * DevOpenHelper.onUpgrade calls upgrade, which applies versioned SQL edits to existing rows. Both
 * build SQL by joining text between single quotes, so every value must be free of apostrophes.
 */
package org.evlevel.doban.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.R;
import org.evlevel.doban.db.dao.DaoMaster;
import org.evlevel.tools.log.LogUtils;

/**
 * 주종목, 레벨, 계획 등 기본 항목들을 업데이트 하는 곳
 */


public class CustomDaoMaster extends DaoMaster
{
    public static final String TAG = "CustomDaoMaster";
    public CustomDaoMaster(Database db) {
        super(db);
    }

    /**
     * The arrays of each group are read by the same index, so they must have equal length or the
     * loop fails with ArrayIndexOutOfBoundsException; order_idx is i + 1, so the first entry gets
     * 1.
     */
    public static void initData(Database db) {
        LogUtils.LOGD(TAG, "initData() ");
        LogUtils.LOGE(TAG, "initData() ========================================");

        // HANGGONG --------------------------------------
        String[] hg_codes = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.hanggong_code);
        String[] hg_names = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.hanggong_name);
        String[] hg_levels = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.hanggong_level);
        int hg_cnt = hg_codes.length;
        for (int i = 0; i < hg_cnt; i++) {
            String code = hg_codes[i];
            String name = hg_names[i];
            String level = hg_levels[i];

            db.execSQL("INSERT INTO HANGGONG(code, name, order_idx, level_code) values('" + code + "','" + name + "','" + (i + 1) + "','" + level + "')");
        }

        String[] level_codes = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.level_code);
        String[] level_names = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.level_name);
        String[] level_hg_codes = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.level_hg_code);
        String[] level_images = ApplicationLoader.applicationContext.getResources().getStringArray(R.array.level_image);
        int level_cnt = level_codes.length;
        for(int i = 0; i < level_cnt; i++) {
            String code = level_codes[i];
            String name = level_names[i];
            String hg_code = level_hg_codes[i];

            db.execSQL("INSERT INTO LEVEL(code, name, hg_code, order_idx, image_id) values('" + code + "','" + name + "','" + hg_code + "','" + (i + 1) + "','" + level_images[i] + "')");

            // 신공 -----------------------------------
            if (i < 13) {
                // Only the first 13 levels (i from 0 to 12) get a plan: ptype 1, titled with the
                // level name, fixed timing columns, and a single plan item holding that level's
                // hanggong code.
                db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx, level_code ) values(1, '" + level_names[i] + "', 36, 2, 12, 12, 1, 1, '" + (i + 1) + "', '" + level_codes[i] + "')");
                // plan_id here is i + 1, the same value written to the plan's order_idx just
                // above.
                db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES (" + (i + 1) + ", '" + level_hg_codes[i] + "', 1)");
            }

        }

        // 정식수련
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(1, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_formal_1) + "', 36, 2, 12, 4, 3, 1, 30)");

        // 자유설정
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(2, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_free_1) + "', 0, 2, 12, 0, 0, 3, 1)");
        // The free plans are ptype 2 with order_idx 1 to 5; the formal plan just above is ptype 1
        // with order_idx 30, hp_time 4 and hp_cnt 3, the exact values upgrade uses to find that
        // row, so changing them here breaks the match.
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(2, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_free_2) + "', 60, 2, 12, 0, 0, 2, 2)");
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(2, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_free_3) + "', 60, 0, 0, 0, 0, 0, 3)");
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(2, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_free_4) + "', 45, 0, 0, 0, 0, 0, 4)");
        db.execSQL("INSERT INTO PLAN(ptype, title, b_time, h_time, h_cnt, hp_time, hp_cnt, h_loop_cnt, order_idx) values(2, '" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_free_5) + "', 0, 2, 12, 0, 0, 12, 5)");

        // 신공 초기 세팅
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(14, 'HNG013', 1)");

        // 정식수련 순서
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG001', 0)");
        // The plan 19 sequence lists HNG001 to HNG012 with order_idx 0 to 11, whereas each level
        // plan's single item uses 1.
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG002', 1)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG003', 2)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG004', 3)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG005', 4)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG006', 5)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG007', 6)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG008', 7)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG009', 8)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG010', 9)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG011', 10)");
        db.execSQL("INSERT INTO PLAN_ITEM (plan_id, hg_code, order_idx) VALUES(19, 'HNG012', 11)");

    }

    /**
     * Each step runs when oldVersion is below its version, so steps accumulate: from 9 to 12 all
     * three run, from 11 only the version 12 inserts. newVersion only guards against a same or
     * lower version. onCreate never calls this, so rows added here reach fresh databases only
     * through the resource arrays read by initData.
     */
    public static void upgrade(Database db, int oldVersion, int newVersion) {
        if(newVersion <= oldVersion) return;

        // version 10
        if(oldVersion < 10) {
            // 정식수련 h_time 수정
            db.execSQL("UPDATE PLAN SET h_time=2 WHERE ptype=1 AND hp_time=4 AND hp_cnt=3 AND order_idx=30");
        }

        // version 11
        if(oldVersion < 11) {
            // 정식수련 제목 갱신
            db.execSQL("UPDATE PLAN SET title='" + ApplicationLoader.applicationContext.getResources().getString(R.string.plan_formal_1) + "' WHERE ptype=1 AND hp_time=4 AND hp_cnt=3 AND order_idx=30");
        }

        // version 12
        if(oldVersion < 12) {
            // 건신유연행법
            db.execSQL("INSERT INTO HANGGONG(code, name, order_idx, level_code) values('HNG015','건신유연행법','15','LEV005')");

            // 심신유연행법
            db.execSQL("INSERT INTO HANGGONG(code, name, order_idx, level_code) values('HNG016','심신유연행법','16','LEV012')");
        }

    }

    /**
     * super.onCreate must run first so the tables exist before initData inserts into them; every
     * subclass inherits this seeding when the database is first created.
     */
    public static abstract class OpenHelper
            extends DaoMaster.OpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        public void onCreate(Database db) {
            super.onCreate(db);
            LogUtils.LOGD(TAG, "OpenHelper.onCreate() ");
            initData(db);
        }
    }

    /**
     * DB 버전 업그레이드 시 기존 데이터를 유지하며 갱신하는 곳
     */
    public static class DevOpenHelper
            extends OpenHelper
    {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        /**
         * Keeps the existing tables and rows and hands the version pair to upgrade, which edits
         * rows in place.
         */
        public void onUpgrade(Database db, int oldVersion, int newVersion)
        {
            LogUtils.LOGD(TAG, "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            CustomDaoMaster.upgrade(db, oldVersion, newVersion);
        }
    }



}
