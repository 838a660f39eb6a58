/*
 * Reports one viewing of a content item to the service on a background task, and asks the service
 * to remove that item's preview when the viewing was short. The task first posts the consumption
 * record, then compares endTime with startTime, and then parses Result from the first reply into
 * the static result field. trackConsumption returns that static field as it stands just after
 * starting the task, while the task writes it later on another thread.
 */
package com.jalsanex.movietube;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConsumptionTracker {

    private static ArrayList<HashMap<String, String>> categoriesList = new ArrayList<>();
    private static ArrayList<HashMap<String, String>> contenstList = new ArrayList<>();
    private static String result;

    public static String trackConsumption(final String userId, final String category, final String subCategory, final String mobileNo, final String totalUsed,
                                          final String contentName, final String date, final String contentId, final long startTime, final long endTime){

        new AsyncTask<String, Void, String>() {

            private String response;
            String userId1;
            String mobileNo1;

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... arg0) {

                // A null user id or mobile number is sent as "0", so the JSON never holds the text
                // null.
                if(userId == null){
                    userId1 = "0";
                }else {
                    userId1 = userId;
                }

                if(mobileNo == null){
                    mobileNo1 = "0";
                }else {
                    mobileNo1 = mobileNo;
                }

                // Only ContentName goes through JSONObject.quote, which escapes it and adds its
                // quotes. The other values are placed between literal quotes exactly as given.
                String jsonrequest = "{\"ContentId\":\""+ contentId +"\", \"UserID\":\""+userId1 + "\",\"CategoryID\":\"" + category +"\",\"SubCategoryID\":\"" + subCategory + "\",\"MobileNo\":\""+ mobileNo1 +"\",\"TotalUsed\":\"" + totalUsed + "\",\"ContentName\":" + JSONObject.quote(contentName) + ",\"Date\":\""+ date +"\"}";

                response = ApiClient.callService(jsonrequest, "wsAddUserConsumption", "json");

                long dif = endTime - startTime;

                // This is an open range: a difference of 25000 sends the preview-delete request,
                // but 1000, 40000 or a negative value do not. The reply to that request is not
                // read.
                if (dif < 40000 && dif > 1000){
                    String jsonrequest11 = "{\"userId\":\""+ userId1 +"\",\"contentId\":\""+ contentId +"\",\"productCode\":\""+ AppConfig.productCode +"\"}";
                    String response11 = ApiClient.callService(jsonrequest11,"wsDeleteContentPreview", "json");
                }

                try {

                    // An error reply is not JSON, so parsing throws here and result keeps its
                    // previous value.
                    JSONObject jsonObject = new JSONObject(response);

                    result = jsonObject.getString("Result");
                    String message = jsonObject.getString("Message");

                    Log.d("result", result + "");

                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String file_url) {
            }

        }.execute(null,null,null);

        return result;

    }
}
