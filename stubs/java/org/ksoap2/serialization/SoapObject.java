// Stand-in for ksoap2-android: working replacement for org.ksoap2.serialization.SoapObject (a method element: namespace, name, properties).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {
    protected String namespace;
    protected String name;
    final ArrayList<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }
}
