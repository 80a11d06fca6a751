package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.ProductDao;

public class ProductQueries extends BaseQueries {

    private static ProductQueries mInstance;

    public static ProductQueries getInstance() {
        if (mInstance == null) {
            mInstance = new ProductQueries();
        }
        return mInstance;
    }

    /**
     * Stores the distance (m) of the region's beacon on its products; null clears it. Returns
     * whether one of them is now within its near distance.
     */
    public boolean updateProductDistanceOnBeaconRegion(Long beaconRegionId, Float distance) {
        ProductDao dao = getDaoSession().getProductDao();
        List<Product> products = dao.queryBuilder()
                .where(ProductDao.Properties.Beacon_region_id.eq(beaconRegionId))
                .list();
        boolean near = false;
        for (Product product : products) {
            product.setDistance(distance);
            if (distance != null && product.getNear_distance() != null && distance <= product.getNear_distance()) {
                near = true;
            }
        }
        dao.updateInTx(products);
        return near;
    }
}
