/*
 * Stores one integration's settings as strings and a flag, with getters only for id, type, value
 * and the details object. Being Serializable, the whole object can be written with Java
 * serialization. That works only while detailsObject holds a Serializable value or null.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * One integration of a screen (a cart attribute, the local delivery, the search service, ...). The
 * details object holds what the integration's own loader needs: a CartLocalDeliveryModel for the
 * local delivery, the request URL for the search service.
 */
public class IntegrationsModel implements Serializable {

    private String id;
    private String type;
    private String value;
    private String label;
    private String position;
    /**
     * Defaults to false until setRequired is called.
     */
    private boolean required;
    private String default_values;
    private String error_message;
    /**
     * Typed as Object, so readers must cast to the type that integration stored; a wrong cast
     * fails with ClassCastException where it is read, not here. A value that is not Serializable
     * makes serializing the whole model throw NotSerializableException.
     */
    private Object detailsObject;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}
