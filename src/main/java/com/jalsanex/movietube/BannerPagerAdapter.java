/*
 * Drives a swipeable banner carousel. items supplies one image per page, loaded with Glide, and
 * banners supplies a map of TAG_ values read at the same index when that page is tapped. A tap
 * copies the banner's fields into this adapter and into static AppConfig fields, then picks a
 * route. The cashback banner either runs a background status check or opens the coupon screen.
 * Every other banner goes through launchContent, which opens the coupon screen, the category list
 * or the video player, and which relies on the values the tap has just stored.
 */
package com.jalsanex.movietube;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * One entry per page. banners must have at least as many entries, because a tap reads banners
     * at the same position.
     */
    private ArrayList<Object> items;
    private ArrayList<HashMap<String, String>> banners;
    private LayoutInflater inflater;
    private TextView indexText;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Overwritten on every tap; launchContent reads bannerType, isFree, subDisplay and
     * categoryName as the most recent tap left them.
     */
    String contentName, packId,packImage,bannerSongId,contentId,bannerType,downloadUrl,displayType;
    String songId,bannerFor,categoryId,subCategoryId,packPath,bannerPosition,categoryName;
    private String bannerPrice, bannerInnerImage, packValidity;
    /**
     * Both start empty, and each tap replaces them with the banner's TAG_IsFree and TAG_subDisplay
     * values.
     */
    String isFree = "";
    String subDisplay = "";

    public BannerPagerAdapter(Context context, ArrayList<Object> list, ArrayList<HashMap<String, String>> banners) {
        this.context = context;
        this.items = list;
        this.banners=banners;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the slidingimages_layout root to be a ConstraintLayout;
        // instantiateItem returns that same view as the page key.
        container.removeView((ConstraintLayout) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        Object key = items.get(position);
        // Stored in a field so the click listener below can log through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);

        // Reassigned for each page, so the field always refers to the most recently instantiated
        // page.
        indexText = (TextView) imageLayout.findViewById(R.id.view_pager_index);
        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        try {
            indexText.setVisibility(View.VISIBLE);
            // The counter is 1-based: position 0 of 5 items reads "1/5".
            indexText.setText((position+1) + "/" + items.size());
        }catch (Exception e){
            indexText.setVisibility(View.GONE);
        }

        com.bumptech.glide.Glide.with(context).load(key).into(imageView);
        view.addView(imageLayout, 0);

        imageView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Resets the shared selected-banner index before the tapped banner's state is
                    // stored.
                    AppConfig.selectedBanner = 0;

                    Bundle params = new Bundle();
                    params.putString("item_id", "11");
                    params.putString("item_name", banners.get(position).get("TAG_bannerName").toString());
                    // The event name is the banner name with spaces turned into underscores plus a
                    // suffix, e.g. "Top Picks" gives "Top_Picks_BannerClick".
                    firebaseAnalytics.logEvent(banners.get(position).get("TAG_bannerName").replace(" ","_") + "_BannerClick", params);

                    // A missing key makes get return null, and the toString call then throws
                    // NullPointerException. The catch at the end swallows it, so the click stops
                    // with only the AppConfig fields set up to that point changed.
                    AppConfig.bannerImage = banners.get(position).get("TAG_bannerInnerImage").toString();
                    downloadUrl = banners.get(position).get("TAG_picturePath").toString();
                    bannerType = banners.get(position).get("TAG_bannerType").toString();
                    bannerSongId = banners.get(position).get("TAG_songId").toString();
                    contentId = banners.get(position).get("TAG_contentId").toString();
                    packId = banners.get(position).get("TAG_packId").toString();
                    packImage = banners.get(position).get("TAG_packImage").toString();
                    downloadUrl = banners.get(position).get("TAG_picturePath").toString();
                    songId = banners.get(position).get("TAG_songId").toString();
                    bannerPrice = banners.get(position).get("TAG_bannerPrice").toString();
                    bannerInnerImage = banners.get(position).get("TAG_bannerInnerImage").toString();
                    packValidity = banners.get(position).get("TAG_packValidity").toString();
                    bannerFor = banners.get(position).get("TAG_bannerFor").toString();
                    categoryId = banners.get(position).get("TAG_categoryId").toString();
                    subCategoryId = banners.get(position).get("TAG_subCategoryId").toString();
                    displayType = banners.get(position).get("TAG_contentDisplayType").toString();
                    bannerPosition = banners.get(position).get("TAG_position").toString();
                    categoryName = banners.get(position).get("TAG_bannerName").toString();
                    isFree = banners.get(position).get("TAG_IsFree").toString();

                    // Publishes the tapped banner into static AppConfig fields; launchContent
                    // later passes songPath, songName and songId to the player. songId takes the
                    // banner's contentId, and songPath keeps the TAG_bannerInnerImage value from
                    // either assignment.
                    AppConfig.packId = packId;
                    AppConfig.packDownloadUrl = banners.get(position).get("TAG_downloadURL").toString();
                    AppConfig.bannerFor = bannerFor;
                    AppConfig.downloadUrl = banners.get(position).get("TAG_downloadURL").toString();
                    AppConfig.songPath = banners.get(position).get("TAG_bannerInnerImage").toString();
                    AppConfig.songId = contentId;
                    AppConfig.songName = banners.get(position).get("TAG_bannerName").toString();
                    AppConfig.bannerType = banners.get(position).get("TAG_bannerType").toString();
                    AppConfig.songPath = bannerInnerImage;
                    AppConfig.packValidity = packValidity;
                    AppConfig.categoryId = categoryId;
                    AppConfig.subCategoryId = subCategoryId;
                    AppConfig.displayType = displayType;
                    subDisplay = banners.get(position).get("TAG_subDisplay").toString();

                    // bannerFor is lower-cased, so any letter case of the cashback code matches.
                    // Active subscribers get the background check and everyone else gets the
                    // coupon screen.
                    if(bannerFor.toLowerCase().equals("paytmcb")){
                        if (AppConfig.subscriptionStatus.equals("Active")) {                            checkPaytmCashback(); }
                        else {                               Intent intent = new Intent(context, coupon_for_user.class);
                            context.startActivity(intent);
                        }
                    }else {
                        // Even and odd positions end in the same launchContent call, since
                        // openDefaultPlayer only delegates to it.
                        if(position % 2 == 0){
                            launchContent();
                        }else {
                            openDefaultPlayer();
                        }
                    }
                }catch (NullPointerException npe){
                }
            }
        });

        return imageLayout;
    }

    /**
     * Runs the cashback lookup off the main thread behind a non-cancelable progress dialog. It
     * then shows a toast or opens the verification screen.
     */
    private void checkPaytmCashback() {
        new AsyncTask<String, Void, String>() {

            public ProgressDialog progressDialog;
            private String response;
            private String cashBackResult = "";

            @Override
            protected void onPreExecute() {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Checking details...");
                progressDialog.setIndeterminate(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected String doInBackground(String... arg0) {
                try {
                    String sKU = AppConfig.sku;
                    String productCode = AppConfig.productCode;
                    // Reads the stored phone number, or sends an empty string if none is saved.
                    String phoneNo = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getString("Phone_no", "");

                    // Built by concatenation: product "P1", phone "999" and SKU "S1" give
                    // {"ProductCode":"P1","MobileNo":"999","SKU":"S1"}.
                    String jsonRequestID = "{\"ProductCode\":\"" + productCode + "\",\"MobileNo\":\"" + phoneNo + "\",\"SKU\":\"" + sKU + "\"}";
                    response = ApiClient.callService(jsonRequestID, "wsUserGetCBDetails", "json");
                } catch (Exception e) {
                }

                try {
                    // When response is the error text or null, parsing fails and cashBackResult
                    // stays empty, which onPostExecute treats as not yet applied.
                    JSONObject jsonObject = new JSONObject(response);
                    cashBackResult = jsonObject.getString("Result");
                    String message = jsonObject.getString("Message");
                } catch (Exception e) {

                }
                return null;
            }

            @Override
            protected void onPostExecute(String file_url) {

                progressDialog.dismiss();
                // Only a Result of "true", in any letter case, counts as already applied. Any
                // other value, including empty, resets the selected tab and opens the verification
                // screen.
                if (cashBackResult.toLowerCase().equals("true")) {
                    Toast.makeText(context, "You have already applied for Paytm Cashback and its under process", Toast.LENGTH_LONG).show();
                } else {
                    AppConfig.selectedTab = 0;
                    Intent intent = new Intent(context, PaytmVerfications.class);
                    context.startActivity(intent);
                }
            }

        }.execute(null, null, null);
    }

    private void openDefaultPlayer() {
        launchContent();
    }

    private void openCoupon() {
        Intent intent = new Intent(context, coupon_for_user.class);
        context.startActivity(intent);
    }

    /**
     * Branches on the bannerType left by the last tap. "subscription" opens the coupon screen,
     * "category" opens catMore, and any other value builds a player intent from AppConfig.
     */
    private void launchContent() {
        if(bannerType.equals("subscription")){
            openCoupon();
        } else if(bannerType.equals("category")){

            Intent intent ;

                // Both branches open catMore; the second also passes the sub display value and the
                // banner name as extras.
                if (subDisplay == ""){
                    intent = new Intent(context, catMore.class);
                } else {
                    intent = new Intent(context, catMore.class);
                    intent.putExtra("isWithSubDisplay", subDisplay);
                    intent.putExtra("CategoryName", categoryName);
                }
                context.startActivity(intent);

        }else {
            Intent intent = new Intent(context, ExoVideoPlayer.class);
            intent.putExtra("SongPath", AppConfig.songPath);
            intent.putExtra("SongName", AppConfig.songName);
            intent.putExtra("SongId", AppConfig.songId);

            // A non-subscriber reaches the player only when isFree is "free" in any letter case;
            // otherwise the coupon screen opens and the method returns first. Active subscribers
            // always reach the player.
            if (!AppConfig.subscriptionStatus.equals("Active")) {
                if (isFree.toLowerCase().equals("free")) {
                    if (AppConfig.subscriptionStatus.equals("Active")) { }
                } else {
                    openCoupon();
                    return;
                }
            }

            context.startActivity(intent);
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches its key because instantiateItem returns the inflated view itself.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null here and ignoring restoreState means no pager state is kept across
        // recreation.
        return null;
    }
}
