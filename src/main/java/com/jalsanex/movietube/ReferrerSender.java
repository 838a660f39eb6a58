/*
 * Sends the install referrer, install time and device info to the server on a background thread
 * and discards the reply.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.os.AsyncTask;

class ReferrerSender {

    public void sendReferrer(final String referrerUrl, final long appInstallTime, final Context context,final String deviceInfo) {

        class SendPostAsyncTask extends AsyncTask<String, Void, String> {

            String response="";
            @Override
            protected void onPreExecute(){}

            @Override
            protected String doInBackground(String... strings) {
                // report the install referrer to the server


                try {

                        // AppConfig.userId is read when the task runs, not when sendReferrer is
                        // called; a failed call is swallowed and response stays "".
                        response = ApiClient.callService("{\"appDevId\":\"7\",\"userId\":\"" + AppConfig.userId + "\",\"referrerUrl\":\"" + referrerUrl + "\",\"appInstallTime\":\"" + appInstallTime + "\",\"deviceInfo\":\"" + deviceInfo + "\"}", "wsAdds2sReferrer", "json");

                } catch (Exception e) {}

                return response;
            }

            @Override
            protected void onPostExecute(final String success) {

            }
        }

        SendPostAsyncTask sendTask = new SendPostAsyncTask();
        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queuing it behind
        // them on the default serial executor.
        sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

}
