/*
 * A mutable id and value pair. Both fields stay null until set. Being Serializable, it can be
 * written with Java serialization, whose default version id changes whenever the fields change.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One filled-in field of a form: its id and the value entered.
 */
public class FormModel implements Serializable {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
