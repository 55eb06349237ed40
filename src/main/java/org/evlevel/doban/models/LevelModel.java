/*
 * Reads level rows from the database and resolves the signed-in user's level, using code "LEV001"
 * when the account has none. getList limits the level list to those at or below the user's order
 * index.
 */
package org.evlevel.doban.models;

import java.util.ArrayList;
import java.util.List;

import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.dao.Level;
import org.evlevel.tools.log.LogUtils;
import org.evlevel.tools.string.StringUtils;

public class LevelModel {

    public static List<Level> getListAll() {
        return ApplicationLoader.databaseManager.selectLevels();
    }

    /**
     * If the user's level is not found, the limit is 1; e.g. a user at order 4 gets levels with
     * orders 1 to 4.
     */
    public static List<Level> getList()
    {
        List<Level> list = getListAll();
        if ( list == null ) return null;

        Level level = myLevel();
        int nCnt = level != null ? level.getOrderIdx() : 1;
        List<Level> result = new ArrayList<>();
        for( Level l : list ) {
            if ( l.getOrderIdx() <= nCnt ) result.add(l);
        }

        return result;
    }

    /**
     * A null code returns null without a query.
     */
    public static Level get(String levelCode) {
        if (levelCode == null) return null;

        return ApplicationLoader.databaseManager.select(Level.class, levelCode);
    }

    public static Level myLevel() {
        String myCode = ApplicationLoader.accounts.getUserLevel();
        if( StringUtils.isNullOrEmpty(myCode) ) myCode = "LEV001";
        return get( myCode );
    }

    public static void debug() {
        List<Level> list = getListAll();
        LogUtils.LOGD("LevelModel", "================= level table");
        if (list == null) return;
        for (Level obj : list) {
            LogUtils.LOGD("LevelModel", "name:" + obj.getName() + ", code:" + obj.getCode() + ", hgcode:" + obj.getHgCode() + ", order_idx:" + obj.getOrderIdx() + ", image_id:" + obj.getImageId() + ", shg_code:" + obj.getHgCode());
        }
    }
}
