package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.refac.beacon.BeaconTracking;

import org.greenrobot.greendao.query.WhereCondition;

public class BeaconQueries extends BaseQueries {

    private static BeaconQueries mInstance;

    public static BeaconQueries getInstance() {
        if (mInstance == null) {
            mInstance = new BeaconQueries();
        }
        return mInstance;
    }

    /**
     * The region with this uuid (in any letter case, as the beacon library writes it in lower
     * case), minor and major.
     */
    public BeaconRegion getRegion(String uuid, int minor, int major) {
        return getDaoSession().getBeaconRegionDao().queryBuilder()
                .where(new WhereCondition.StringCondition(BeaconRegionDao.Properties.Uuid.columnName + " = ? COLLATE NOCASE", uuid),
                        BeaconRegionDao.Properties.Minor.eq(minor),
                        BeaconRegionDao.Properties.Major.eq(major))
                .limit(1)
                .unique();
    }

    public List<BeaconRegion> getAllRegions() {
        return getDaoSession().getBeaconRegionDao().loadAll();
    }

    /**
     * The hints of a region that are shown when it is entered or left, as type says.
     */
    public List<ContextHint> getRegionContextHints(Long regionId, BeaconTracking.Type type) {
        return getDaoSession().getContextHintDao().queryBuilder()
                .where(ContextHintDao.Properties.Beacon_region_id.eq(regionId),
                        ContextHintDao.Properties.Type.eq(type.name()))
                .list();
    }
}
