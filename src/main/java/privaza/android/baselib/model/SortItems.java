/*
 * Holds three strings, set through setters only, that stay null until set. Being Serializable, it
 * can go through Java serialization as a whole.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One way of sorting a product list, as the store's sorting settings name it.
 */
public class SortItems implements Serializable {

    private String id;
    private String name;
    private String sort_by;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }
}
