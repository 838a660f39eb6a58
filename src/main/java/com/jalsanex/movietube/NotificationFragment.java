/*
 * Shows a list of push messages fetched from the server and opens whatever content a tapped
 * message points to. onCreateView binds the views and reads the app id and contexts, then starts a
 * background fetch; when the fetch finishes, its result replaces the list adapter. Each row click
 * passes the message's category, subcategory, content id and messageFor kind to openContent.
 * openContent may ask the server for details, then starts MainActivity, catMore or ExoVideoPlayer.
 * The static appContext, selectedTitle and notifyCount fields are shared across instances, and the
 * fetched count is also saved to SharedPreferences.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment
{

    /**
     * Made visible when the fetch starts and hidden again in onPostExecute.
     */
    private ProgressBar progressBar;
    /**
     * hostContext keeps the hosting Activity, and openContent starts new screens through it,
     * because appContext ends up as the application context.
     */
    Context hostContext,activity;
    /**
     * Reassigned three times in onCreateView and left as the application context; the fetch task
     * reads preferences through it and the adapter inflates rows with it.
     */
    static Context appContext;
    /**
     * One map per message, rebuilt on every fetch; it is filled on the background thread and read
     * by the adapter only after onPostExecute.
     */
    ArrayList<HashMap<String, String>> notifications;
    /**
     * Static; set to the tapped message's body text when a row is clicked.
     */
    public static String selectedTitle="0";
    /**
     * Product code embedded in the fetch request, read from the app_id string resource in
     * onCreateView.
     */
    private String appId;
    ListView listView;
    /**
     * Static; length of the last fetched Result array, also stored in preferences under
     * "notifyCounter".
     */
    public static int notifyCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must be called after onCreateView has set progressBar, listView, appId and appContext,
     * because the task touches all four.
     */
    private void loadNotifications(String categoryId){
// load notifications from server
        class LoadNotificationsTask extends AsyncTask<String, Void, Bitmap>
        {
            private String response;

            @Override
            protected Bitmap doInBackground(String... args) {

                // A fresh list is built on each run, so the new adapter gets only this fetch's
                // messages.
                notifications = new ArrayList<HashMap<String, String>>();

                try {
                    // If the call throws, response stays null; calling toString on it below then
                    // throws and is caught, so the list stays empty and the adapter shows no rows.
                    response = ApiClient.callService("{productCode:" + appId + "}", "wsAppPushMessage", "json");

                } catch (Exception ex) {
                }

                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject jsonObj=null;
                    JSONObject json = new JSONObject(response.toString());
                    JSONArray da = json.getJSONArray("Result");
                    // The count is stored before any row is parsed, so it reflects the array
                    // length even if a later row fails to parse.
                    notifyCount =da.length();

                    SharedPreferences counterPrefs = appContext.getSharedPreferences("notifyCounter", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = counterPrefs.edit();
                    editor.putInt("notifyCounter",notifyCount );
                    // commit writes synchronously and returns only after the write; this runs on
                    // the background thread, not the UI thread.
                    editor.commit();
                    // A row missing any of these keys makes getString throw, which ends the loop;
                    // rows added before it stay in the list.
                    for (int i = 0; i < da.length(); i++) {
                        jsonObj = da.getJSONObject(i);
                        String pushMessageId = jsonObj.getString("pushMessageId");
                        String pushTitle = jsonObj.getString("pushTitle");
                        String pushMessage = jsonObj.getString("pushMessage");
                        String sentDate = jsonObj.getString("sentDate");
                        String categoryId1 = jsonObj.getString("categoryId");
                        String subCategoryId = jsonObj.getString("subCategoryId");
                        String contentId = jsonObj.getString("contentId");
                        String imageURL = jsonObj.getString("imageURL");
                        String messageFor = jsonObj.getString("messageFor");
                        // TAG_songId holds the message id, TAG_picturePath the title, TAG_songName
                        // the message body and TAG_artistName the sent date; the adapter reads the
                        // body and date back through these keys.
                        map = new HashMap<String, String>();
                        // adding each child node to HashMap key => value
                        map.put("TAG_songId", pushMessageId);
                        map.put("TAG_picturePath",pushTitle);
                        map.put("TAG_songName", pushMessage);
                        map.put("TAG_artistName", sentDate);
                        map.put("categoryId", categoryId1);
                        map.put("subCategoryId", subCategoryId);
                        map.put("contentId", contentId);
                        map.put("imageURL", imageURL);
                        map.put("messageFor", messageFor);

                        // adding HashList to ArrayList
                        notifications.add(map);
                    }

                } catch (Exception e) {

                }

                // Always returns null; onPostExecute reads the shared notifications list, not this
                // value.
                return null;
            }

            @Override
            protected void onPreExecute() {
// Task to be done before the execution
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Bitmap img) {
                // Task to be done on exiting the execution
                progressBar.setVisibility(View.INVISIBLE);
                // Runs on the main thread, so replacing the adapter here is allowed; each fetch
                // builds a new adapter rather than updating the old one.
                listView.setAdapter(new NotificationAdapter(appContext, notifications));
            }
        }
        LoadNotificationsTask loadTask = new LoadNotificationsTask();
        // The three nulls become doInBackground's args, which it never reads; the task runs on
        // AsyncTask's default serial executor.
        loadTask.execute(null, null, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The root view must be focusable and focused to receive key events through the
        // OnKeyListener set next.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the release of Back is handled, so a single press launches MainActivity
                // once, and returning true consumes it; every other key returns false and keeps
                // its default handling.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Intent mainIntent = new Intent(appContext,
                            MainActivity.class);
                    startActivity(mainIntent);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // appContext is set here and again twice below; the last assignment leaves it as the
        // application context.
        appContext=this.getActivity();
        View rootView = inflater.inflate(R.layout.fragment_notification, container,
                false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);
         listView = (ListView) rootView.findViewById(R.id.list_notification);

        appContext = getActivity();
        // Must be read before loadNotifications runs, because its request embeds this value.
        appId = getResources().getString(R.string.app_id);
        activity= getActivity();
        hostContext=activity;
        SharedPreferences prefs = activity.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        appContext = getActivity().getApplicationContext();

        // Runs each time the view is created, so recreating the fragment's view fetches the list
        // again.
        loadNotifications("");

        return rootView;
    }

    /**
     * List adapter over the notification maps; each row shows the message body and sent date
     * beside the app icon and opens the message's target when tapped.
     */
    class NotificationAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<HashMap<String, String>> items;

        public NotificationAdapter(Context c, ArrayList<HashMap<String, String>> items) {
            this.context = c;
            this.items = items;

        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across fetches.
            return position;
        }
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            NotificationHolder holder = null;

            // A row is inflated only when ListView offers no recycled view; recycled rows carry
            // their holder in the tag, which avoids repeating the findViewById lookups.
            if (view == null) {
                holder = new NotificationHolder();

                view = LayoutInflater.from(context).inflate(R.layout.notification_row, null);

                holder.titleView = (TextView) view.findViewById(R.id.tv_noti_msg);
                holder.dateView = (TextView) view.findViewById(R.id.tv_date);
                holder.imageView = (ImageView) view.findViewById(R.id.iv_image);

                view.setTag(holder);

            } else {
                holder = (NotificationHolder) view.getTag();
            }

            // Every map built by the fetch sets TAG_songName, so get never returns null here.
            holder.titleView.setText(items.get(position).get("TAG_songName").toString());

            // the app icon is always shown, whatever the image URL
            holder.imageView.setImageResource(R.drawable.app_icon);

            String artistName = items.get(position).get("TAG_artistName").toString();
            holder.dateView.setText(artistName);



            // The listener is set on every bind because a recycled row may now show a different
            // position.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  selectedTitle=items.get(position).get("TAG_songName").toString();
                    String categoryId= items.get(position).get("categoryId").toString();
                    String subCategoryId=items.get(position).get("subCategoryId").toString();
                    String contentId=items.get(position).get("contentId").toString();
                    String messageFor=items.get(position).get("messageFor").toString();

                    // Passes hostContext, the Activity, because openContent starts the next screen
                    // through this context.
                    openContent(hostContext,categoryId,subCategoryId,contentId,messageFor);

                }
            });


            return view;
        }

        /**
         * Caches the three child views of one row.
         */
        class NotificationHolder {
            TextView titleView;
            TextView dateView;
            ImageView imageView;

        }

    }

    /**
     * For messageFor "text" no request is made and MainActivity opens directly; for any other
     * value the server is asked for share data first, and the first Result entry decides the
     * target. "category" and "subcategory" open catMore, "content" opens ExoVideoPlayer, and
     * anything else opens MainActivity.
     */
    public void openContent(final Context context, final String categoryId, final String subCategoryId, final String contentId, final String messageFor)
    {

        class OpenContentTask extends AsyncTask<String, Void, String> {
            /**
             * Starts empty, and for "text" onPostExecute never parses it.
             */
            private String response="";

            @Override
            protected String doInBackground( String... args) {

                 try {
                     if(!messageFor.equals("text")) {

                         // The JSON body is built by string concatenation with every field quoted,
                         // and userId is sent as "0".
                         response = ApiClient.callService("{\"productCode\":\"" + AppConfig.productCode + "\",\"userId\":\"0\",\"categoryId\":\"" + categoryId + "\"," + "\"subCategoryId\":\"" + subCategoryId + "\",\"contentId\":\"" + contentId + "\",\"messageFor\":\"" + messageFor + "\"}", "wsGetDataForShare", "json");
                     }


                } catch (Exception ex) {
                }


                // The return value is ignored; the response field carries the reply to
                // onPostExecute.
                return "";
            }

            @Override
            protected void onPostExecute(String img) {
                // Task to be done on exiting the execution
                try
                {

                    Intent activity=null;
                    if(messageFor.equals("text"))
                    {
                        activity = new Intent(context, MainActivity.class);
                    }
                    else {
                        // If the request failed, response is still "" and parsing throws into the
                        // empty catch, so no screen opens.
                        JSONObject json = new JSONObject(response.toString());
                        JSONArray da=null;
                        da=json.getJSONArray("Result");

                        if(messageFor.equals("category")) {
                            // Only the first Result entry is used; the local categoryId from the
                            // server shadows the parameter, while subCategoryId still comes from
                            // the notification.
                            JSONObject jOBJ = da.getJSONObject(0);
                            String categoryId = jOBJ.getString("categoryId");
                            String displayType = jOBJ.getString("displayType");
                            String preference = jOBJ.getString("preference");

                            // preference becomes a zero-based position, e.g. "3" gives 2, passed
                            // as BCKPosition; a non-numeric value throws and no screen opens.
                            Integer b=Integer.parseInt(preference)-1;


                            // The AppConfig selection fields are set before the intent is built,
                            // so they already hold these values when catMore starts.
                            AppConfig.selectedCategoryId=categoryId;AppConfig.selectedDisplayType=displayType;
                            AppConfig.categoryId = categoryId;
                            AppConfig.subCategoryId = subCategoryId;

                            activity = new Intent(context, catMore.class);
                            activity.putExtra("categoryId", categoryId);
                            activity.putExtra("DisplayType", displayType);
                            activity.putExtra("BCKPosition", b);
                        }
                        else
                        if(messageFor.equals("subcategory")) {
                            JSONObject jOBJ = da.getJSONObject(0);
                            String categoryId = jOBJ.getString("categoryId");
                            String displayType = jOBJ.getString("displayType");
                            String preference = jOBJ.getString("preference");

                            // Same zero-based conversion as the category branch, but stored in
                            // AppConfig.selectedCategoryPosition; this branch puts no extras on
                            // the catMore intent.
                            Integer b=Integer.parseInt(preference)-1;
                            AppConfig.selectedCategoryId=categoryId;AppConfig.selectedDisplayType=displayType;
                            AppConfig.selectedSubCategoryId=subCategoryId;
                            AppConfig.categoryId = categoryId;
                            AppConfig.subCategoryId = subCategoryId;
                            AppConfig.selectedCategoryPosition=b;

                            activity = new Intent(context, catMore.class);
                        }
                        else
                        if(messageFor.equals("content")) {
                            JSONObject jOBJ = da.getJSONObject(0);
                            String categoryId = jOBJ.getString("categoryId");
                            String displayType = jOBJ.getString("displayType");
                            String preference = jOBJ.getString("preference");

                            Integer b=Integer.parseInt(preference);
                            String contentId = jOBJ.getString("contentId");
                            String contentImageURL = jOBJ.getString("contentImageURL");
                            String downloadURL = jOBJ.getString("downloadURL");
                            String contentName = jOBJ.getString("contentName");
                            String contentDisplayType = jOBJ.getString("contentDisplayType");
                            String contentPrice = jOBJ.getString("contentPrice");

                            // Only downloadURL, contentName and contentId reach the player, as
                            // SongPath, SongName and SongId; a non-numeric preference above still
                            // throws and stops the launch.
                            activity = new Intent(context, ExoVideoPlayer.class);

                            activity.putExtra("SongPath", downloadURL);
                            activity.putExtra("SongName", contentName);
                            activity.putExtra("SongId", contentId);

                        }
                        else
                        {
                            activity = new Intent(context, MainActivity.class);
                        }

                    }
                    // context is the Activity passed in from the row click.
                    context.startActivity(activity);
                }
                catch (Exception ex){

                }
            }
        }
        OpenContentTask openTask = new OpenContentTask();
        openTask.execute(null, null, null);

    }
}
