/*
 * Turns Firebase data messages into status-bar notifications and picks the screen each one opens.
 * onMessageReceived reads the payload fields, treating missing keys as empty strings, and sends
 * update notices to showUpdateNotification and other messages longer than five characters to
 * showDeepLinkNotification. That method fetches the category, subcategory or content record for
 * the message on a background thread, copies it into static AppConfig fields and Intent extras on
 * the main thread, then posts a text notification or passes the Intent to
 * showBigPictureNotification, which downloads the image first. Any exception along the way is
 * swallowed, so that message gets no notification.
 */
package com.jalsanex.movietube;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        try {

            String title, mesage, img_url, msg_for, category_id, sub_category_id, content_id;

            // Each key that is absent from the data map becomes an empty string, so the length and
            // equality checks below never see null; for example, a payload without "Image_Url"
            // gives img_url = "".
            title = (remoteMessage.getData().get("Title") == null ? "" : remoteMessage.getData().get("Title")) + "";
            mesage = (remoteMessage.getData().get("Message") == null ? "" : remoteMessage.getData().get("Message")) + "";
            img_url = (remoteMessage.getData().get("Image_Url") == null ? "" : remoteMessage.getData().get("Image_Url")) + "";
            msg_for = (remoteMessage.getData().get("Message_For") == null ? "" : remoteMessage.getData().get("Message_For")) + "";
            category_id = (remoteMessage.getData().get("Category_Id") == null ? "" : remoteMessage.getData().get("Category_Id")) + "";
            sub_category_id = (remoteMessage.getData().get("Sub_Category_Id") == null ? "" : remoteMessage.getData().get("Sub_Category_Id")) + "";
            content_id = (remoteMessage.getData().get("Content_Id") == null ? "" : remoteMessage.getData().get("Content_Id")) + "";

            Log.w("noti", mesage + img_url + category_id + sub_category_id + content_id + msg_for);

            // The pending flag is cleared for every received message, before the message is
            // classified and even if it is later dropped.
            AppConfig.notificationPending = "false";

            // The update check is a substring match on the message text, so any message containing
            // that phrase goes to the store-link notification and is never deep-linked.
            if (mesage.contains("New Update Available")) {

                showUpdateNotification(mesage);

            } else {

                // Messages of five characters or fewer are dropped, so "Hello" (length 5) shows
                // nothing and "Hello!" (length 6) is shown.
                if (mesage.length() > 5) {

                    showDeepLinkNotification(this, mesage, img_url,
                            category_id, sub_category_id, content_id, msg_for, title);

                }
            }

        } catch (Exception ignored) {
        }
    }

    // for app update
    public void showUpdateNotification(String message) {

        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(this.getResources().getString(R.string.APP_LINK)));
        // FLAG_ONE_SHOT lets the PendingIntent fire only once, and request code 0 keeps it apart
        // from the deep-link PendingIntents, which use request code 1.
        PendingIntent contentIndent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setContentTitle(this.getResources().getString(R.string.app_name));
        mBuilder.setContentText("" + message);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText("" + message);
        mBuilder.setStyle(bigTextStyle);
        mBuilder.setSmallIcon(R.drawable.noti);
        mBuilder.setContentIntent(contentIndent);
        mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

        mBuilder.setContentText("" + message);
        mBuilder.setAutoCancel(true);
        // From Android O a notification needs a channel; creating one whose id already exists
        // keeps the importance and vibration settings the user already has, so changes to these
        // values affect only new installs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "movietube";
            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Id 0 is used only by update notices, so a new one replaces the last update notice but
        // not a deep-link notification, which uses id 1999.
        notificationManager.notify(0, mBuilder.build());
    }

    /**
     * Runs the lookup in doInBackground and builds the notification in onPostExecute; the two
     * steps share data only through the response field, because the background step always returns
     * an empty string.
     */
    public void showDeepLinkNotification(Context context, String description, String image_url, String category_id, String sub_category_id,
                                         String content_id, String message_for, String title) {

        new AsyncTask<String, Void, String>() {

            // Holds the raw service reply written by doInBackground; it stays empty for "text"
            // messages and whenever the call throws.
            private String response = "";

            protected void onPostExecute(String result) {

                try {

                    Intent resultIntent = null;

                    // Plain text messages need no server data and open the splash screen.
                    if (message_for.equals("text")) {

                        resultIntent = new Intent(context, SplashActivity.class);

                    } else {

                        // An empty or malformed reply throws here and ends the method without a
                        // notification, and this applies to unknown message_for values too, since
                        // they are parsed before falling through to the splash screen.
                        JSONObject jo = new JSONObject(response.toString());

                        JSONArray result_array = jo.getJSONArray("Result");

                        if (message_for.equals("category")) {

                            // Only the first record of "Result" is used; an empty array throws and
                            // no notification is posted.
                            JSONObject json = result_array.getJSONObject(0);

                            String categoryId = json.getString("categoryId");
                            String displayType = json.getString("displayType");
                            // The server preference is one-based and the back position zero-based,
                            // so a preference of "3" gives pos 2; a non-numeric preference throws
                            // and drops the notification.
                            Integer pos = Integer.parseInt(json.getString("preference")) - 1;

                            AppConfig.categoryId = categoryId;
                            AppConfig.displayType = displayType;
                            AppConfig.subCategoryId = sub_category_id;

                            resultIntent = new Intent(context, catMore.class);

                            resultIntent.putExtra("categoryId", categoryId);
                            resultIntent.putExtra("DisplayType", displayType);
                            resultIntent.putExtra("BCKPosition", pos);


                        } else if (message_for.equals("subcategory")) {

                            // Unlike the category case, this stores the position in AppConfig and
                            // sends only the subcategory name as an extra.
                            JSONObject json = result_array.getJSONObject(0);

                            String categoryId = json.getString("categoryId");
                            String displayType = json.getString("displayType");
                            String preference = json.getString("preference");
                            Integer pos = Integer.parseInt(preference) - 1;

                            AppConfig.categoryId = categoryId;
                            AppConfig.displayType = displayType;
                            AppConfig.subCategoryId = sub_category_id;
                            AppConfig.categoryPosition = pos;

                            resultIntent = new Intent(context, catMore.class);
                            resultIntent.putExtra("CategoryName", json.getString("subCategoryName"));

                        } else if (message_for.equals("content")) {

                            // Content messages fill the shared AppConfig fields from the record
                            // and copy the same values into extras, so the player screen can read
                            // them either way.
                            JSONObject json = result_array.getJSONObject(0);

                            String categoryId = json.getString("categoryId");
                            String displayType = json.getString("displayType");
                            String pref = json.getString("preference");
                            Integer pos = Integer.parseInt(pref) - 1;

                            String contentId = json.getString("contentId");
                            String contentImageURL = json.getString("contentImageURL");
                            String downloadURL = json.getString("downloadURL");
                            String contentName = json.getString("contentName");
                            String contentDisplayType = json.getString("contentDisplayType");
                            String contentPrice = json.getString("contentPrice");

                            AppConfig.categoryId = categoryId;
                            AppConfig.displayType = displayType;
                            AppConfig.subCategoryId = json.getString("subCategoryId");
                            AppConfig.categoryPosition = pos;
                            AppConfig.subCategoryImage = json.getString("subCategoryImage").toString();
                            AppConfig.contentImageUrl = json.getString("contentImageURL").toString();
                            AppConfig.contentDisplayType = json.getString("contentDisplayType").toString();
                            AppConfig.contentName = contentName;
                            AppConfig.downloadUrl = json.getString("downloadURL").toString();
                            AppConfig.contentThumbnailUrl = json.getString("contentImageURL").toString();
                            AppConfig.contentId = contentId;

                            resultIntent = new Intent(context, ExoVideoPlayer.class);

                            resultIntent.putExtra("subscriptionFOR", "Content");
                            resultIntent.putExtra("DownloadURLContent", downloadURL);
                            resultIntent.putExtra("DownloadURL", contentImageURL);
                            resultIntent.putExtra("contentID", contentId);
                            resultIntent.putExtra("contentName", contentName);
                            resultIntent.putExtra("contentType", json.getString("contentDisplayType").toString());
                            resultIntent.putExtra("pageNo", "seven");
                            resultIntent.putExtra("DisplayType", json.getString("contentDisplayType").toString());
                            resultIntent.putExtra("BCKPosition", pos);
                            resultIntent.putExtra("Free", "Free");
                            resultIntent.putExtra("Favorite", "false");
                            resultIntent.putExtra("SongPath", downloadURL);
                            resultIntent.putExtra("SongName", json.getString("contentName"));
                            resultIntent.putExtra("SongId", json.getString("contentId"));

                        } else {

                            // Any other message_for value opens the splash screen, but only if the
                            // reply above parsed.
                            resultIntent = new Intent(context,
                                    SplashActivity.class);

                        }
                    }

                    // Request code 1 with FLAG_UPDATE_CURRENT means every deep-link notification
                    // reuses one PendingIntent slot, so its extras are replaced by the latest
                    // message's.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                            resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    // An image URL longer than five characters switches to the picture
                    // notification, which gets the Intent and builds its own PendingIntent once
                    // the image is loaded.
                    if (image_url.length() > 5) {

                        showBigPictureNotification(context, resultIntent, image_url, description, title);

                    } else {

                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                                context);
                        mBuilder.setAutoCancel(true);

                        mBuilder.setContentTitle(title);
                        mBuilder.setContentText(description);

                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(description);
                        mBuilder.setStyle(bigTextStyle);

                        mBuilder.setColor(getResources().getColor(R.color.black));
                        mBuilder.setSmallIcon(R.drawable.noti);
                        mBuilder.setContentIntent(pendingIntent);
                        // DEFAULT_ALL asks for sound, vibration and lights, whereas the update
                        // notice requests only sound and lights.
                        mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

                        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String NOTIFICATION_CHANNEL_ID = "movietube";
                            String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
                            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                            notificationChannel.enableLights(true);
                            notificationChannel.setLightColor(Color.RED);
                            notificationChannel.enableVibration(true);
                            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                            mNotificationManager.createNotificationChannel(notificationChannel);
                        }

                        // Id 1999 is shared with the picture notification, so each new deep-link
                        // notification replaces the previous one of either kind.
                        mNotificationManager.notify(1999, mBuilder.build()); //NOtification id
                    }


                } catch (Exception ignored) {
                }
            }

            // Skips the network call for "text" messages; for the rest the reply is left in
            // response for onPostExecute.
            protected String doInBackground(String... arg0) {

                try {

                    if (!message_for.equals("text")) {

                        String methodName = "wsGetDataForShare";
                        // The request body is built by string concatenation with a fixed userId of
                        // "0", so the id values are inserted exactly as they arrived in the
                        // payload.
                        String parameter = "{\"productCode\":\"" + AppConfig.productCode + "\",\"userId\":\"" + "0" + "\",\"categoryId\":\"" + category_id + "\"," + "\"subCategoryId\":\"" +
                                sub_category_id + "\",\"contentId\":\"" + content_id + "\",\"messageFor\":\"" + message_for + "\"}";
                        response = ApiClient.callService(parameter, methodName, "json");

                    }


                } catch (Exception ignored) {
                }
                // The returned value is ignored by onPostExecute, which reads response instead.
                return "";

            }
        }.execute(null, null, null);
    }


    /**
     * Fetches the image off the main thread and then posts the notification with the Intent
     * prepared by showDeepLinkNotification.
     */
    private void showBigPictureNotification(Context context, Intent intent, String image_url, String description, String title) {

        new AsyncTask<String, Void, Bitmap>() {
            protected void onPreExecute() {

            }

            // Runs even when the download failed; a null bitmap is still passed to the picture
            // style, so the notification is posted without an image.
            protected void onPostExecute(Bitmap result) {
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 1,
                        intent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context);
                mBuilder.setAutoCancel(true);

                mBuilder.setContentTitle(title);
                mBuilder.setContentText(description);

                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                // The summary text replaces the content text while the notification is expanded to
                // show the picture.
                bigPictureStyle.bigPicture(result);
                bigPictureStyle.setSummaryText(description);
                mBuilder.setStyle(bigPictureStyle);

                mBuilder.setColor(getResources().getColor(R.color.black));
                mBuilder.setSmallIcon(R.drawable.noti);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);

                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    String NOTIFICATION_CHANNEL_ID = "movietube";
                    String NOTIFICATION_CHANNEL_NAME = "NOTIFICATION_CHANNEL_NAME";
                    NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableLights(true);
                    notificationChannel.setLightColor(Color.RED);
                    notificationChannel.enableVibration(true);
                    notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                    mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }
                // Uses the same id and PendingIntent request code as the text deep-link
                // notification, so the two kinds replace each other.
                mNotificationManager.notify(1999, mBuilder.build());
            }

            protected Bitmap doInBackground(String... arg0) {
                try {
                    URL url = new URL(image_url);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();
                    connection.disconnect();
                    return myBitmap;
                } catch (Exception ignored) {
                }
                // Any network or decoding failure ends up here and yields null rather than
                // stopping the notification.
                return null;

            }
        }.execute(null, null, null);

    }

}
