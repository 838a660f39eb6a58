/*
 * Builds the home screen: a banner pager and a vertical list of categories, each category holding
 * a horizontal row of content items. loadHomeContent fetches landing-page JSON in an AsyncTask, or
 * reuses the copy cached in AppConfig.cachedLandingJson. It splits the "Banner" array into
 * bannerItems/bannerImages and the "Content" array into one row per distinct subCategoryId, then
 * wires both into adapters on the UI thread. subCategoryIds, categoryTitles and rowsByCategory
 * stay index-aligned: category position k shows title k and row k. Click handlers copy the chosen
 * item into static AppConfig fields before starting the next activity, and pull-to-refresh reruns
 * the load with the cache bypassed.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    /**
     * One list of item maps per subcategory, in the order of subCategoryIds; CategoryAdapter
     * position k and ContentAdapter rowIndex k both read entry k.
     */
    ArrayList<ArrayList<HashMap<String, String>>> rowsByCategory;
    /**
     * Scratch array indexed by subcategory; slot k holds the map currently being filled for a
     * content entry of subcategory k before it is appended to currentRowItems.
     */
    HashMap<String, String>[] contentMaps;
    AutoScrollViewPager bannerPager;
    RecyclerView categoryList;
    View rootView;
    public Context context;
    private SwipeRefreshLayout swipeRefresh;
    private FirebaseAnalytics analytics;
    /**
     * Distinct subcategory ids in first-seen order from the Content array; used both to skip
     * duplicates and to fix the row order.
     */
    ArrayList<String> subCategoryIds = new ArrayList<String>();
    /**
     * Subcategory names parallel to subCategoryIds; this same list object is handed to
     * CategoryAdapter, which reads its size and titles from it.
     */
    private List<Object> categoryTitles = new ArrayList<>();
    /**
     * The row being assembled for one subcategory during parsing; each finished row is appended to
     * rowsByCategory.
     */
    ArrayList<HashMap<String, String>> currentRowItems;


    private String userId;
    ArrayList<String> tabTitles;
    ArrayList<HashMap<String, String>> favoriteItems;
    ArrayList<HashMap<String, String>> recentItems;
    ArrayList<HashMap<String, String>> trendingItems;
    ArrayList<HashMap<String, String>> newItems;
    ArrayList<HashMap<String, String>> popularItems;
    ArrayList<HashMap<String, String>> downloadItems;
    ArrayList<HashMap<String, String>> freeItems;
    private ArrayList<HashMap<String, String>> bannerItems;
    /**
     * Banner image URLs parallel to bannerItems, in the same order; static, so every instance
     * shares one list, which onPreExecute replaces on each load.
     */
    public static ArrayList<Object> bannerImages;

    /**
     * Sets AppConfig.couponSource to 0 before opening the coupon screen; reached when a user
     * without an active subscription taps a non-free item.
     */
    private void openCouponPage() {
        AppConfig.couponSource = 0;
        Intent intent = new Intent(context, coupon_for_user.class);
        startActivity(intent);
    }

    /**
     * refresh true forces a network call even when a cached response exists; pull-to-refresh
     * passes true, first display passes the stored "Refresh" flag.
     */
    private void loadHomeContent(Boolean refresh) {
        new AsyncTask<String, Void, Bitmap>() {
            // Stays "" if the service call throws, so the JSON parse below fails and every list
            // stays empty, leaving an empty screen instead of a crash.
            String response = "";

            @Override
            protected Bitmap doInBackground(String... urls) {
                JSONArray jsonArray;

                try {
                    // Treats a cached string shorter than 5 characters as no cache, e.g. "" of
                    // length 0 triggers a fetch; the request body is a JSON string built from
                    // productCode and userId, and the reply is both cached and used.
                    if (AppConfig.cachedLandingJson.length() < 5 || refresh)
                        response = AppConfig.cachedLandingJson = ApiClient.callService("{\"productCode\":\"" + AppConfig.productCode + "\",\"userId\":\"" + userId + "\"}", "wsAppLandingPageContentUnhook", "json");
                    else response = AppConfig.cachedLandingJson;
                } catch (Exception ignored) {
                }
                // A missing key in any entry throws and is swallowed, which ends all further
                // parsing; entries added before that point are kept and shown.
                try {
                    JSONObject landingJsonResponse = new JSONObject(response.toString());
                    jsonArray = landingJsonResponse.getJSONArray("Banner");
                    JSONObject c;
                    // Turns each banner object into a map keyed with TAG_ names; the banner id is
                    // stored under TAG_songId, the same key content items use for their id.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        c = jsonArray.getJSONObject(i);

                        String position = c.getString("categoryPosition");

                        String id = c.getString("bannerId");
                        String contentId = c.getString("contentId");

                        String packId = c.getString("packId");
                        String packImage = c.getString("packImage");

                        String image = c.getString("bannerImage");

                        String bannerType = c.getString("bannerType");
                        String downloadURL = c.getString("downloadURL");
                        String bannerFor = c.getString("bannerFor");
                        String contentImageURL = c.getString("contentImageURL");
                        String bannerPrice = c.getString("bannerPrice");
                        String bannerName = c.getString("bannerName");
                        String bannerInnerImage = c.getString("bannerInnerImage");
                        String packValidity = c.getString("packValidity");
                        String categoryId = c.getString("categoryId");
                        String subCategoryId = c.getString("subCategoryId");
                        String contentDisplayType = c.getString("bannerDisplayType");
                        String subDisplay = c.getString("subDisplay");
                        String IsFree = c.getString("IsFree");
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("TAG_songId", id);
                        map.put("TAG_contentId", contentId);
                        map.put("TAG_packId", packId);
                        map.put("TAG_packImage", packImage);
                        map.put("TAG_picturePath", image);
                        map.put("TAG_bannerType", bannerType);
                        map.put("TAG_downloadURL", downloadURL);
                        map.put("TAG_bannerFor", bannerFor);
                        map.put("TAG_contentImageURL", contentImageURL);
                        map.put("TAG_bannerPrice", bannerPrice);
                        map.put("TAG_position", position);
                        map.put("TAG_bannerName", bannerName);
                        map.put("TAG_bannerInnerImage", bannerInnerImage);
                        map.put("TAG_packValidity", packValidity);
                        map.put("TAG_categoryId", categoryId);
                        map.put("TAG_subCategoryId", subCategoryId);
                        map.put("TAG_contentDisplayType", contentDisplayType);
                        map.put("TAG_subDisplay", subDisplay);
                        map.put("TAG_IsFree", IsFree);
                        // Both lists are appended together so index i of bannerImages is always
                        // the image of bannerItems entry i.
                        bannerItems.add(map);
                        bannerImages.add(image);
                    }
                    jsonArray = landingJsonResponse.getJSONArray("Content");
                    // First pass over Content collects distinct subcategories, e.g. entries with
                    // ids A, B, A give subCategoryIds [A, B] and two titles.
                    for (int m = 0; m < jsonArray.length(); m++) {

                        c = jsonArray.getJSONObject(m);
                        if (!subCategoryIds.contains(c.getString("subCategoryId"))) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            categoryTitles.add(c.getString("subCategoryName"));
                            subCategoryIds.add(c.getString("subCategoryId"));
                        }
                    }
                    jsonArray = landingJsonResponse.getJSONArray("Content");
                    // Second pass: for each subcategory k it scans all content and keeps matches,
                    // so cost is categories times entries and row order follows title order.
                    for (int k = 0; k < subCategoryIds.size(); k++) {
                        contentMaps = new HashMap[subCategoryIds.size()];
                            currentRowItems = new ArrayList<HashMap<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            c = jsonArray.getJSONObject(i);
                            if (subCategoryIds.get(k).toString().equals(c.getString("subCategoryId"))) {
                                    contentMaps[k] = new HashMap<String, String>();
                                    contentMaps[k].put("Rating", c.getString("preference"));
                                String contentId = c.getString("contentId");
                                String picturePath = c.getString("contentImageURL");
                                String songPath = c.getString("downloadURL");
                                String songName = c.getString("contentName");
                                String lyricsImagePath = c.getString("contentDisplayType");
                                String contentPrice = c.getString("contentPrice");
                                String preference = c.getString("preference");
                                String favorites = c.getString("Favorite");
                                String contentFreePaid = c.getString("contentFreePaid");
                                HashMap<String, String> map = new HashMap<String, String>();

                                // Display names are cut to 18 characters, e.g. a 23-character
                                // title keeps only its first 18, with no ellipsis added.
                                int nameLength = 18;
                                if (songName.length() > nameLength)
                                    songName = "" + songName.substring(0, nameLength);

                                // TAG_IsFree gets contentFreePaid here; bind and click code
                                // compare it to "free" case-insensitively to decide the premium
                                // badge and access.
                                contentMaps[k].put("TAG_songId", contentId);
                                contentMaps[k].put("TAG_picturePath", picturePath);
                                contentMaps[k].put("TAG_downloadURL", songPath);
                                contentMaps[k].put("TAG_songName", songName);
                                contentMaps[k].put("TAG_lyricsImagePath", lyricsImagePath);
                                contentMaps[k].put("TAG_contentPrice", contentPrice);
                                contentMaps[k].put("TAG_preference", preference);
                                contentMaps[k].put("TAG_Favorite", favorites);
                                contentMaps[k].put("TAG_IsFree", contentFreePaid);
                                contentMaps[k].put("TAG_subCategoryName", c.getString("subCategoryName"));
                                contentMaps[k].put("TAG_subCategoryId", c.getString("subCategoryId"));
                                contentMaps[k].put("TAG_categoryId", c.getString("categoryId"));
                                    contentMaps[k].put("TAG_contentDisplayType", c.getString("contentDisplayType"));
                                    currentRowItems.add(contentMaps[k]);
                                }
                            }
                        // Every id in subCategoryIds came from a Content entry, so each appended
                        // row holds at least that entry unless parsing stopped early.
                        rowsByCategory.add(currentRowItems);
                    }
                } catch (Exception ignored) {
                }

                // Because current_notifyCounter is written as 0 just before it is read, diff
                // equals minus prev_notifyCounter, so the count branch runs only when the stored
                // previous value is negative; otherwise "0" is shown.
                try {
                    Context context = HomeFragment.this.context;
                    SharedPreferences sharedPreferences = context.getSharedPreferences("notifyCounter", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("current_notifyCounter", Integer.parseInt("0"));
                    editor.commit();
                    int current_notifyCounter = sharedPreferences.getInt("current_notifyCounter", 0);
                    int prev_notifyCounter = sharedPreferences.getInt("prev_notifyCounter", 0);
                    int diff = current_notifyCounter - prev_notifyCounter;
                    if (diff > 0) {
                        showNotificationCount(String.valueOf(diff));
                    } else {
                        editor = sharedPreferences.edit();
                        editor.putInt("current_notifyCounter", current_notifyCounter);
                        editor.commit();
                        showNotificationCount("0");
                    }
                } catch (Exception ignored) {
                }

                // The Bitmap result is always null; onPostExecute uses the fields filled above
                // instead.
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work; every collection is replaced
                // so a refresh starts empty rather than appending to the previous load.
                tabTitles = new ArrayList<>();
                tabTitles.add("Default");
                favoriteItems = new ArrayList<>();
                recentItems = new ArrayList<>();
                trendingItems = new ArrayList<>();
                newItems = new ArrayList<>();
                popularItems = new ArrayList<>();
                downloadItems = new ArrayList<>();
                freeItems = new ArrayList<>();

                subCategoryIds = new ArrayList<String>();
                rowsByCategory = new ArrayList<ArrayList<HashMap<String, String>>>();

                bannerItems = new ArrayList<>();
                bannerImages = new ArrayList<>();
                categoryTitles = new ArrayList<>();
                // Runs only on a refresh after an earlier load has created an adapter, so the
                // visible list is told its data changed while new data is fetched.
                if (refresh && categoryAdapter != null) {
                    categoryAdapter.notifyItemRangeRemoved(0, subCategoryIds.size());
                    categoryAdapter.notifyDataSetChanged();
                }
                // The spinner stays visible until onPostExecute turns it off.
                swipeRefresh.setRefreshing(true);
            }

            @Override
            protected void onPostExecute(Bitmap mainImage) {
                // Runs on the UI thread after parsing; a new layout manager and a new
                // CategoryAdapter are created on every load, and rows are read from rowsByCategory
                // only when each category is bound.
                LinearLayoutManager verticalLayoutManager
                        = new LinearLayoutManager(getActivity());
                verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                categoryList.setLayoutManager(verticalLayoutManager);
                categoryList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                categoryAdapter = new HomeFragment.CategoryAdapter(context, categoryTitles);
                categoryList.setAdapter(categoryAdapter);
                categoryAdapter.notifyDataSetChanged();
                // The banner adapter receives the parallel image and item lists; auto-scroll
                // advances every 6000 ms, i.e. 6 seconds, starting from the first page.
                bannerAdapter = new BannerPagerAdapter(context, bannerImages, bannerItems);
                bannerPager.setAdapter(bannerAdapter);
                bannerPager.setInterval(6000);
                bannerPager.startAutoScroll();
                bannerPager.setCurrentItem(0);
                swipeRefresh.setRefreshing(false);

                // The result is discarded here; onCreateView uses the same check to hide the ad
                // banner.
                shouldShowAds();
            }
        }.execute(null, null, null);
    }

    private void showNotificationCount(String count) {

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics instance is used by the item and category click handlers to log events.
        analytics = FirebaseAnalytics.getInstance(context);
        rootView = inflater.inflate(R.layout.activity_main_home, container, false);
        ((MainActivity) getActivity()).setToolbarHidden(true);
        categoryList = rootView.findViewById(R.id.list_recommendation_songs);

        bannerPager = (AutoScrollViewPager) rootView.findViewById(R.id.pager);
        bannerPager.requestLayout();
        // Touches on the pager stop parent views from claiming the gesture, so a horizontal banner
        // swipe is not taken over by pull-to-refresh.
        bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent m) {

                PointF DownPT = new PointF();
                PointF StartPT = new PointF();

                switch (m.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        // Keep parent views from intercepting touches on the pager
                        ((ViewGroup) v).requestDisallowInterceptTouchEvent(true);
                        if ((DownPT.x == StartPT.x)
                                && (DownPT.y == StartPT.y)) {

                        }
                        break;
                }


                // Returning false leaves the event unconsumed, so the pager still performs its own
                // swipe handling.
                return false;

            }

        });

        swipeRefresh = rootView.findViewById(R.id.swipe_view);
        // Pull-to-refresh reloads with refresh=true, skipping the cached JSON.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeContent(true);
            }
        });
        swipeRefresh.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.GREEN);
        // The pull distance needed to trigger a refresh is 30 pixels.
        swipeRefresh.setDistanceToTriggerSync(30);
        swipeRefresh.setSize(SwipeRefreshLayout.DEFAULT);
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (swipeRefresh != null) {
                    if (!swipeRefresh.isRefreshing())

                        swipeRefresh.setEnabled(position == 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        LinearLayout startAppBanner = (LinearLayout) rootView.findViewById(R.id.ll1);
        LinearLayout startAppBanner1 = (LinearLayout) rootView.findViewById(R.id.ll2);
        // userId defaults to "" when absent and is sent as-is in the request; a stored "Refresh"
        // value of exactly "1" forces a network load.
        final SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        userId = prefs.getString("UserId", "");
        String refresh = prefs.getString("Refresh", "");

        // Starts the load asynchronously; the view is returned below before any data arrives.
        loadHomeContent(refresh.equals("1"));

        // The ad banner container is removed from layout for ad-free users and active subscribers.
        if (!shouldShowAds()) {
            RelativeLayout startAppBannerLayout = (RelativeLayout) rootView.findViewById(R.id.startAppBanner);
            startAppBannerLayout.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Reverses the toolbar hiding done in onCreateView when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((MainActivity) getActivity()).setToolbarHidden(false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    CategoryAdapter categoryAdapter;
    BannerPagerAdapter bannerAdapter;

    /**
     * True only when AppConfig.isAdFree is false and subscriptionStatus is not exactly "Active"
     * (case-sensitive), e.g. false and "Inactive" gives true.
     */
    public Boolean shouldShowAds() {
        return !AppConfig.isAdFree && !(AppConfig.subscriptionStatus.equals("Active"));
    }

    /**
     * Starts the intent directly; the click handlers send only certain list positions through this
     * method.
     */
    void launchWithAd(Intent intent) {
        startActivity(intent);
    }

    /**
     * Adapter for one horizontal row; rowIndex selects the row in rowsByCategory, and the row is
     * looked up again on every call, so it reflects the field's current contents; the context
     * argument is not stored.
     */
    class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ContentViewHolder> {

        int rowIndex;

        public ContentAdapter(Context mContext, int rowIndex) {
            this.rowIndex = rowIndex;
        }

        /**
         * Returns 0 when rowIndex is out of range, e.g. while rowsByCategory has been replaced
         * during a refresh.
         */
        @Override
        public int getItemCount() {
            try {
                return rowsByCategory.get(rowIndex).size();
            } catch (Exception ex) {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(ContentViewHolder holder, final int position) {
            try {
                // The premium badge is hidden for active subscribers or items whose TAG_IsFree is
                // "free" in any letter case, e.g. "FREE".
                String IsFree = rowsByCategory.get(rowIndex).get(position).get("TAG_IsFree").toString();

                if ((AppConfig.subscriptionStatus.equals("Active")) || IsFree.toLowerCase().equals("free"))
                    holder.premiumIcon.setVisibility(View.INVISIBLE);
                else
                    holder.premiumIcon.setVisibility(View.VISIBLE);
                // Glide shows the placeholder drawable until the thumbnail URL loads.
                com.bumptech.glide.Glide.with(context)
                        .load(rowsByCategory.get(rowIndex).get(position).get("TAG_picturePath"))
                        .placeholder(R.drawable.loaderstatic)
                        .into(holder.thumbnailImage);
                String name = rowsByCategory.get(rowIndex).get(position).get("TAG_songName").toString();
                holder.titleText.setText(name);
                holder.thumbnailImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // TAG_preference is 1-based, e.g. "3" gives selectedIndex 2; a
                            // non-numeric value throws and the catch drops the whole click, so
                            // nothing is launched.
                            AppConfig.selectedIndex = Integer.parseInt(rowsByCategory.get(rowIndex).get(position).get("TAG_preference").toString()) - 1;
                            AppConfig.lyricsImagePath = rowsByCategory.get(rowIndex).get(position).get("TAG_lyricsImagePath").toString();
                            Bundle params = new Bundle();
                            params.putString("item_id", "2");
                            params.putString("item_name", "Single Content Click");
                            params.putString("content_type", rowsByCategory.get(rowIndex).get(position).get("TAG_songName").toString());
                            analytics.logEvent("Landing_Content_Click", params);

                            // All item fields are copied into static AppConfig fields before any
                            // branch below runs, so they are set whether the player, the ad path
                            // or the coupon page follows.
                            AppConfig.contentImageUrl = rowsByCategory.get(rowIndex).get(position).get("TAG_picturePath").toString();
                            String contentPrice = rowsByCategory.get(rowIndex).get(position).get("TAG_contentPrice").toString().trim();
                            AppConfig.lyricsImageUrl = rowsByCategory.get(rowIndex).get(position).get("TAG_lyricsImagePath").toString();
                            AppConfig.songName = rowsByCategory.get(rowIndex).get(position).get("TAG_songName").toString();
                            AppConfig.downloadUrl = rowsByCategory.get(rowIndex).get(position).get("TAG_downloadURL").toString();
                            AppConfig.thumbnailUrl = rowsByCategory.get(rowIndex).get(position).get("TAG_picturePath").toString();
                            AppConfig.songId = rowsByCategory.get(rowIndex).get(position).get("TAG_songId").toString();
                            AppConfig.songName = rowsByCategory.get(rowIndex).get(position).get("TAG_songName").toString();
                            AppConfig.lyricsImageUrl = rowsByCategory.get(rowIndex).get(position).get("TAG_lyricsImagePath").toString();
                            AppConfig.categoryId = rowsByCategory.get(rowIndex).get(position).get("TAG_categoryId");
                            AppConfig.subCategoryId = rowsByCategory.get(rowIndex).get(position).get("TAG_subCategoryId");
                            // The player intent also carries the path, name and id as extras.
                            Intent account_info = new Intent(context, ExoVideoPlayer.class);
                            account_info.putExtra("SongPath", rowsByCategory.get(rowIndex).get(position).get("TAG_downloadURL"));
                            account_info.putExtra("SongName", rowsByCategory.get(rowIndex).get(position).get("TAG_songName"));
                            account_info.putExtra("SongId", rowsByCategory.get(rowIndex).get(position).get("TAG_songId"));

                            // Access rule: active subscribers play directly; non-subscribers get
                            // the coupon page for non-free items; free items at positions 2, 4, 6,
                            // 8, 11 or 13 go through launchWithAd, e.g. position 4 does and
                            // position 3 starts the player directly.
                            if ((AppConfig.subscriptionStatus.equals("Active"))) {
                                homeFragment().startActivity(account_info);
                            } else {
                                if (!rowsByCategory.get(rowIndex).get(position).get("TAG_IsFree").toLowerCase().equals("free")) {
                                    openCouponPage();
                                } else {
                                    if ((AppConfig.subscriptionStatus.equals("Active"))) {
                                        homeFragment().startActivity(account_info);
                                    } else {
                                        if ((position == 2 || position == 4 || position == 6 || position == 8 || position == 11 || position == 13))
                                            launchWithAd(account_info);
                                        else
                                            homeFragment().startActivity(account_info);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            } catch (Exception ignored) {
            }
        }


        @Override
        public ContentAdapter.ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row item is inflated from the mainrow layout and attached by the RecyclerView,
            // hence attachToRoot is false.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mainrow, parent, false);
            return new ContentAdapter.ContentViewHolder(itemView);
        }


        public class ContentViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView thumbnailImage;
            ImageView premiumIcon;


            public ContentViewHolder(View view) {
                super(view);
                titleText = view.findViewById(R.id.catonetext);
                thumbnailImage = view.findViewById(R.id.catimgone);
                premiumIcon = view.findViewById(R.id.pre);
            }
        }

        /**
         * Gives the inner listeners the enclosing fragment so they can start activities from it.
         */
        final HomeFragment homeFragment() {
            return HomeFragment.this;
        }
    }

    /**
     * Adapter for the vertical category list; a position is both the index into titles and the
     * index into rowsByCategory, so the two lists must stay aligned.
     */
    class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;
        /**
         * The same list object that was passed in, not a copy, so later changes to it change what
         * the adapter shows.
         */
        private final List<Object> titles;

        public CategoryAdapter(Context context, List<Object> titles) {
            this.context = context;
            this.titles = titles;
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        /**
         * There is only view type 0, so every holder reaching onBindViewHolder was made by
         * onCreateViewHolder as a CategoryViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            try {
                final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                String title = "" + titles.get(position).toString();
                categoryViewHolder.titleText.setText(title);
                // The "Continue Watching" row gets no more icon and no click listener set in this
                // bind; every other title opens the full category screen.
                if (!title.equals("Continue Watching")) {
                    categoryViewHolder.moreIcon.setVisibility(View.VISIBLE);
                    categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // Category details are taken from the first item of the row; an
                                // empty row throws, the catch swallows it and the tap does
                                // nothing.
                                AppConfig.listMode = 0;
                                Bundle params = new Bundle();
                                params.putString("item_id", 1 + "");
                                params.putString("item_name", "Category Click");
                                params.putString("content_type", rowsByCategory.get(position).get(0).get("TAG_subCategoryName"));
                                // The event name is the subcategory name with spaces replaced,
                                // e.g. "Action Movies" becomes "Action_Movies_Open".
                                analytics.logEvent(rowsByCategory.get(position).get(0).get("TAG_subCategoryName").replace(" ", "_") + "_Open", params);
                                AppConfig.categoryId = rowsByCategory.get(position).get(0).get("TAG_categoryId");
                                AppConfig.subCategoryId = rowsByCategory.get(position).get(0).get("TAG_subCategoryId");
                                AppConfig.subCategoryName = rowsByCategory.get(position).get(0).get("TAG_subCategoryName");
                                AppConfig.lyricsImagePath = rowsByCategory.get(position).get(0).get("TAG_categoryId");
                                AppConfig.selectedIndex = 1;
                                Intent intent = new Intent(CategoryAdapter.this.context, catMore.class);
                                intent.putExtra("CategoryName", rowsByCategory.get(position).get(0).get("TAG_subCategoryName"));

                                // Active subscribers open the category directly; otherwise
                                // positions 1 and 2 go through launchWithAd and all other
                                // positions start it from the fragment.
                                if (AppConfig.subscriptionStatus.equals("Active"))
                                    HomeFragment.this.context.startActivity(intent);
                                else {
                                    if (position == 1 || position == 2) launchWithAd(intent);
                                    else
                                        HomeFragment.this.startActivity(intent);

                                }
                            } catch (Exception ignored) {
                            }
                        }
                    });
                } else {
                    categoryViewHolder.moreIcon.setVisibility(View.GONE);
                }

                // Every bind creates a new horizontal layout manager and a new ContentAdapter for
                // this position, so a recycled holder always shows the row matching its current
                // position.
                LinearLayoutManager horizontalLayoutManager
                        = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                categoryViewHolder.itemsList.setLayoutManager(horizontalLayoutManager);
                categoryViewHolder.itemsList.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
                categoryViewHolder.itemsList.setAdapter(new ContentAdapter(context, position));

            } catch (Exception ignored) {
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Each category is inflated from new_hlist, which provides the title, the nested
            // horizontal list and the more icon.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.new_hlist, parent, false);
            return new CategoryViewHolder(itemView);

        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            RecyclerView itemsList;
            ImageView moreIcon;

            CategoryViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.tvtitle);
                itemsList = itemView.findViewById(R.id.horizontallist);
                moreIcon = itemView.findViewById(R.id.imgmore);
            }

        }

    }
}
