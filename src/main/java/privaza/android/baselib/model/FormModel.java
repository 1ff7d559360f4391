package privaza.android.baselib.model;

/**
 * One field of a sign-up or login form: its id (name, email, password, ...) and the value entered.
 */
public class FormModel {

    private String id;
    private String value;

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
