package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.PoiLayerDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.QueryBuilder;

public class PoiQueries extends BaseQueries {

    private static PoiQueries mInstance;

    public static PoiQueries getInstance() {
        if (mInstance == null) {
            mInstance = new PoiQueries();
        }
        return mInstance;
    }

    public Long getLayerIdForPoi(long poiId) {
        return getDaoSession().getPoiDao().load(poiId).getPoi_layer_id();
    }

    /**
     * The current convention's layers, by id; with a filter only those whose name contains it.
     */
    public List<PoiLayer> getPoiLayerList(String filter) {
        QueryBuilder<PoiLayer> qb = getDaoSession().getPoiLayerDao().queryBuilder()
                .where(PoiLayerDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()));
        if (filter != null) {
            qb.where(PoiLayerDao.Properties.Name.like("%" + filter + "%"));
        }
        return qb.orderAsc(PoiLayerDao.Properties.Id).list();
    }
}
