/*
 * Runs a single movie download screen built on PRDownloader. Movie details come from the launching
 * intent's extras, or else from the movie id kept in shared preferences; a matching database row
 * that is not yet finished replaces them and restores the stored download id. The start button
 * starts, pauses or resumes the download and saves a row with status "false", and the request's
 * listeners drive the progress bar, the text and an ongoing notification. Completion marks the row
 * "true", and both completion and cancel relaunch this screen, whose grid lists finished
 * downloads. The active id lives in the static AppConfig.downloadId, shared by the saved row and
 * every instance of this screen.
 */
package com.jalsanex.movietube;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.downloader.OnCancelListener;
import com.downloader.OnDownloadListener;
import com.downloader.OnPauseListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.downloader.Status;
import com.downloader.request.DownloadRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

    public class CurrentDownload extends AppCompatActivity {

    Button startButton, cancelButton;
    ProgressBar progressBar;
    TextView progressText, nameText;
    ImageView posterImage;
    /**
     * movieId stays null when neither extras nor preferences supply one. The other three start
     * empty so the length checks in onCreate don't meet null when no extras arrive.
     */
    String movieName = "", moviePath = "", movieImage = "",movieId;
    /**
     * Static, so the adapter's click handler and every instance of this screen build file paths
     * from the same app files directory. It is set at the start of onCreate.
     */
    private static String downloadDirectory;
    MovieTubeDatabase database;
    RecyclerView gridView;
    ConstraintLayout layout;
    SharedPreferences prefs;

    /**
     * One fixed id, so each notify call replaces the same notification instead of adding another,
     * and cancelNotification removes it.
     */
    int notificationId = 19899;
    /**
     * Created in showDownloadNotification and kept so the progress and completion listeners can
     * update and re-post the same notification. Being non-null also tells the start handler that
     * this screen has already started a download.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    /**
     * Channel id and name, registered only on Android O and later.
     */
    String channelId = "tubenight_download";
    String channelName = "cinemahub_download";


    /**
     * Shows downloads with status "true" in a three-column grid. With none, it only shows a toast
     * and leaves the grid without an adapter.
     */
    private void loadDownloads() {
        ArrayList<HashMap<String, String>> downloads = database.getDownloadsByStatus("true");
        if (downloads.size() > 0) {
            gridView.setLayoutManager(new GridLayoutManager(this, 3));
            gridView.setItemAnimator(new DefaultItemAnimator());
            MovieListAdapter gridAdapter = new MovieListAdapter(this, downloads);
            gridView.setAdapter(gridAdapter);
        } else {
            Toast.makeText(this, "No downloads found", Toast.LENGTH_LONG).show();
        }
    }

    private void cancelNotification() {
        // The manager only exists once a download notification was shown
        if (notificationManager != null) {
            notificationManager.cancel(notificationId);
        }
    }

    /**
     * Builds an ongoing notification at 0 of 100 and posts it, and tapping it reopens this screen.
     * The builder and manager stay in fields for later progress updates.
     */
    private void showDownloadNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), CurrentDownload.class);
        // FLAG_UPDATE_CURRENT reuses the pending intent with request code 0 and replaces its
        // contents.
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);
        notificationBuilder.setContentTitle("MovieTube");
        notificationBuilder.setContentText("Downloading Movie");
        NotificationCompat.BigTextStyle bps = new NotificationCompat.BigTextStyle();
        bps.bigText("Downloading Movie");
        notificationBuilder.setStyle(bps);
        notificationBuilder.setSmallIcon(R.drawable.noti);
        notificationBuilder.setOngoing(true);
        // Alerts only once, so the many progress re-posts under the same id stay silent.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setProgress(100, 0, false);


        notificationBuilder.setContentIntent(intent);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
        notificationBuilder.setContentText("Downloading Movie");
        // Channels exist only from Android O, and below it the builder needs none. Creating a
        // channel with an existing id again does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            notificationBuilder.setChannelId(channelId);
            notificationManager.createNotificationChannel(mChannel);
        }
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Converts bytes to mebibytes with two decimals, using an English locale so the decimal point
     * is always '.'. For example, 5242880 gives "5.00Mb".
     */
    private static String formatMb(long bytes) {
        double mb = (double) bytes / (1024 * 1024);
        return String.format(Locale.ENGLISH, "%.2fMb", mb);
    }

    /**
     * Joins both sizes: for example, 1572864 and 10485760 give "1.50Mb/10.00Mb".
     */
    public static String formatProgress(long current, long max) {
        return formatMb(current) + "/" + formatMb(max);
    }

    /**
     * Internal app storage. Downloads are written here, and the grid's player link reads them back
     * from here.
     */
    public static String getFilesPath(Context ctx) {
        String path = ctx.getApplicationContext().getFilesDir().getAbsolutePath();
        return path;
    }

    /**
     * Must run after setContentView, since each lookup searches the inflated layout.
     */
    private void bindViews() {
        nameText = (TextView) findViewById(R.id.txtDownloadName);
        startButton = (Button) findViewById(R.id.buttonOne);
        posterImage = (ImageView) findViewById(R.id.imgDownloadMovie);
        cancelButton = (Button) findViewById(R.id.buttonCancelOne);
        progressText = (TextView) findViewById(R.id.textViewProgressOne);
        progressBar = (ProgressBar) findViewById(R.id.progressBarOne);
    }

    /**
     * Asks before re-downloading a movie whose row is already complete. OK just closes the dialog
     * so the user can press start again, and No closes the screen. A null or empty row shows
     * nothing, and the dialog can't be cancelled, so one of the two buttons must be chosen.
     */
    void showReplaceDialog(HashMap<String, String> item) {
        if (item != null && item.size() > 0) {
            if (item.get("IsDownload").equals("true")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("MovieTube");
                builder.setMessage("This movie already downloaded, Do you want to replace with new file?");
                builder.setPositiveButton("OK", null);
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    /**
     * Wires the start and cancel buttons. The start handler builds a new request each time it
     * launches a fresh download.
     */
    public void setupButtons() {
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same button pauses a running download, and the pause listener then relabels
                // it Resume.
                if (Status.RUNNING == PRDownloader.getStatus(AppConfig.downloadId)) {
                    PRDownloader.pause(AppConfig.downloadId);
                    return;
                }
                // The button stays disabled and the bar spins until the start-or-resume listener
                // enables it again, which blocks repeat taps.
                startButton.setEnabled(false);
                progressBar.setIndeterminate(true);
                progressBar.getIndeterminateDrawable().setColorFilter(Color.BLUE, PorterDuff.Mode.SRC_IN);
                // A download paused by an earlier screen (no notification from this one yet) goes on as a new request with this screen's listeners
                if (Status.PAUSED == PRDownloader.getStatus(AppConfig.downloadId) && notificationBuilder != null) {
                    PRDownloader.resume(AppConfig.downloadId);
                    return;
                }
                // The file is named after the movie id, the same name the grid uses when it builds
                // the player path.
                DownloadRequest request = PRDownloader.download(moviePath, downloadDirectory, movieId + ".mp4")
                        .build();
                request.setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        progressBar.setIndeterminate(false);
                        startButton.setEnabled(true);
                        startButton.setText(R.string.pause);
                    }
                });
                request.setOnPauseListener(new OnPauseListener() {
                    @Override
                    public void onPause() {
                        startButton.setText("Resume");
                    }
                });
                request.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel() {
                        startButton.setText("Start");
                        progressBar.setProgress(0);
                        progressText.setText("");
                        // Zero clears the shared id, so the next tap starts a fresh request.
                        AppConfig.downloadId = 0;
                        progressBar.setIndeterminate(false);
                    }
                });
                request.setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(Progress i) {
                        // Whole-number percent by integer division: for example, 2500000 of
                        // 10000000 bytes gives 25.
                        long p = i.currentBytes * 100 / i.totalBytes;
                        progressBar.setProgress((int) p);
                        progressText.setText(formatProgress(i.currentBytes, i.totalBytes));
                        progressBar.setIndeterminate(false);
                        // Re-posts under the same id so the notification bar follows the screen's
                        // bar.
                        notificationBuilder.setProgress(100, (int) p, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                });
                // start returns the id that status, pause, resume and cancel all use. It is stored
                // here before saveDownload below copies it into the row.
                AppConfig.downloadId = request.start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // Marks the row finished and clears the remembered movie, so a later
                        // launch without extras shows no pending download.
                        database.updateDownloadStatus(movieId, "true");
                        prefs.edit().putString("currentDownloadMovieId", null).apply();
                        startButton.setEnabled(false);
                        if (notificationBuilder != null) {
                            // No longer ongoing, so the user can swipe the finished notification
                            // away.
                            notificationBuilder.setOngoing(false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                        startButton.setText("Completed");
                        // Relaunching without extras hides the download panel and reloads the
                        // grid, which now includes this movie.
                        startActivity(new Intent(CurrentDownload.this, CurrentDownload.class));
                        finish();
                    }

                    @Override
                    public void onError(com.downloader.Error e) {
                        // Resets the screen the way cancel does, but keeps the database row, which
                        // is still marked "false".
                        startButton.setText("Start");
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        progressText.setText("");
                        progressBar.setProgress(0);
                        AppConfig.downloadId = 0;
                        progressBar.setIndeterminate(false);
                        startButton.setEnabled(true);
                        if (notificationBuilder != null) {
                            notificationBuilder.setOngoing(false);
                            notificationManager.notify(notificationId, notificationBuilder.build());
                        }
                    }
                });
                // The saved date has the day, the short month name and a four-digit year, in the
                // device locale.
                Date now = Calendar.getInstance().getTime();
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                String formattedDate = df.format(now);
                // Remembered so onCreate can find this download again when the screen opens
                // without extras.
                prefs.edit().putString("currentDownloadMovieId", movieId).apply();

                // The row starts unfinished ("false") and holds the download id as text, which
                // onCreate parses back with Integer.parseInt.
                database.saveDownload(movieId, movieName, moviePath, movieImage, String.valueOf(AppConfig.downloadId),
                        formattedDate, "false");
                showDownloadNotification();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the shared download id, then clears the remembered id, the row and the
                // notification, and relaunches to refresh the grid.
                PRDownloader.cancel(AppConfig.downloadId);
                prefs.edit().putString("currentDownloadMovieId", null).apply();
                database.deleteDownload(movieId);
                cancelNotification();
                startActivity(new Intent(CurrentDownload.this, CurrentDownload.class));
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_download);
        // Set before any click handler or grid item can build a path from it.
        downloadDirectory = CurrentDownload.getFilesPath(getApplicationContext());
        database = new MovieTubeDatabase(this);
        prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        layout = (ConstraintLayout) findViewById(R.id.constraintDownload);
        bindViews();
        gridView = (RecyclerView) findViewById(R.id.gridContent);
        Bundle b = getIntent().getExtras();
        // Extras override the field defaults, and a missing key sets that field to null.
        if (b != null) {
            movieName = (String) b.get("movieName");
            moviePath = (String) b.get("moviePath");
            movieImage = (String) b.get("movieImage");
            movieId = (String) b.get("movieId");
        }
        // Without extras, fall back to the download that was last started
        if (movieId == null)
            movieId = prefs.getString("currentDownloadMovieId", null);
        if (movieId != null && moviePath != null) {
            // A row that exists but is not complete wins over the extras and restores its download
            // id, so pause, resume and cancel act on that earlier request.
            HashMap<String, String> result = database.getDownloadById(movieId);

            if (result != null && result.size() > 0) {
                if (!result.get("IsDownload").equals("true")) {
                    movieName = result.get("Name");
                    moviePath = result.get("Path");
                    movieImage = result.get("Image");
                    AppConfig.downloadId = Integer.parseInt(result.get("DownloadID"));
                }
            }
            // Poster and name are shown only when known, and an empty name hides the whole
            // download panel.
            if (movieImage.length() > 0) {
                Glide.with(this).load(movieImage).placeholder(R.drawable.loaderstatic).into(posterImage);
            }
            if (movieName.length() > 0) {
                nameText.setText(movieName);
                layout.setVisibility(View.VISIBLE);
                // Gets the row even when it is null or empty, and the dialog shows nothing in
                // those cases.
                showReplaceDialog(result);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
        // Listeners are set even when the panel is hidden.
        setupButtons();
        loadDownloads();
    }

    /**
     * Adapter over rows from getDownloadsByStatus. Each row map must have Name, Image and ID keys.
     */
    class MovieListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Holds the list passed in, without copying it.
         */
        private ArrayList<HashMap<String, String>> items;

        public MovieListAdapter(Context c, ArrayList<HashMap<String, String>> downloads) {
            items = downloads;
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MovieViewHolder gridHolder = (MovieViewHolder) holder;
            // The row layout's preview image is not used here, so it is hidden on every bind,
            // because views are recycled.
            gridHolder.previewView.setVisibility(View.INVISIBLE);
            gridHolder.titleText.setText(items.get(position).get("Name").toString());
            Glide.with(CurrentDownload.this)
                    .load(items.get(position).get("Image").toString().trim())
                    .placeholder(R.drawable.loaderstatic)
                    .into(gridHolder.posterView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(CurrentDownload.this, OfflineVideoPlayer.class);
                    // Rebuilds the file name given at download start: the files directory, "/",
                    // the movie id, then ".mp4".
                    i.putExtra("SongPath", downloadDirectory + "/" + items.get(position).get("ID").toString() + ".mp4");
                    i.putExtra("SongName", items.get(position).get("Name").toString());
                    i.putExtra("SongId", items.get(position).get("ID").toString());
                    startActivity(i);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_of_sublistview_new, parent, false);
            MovieViewHolder gridHolder = new MovieViewHolder(view);
            return gridHolder;
        }

        public class MovieViewHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            ImageView posterView, previewView;

            public MovieViewHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.catonetext);
                posterView = (ImageView) itemView.findViewById(R.id.catimgone);
                previewView = (ImageView) itemView.findViewById(R.id.pre);

            }
        }
    }
}
