/*
 * Holds an ORMLite Dao, set through setDao and excluded from serialization.
 */
package orm;

import com.j256.ormlite.dao.Dao;

public abstract class AbstractDao<T, ID> {
    protected transient Dao<T,ID> dao;

    public void setDao(Dao<T,ID> dao) {
        this.dao = dao;
    }
}
