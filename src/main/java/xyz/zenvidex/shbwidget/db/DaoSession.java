/*
 * Gives each of the four DAOs its own copy of the shared table config with an identity scope of
 * the requested type, then builds the DAOs over those copies. It maps each entity class to its DAO
 * so the session's generic entity methods can find the right one, and exposes the DAOs through
 * getters.
 */
package xyz.zenvidex.shbwidget.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig checkInLogDaoConfig;
    private final DaoConfig quotaInfoDaoConfig;
    private final DaoConfig shBConfDaoConfig;
    private final DaoConfig widgetDaoConfig;

    private final CheckInLogDao checkInLogDao;
    private final QuotaInfoDao quotaInfoDao;
    private final ShBConfDao shBConfDao;
    private final WidgetDao widgetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set here with this session instead of putting it into
        // daoConfigMap, which other sessions also copy.
        checkInLogDaoConfig = daoConfigMap.get(CheckInLogDao.class).clone();
        checkInLogDaoConfig.initIdentityScope(type);

        quotaInfoDaoConfig = daoConfigMap.get(QuotaInfoDao.class).clone();
        quotaInfoDaoConfig.initIdentityScope(type);

        shBConfDaoConfig = daoConfigMap.get(ShBConfDao.class).clone();
        shBConfDaoConfig.initIdentityScope(type);

        widgetDaoConfig = daoConfigMap.get(WidgetDao.class).clone();
        widgetDaoConfig.initIdentityScope(type);

        // Built after the initIdentityScope calls so each DAO picks up its scope from its config.
        checkInLogDao = new CheckInLogDao(checkInLogDaoConfig, this);
        quotaInfoDao = new QuotaInfoDao(quotaInfoDaoConfig, this);
        shBConfDao = new ShBConfDao(shBConfDaoConfig, this);
        widgetDao = new WidgetDao(widgetDaoConfig, this);

        // QuotaEntry and ShBConfig are served by QuotaInfoDao and ShBConfDao, whose names differ
        // from the entity names.
        registerDao(CheckInLog.class, checkInLogDao);
        registerDao(QuotaEntry.class, quotaInfoDao);
        registerDao(ShBConfig.class, shBConfDao);
        registerDao(Widget.class, widgetDao);
    }
    
    public CheckInLogDao getCheckInLogDao() {
        return checkInLogDao;
    }

    public QuotaInfoDao getQuotaInfoDao() {
        return quotaInfoDao;
    }

    public ShBConfDao getShBConfDao() {
        return shBConfDao;
    }

    public WidgetDao getWidgetDao() {
        return widgetDao;
    }

}
