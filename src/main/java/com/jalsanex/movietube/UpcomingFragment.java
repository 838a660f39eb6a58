/*
 * Shows a three-column grid of content fetched for a fixed category and subcategory. onCreateView
 * finds the RecyclerView and starts loadContent, whose background task calls the service and turns
 * each JSON Result entry into a map of TAG_ values. onPostExecute then installs a ContentAdapter
 * over that list. The adapter marks premium items, and on a tap it either publishes the item to
 * AppConfig and opens the video player or opens the coupon screen. onResume makes the back key
 * start MainActivity.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment {

    /**
     * Assigned in onCreateView before loadContent starts, so onPostExecute can attach the adapter
     * to it.
     */
    private RecyclerView recyclerView;
    ContentAdapter contentAdapter;
    FirebaseAnalytics firebaseAnalytics;


    private void loadContent() {
        new AsyncTask<String, Void, Bitmap>() {

            // Created fresh in doInBackground, so a failed fetch still yields an empty list and an
            // empty grid instead of a null list.
            ArrayList<HashMap<String, String>> songList;
            String result = "";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Bitmap doInBackground(String... arg0) {
                songList = new ArrayList<HashMap<String, String>>();
                try {

                    // getContext runs on the worker thread, so a detached fragment throws here.
                    // The catch then leaves result empty.
                    String userId = getContext().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("UserId", "");

                    // Category and subcategory are sent as the same fixed id, and subDisplay is
                    // sent empty.
                    String jsonrequest = "{\"productCode\":\"" + AppConfig.productCode + "\",\"categoryId\":\"1212\",\"userId\":\""+ userId +"\",\"subCategoryId\":\"1212\",\"subDisplay\":\"\"}";

                    result = ApiClient.callService(jsonrequest, "wsAppSubCategoryData", "json");

                } catch (Exception e) {
                }
                try {

                    HashMap<String, String> song = new HashMap<String, String>();
                    // An empty or error reply throws here, leaving the list empty. A missing key
                    // in one entry ends the loop but keeps the entries added before it.
                    JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("Result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("contentId");
                        String imagePath = jsonObject.getString("contentImageURL");
                        String downloadUrl = jsonObject.getString("downloadURL");
                        String contentName = jsonObject.getString("contentName");
                        String contentDisplayType = jsonObject.getString("contentDisplayType");
                        String contentPrice = jsonObject.getString("contentPrice");
                        String likeOrLove = jsonObject.getString("Favorite");
                        String contentFreePaid = jsonObject.getString("contentFreePaid");

                        // The keys differ from the JSON names: contentDisplayType is stored under
                        // TAG_lyricsImagePath and contentFreePaid under TAG_IsFree. The adapter
                        // reads them back by those keys.
                        song = new HashMap<String, String>();
                        song.put("TAG_songId", id);
                        song.put("TAG_picturePath", imagePath);
                        song.put("TAG_downloadURL", downloadUrl);
                        song.put("TAG_songName", contentName);
                        song.put("TAG_lyricsImagePath", contentDisplayType);
                        song.put("TAG_contentPrice", contentPrice);
                        song.put("TAG_Favorite", likeOrLove);
                        song.put("TAG_IsFree", contentFreePaid);
                        songList.add(song);
                    }

                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap file_url) {
                // Runs on the main thread, and each finished load installs a new adapter and a new
                // three-column GridLayoutManager.
                contentAdapter = new ContentAdapter(getContext(), songList);
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
                recyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                recyclerView.setAdapter(contentAdapter);
                contentAdapter.notifyDataSetChanged();
            }

        }.execute(null, null, null);
    }

    private void openCouponActivity() {
        // Resets the shared selected tab before the coupon screen opens.
        AppConfig.selectedTab = 0;
        Intent intent = new Intent(getContext(), coupon_for_user.class);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view must be focusable and hold focus for its OnKeyListener to receive key
        // events.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event )
            {
                // Only the release of back is handled. Returning true consumes it, so default back
                // handling does not also run, and a new MainActivity is started.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Intent i = new Intent(getActivity(), MainActivity.class);
                    startActivity(i);
                    return true;
                }

                return false;
            }
        } );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.jalsanex.movietube.R.layout.fragment_upcoming, container, false);

        firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());

        recyclerView = (RecyclerView) rootView.findViewById(com.jalsanex.movietube.R.id.gridContent);
        loadContent();

        return rootView;
    }

    class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

        public ContentAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            super();
            // Keeps the list by reference; a new load builds a new adapter instead of changing
            // this one.
            items=data;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
        private ArrayList<HashMap<String, String>> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ContentViewHolder holder = (ContentViewHolder) viewHolder;
            holder.titleText.setText(items.get(position).get("TAG_songName").toString());
            String isFree = items.get(position).get("TAG_IsFree").toString();
            // The badge is hidden for active subscribers and for items whose TAG_IsFree is "free"
            // in any letter case. INVISIBLE keeps its space in the row layout.
            if (AppConfig.subscriptionStatus.equals("Active") || isFree.toLowerCase().equals("free")) {
                holder.premiumBadge.setVisibility(View.INVISIBLE);
            } else {
                holder.premiumBadge.setVisibility(View.VISIBLE);
            }
            // The image path is trimmed before loading, and the placeholder shows until Glide
            // delivers the image.
            com.bumptech.glide.Glide.with(UpcomingFragment.this.getContext()).load(items.get(position).get("TAG_picturePath").toString().trim()).placeholder(com.jalsanex.movietube.R.drawable.loaderstatic).into(holder.thumbnail);

            holder.itemView.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        Bundle params = new Bundle();
                        params.putString("item_id", "2");
                        params.putString("item_name", items.get(position).get("TAG_IsFree") + "Content Click");
                        // item_name joins the free/paid value with the label, e.g. "free" gives
                        // "freeContent Click".
                        firebaseAnalytics.logEvent("Content_Click", params);

                        // Uses the same test as the badge, so only items shown without a badge, or
                        // any item for an active subscriber, reach the player.
                        if (AppConfig.subscriptionStatus.equals("Active") || items.get(position).get("TAG_IsFree").toLowerCase().equals("free")) {
                            AppConfig.songId = items.get(position).get("TAG_songId");
                            AppConfig.songName = items.get(position).get("TAG_songName");
                            // bannerType, categoryId and subCategoryId all receive the display
                            // type stored under TAG_lyricsImagePath.
                            AppConfig.bannerType = items.get(position).get("TAG_lyricsImagePath");
                            AppConfig.categoryId = items.get(position).get("TAG_lyricsImagePath");
                            AppConfig.subCategoryId = items.get(position).get("TAG_lyricsImagePath");
                            AppConfig.downloadUrl = items.get(position).get("TAG_downloadURL");

                            // The player opens only for a download URL longer than two characters.
                            // An empty or two-letter value leaves the tap with only the AppConfig
                            // updates.
                            if(items.get(position).get("TAG_downloadURL").toString().length() > 2){
                                Intent intent = new Intent(UpcomingFragment.this.getActivity(), ExoVideoPlayer.class);
                                intent.putExtra("SongPath", items.get(position).get("TAG_downloadURL"));
                                intent.putExtra("SongName", items.get(position).get("TAG_songName"));
                                intent.putExtra("SongId", items.get(position).get("TAG_songId"));
                                UpcomingFragment.this.startActivity(intent);
                            }

                        } else {
                            openCouponActivity();
                        }

                    }catch (Exception e){

                    }

                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(com.jalsanex.movietube.R.layout.row_of_sublistview_new, parent, false);
            return new ContentViewHolder(view);
        }
        /**
         * Holds the title, thumbnail and premium badge views looked up once per row in the
         * constructor.
         */
        public  class ContentViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView thumbnail;
            ImageView premiumBadge;

            public ContentViewHolder(View itemView) {
                super(itemView);
                titleText=(TextView)itemView.findViewById(com.jalsanex.movietube.R.id.catonetext);
                thumbnail=(ImageView)itemView.findViewById(com.jalsanex.movietube.R.id.catimgone);
                premiumBadge=(ImageView)itemView.findViewById(com.jalsanex.movietube.R.id.pre);
            }
        }
    }

}
