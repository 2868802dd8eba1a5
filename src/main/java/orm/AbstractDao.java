package orm;

public abstract class AbstractDao<T, ID> {
    /**
     * Marked transient, so Java serialization of a subclass skips the DAO.
     */
    protected transient g8.e_2<T,ID> dao;

    public void setDao(g8.e_2<T,ID> dao) {
        this.dao = dao;
    }
}
