/*
 * Shows one subcategory screen: an auto-scrolling banner pager on top and a three-column grid of
 * content below, each filled from its own web-service call. onCreate reads the category and
 * subcategory ids and the user id, then starts loadBanners and loadContent. Each loader is an
 * AsyncTask that calls ApiClient on a background thread, parses the JSON into lists of string
 * maps, and hands them to an adapter in onPostExecute on the UI thread. Tapping a grid item opens
 * either the video player or, for paid items without an active subscription, the coupon screen.
 * The toolbar offers search, back and a share action that builds a short dynamic link through
 * Firebase before opening the system share sheet.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class catMore extends AppCompatActivity {
    /**
     * Copied from AppConfig in onCreate before the loaders start; both request bodies and the
     * share link read these ids.
     */
    public String categoryId;
    public String subCategoryId;
    /**
     * Holds one map per banner, filled in loadBanners; the index of each map matches the index of
     * its image URL in bannerImages.
     */
    ArrayList<HashMap<String, String>> bannerList;
    /**
     * Holds HashMap<String, String> entries typed as Object; the adapter casts each one back when
     * binding.
     */
    ArrayList<Object> contentList;
    TextView categoryNameView;
    ContentAdapter contentAdapter;
    AutoScrollViewPager bannerPager;
    String mediaType;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ArrayList<Object> bannerImages;
    private List<String> bannerNames;
    /**
     * Replaced in onCreate, before either loader runs, by the stored "UserId" preference, which
     * falls back to an empty string.
     */
    private String userId = "1";
    /**
     * Static reference to the running activity, set in onCreate and used for the preferences
     * lookup and as the banner adapter's context.
     */
    public static Context appContext;
    /**
     * Written by both loaders; each reads it back right after its own service call.
     */
    private String jsonResponse;
    private FirebaseAnalytics analytics;
    private ProgressBar progressBar;
    String categoryName = "";


    /**
     * Fetches banner data for the current category and subcategory and starts the pager. The list
     * fields are recreated on the background thread, so a second call replaces the previous
     * banners rather than appending to them.
     */
    private void loadBanners() {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {
                bannerList = new ArrayList<>();
                try {
                    // The request body is a JSON string assembled by concatenation, carrying the
                    // product code, the user id, a fixed page number "3" and the two ids.
                    String params1 = "{\"productCode\":\"" + AppConfig.productCode
                            + "\",\"userId\":\"" + userId
                            + "\",\"pageNo\":\"" + "3"
                            + "\",\"categoryId\":\"" + categoryId
                            + "\",\"subCategoryId\":\"" + subCategoryId + "\"}";
                    // Any exception from the call is swallowed, so parsing below runs on whatever
                    // jsonResponse then holds; if it is still null, the toString call throws and
                    // the next block catches it.
                    jsonResponse = ApiClient.callService(params1, "wsAppPageBannerPack", "json");
                } catch (Exception e) {
                }
                try {
                    // Created before parsing starts so that onPostExecute always receives non-null
                    // lists, even when the response is missing or malformed.
                    bannerImages = new ArrayList<>();
                    bannerNames = new ArrayList<>();
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject json_data = new JSONObject(jsonResponse.toString());
                    JSONArray jsonArray = json_data.getJSONArray("Banner");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = jsonArray.getJSONObject(i);
                        // getString throws when a key is missing, which ends the loop at that
                        // banner; entries added before it stay in both lists.
                        String TAG_position = catObj.getString("categoryPosition");
                        // Stored under TAG_songId so that banner maps share that key with content
                        // maps; likewise, bannerDisplayType is stored under TAG_contentDisplayType
                        // below.
                        String TAG_songId = catObj.getString("bannerId");
                        String TAG_contentId = catObj.getString("contentId");
                        String TAG_packId = catObj.getString("packId");
                        String TAG_packImage = catObj.getString("packImage");
                        String TAG_picturePath = catObj.getString("bannerImage");
                        String TAG_bannerType = catObj.getString("bannerType");
                        String TAG_downloadURL = catObj.getString("downloadURL");
                        String TAG_bannerFor = catObj.getString("bannerFor");
                        String TAG_contentImageURL = catObj.getString("contentImageURL");
                        String TAG_bannerPrice = catObj.getString("bannerPrice");
                        String TAG_bannerInnerImage = catObj.getString("bannerInnerImage");
                        String TAG_packValidity = catObj.getString("packValidity");
                        String TAG_categoryId = catObj.getString("categoryId");
                        String TAG_subCategoryId = catObj.getString("subCategoryId");
                        String TAG_contentDisplayType = catObj.getString("bannerDisplayType");
                        String TAG_subDisplay = catObj.getString("subDisplay");
                        String TAG_bannerName = catObj.getString("bannerName");
                        String TAG_IsFree = catObj.getString("IsFree");
                        // A fresh map per banner; reusing one instance would make every list entry
                        // point to the last banner's values.
                        map = new HashMap<String, String>();
                        map.put("TAG_position", TAG_position);
                        map.put("TAG_songId", TAG_songId);
                        map.put("TAG_contentId", TAG_contentId);
                        map.put("TAG_packId", TAG_packId);
                        map.put("TAG_packImage", TAG_packImage);
                        map.put("TAG_picturePath", TAG_picturePath);
                        map.put("TAG_bannerType", TAG_bannerType);
                        map.put("TAG_downloadURL", TAG_downloadURL);
                        map.put("TAG_bannerFor", TAG_bannerFor);
                        map.put("TAG_contentImageURL", TAG_contentImageURL);
                        map.put("TAG_bannerPrice", TAG_bannerPrice);
                        map.put("TAG_bannerInnerImage", TAG_bannerInnerImage);
                        map.put("TAG_packValidity", TAG_packValidity);
                        map.put("TAG_categoryId", TAG_categoryId);
                        map.put("TAG_subCategoryId", TAG_subCategoryId);
                        map.put("TAG_contentDisplayType", TAG_contentDisplayType);
                        map.put("TAG_subDisplay", TAG_subDisplay);
                        map.put("TAG_bannerName", TAG_bannerName);
                        map.put("TAG_IsFree", TAG_IsFree);
                        // Appended right before the map so the image list and bannerList stay in
                        // step: with three banners, index 2 of each describes the third one.
                        bannerImages.add(TAG_picturePath);
                        bannerList.add(map);
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Runs on the UI thread after doInBackground returns, so touching views here is
                // allowed.
                progressBar.setVisibility(View.INVISIBLE);
                bannerPager.setAdapter(new BannerPagerAdapter(catMore.appContext, bannerImages, bannerList));
                // The interval is in milliseconds: six seconds between automatic page turns.
                bannerPager.setInterval(6000);
                bannerPager.startAutoScroll();
                // Returns to the first page after the new adapter is set.
                bannerPager.setCurrentItem(0);
            }

            // Runs on the UI thread before the background work begins.
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute(null, null, null);
    }

    /**
     * Fetches the item list for the grid and binds it. It is started right after loadBanners in
     * onCreate, and by default AsyncTask.execute runs tasks one at a time on a single background
     * thread, so this request is sent only after the banner task's doInBackground finishes.
     */
    private void loadContent() {
        new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... params) {

                contentList = new ArrayList<>();
                try {
                    // Uses the same concatenated-JSON style as the banner request, with subDisplay
                    // always sent as an empty string.
                    String params1 = "{\"productCode\":\"" + AppConfig.productCode
                            + "\",\"categoryId\":\"" + categoryId
                            + "\",\"userId\":\"" + userId
                            + "\",\"subCategoryId\":\"" + subCategoryId
                            + "\",\"subDisplay\":\"" + ""
                            + "\"}";
                    jsonResponse = ApiClient.callService(params1, "wsAppSubCategoryData", "json");
                } catch (Exception e) {
                }

                try {
                    HashMap<String, String> map = new HashMap<String, String>();
                    JSONObject json_data = new JSONObject(jsonResponse.toString());
                    // Items come from the "Result" array; a missing array or key ends parsing and
                    // leaves contentList with the items read so far, possibly none.
                    JSONArray jsonArray = json_data.getJSONArray("Result");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject catObj = jsonArray.getJSONObject(i);
                        String TAG_songId = catObj.getString("contentId");
                        String TAG_picturePath = catObj.getString("contentImageURL");
                        String TAG_downloadURL = catObj.getString("downloadURL");
                        String TAG_songName = catObj.getString("contentName");
                        // contentDisplayType is kept under TAG_lyricsImagePath and contentFreePaid
                        // under TAG_IsFree; the adapter reads TAG_IsFree to decide on the preview
                        // icon and on click routing.
                        String TAG_lyricsImagePath = catObj.getString("contentDisplayType");
                        String TAG_contentPrice = catObj.getString("contentPrice");
                        String TAG_Favorite = catObj.getString("Favorite");
                        String TAG_IsFree = catObj.getString("contentFreePaid");
                        map = new HashMap<String, String>();
                        map.put("TAG_songId", TAG_songId);
                        map.put("TAG_picturePath", TAG_picturePath);
                        map.put("TAG_downloadURL", TAG_downloadURL);
                        map.put("TAG_songName", TAG_songName);
                        map.put("TAG_lyricsImagePath", TAG_lyricsImagePath);
                        map.put("TAG_contentPrice", TAG_contentPrice);
                        map.put("TAG_Favorite", TAG_Favorite);
                        map.put("TAG_IsFree", TAG_IsFree);
                        contentList.add(map);
                    }
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Resets the shared page index in AppConfig each time this grid is built.
                AppConfig.pageIndex = 0;
                progressBar.setVisibility(View.INVISIBLE);
                contentAdapter = new ContentAdapter(catMore.this, contentList);
                // Three columns per row, so seven items lay out as rows of three, three and one.
                recyclerView.setLayoutManager(new GridLayoutManager(catMore.this, 3));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(contentAdapter);
                isPremiumRequired();
            }

            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }
        }.execute(null, null, null);
    }

    /**
     * Binds each content map to a tile showing title and thumbnail, and routes taps.
     */
    class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ContentAdapter(Context context, ArrayList<Object> data) {
            // Holds the passed list by reference rather than copying it.
            items = data;
        }

        private ArrayList<Object> items;

        public class ContentViewHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            ImageView imageView;
            ImageView previewIcon;

            public ContentViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.catonetext);
                imageView = (ImageView) itemView.findViewById(R.id.catimgone);
                previewIcon = (ImageView) itemView.findViewById(R.id.pre);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int view) {
            // Inflates with attachToRoot false because RecyclerView attaches the row itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_of_sublistview_new, parent, false);
            return new ContentViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            Object item = items.get(position);
            // A single view type covers all rows, so onCreateViewHolder always builds a
            // ContentViewHolder.
            return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // The cast holds because onCreateViewHolder only returns ContentViewHolder.
            final ContentAdapter.ContentViewHolder newsViewHolder = (ContentAdapter.ContentViewHolder) viewHolder;
            final HashMap<String, String> item = (HashMap<String, String>) items.get(position);
            // toString throws if the map lacks TAG_IsFree; every map built in loadContent has it.
            String isFree = item.get("TAG_IsFree").toString();
            // The preview icon stays hidden for subscribers and for free items; the free check
            // ignores case, so "Free" and "FREE" both count.
            if (AppConfig.subscriptionStatus.equals("Active") || isFree.toLowerCase().equals("free")) {
                newsViewHolder.previewIcon.setVisibility(View.INVISIBLE);
            } else {
                newsViewHolder.previewIcon.setVisibility(View.VISIBLE);
            }
            newsViewHolder.titleView.setText(item.get("TAG_songName").toString());
            // Glide loads the trimmed URL asynchronously and shows the static loader image until
            // it arrives; the load is tied to this activity's lifecycle.
            Glide.with(catMore.this)
                    .load(item.get("TAG_picturePath").toString().trim())
                    .placeholder(R.drawable.loaderstatic)
                    .into(newsViewHolder.imageView);
            // The listener captures this position's map, and each rebind replaces it with one for
            // the new item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item.get("TAG_songName").toString());
                    // The free/paid value is joined with no space, so a value of "free" logs as
                    // "freeContent Click".
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item.get("TAG_IsFree") + "Content Click");
                    analytics.logEvent("Content_Click", bundle);
                    // Recorded in shared AppConfig state before any screen opens, including the
                    // coupon screen.
                    AppConfig.selectedContentId = item.get("TAG_songId").toString();
                    final Intent in = new Intent(catMore.this, ExoVideoPlayer.class);
                    in.putExtra("SongPath", item.get("TAG_downloadURL").toString());
                    in.putExtra("SongName", item.get("TAG_songName").toString());
                    in.putExtra("SongId", item.get("TAG_songId").toString());

                    // Without an active subscription, paid content leads to the coupon screen
                    if (!AppConfig.subscriptionStatus.equals("Active")) {
                        // Paid items stop here and never reach the player.
                        if (!item.get("TAG_IsFree").toLowerCase().equals("free")) {
                            openCouponActivity();
                            return;
                        } else if (!AppConfig.subscriptionStatus.equals("Active") && (position + 1) % 2 != 0) {
                            launchIntent(in);
                            return;
                        }
                    }
                    // Reached by subscribers and by free items at even 1-based positions.
                    startActivity(in);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }


    /**
     * Resets the shared coupon step to 0 before opening the coupon screen.
     */
    private void openCouponActivity() {
        AppConfig.couponStep = 0;
        Intent intent = new Intent(this, coupon_for_user.class);
        startActivity(intent);
    }


    /**
     * Wires up the views and toolbar, reads the ids from AppConfig and the user id from
     * preferences, then starts both loaders and attaches the toolbar listeners.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the enter animation; onBackPressed plays the matching right-hand pair on exit.
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        // Must come before the preferences lookup below, which goes through this static field.
        appContext = this;
        setContentView(R.layout.op_thiredpage);
        analytics = FirebaseAnalytics.getInstance(this);
        LinearLayout myLinearLayout = (LinearLayout) findViewById(R.id.myLinearLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        bannerPager = (AutoScrollViewPager) findViewById(R.id.product1);
        bannerPager.requestLayout();
        recyclerView = (RecyclerView) findViewById(R.id.gridContent);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.actionbar_layout);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.actionbar_layout, null);
        ImageView back = (ImageView) v.findViewById(R.id.back);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // Replaces the custom view set above with this inflated instance, whose back button gets
        // the finish listener further down.
        getSupportActionBar().setCustomView(v);
        SharedPreferences prefs = catMore.appContext.getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // Read before the loaders start so both requests carry the stored id.
        userId = prefs.getString("UserId", "");
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Copied once here; later changes to these AppConfig values do not reach this screen until
        // it is created again.
        categoryId = AppConfig.categoryId;
        subCategoryId = AppConfig.subCategoryId;
        mediaType = AppConfig.mediaType;
        int categoryCode = AppConfig.categoryCode;
        categoryNameView = (TextView) findViewById(R.id.categoryName);

        Bundle b = getIntent().getExtras();
        if (null != b) {
            // With extras but no CategoryName, the title falls back to a fixed name; with no
            // extras at all, categoryName stays empty and the header keeps its layout text.
            categoryName = b.get("CategoryName") == null ? "MovieTube" : (String) b.get("CategoryName");
            categoryNameView.setText(categoryName);
        }

        // Both loaders start here; see loadContent for the order in which they run.
        loadBanners();
        loadContent();

        ImageView search = (ImageView) toolbar.findViewById(R.id.search);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(catMore.this, MainActivity.class);
                startActivity(in);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        final ImageView search2 = (ImageView) toolbar.findViewById(R.id.search2);
        search2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "2");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Share App Link");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Share App Link Download APK");
                analytics.logEvent("App_Share", bundle);
                // The link carries the category and subcategory ids as query parameters, with p4
                // left empty.
                String deeplink = "http://portal.example/index.aspx?p1=subcategory&p2=" + categoryId + "&p3=" + subCategoryId + "&p4=";
                // The message verb depends on mediaType: "Music" gives "listening" and anything
                // else "watching", followed by the category name.
                shareContent("whatsapp", deeplink, "Movie Tube", "Experience The Pleasure", (mediaType.equals("Music") ? "I enjoyed listening " : "I enjoyed watching ") + categoryName + " on Tube Night. You too can experience the delight.\n. Click to watch now", AppConfig.shareImageUrl);
            }
        });



        isPremiumRequired();
    }


    // Builds a short dynamic link for the given link and shares it together with the message
    public void shareContent(final String apKID, final String compalteLink, String title, String subTitle, final String msgTitle, String imgUrl) {
        // Building the link is asynchronous: the share sheet opens only from the completion
        // callback, and an exception thrown while setting up the builder ends the method with
        // nothing shared.
        try {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TITLE, title);
            final String AppID = "com." + apKID;
            imgUrl = getResources().getString(R.string.DefaultImage);
            DynamicLink.Builder linkBuilder = FirebaseDynamicLinks.getInstance().createDynamicLink();
            linkBuilder.setLink(Uri.parse(compalteLink));
            linkBuilder.setDynamicLinkDomain("share.example");
            // The Android parameters name the app package and a minimum version of 1.
            DynamicLink.AndroidParameters.Builder builder2 = new DynamicLink.AndroidParameters.Builder("com.jalsanex.movietube");
            builder2.setMinimumVersion(1);
            linkBuilder.setAndroidParameters(builder2.build());
            DynamicLink.SocialMetaTagParameters.Builder par = new DynamicLink.SocialMetaTagParameters.Builder();
            par.setTitle(title);
            par.setDescription(subTitle);
            par.setImageUrl(Uri.parse(imgUrl));
            linkBuilder.setSocialMetaTagParameters(par.build());
            // Registering with the activity ties the listener to its lifecycle, so it is removed
            // if the activity stops before the link is ready.
            linkBuilder.buildShortDynamicLink().addOnCompleteListener(catMore.this, new OnCompleteListener<ShortDynamicLink>() {
                @Override
                public void onComplete(Task<ShortDynamicLink> task) {
                    String shareMsg = "";
                    // On success the message ends with the short link; on failure it ends with the
                    // app link string resource, so the share still goes out.
                    if (task.isSuccessful()) {
                        Uri shortLink = task.getResult().getShortLink();
                        Uri flowchartLink = task.getResult().getPreviewLink();
                        shareMsg = msgTitle + " " + shortLink;
                    } else {
                        shareMsg = msgTitle + " " + getResources().getString(R.string.APP_LINK);
                    }
                    // The text and MIME type are set only now, after the link is known.
                    share.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    share.setType("text/plain");
                    startActivity(share);
                }
            });
        } catch (Exception ex) {
        }
    }


    /**
     * True only when premium is disabled in AppConfig and the subscription status is not exactly
     * "Active".
     */
    public Boolean isPremiumRequired() {
        return !AppConfig.premiumEnabled && !AppConfig.subscriptionStatus.equals("Active");
    }

    /**
     * Starts the intent unchanged; the adapter's free-item branch uses this helper.
     */
    void launchIntent(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Plays the right-hand animation pair, mirroring the one set in onCreate, and finishes
        // without calling the superclass.
        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        finish();
    }

    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs only the first permission, and only when it was granted; a denial produces no
        // output.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.v("INAPPTESTING", "Permission: " + permissions[0] + "was " + grantResults[0]);
        }
    }
}
