/*
 * Builds a greenDAO session holding the single SignInfo DAO, giving it its own copy of the shared
 * config so the session's identity scope is separate.
 */
package com.rallato.app.db.sign;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig signInfoDaoConfig;

    private final SignInfoDao signInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned before its identity scope is set up, so the map's shared config is
        // left unchanged by this session.
        signInfoDaoConfig = daoConfigMap.get(SignInfoDao.class).clone();
        signInfoDaoConfig.initIdentityScope(type);

        signInfoDao = new SignInfoDao(signInfoDaoConfig, this);

        registerDao(SignInfo.class, signInfoDao);
    }
    
    /**
     * Empties only the cached entity identity scope; rows in the database are untouched.
     */
    public void clear() {
        signInfoDaoConfig.getIdentityScope().clear();
    }

    public SignInfoDao getSignInfoDao() {
        return signInfoDao;
    }

}
