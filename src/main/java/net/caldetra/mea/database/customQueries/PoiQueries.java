/*
 * Reads point-of-interest data from the local database: the layer id of one POI and the layers of
 * the current convention.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.PoiLayerDao;
import net.caldetra.mea.settings.GlobalPreferences;

public class PoiQueries extends BaseQueries {

    private static PoiQueries mInstance;

    public static PoiQueries getInstance() {
        if (mInstance == null) {
            mInstance = new PoiQueries();
        }
        return mInstance;
    }

    public Long getLayerIdForPoi(long poiId) {
        // load gives null for an unknown POI id, so the getter call throws NullPointerException; a
        // known POI without a layer returns null.
        return getDaoSession().getPoiDao().load(poiId).getPoi_layer_id();
    }

    /**
     * The current convention's layers, by id (the app passes no filter).
     */
    public List<PoiLayer> getPoiLayerList(String filter) {
        // Only the current convention's layers are returned, sorted by id ascending.
        return getDaoSession().getPoiLayerDao().queryBuilder()
                .where(PoiLayerDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()))
                .orderAsc(PoiLayerDao.Properties.Id).list();
    }
}
