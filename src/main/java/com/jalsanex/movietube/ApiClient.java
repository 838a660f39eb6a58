package com.jalsanex.movietube;

public class ApiClient {
    private static String baseUrl = "http://appdownload.example/";
    private static final String serviceUrl = AppConfig.serverHost + "/phaseiiservice/tubenightservice.asmx";
    private static String Backup = "http://appdownload.example/";

    public static String callService(String request, String methodName, String requestType) {
        String result;
        try {
            System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2");
            i.a.e.h_2 httpTransport = new i.a.e.h_2(baseUrl, methodName);
            i.a.e.g_2 soapRequest = new i.a.e.g_2();
            soapRequest.e(requestType);
            soapRequest.h(request);
            soapRequest.g(String.class);
            httpTransport.o(soapRequest);
            i.a.e.j soapEnvelope = new i.a.e.j(110);
            soapEnvelope.n = true;
            soapEnvelope.d(httpTransport);
            i.a.f.a_2 androidHttpTransport = new i.a.f.a_2(serviceUrl);
            try {
                androidHttpTransport.e(Backup + methodName, soapEnvelope);
                i.a.e.i_2 response = (i.a.e.i_2) soapEnvelope.n();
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
