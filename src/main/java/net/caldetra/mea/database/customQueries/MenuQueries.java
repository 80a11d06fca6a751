/*
 * Finds the display name of a menu entry of the current convention by key, by key and reference
 * id, or by deep link. Every lookup goes through getName, which adds the current-convention
 * condition to the given ones and takes one matching row.
 */
package net.caldetra.mea.database.customQueries;

import java.util.List;

import net.caldetra.mea.model.greenDao.MenuEntry;
import net.caldetra.mea.model.greenDao.MenuEntryDao;
import net.caldetra.mea.settings.GlobalPreferences;

import org.greenrobot.greendao.query.WhereCondition;

/**
 * Titles of the current convention's menu entries; null when no entry matches, unless said otherwise.
 */
public class MenuQueries extends BaseQueries {

    private static MenuQueries mInstance;

    public static MenuQueries getInstance() {
        if (mInstance == null) {
            mInstance = new MenuQueries();
        }
        return mInstance;
    }

    public String getMenuItemNameByKeyAndId(String key, long id) {
        return getName(MenuEntryDao.Properties.Key.eq(key), MenuEntryDao.Properties.Reference_id.eq(id));
    }

    public String getMenuItemNameByKey(String key) {
        return getName(MenuEntryDao.Properties.Key.eq(key));
    }

    /** "" when no entry has this link: screens take the name as given. */
    public String getMenuItemNameByDeeplink(String deepLink) {
        String name = getName(MenuEntryDao.Properties.Deeplink.eq(deepLink));
        return name != null ? name : "";
    }

    /**
     * where joins the convention filter and the given conditions with AND. No order is set, so
     * when several rows match, limit(1) returns the name of whichever row the database yields
     * first.
     */
    private String getName(WhereCondition... conditions) {
        List<MenuEntry> entries = getDaoSession().getMenuEntryDao().queryBuilder()
                .where(MenuEntryDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()), conditions)
                .limit(1)
                .list();
        return entries.isEmpty() ? null : entries.get(0).getName();
    }
}
