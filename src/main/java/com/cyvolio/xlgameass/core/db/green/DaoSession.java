/*
 * Builds one DAO for each of six entity tables over a single database and registers each DAO under
 * its entity class, so the generic session methods can find the DAO for a given object. Each DAO
 * gets its own clone of the shared configuration, so any identity cache set up here belongs to
 * this session alone; clear() empties those caches.
 */
package com.cyvolio.xlgameass.core.db.green;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Cloned per session; each holds the identity scope that its DAO below uses.
     */
    private final DaoConfig noteDaoConfig;
    private final DaoConfig hotGameDaoConfig;
    private final DaoConfig loadTableDaoConfig;
    private final DaoConfig myGameDaoConfig;
    private final DaoConfig stateCountDaoConfig;
    private final DaoConfig gameIPDaoConfig;

    private final NoteDao noteDao;
    private final HotGameDao hotGameDao;
    private final LoadTableDao loadTableDao;
    private final MyGameDao myGameDao;
    private final StateCountDao stateCountDao;
    private final GameIPDao gameIPDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // A config missing from the map makes get return null and the clone call throw a
        // NullPointerException, so the map must hold an entry for all six DAO classes. Cloning
        // keeps identity scope setup from touching configs shared with other sessions.
        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        hotGameDaoConfig = daoConfigMap.get(HotGameDao.class).clone();
        hotGameDaoConfig.initIdentityScope(type);

        loadTableDaoConfig = daoConfigMap.get(LoadTableDao.class).clone();
        loadTableDaoConfig.initIdentityScope(type);

        myGameDaoConfig = daoConfigMap.get(MyGameDao.class).clone();
        myGameDaoConfig.initIdentityScope(type);

        stateCountDaoConfig = daoConfigMap.get(StateCountDao.class).clone();
        stateCountDaoConfig.initIdentityScope(type);

        gameIPDaoConfig = daoConfigMap.get(GameIPDao.class).clone();
        gameIPDaoConfig.initIdentityScope(type);

        // The configs must have their scopes initialized before the DAOs are built on them.
        noteDao = new NoteDao(noteDaoConfig, this);
        hotGameDao = new HotGameDao(hotGameDaoConfig, this);
        loadTableDao = new LoadTableDao(loadTableDaoConfig, this);
        myGameDao = new MyGameDao(myGameDaoConfig, this);
        stateCountDao = new StateCountDao(stateCountDaoConfig, this);
        gameIPDao = new GameIPDao(gameIPDaoConfig, this);

        // Registering maps the entity class to its DAO, which lets AbstractDaoSession operations
        // that take an entity object reach the matching DAO.
        registerDao(Note.class, noteDao);
        registerDao(HotGame.class, hotGameDao);
        registerDao(LoadTable.class, loadTableDao);
        registerDao(MyGame.class, myGameDao);
        registerDao(StateCount.class, stateCountDao);
        registerDao(GameIP.class, gameIPDao);
    }

    /**
     * Empties the cached entity instances of all six DAOs without touching rows in the database;
     * later loads build fresh objects from the tables.
     */
    public void clear() {
        noteDaoConfig.getIdentityScope().clear();
        hotGameDaoConfig.getIdentityScope().clear();
        loadTableDaoConfig.getIdentityScope().clear();
        myGameDaoConfig.getIdentityScope().clear();
        stateCountDaoConfig.getIdentityScope().clear();
        gameIPDaoConfig.getIdentityScope().clear();
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public HotGameDao getHotGameDao() {
        return hotGameDao;
    }

    public LoadTableDao getLoadTableDao() {
        return loadTableDao;
    }

    public MyGameDao getMyGameDao() {
        return myGameDao;
    }

    public StateCountDao getStateCountDao() {
        return stateCountDao;
    }

    public GameIPDao getGameIPDao() {
        return gameIPDao;
    }

}
