/*
 * Shows the stored user's favourite items as a three-column grid, and opens either a player or a
 * coupon screen when one is tapped. onCreateView inflates the layout, reads the user id from
 * preferences and starts loadFavourites. Its AsyncTask posts a JSON request in the background and
 * turns each entry of the Result array into a string map. Back on the main thread it hands that
 * list to FavouriteSongsAdapter. The adapter decides both the premium badge and the click target
 * from AppConfig.subscriptionStatus and each item's free/paid flag. The fields userId,
 * favouriteJson and songList are shared between the UI thread and the background task.
 */
package com.jalsanex.movietube;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavouriteSongsFragment extends Fragment {

	private HashMap<String, String> songDetails;
	/**
	 * Raw response text of the favourites call; the background task writes it and parses it right
	 * after in the same run.
	 */
	private String favouriteJson;
	/**
	 * Read from SharedPreferences in onCreateView before the load starts; it is null when no
	 * UserId was stored.
	 */
	private String userId;
	FirebaseAnalytics analytics;
	ProgressBar progressBar;
	private RecyclerView recyclerView;
	/**
	 * Rebuilt from scratch on every load in doInBackground, then passed by reference to a new
	 * adapter.
	 */
	ArrayList<HashMap<String, String>> songList;
	/**
	 * Static reference to the hosting activity, set in onCreate and again in onCreateView.
	 */
	public static Context appContext;

	View rootView;

	/**
	 * Starts one background fetch of the favourites list. progressBar and recyclerView must
	 * already be bound, because the task's pre- and post-execute steps use them directly.
	 */
	private void loadFavourites(final String album_id) {
		class FetchAllSongs extends AsyncTask<String, Void, Bitmap> {

			@Override
			protected void onPreExecute() {
				progressBar.setVisibility(View.VISIBLE);

			}

			protected Bitmap doInBackground(String... args) {

				// A new list on each run, so a failed call leaves the grid empty rather than
				// showing earlier items.
				songList = new ArrayList<HashMap<String, String>>();

				try {

					// Builds the request body by string concatenation, e.g. product code P and
					// user 42 give {"productCode":"P","userId":"42"}. A null userId becomes the
					// text null inside the quotes.
					String str2 = "{" + "\"" + "productCode" + "\"" + ":"
							+ "\"" + AppConfig.productCode + "\""

							+ "," + "\"" + "userId" + "\"" + ":" + "\""
							+ userId + "\"" + "}";
					// Any exception from the service call is caught and ignored, so favouriteJson
					// keeps its previous value, which is null on the first run.
					favouriteJson = ApiClient.callService(str2,
							"wsUserFavouriteList", "json");

				} catch (Exception e) {

				}

				try {

					songDetails = new HashMap<String, String>();

					// A null favouriteJson or a missing Result array throws, and the catch below
					// leaves the list empty. A bad entry partway through stops parsing there but
					// keeps the items already added.
					JSONObject json = new JSONObject(favouriteJson.toString());
					JSONArray favouriteMain = json.getJSONArray("Result");
					for (int i = 0; i < favouriteMain.length(); i++) {
						JSONObject d = favouriteMain.getJSONObject(i);

						String contentDisplayType = d
								.getString("contentDisplayType");
						String contentId = d.getString("contentId");

						String contentImageURL = d
								.getString("contentImageURL");

						String downloadURL = d.getString("downloadURL");
						String contentName = d.getString("contentName");

						String contentPrice = d.getString("contentPrice");
						String Favorite = d.getString("Favorite");
						String IsFree = d.getString("contentFreePaid");

						// Several keys hold the same value (songId/contentId,
						// picturePath/contentImageURL, songName/contentName), and
						// TAG_lyricsImagePath holds contentDisplayType. The adapter reads the
						// songId, picturePath, songName, downloadURL and IsFree keys.
						HashMap<String, String> song = new HashMap<String, String>();
						song.put("TAG_songId", contentId);
						song.put("TAG_contentId", contentId);
						song.put("TAG_picturePath", contentImageURL);
						song.put("TAG_contentImageURL", contentImageURL);
						song.put("TAG_downloadURL", downloadURL);
						song.put("TAG_songName", contentName);
						song.put("TAG_contentName", contentName);
						song.put("TAG_lyricsImagePath", contentDisplayType);
						song.put("TAG_contentPrice", contentPrice);
						song.put("TAG_Favorite", Favorite);
						song.put("TAG_IsFree", IsFree);

						songList.add(song);
					}

				} catch (Exception e) {

				}

				// The Bitmap result is always null; onPostExecute does not use its argument.
				return null;
			}

			/**
			 * Runs on the main thread after doInBackground. Each time, it builds a new
			 * three-column layout manager and a new adapter over songList.
			 */
			protected void onPostExecute(Bitmap file_url) {

				progressBar.setVisibility(View.INVISIBLE);

				recyclerView.setLayoutManager(new GridLayoutManager(
						getContext(), 3));
				recyclerView.setItemAnimator(new DefaultItemAnimator());

				FavouriteSongsAdapter adapter = new FavouriteSongsAdapter(
						getContext(), songList);
				recyclerView.setAdapter(adapter);

			}
		}

		new FetchAllSongs().execute(null, null, null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// appContext is assigned before super.onCreate and again in onCreateView.
		appContext = getActivity();

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		appContext = getActivity();

		rootView = inflater.inflate(R.layout.fragment_user_favourite_songs,
				container, false);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.gridContent);

		RelativeLayout mainLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlmain);

		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar1);

		// Playing bar
		appContext = getActivity();

		// userId must be read before loadFavourites runs, since the background task builds its
		// request from this field.
		SharedPreferences prefs = getActivity().getSharedPreferences(
				"MyPrefsFile", Context.MODE_PRIVATE);
		userId = prefs.getString("UserId", null);

		analytics = FirebaseAnalytics.getInstance(getContext());

		TextView textSongName = (TextView) rootView
				.findViewById(R.id.textNowPlaying);
		Button btnSongPlayPause = (Button) rootView
				.findViewById(R.id.btnMusicPlayer);
		LinearLayout linearLayoutMusicList = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutMusicList);
		Button btnPause = (Button) rootView.findViewById(R.id.btnPause);
		Button btnPlay = (Button) rootView.findViewById(R.id.btnPlay);
		LinearLayout linearLayoutPlayingSong = (LinearLayout) rootView
				.findViewById(R.id.linearLayoutPlayingSong);
		final ProgressBar progress = (ProgressBar) rootView
				.findViewById(R.id.progressBar);
		final Button btnStop = (Button) rootView.findViewById(R.id.btnStop);
		final TextView textBufferDuration = (TextView) rootView
				.findViewById(R.id.textBufferDuration);
		final TextView textDuration = (TextView) rootView
				.findViewById(R.id.textDuration);
		ImageView imageViewAlbumArt = (ImageView) rootView
				.findViewById(R.id.imageViewAlbumArt);
		Button btnNext = (Button) rootView.findViewById(R.id.btnNext);
		Button btnPrevious = (Button) rootView.findViewById(R.id.btnPrevious);

		// Playing bar ends

		AppConfig.contentType = "Video";
		// Each call starts its own AsyncTask, and each one replaces songList and installs a new
		// adapter when it finishes.
		loadFavourites("");
		loadFavourites("");

		recyclerView.setVisibility(View.VISIBLE);

		return rootView;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Binds the map list from the load task to grid cells. The context argument is not kept; Glide
	 * and the intents use the fragment's getContext instead.
	 */
	class FavouriteSongsAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private ArrayList<HashMap<String, String>> items;

		public FavouriteSongsAdapter(Context context,
				ArrayList<HashMap<String, String>> items) {
			this.items = items;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View itemView = LayoutInflater
					.from(parent.getContext())
					.inflate(R.layout.row_of_sublistview_new, parent, false);

			return new SongViewHolder(itemView);
		}

		public class SongViewHolder extends RecyclerView.ViewHolder {

			TextView title;
			ImageView thumbnail;
			ImageView premiumBadge;

			public SongViewHolder(View view) {
				super(view);
				title = (TextView) view.findViewById(R.id.catonetext);
				thumbnail = (ImageView) view.findViewById(R.id.catimgone);
				premiumBadge = (ImageView) view.findViewById(R.id.pre);
			}

		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				final int position) {

			SongViewHolder songHolder = (SongViewHolder) holder;

			// Every item must carry TAG_IsFree, which is filled from contentFreePaid.
			String isFree = items.get(position).get("TAG_IsFree").toString();

			// The badge is hidden when the subscription is Active or the flag is free in any case,
			// e.g. Free or FREE. Any other value, such as Paid, shows it.
			if (AppConfig.subscriptionStatus.equals("Active")
					|| isFree.toLowerCase().equals("free")) {

				songHolder.premiumBadge.setVisibility(View.INVISIBLE);
			} else {

				songHolder.premiumBadge.setVisibility(View.VISIBLE);
			}

			songHolder.title.setText(items.get(position).get("TAG_songName")
					.toString());

			// The image URL is trimmed before loading, and loaderstatic is shown until Glide
			// finishes.
			Glide.with(getContext())
					.load(items.get(position).get("TAG_picturePath").toString()
							.trim()).placeholder(R.drawable.loaderstatic)
					.into(songHolder.thumbnail);

			// position is captured at bind time, so the listener uses the index this holder was
			// bound to.
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Bundle params = new Bundle();
					params.putString("item_id", "2");
					// item_name joins the flag and the text with no space, e.g. Free gives
					// FreeContent Click.
					params.putString(
							"item_name",
							items.get(position).get("TAG_IsFree")
									+ "Content Click");
					analytics.logEvent("Content_Click", params);
					Intent intent = null;
					// Same access rule as the badge. Subscribers and free items go to the player
					// with path, name and id extras, after AppConfig.currentSongId is set.
					// Everyone else goes to coupon_for_user.
					if (AppConfig.subscriptionStatus.equals("Active")
							|| items.get(position).get("TAG_IsFree")
									.toLowerCase().equals("free")) {
						AppConfig.currentSongId = items.get(position).get("TAG_songId")
								.toString();
						intent = new Intent(getContext(), ExoVideoPlayer.class);
						intent.putExtra("SongPath", items.get(position)
								.get("TAG_downloadURL").toString());
						intent.putExtra("SongName", items.get(position)
								.get("TAG_songName").toString());
						intent.putExtra("SongId", items.get(position)
								.get("TAG_songId").toString());

					} else {
						intent = new Intent(getContext(), coupon_for_user.class);
					}

					startActivity(intent);

				}
			});

		}

	}
}
