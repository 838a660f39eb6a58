// Stand-in for ksoap2-android: working replacement for org.ksoap2.serialization.SoapPrimitive (an element's text).
package org.ksoap2.serialization;

public class SoapPrimitive {
    protected Object value;

    /**
     * Namespace and name are ignored in this stub; ksoap2 keeps them.
     */
    public SoapPrimitive(String namespace, String name, Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value != null ? value.toString() : null;
    }
}
