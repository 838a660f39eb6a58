/*
 * Sends one string argument to a SOAP 1.1 web service and returns the reply as text. callService
 * wraps the request in a ksoap2 envelope under the given method and parameter names, posts it to
 * the endpoint built from AppConfig.serverHost, and returns the response primitive as a string.
 * Failures are caught and returned as text starting with "Error occured", so callers receive a
 * string instead of an exception.
 */
package com.jalsanex.movietube;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ApiClient {
    private static String baseUrl = "http://appdownload.example/";
    /**
     * Built once at class load, so a later change to AppConfig.serverHost does not move the
     * endpoint.
     */
    private static final String serviceUrl = AppConfig.serverHost + "/phaseiiservice/tubenightservice.asmx";
    private static String soapActionBase = "http://appdownload.example/";

    public static String callService(String request, String methodName, String requestType) {
        String result;
        try {
            // This sets a JVM-wide system property, so the protocol list stays in force after the
            // call returns.
            System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
            SoapObject soapObject = new SoapObject(baseUrl, methodName);
            PropertyInfo soapRequest = new PropertyInfo();
            soapRequest.setName(requestType);
            soapRequest.setValue(request);
            soapRequest.setType(String.class);
            soapObject.addProperty(soapRequest);
            SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            // dotNet makes ksoap2 encode the body in the form an ASP.NET .asmx service expects.
            soapEnvelope.dotNet = true;
            soapEnvelope.setOutputSoapObject(soapObject);
            HttpTransportSE androidHttpTransport = new HttpTransportSE(serviceUrl);
            try {
                // The SOAP action is the base followed by the method name, so "wsUserGetCBDetails"
                // becomes the base plus that name.
                androidHttpTransport.call(soapActionBase + methodName, soapEnvelope);
                // A reply that is not a primitive throws ClassCastException here and ends in the
                // error string.
                SoapPrimitive response = (SoapPrimitive) soapEnvelope.getResponse();
                result = response.toString();

            } catch (Exception e) {
                e.printStackTrace();
                result = "Error occured" + e.getMessage();
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = "Error occured" + e.getMessage();
        }

        return result;
    }
}
