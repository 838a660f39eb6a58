// Stand-in for ksoap2-android: working replacement for org.ksoap2.SoapEnvelope (writes the SOAP 1.1 envelope, reads the response Body, throws on a Fault).
package org.ksoap2;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyIn;
    public Object bodyOut;

    /**
     * The version is ignored and the envelope always uses the SOAP 1.1 namespace, while ksoap2
     * picks its namespaces by version.
     */
    public SoapEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    public void write(StringBuilder xml) {
        xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"")
                .append(" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\"")
                .append(" xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        writeBody(xml);
        xml.append("</v:Body></v:Envelope>");
    }

    protected void writeBody(StringBuilder xml) {
    }

    // bodyIn becomes a SoapObject for the first Body child, holding one SoapPrimitive per child element
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Bad SOAP response: " + e.getMessage(), e);
        }
        if (body == null) throw new IOException("Bad SOAP response: no Body");
        Element response = firstChild(body);
        bodyIn = null;
        if (response == null) return;
        // A Fault is thrown here as a plain IOException with the faultstring text, instead of
        // being kept in bodyIn as a SoapFault as in ksoap2.
        if ("Fault".equals(response.getLocalName())) {
            Element faultString = (Element) response.getElementsByTagNameNS("*", "faultstring").item(0);
            throw new IOException(faultString != null ? faultString.getTextContent() : "SOAP Fault");
        }
        SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
        // Each child becomes a SoapPrimitive of its whole text content, so nested elements flatten
        // into one string instead of nested SoapObjects.
        for (Element child = firstChild(response); child != null; child = nextSibling(child)) {
            PropertyInfo property = new PropertyInfo();
            property.setName(child.getLocalName());
            property.setValue(new SoapPrimitive(child.getNamespaceURI(), child.getLocalName(), child.getTextContent()));
            result.addProperty(property);
        }
        bodyIn = result;
    }

    private static Element firstChild(Element parent) {
        Node node = parent.getFirstChild();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }

    private static Element nextSibling(Element element) {
        Node node = element.getNextSibling();
        while (node != null && !(node instanceof Element)) node = node.getNextSibling();
        return (Element) node;
    }
}
