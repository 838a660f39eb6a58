// Stand-in for ksoap2-android: working replacement for org.ksoap2.serialization.PropertyInfo (a named value of a SoapObject; every value is sent as a string).
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;

    public PropertyInfo() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
    }
}
