/*
 * Wraps a greenDAO database named "cache0" behind a lazily created singleton that opens the
 * writable connection once in its constructor and keeps the DAO master in a static field. Every
 * query or write opens a fresh DaoSession from that master and runs one call. It logs any
 * exception through LogUtils and clears the session in finally, so loaded entities are not cached
 * between calls. Generic methods work on any entity class, while typed queries return levels,
 * hanggongs, plans, plan items and my-hanggongs sorted by an ordering column. close() releases the
 * connection and helper and forgets the singleton, so the next getInstance() opens a new
 * connection.
 */
package org.evlevel.doban.managers;

import android.util.Log;

import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.evlevel.doban.ApplicationLoader;
import org.evlevel.doban.db.CustomDaoMaster;
import org.evlevel.doban.db.dao.DaoSession;
import org.evlevel.doban.db.dao.Hanggong;
import org.evlevel.doban.db.dao.HanggongDao;
import org.evlevel.doban.db.dao.Level;
import org.evlevel.doban.db.dao.LevelDao;
import org.evlevel.doban.db.dao.MyHanggong;
import org.evlevel.doban.db.dao.MyHanggongDao;
import org.evlevel.doban.db.dao.Plan;
import org.evlevel.doban.db.dao.PlanDao;
import org.evlevel.doban.db.dao.PlanItem;
import org.evlevel.doban.db.dao.PlanItemDao;
import org.evlevel.tools.log.LogUtils;

public class DatabaseManager {
    private final static String TAG = LogUtils.makeLogTag(DatabaseManager.class);

    /**
     * These are instance fields while the master is static; close() nulls all of them, so a closed
     * manager holds no open handles.
     */
    private CustomDaoMaster.DevOpenHelper sHelper;
    private Database sDB;
    private static CustomDaoMaster sDaoMaster;
    private static DatabaseManager instance;
    /**
     * Guards lazy creation in getInstance(). The data methods instead synchronize on the manager
     * itself, and only the write methods and dropDatabase do so.
     */
    private static final Object mLock = new Object();
    private static final boolean USEMSGCACHE = true;
    private static final boolean USECONVERSATIONCACHE = false;

    private DatabaseManager() {
        try {
            sHelper = new CustomDaoMaster.DevOpenHelper(ApplicationLoader.applicationContext, "cache0", null);

            LogUtils.LOGD("DatabaseManager", "DatabaseManager() ");
            sDB  = sHelper.getWritableDb();
            sDaoMaster = new CustomDaoMaster(sDB);
        } catch (Exception e) {
            // If opening the writable database or building the master throws, close() releases
            // whatever was created and clears the shared fields before the exception is rethrown.
            // instance stays null, so the next getInstance() tries again.
            close();
            throw e;
        }
    }

    /**
     * Creates the manager on first call while holding mLock, so concurrent first callers all
     * receive the same instance.
     */
    public static DatabaseManager getInstance(){
        synchronized (mLock) {
            if (instance == null) {
                instance = new DatabaseManager();
                return instance;
            }
            return instance;
        }
    }

    /**
     * Resolves the file path for the same "cache0" name the helper was opened with.
     */
    public String getPath() {
        return ApplicationLoader.applicationContext.getDatabasePath("cache0").getPath();
    }
    /**
     * Closes the database before the helper and nulls each field, then clears the singleton so
     * getInstance() builds a fresh connection afterwards. A second call does nothing, because each
     * step checks for null first.
     */
    public void close() {
        if (sDaoMaster != null) { sDaoMaster.getDatabase().close(); sDaoMaster = null; sDB = null;}
        if (sHelper != null) { sHelper.close(); sHelper = null; }
        if (instance != null) { instance = null; }
    }

    /**
     * Drops every table, with ifExists true so missing tables are skipped. It then runs the
     * helper's onCreate on the same connection to rebuild an empty schema. A failure is only
     * logged.
     */
    public synchronized void dropDatabase() {
        DaoSession session = null;
        try {
            session = sDaoMaster.newSession();
            CustomDaoMaster.dropAllTables(sDaoMaster.getDatabase(), true);
            sHelper.onCreate(sDB);
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
    }

    /**
     * Loads every row of the entity class. It returns null rather than an empty list when the
     * session call throws.
     */
    @SuppressWarnings("unchecked")
    public <T> List<T> select(Class<T> clazz){
        DaoSession session = null;
        List<T> list = null;
        try {
            session = sDaoMaster.newSession();
            list = session.loadAll(clazz);

        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return list;
    }

    /**
     * Looks up one entity by primary key. Null means either no row with that key or a logged
     * failure.
     */
    public <T, K> T select(Class<T> clazz, K id){
        DaoSession session = null;
        T obj = null;
        try {
            session = sDaoMaster.newSession();
            obj = session.load(clazz, id);
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return obj;
    }

    /**
     * Inserts the entity or replaces the row with the same key, and returns greenDAO's row id. It
     * returns 0 for null input or on failure.
     */
    public synchronized <T> long insertOrUpdate(T data){
        long id = 0;
        if(data != null) {
            DaoSession session = null;
            try {
                session = sDaoMaster.newSession();
                id = session.insertOrReplace(data);
            } catch (Exception e){
                LogUtils.LOGD(TAG, Log.getStackTraceString(e));
            } finally {
                if (session != null) session.clear();
            }
        }
        return id;
    }

    /**
     * Null input is ignored, and a delete error is logged but not reported to the caller.
     */
    public synchronized <T> void delete(T data){
        if(data == null) return;
        DaoSession session = null;
        try {
            session = sDaoMaster.newSession();
            session.delete(data);
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
    }

    /**
     * Removes every row from the table of the given entity class; a null class is ignored.
     */
    public synchronized <T> void deleteAll(Class<T> clazz){
        if(clazz == null) return;
        DaoSession session = null;
        try {
            session = sDaoMaster.newSession();
            session.deleteAll(clazz);
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
    }

    /**
     * Plain SQL insert, so a row with an existing key makes it throw. That exception is logged and
     * 0 is returned, the same as for null data.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> long insert(T data){
        long id = 0;
        DaoSession session = null;
        try {
            if(data != null) {
                session = sDaoMaster.newSession();
                id = session.insert(data);
            }
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return id;
    }

    /**
     * Updates the row matching the entity's key; null is ignored and errors are only logged.
     */
    public synchronized <T> void update(T data){
        if(data == null) return;
        DaoSession session = null;
        try {
            session = sDaoMaster.newSession();
            session.update(data);
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
    }

    /**
     * Orders by OrderIdx ascending, and like the other typed queries yields null when the query
     * fails.
     */
    public List<Level> selectLevels() {
        DaoSession session = null;
        List<Level> items  = null;
        try {
            session = sDaoMaster.newSession();
            items = session.getLevelDao().queryBuilder().orderAsc(LevelDao.Properties.OrderIdx).list();
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }

    public List<Hanggong> selectHanggongs() {
        DaoSession session = null;
        List<Hanggong> items  = null;
        try {
            session = sDaoMaster.newSession();
            items = session.getHanggongDao().queryBuilder().orderAsc(HanggongDao.Properties.OrderIdx).list();
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }

    public List<Plan> selectPlans() {
        DaoSession session = null;
        List<Plan> items  = null;
        try {
            session = sDaoMaster.newSession();
            // All plans, sorted by Id rather than by OrderIdx as the filtered overload does.
            items = session.getPlanDao().queryBuilder().orderAsc(PlanDao.Properties.Id).list();
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }

    /**
     * Filters plans by ptype and sorts them by OrderIdx. A limit of 0 or less means no limit:
     * selectPlans(1, 5) returns at most five type-1 plans, while selectPlans(1, 0) returns all of
     * them.
     */
    public List<Plan> selectPlans(int ptype, int limit) {
        DaoSession session = null;
        List<Plan> items  = null;
        try {
            session = sDaoMaster.newSession();
            if (limit > 0) {
                items = session.getPlanDao().queryBuilder()
                        .where(PlanDao.Properties.Ptype.eq(ptype))
                        .orderAsc(PlanDao.Properties.OrderIdx).limit(limit).list();
            } else {
                items = session.getPlanDao().queryBuilder()
                        .where(PlanDao.Properties.Ptype.eq(ptype))
                        .orderAsc(PlanDao.Properties.OrderIdx).list();
            }
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }

    public List<PlanItem> selectPlanItems(long planId) {
        DaoSession session = null;
        List<PlanItem> items  = null;
        // Ids of 0 or below are rejected before a session is opened, returning null just as a
        // failed query does.
        if (planId <= 0) return null;
        try {
            session = sDaoMaster.newSession();
            items = session.getPlanItemDao().queryBuilder()
                    .where(PlanItemDao.Properties.PlanId.eq(planId))
                    .orderAsc(PlanItemDao.Properties.OrderIdx).list();
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }

    public synchronized boolean deletePlanItems(long planId) {
        // Non-positive ids return false without touching the database.
        if (planId <= 0) return false;
        boolean result = false;
        DaoSession session = null;
        try {
            session = sDaoMaster.newSession();
            // Runs one bulk DELETE in SQL without loading the entities, so copies already cached
            // are not detached. Clearing the session in finally discards them anyway.
            session.getPlanItemDao().queryBuilder().where(PlanItemDao.Properties.PlanId.eq(planId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            result = true;
        } catch (Exception e) {
            // failure is reported through the false result
        } finally {
            if (session != null) session.clear();
        }
        return result;
    }

    public List<MyHanggong> selectMyHanggongs() {
        DaoSession session = null;
        List<MyHanggong> items  = null;
        try {
            session = sDaoMaster.newSession();
            // Same pattern as selectLevels: OrderIdx ascending, null on failure.
            items = session.getMyHanggongDao().queryBuilder().orderAsc(MyHanggongDao.Properties.OrderIdx).list();
        } catch (Exception e){
            LogUtils.LOGD(TAG, Log.getStackTraceString(e));
        } finally {
            if (session != null) session.clear();
        }
        return items;
    }
}
