/*
 * Lets the user search content parsed from the cached landing JSON in AppConfig, shown in a
 * three-column grid. onCreateView lists every item first; after that, each text change either
 * filters by name or, when the box is empty, reloads the full list. Both paths parse the cached
 * JSON again and install a new adapter. Tapping an item logs an analytics event, then opens the
 * video player for subscribers or free items and the coupon page otherwise. Items whose
 * subCategoryId is "0" are never listed.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFragment extends Fragment
{

    /**
     * Shows the grid; its adapter and layout manager are replaced on every load or filter.
     */
    private RecyclerView recyclerView;
    SearchResultAdapter adapter;
    EditText searchBox;

    FirebaseAnalytics analytics;
    /**
     * allItems backs the unfiltered grid, filteredItems the results of the latest filter.
     */
    ArrayList<HashMap<String, String>> allItems,filteredItems;

    @Override
    public void onResume() {
        super.onResume();

        // Focus is needed for the key listener below to receive Back; releasing Back starts
        // MainActivity and consumes the event.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    Intent mainIntent = new Intent(getActivity(),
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

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_search, container, false);
        analytics = FirebaseAnalytics.getInstance(getContext());


        recyclerView = (RecyclerView) v.findViewById(R.id.gridContent);
        searchBox = (EditText) v.findViewById(R.id.textView);
        searchBox.setHintTextColor(Color.WHITE);
        // Fills the grid before the watcher is attached, so the first view is the full list.
        loadContent();

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {


                // Runs on every keystroke; an empty box restores the full list and any other text
                // filters the cache again, e.g. typing "lo" and then deleting both letters ends in
                // loadContent.
                if(!s.toString().equals(""))
                filterContent(s.toString());
                else
                    loadContent();

                 }

        });

        // GONE also frees the banner's layout space, not just hiding it.
        if(!shouldShowAds())
        {
            //startapp code
            RelativeLayout banner = (RelativeLayout) v.findViewById(R.id.startAppBanner);
            banner.setVisibility(View.GONE);
        }
            return v;

    }


    /**
     * True only when ads are not disabled and the subscription status is not exactly "Active";
     * e.g. adsDisabled false with status "Expired" gives true.
     */
    public Boolean shouldShowAds()
    {
        if(!AppConfig.adsDisabled&&!AppConfig.subscriptionStatus.equals("Active"))
        {
            return  true;
        }
        return false;
    }

    /**
     * Grid adapter over the item maps; each cell shows the name, a thumbnail and a lock on items
     * the user cannot open.
     */
    class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<HashMap<String, String>> items;

        public SearchResultAdapter(Context c, ArrayList<HashMap<String, String>> items) {

            this.items = items;

        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            SearchResultHolder viewHolder = (SearchResultHolder) holder;
            viewHolder.titleView.setText(items.get(position).get("TAG_songName").toString());

            // Both loaders set TAG_IsFree on every map, so get never returns null here.
            String  IsFree = items.get(position).get("TAG_IsFree").toString();

            // The lock is hidden when the user is subscribed or the item is free, compared
            // case-insensitively so "FREE" counts; e.g. status "Inactive" with "Paid" shows the
            // lock.
            if(AppConfig.subscriptionStatus.equals("Active")||IsFree.toLowerCase().equals("free"))
            {
                viewHolder.lockIcon.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewHolder.lockIcon.setVisibility(View.VISIBLE);

            }

            // Glide loads the trimmed image URL and shows the static loader drawable until the
            // image arrives; the request is tied to the application context, not the fragment.
            com.bumptech.glide.Glide.with(SearchFragment.this.getActivity().getApplicationContext()).load(items.get(position).get("TAG_picturePath").toString().trim()).placeholder(R.drawable.loaderstatic).into(viewHolder.imageView);


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                        // The item name joins the free/paid value straight onto the text, e.g.
                        // "FreeContent Click".
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, items.get(position).get("TAG_IsFree")+"Content Click");

                        analytics.logEvent("Content_Click", bundle);

                        // Uses the same access rule as the lock icon, so tapping a locked item
                        // opens the coupon page instead.
                        if (AppConfig.subscriptionStatus.equals("Active") || items.get(position).get("TAG_IsFree").toLowerCase().equals("free")) {

                        // Playback state in AppConfig is set before the player starts;
                        // currentDisplayType, selectedCategoryId and selectedSubCategoryId all
                        // receive the display type stored under TAG_lyricsImagePath.
                        AppConfig.currentSongId = items.get(position).get("TAG_songId");
                        AppConfig.currentSongName = items.get(position).get("TAG_songName");
                        AppConfig.currentDisplayType = items.get(position).get("TAG_lyricsImagePath");
                        AppConfig.selectedCategoryId=items.get(position).get("TAG_lyricsImagePath");
                        AppConfig.selectedSubCategoryId=items.get(position).get("TAG_lyricsImagePath");
                        AppConfig.currentSongPath = items.get(position).get("TAG_downloadURL");

                        // The application context only builds the intent; the fragment itself
                        // starts the activity.
                        Intent activity = new Intent(SearchFragment.this.getActivity().getApplicationContext(), ExoVideoPlayer.class);

                        activity.putExtra("SongPath", items.get(position).get("TAG_downloadURL"));
                        activity.putExtra("SongName", items.get(position).get("TAG_songName"));
                        activity.putExtra("SongId", items.get(position).get("TAG_songId"));
                        SearchFragment.this.startActivity(activity);
                    }
                        else
                        {
                            openCouponPage();
                        }

                }
                catch (Exception ex){

                }
                }
            });
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with the parent and attachToRoot false gives the cell layout params suited
            // to the grid.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_of_sublistview_new, viewGroup, false);
            SearchResultHolder vh = new SearchResultHolder(view);
            return vh;
        }

        /**
         * Holds the name, thumbnail and lock views of one grid cell.
         */
        public class SearchResultHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;
            ImageView lockIcon;

            public SearchResultHolder(View view) {
                super(view);
                //Create ViewHolder

                this.titleView = (TextView) view.findViewById(R.id.catonetext);
                this.imageView = (ImageView) view.findViewById(R.id.catimgone);
                lockIcon = view.findViewById(R.id.pre);

            }

        }
    }

   /**
    * Keeps items whose contentName contains the keyword ignoring case, e.g. "Lo" keeps "Love Song"
    * and "Hello"; as in loadContent, items with subCategoryId "0" are left out.
    */
   private void filterContent(String keyword)
   {
          // keep only the content whose name contains the keyword

      try

       {

           filteredItems = new ArrayList<HashMap<String, String>>();



           String response=AppConfig.cachedLandingJson;

           // Empties the unfiltered list and refreshes the current adapter before the filtered
           // adapter replaces it.
           allItems.clear();
           adapter.notifyDataSetChanged();

           // If the cache is null or lacks "Content", the exception is swallowed, and
           // filteredItems keeps whatever matched before the failure, possibly nothing.
           JSONObject json = new JSONObject(response.toString());

           JSONArray da = json.getJSONArray("Content");

           for (int i = 0; i < da.length(); i++) {

               JSONObject jsonObj = da.getJSONObject(i);

               String contentId = jsonObj.getString("contentId");
               String contentImageURL = jsonObj.getString("contentImageURL");
               String downloadURL = jsonObj.getString("downloadURL");
               String contentName = jsonObj.getString("contentName");
               String contentDisplayType = jsonObj.getString("contentDisplayType");
               String  contentPrice = jsonObj.getString("contentPrice");
               String  Favorite = jsonObj.getString("Favorite");
               String IsFree = jsonObj.getString("contentFreePaid");

               if(contentName.toLowerCase().contains(keyword.toLowerCase()) && !jsonObj.getString("subCategoryId").equals("0"))
               {

                   HashMap<String, String> map = new HashMap<String, String>();
                   map.put("TAG_songId", contentId);
                   map.put("TAG_picturePath", contentImageURL);
                   map.put("TAG_downloadURL", downloadURL);
                   map.put("TAG_songName", contentName);
                   map.put("TAG_lyricsImagePath", contentDisplayType);
                   map.put("TAG_contentPrice", contentPrice);
                   map.put("TAG_Favorite", Favorite);
                   map.put("TAG_IsFree", IsFree);
                   filteredItems.add(map);
               }

           }

       } catch (Exception e) {

       }

        // Runs even after a parse failure, so the grid always ends up showing filteredItems.
        adapter = new SearchResultAdapter(getActivity().getApplicationContext(), filteredItems);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


   }
    /**
     * Lists every cached item whose subCategoryId is not "0"; each call allocates a new allItems,
     * so lists held by older adapters are left as they were.
     */
    private void loadContent()
    {

        allItems = new ArrayList<HashMap<String, String>>();

        try {

            String response=AppConfig.cachedLandingJson;

            HashMap<String, String> map = new HashMap<String, String>();

            JSONObject json = new JSONObject(response.toString());
            JSONArray da = json.getJSONArray("Content");

            for (int i = 0; i < da.length(); i++) {

                JSONObject jsonObj = da.getJSONObject(i);

                String contentId = jsonObj.getString("contentId");
                String contentImageURL = jsonObj.getString("contentImageURL");
                String downloadURL = jsonObj.getString("downloadURL");
                String contentName = jsonObj.getString("contentName");
                String contentDisplayType = jsonObj.getString("contentDisplayType");
                String  contentPrice = jsonObj.getString("contentPrice");
                String  Favorite = jsonObj.getString("Favorite");
                String IsFree = jsonObj.getString("contentFreePaid");
                String subCategoryId=jsonObj.getString("subCategoryId");


                // Items with subCategoryId "0" are skipped.
                if(!subCategoryId.equals("0"))
                {
                    map = new HashMap<String, String>();
                    map.put("TAG_songId", contentId);
                    map.put("TAG_picturePath", contentImageURL);
                    map.put("TAG_downloadURL", downloadURL);
                    map.put("TAG_songName", contentName);
                    map.put("TAG_lyricsImagePath", contentDisplayType);
                    map.put("TAG_contentPrice", contentPrice);
                    map.put("TAG_Favorite", Favorite);
                    // This loader also stores the display type under TAG_DisplayType, which the
                    // filtered maps do not have.
                    map.put("TAG_DisplayType", contentDisplayType);
                    map.put("TAG_IsFree", IsFree);
                    allItems.add(map);

                }
                }

        } catch (Exception e) {

        }
        adapter = new SearchResultAdapter(getActivity().getApplicationContext(), allItems);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),3));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void openCouponPage()
    {
        // Resets AppConfig.couponSource to 0 before opening coupon_for_user.
        AppConfig.couponSource=0;

        Intent coupon = new Intent(getContext(), coupon_for_user.class);
        startActivity(coupon);
    }

}
