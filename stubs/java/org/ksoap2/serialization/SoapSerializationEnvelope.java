// Stand-in for ksoap2-android: working replacement for org.ksoap2.serialization.SoapSerializationEnvelope (writes the method element with one string child per property; getResponse gives the first result).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    @Override
    protected void writeBody(StringBuilder xml) {
        SoapObject method = (SoapObject) bodyOut;
        String tag = dotNet ? method.name : "n0:" + method.name;
        xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(method.namespace)).append("\">");
        for (PropertyInfo property : method.properties) {
            xml.append('<').append(property.name).append(" i:type=\"d:string\">")
                    .append(escape(String.valueOf(property.value)))
                    .append("</").append(property.name).append('>');
        }
        xml.append("</").append(tag).append('>');
    }

    /**
     * Gives only the first property, unlike ksoap2, which returns a Vector of all of them when the
     * response holds several.
     */
    public Object getResponse() {
        SoapObject result = (SoapObject) bodyIn;
        return result == null || result.properties.isEmpty() ? null : result.properties.get(0).value;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
