/*
 * Loads a single Quiz row by primary key through the shared DAO session, using one lazily created
 * instance that getInstance hands out.
 */
package net.caldetra.mea.database.customQueries;

import net.caldetra.mea.model.greenDao.Quiz;

public class QuizQueries extends BaseQueries {

    private static QuizQueries mInstance;

    public static QuizQueries getInstance() {
        if (mInstance == null) {
            mInstance = new QuizQueries();
        }
        return mInstance;
    }

    public Quiz getQuizForId(Long id) {
        return getDaoSession().getQuizDao().load(id);
    }
}
