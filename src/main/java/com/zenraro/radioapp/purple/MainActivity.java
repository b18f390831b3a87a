/*
 * Runs the main screen of a radio app: it downloads a station list as JSON, marks favourites from
 * a local database, builds a category menu, and shows the stations in a grid or list with ads from
 * loadNativeAds spliced in. The master list stations holds Station objects and, at times, ad
 * objects. Filter, favourite and search views are built from it, the first two on AsyncTasks, and
 * each is handed to showList, which rebuilds the adapter and click handlers around that exact
 * list. Playback uses one static player that playStation reconfigures per station; onDestroy
 * releases it only when it is not playing. The sleep timer and recording run in services started
 * here and report back through receivers registered between onResume and onPause, while shared
 * preferences such as record_is_running, is_ads_disable and countdown_remaining carry the flags
 * they share.
 */
package com.zenraro.radioapp.purple;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.zenraro.radioapp.purple.Turkey.R;
import com.google.android.exoplayer2.ae;
import com.google.android.exoplayer2.af;
import com.google.android.exoplayer2.j;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.i;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.v;
import com.google.android.exoplayer2.x;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import unnamed.hm;
import unnamed.kb;
import unnamed.kd;
import unnamed.lm;

public class MainActivity extends Activity
        implements ConnectionClassManager.ConnectionClassStateChangeListener, com.anjlab.android.iab.v3.c.b {

    /**
     * Shared by every instance of this activity and created lazily by getPlayer; releasePlayer
     * sets it back to null so the next getPlayer call builds a new one.
     */
    private static ae player;
    /**
     * Set true in onResume and false only in onDestroy, so isActivityResumed reads true from the
     * first resume until destroy, including while paused.
     */
    private static boolean resumed;
    // The listener this activity added to the player at its latest play
    private x.b playerListener;
    /**
     * Static so setSleepTimerActive can change it without an instance; the clock icon is yellow
     * while it is true. sleepTimerOn, by contrast, marks a timer chosen in the dialog but not yet
     * started.
     */
    static boolean sleepTimerActive;
    /**
     * 0 shows a four-column grid, 1 a vertical list; showList reads it every time it rebuilds the
     * adapter.
     */
    private int gridMode = 0;
    // 1 while the favourites list is shown
    private int listMode;
    /**
     * Toggled between 0 and 1 by the privacy layout and passed to every new StationAdapter.
     */
    private int nightMode = 0;
    private com.anjlab.android.iab.v3.c billingClient;
    TextView timerText;
    RadioButton radio10Button;
    RadioButton radio20Button;
    RadioButton radio30Button;
    RadioButton radio60Button;
    Button okButton;
    CustomToggleButton timerToggle;
    EditText minutesEdit;
    /**
     * Ads collected by loadNativeAds; insertAds splices them into lists and removeAdsFromList
     * strips them out again.
     */
    private ArrayList<com.google.android.gms.ads.formats.g> adsList = new ArrayList<>();
    /**
     * Master list, replaced wholesale by LoadStationsTask. After insertAds has worked on it
     * directly it holds ad objects too, which is why loops over it check instanceof Station.
     */
    private ArrayList<Object> stations = new ArrayList<>();
    /**
     * Menu labels that double as filter keys in FilterStationsTask, so a label's text must match
     * the string compared there.
     */
    private ArrayList<String> categories = new ArrayList<>();
    private AdView bannerAd;
    private com.google.android.gms.ads.b nativeAdLoader;
    private StationAdapter adapter;
    private com.google.android.gms.ads.f interstitialAd;
    private FastScrollRecyclerView recyclerView;
    private Button playPauseButton;
    private ImageView modeIcon;
    private ImageView privacyIcon;
    private ImageView recordIcon;
    private ImageView clockButton;
    private ImageView searchButton;
    private ImageView categoryButton;
    private ImageView closeButton;
    private ImageView backButton;
    private ImageView favouriteButton;
    private ProgressBar progressBar;
    private TextView titleText;
    private TextView messageText;
    private EditText searchEdit;
    private RelativeLayout layoutSearch;
    private RelativeLayout layoutTitle;
    private LinearLayout modeLayout;
    private LinearLayout privacyLayout;
    private LinearLayout recordLayout;
    private LinearLayout rateLayout;
    private SeekBar volumeBar;
    /**
     * Minutes picked in the sleep dialog; 60 is also the value the toggle selects when switched
     * on.
     */
    int sleepMinutes = 60;
    boolean sleepTimerOn = false;
    boolean pausedByCall = false;
    /**
     * Pauses on ringing only when the playing check holds (e() true and state 3, the same test the
     * play button uses) and records that in pausedByCall, so the idle state resumes only a station
     * this listener paused, not one the user paused. Off-hook needs no case: the player stays
     * paused until the call ends. Exceptions are swallowed so a call event never crashes the
     * screen.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    // Phone going ring
                    if (player != null && player.e() && player.c() == 3) {
                        player.a(false);
                        setPlayIcon(false);
                        pausedByCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (player != null && !player.e() && player.c() == 3
                            && pausedByCall) {
                        player.a(true);
                        setPlayIcon(true);
                        pausedByCall = false;
                    }
                }
            } catch (Exception ex) {
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };
    /**
     * When the extra record_countdown_finished is true, the record icon turns white, which is also
     * the state the record button reads back from the icon's tag.
     */
    private BroadcastReceiver recordCountdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                boolean finished = intent.getBooleanExtra("record_countdown_finished", false);
                if (finished) {
                    setRecordIcon(false);
                    showToast("Maximum time, recording finished", Toast.LENGTH_SHORT);
                }
            }
        }
    };
    /**
     * Handles sleep-timer broadcasts while the activity is resumed. A finished broadcast clears
     * all timer state through cancelSleepTimer and resets the icons; any other broadcast writes
     * the remaining time into the open dialog's timerText.
     */
    private BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null) {
                long millisUntilFinished = intent.getLongExtra("countdown_remaining", 0);
                boolean finished = intent.getBooleanExtra("countdown_finished", false);
                if (finished) {
                    sleepTimerActive = false;
                    sleepTimerOn = false;
                    sleepMinutes = 0;
                    cancelSleepTimer();
                    setPlayIcon(false);
                    updateClockIcon();
                } else if (timerText != null) {
                    String time = "";
                    // Remaining milliseconds become whole minutes, rounded down, shown as hh:mm
                    // with a prime: 300,000 ms is 5 minutes, "00:05'"; 1,500,000 ms is 25,
                    // "00:25'"; 4,500,000 ms is 75, split into 1 hour and 15 minutes, "01:15'".
                    // The single leading "0" before the hours fits the dialog's 300-minute cap,
                    // which keeps hours below ten.
                    if (millisUntilFinished / 1000 / 60 < 10) {
                        time = "00:0" + millisUntilFinished / 1000 / 60 + "'";

                    } else if (millisUntilFinished / 1000 / 60 >= 10 && millisUntilFinished / 1000 / 60 < 60) {
                        time = "00:" + millisUntilFinished / 1000 / 60 + "'";

                    } else if (millisUntilFinished / 1000 / 60 >= 60) {
                        if (millisUntilFinished / 1000 / 60 % 60 < 10)
                            time = "0" + millisUntilFinished / 1000 / 60 / 60 + ":0" + millisUntilFinished / 1000 / 60 % 60 + "'";
                        else
                            time = "0" + millisUntilFinished / 1000 / 60 / 60 + ":" + millisUntilFinished / 1000 / 60 % 60 + "'";

                    }
                    timerText.setText(time);
                }
            }
        }
    };
    /**
     * Runs for 16 seconds with ticks every 8 seconds while the station list loads. The tick at the
     * start sees about 16,000 ms left and fails the 8-second check, so the earliest warning comes
     * about halfway; onFinish stops the bandwidth sampling started in
     * LoadStationsTask.onPreExecute and warns once more if quality is still POOR.
     */
    CountDownTimer slowNetworkTimer = new CountDownTimer(16 * 1000, 8 * 1000) {
        @Override
        public void onFinish() {
            try {
                DeviceBandwidthSampler.getInstance().stopSampling();
                ConnectionQuality networkQuality =
                        ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                if (networkQuality == ConnectionQuality.POOR) {
                    showToast("Slow network connection", Toast.LENGTH_SHORT);
                }
            } catch (Exception ex) {
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                ConnectionQuality networkQuality =
                        ConnectionClassManager.getInstance().getCurrentBandwidthQuality();
                if (millisUntilFinished <= 8 * 1000 && networkQuality == ConnectionQuality.POOR) {
                    showToast("Slow network connection", Toast.LENGTH_SHORT);
                }
            } catch (Exception ex) {
            }
        }
    };

    private void showProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    private void hideMessage() {
        if (messageText != null)
            messageText.setVisibility(View.GONE);
    }

    /**
     * Returns a value from min up to max minus one, so randomInRange(1, 6) gives 1 to 5. When max
     * equals min, nextInt(0) throws IllegalArgumentException, which is caught here, and the result
     * is 1.
     */
    private int randomInRange(int min, int max) {
        try {
            Random r = new Random();
            return r.nextInt(max - min) + min;
        } catch (Exception ex) {
        }
        return 1;
    }

    /**
     * Loaded ads that found no place in a short list are in adsList but not in the master list,
     * so the stations are counted rather than the ads subtracted.
     */
    private int stationCount() {
        int count = 0;
        for (Object object : stations) {
            if (object instanceof Station)
                count++;
        }
        return count;
    }

    /**
     * Builds the popup from categories on every call, so the labels appear in the order
     * LoadStationsTask left them. The clicked title goes into the header and serves as the filter
     * key; "- Records" goes through openRecords first because listing recordings needs the storage
     * permission.
     */
    private void showCategoryMenu(View anchor) {
        PopupMenu popup = new PopupMenu(MainActivity.this, anchor);
        for (String category : categories) {
            popup.getMenu().add(category);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                String category = item.getTitle().toString();
                titleText.setText(category);
                if (category.equals("- Records")) {
                    openRecords();
                } else {
                    new FilterStationsTask(category).execute();
                }
                return true;
            }
        });
        popup.show();
    }

    /**
     * Sets up playback of one station on the shared player. Recorded files (type 2) are refused
     * while a recording runs and skip the network check, since their url is a local path. The
     * station's name, url and logo are saved to preferences, and onCreate reads the name back for
     * the title. The previous listener is removed before the new one is added, then the media
     * source is chosen by URL and handed to the player.
     */
    private void playStation(Station station) {
        try {
            if (Utils.getBoolean(MainActivity.this, "record_is_running") && station.type == 2) {
                showToast("Please finish recording first", Toast.LENGTH_SHORT);
                return;
            }
            if (station.type != 2 && !Utils.isNetworkAvailable(MyApplication.getInstance())) {
                showToast(getString(R.string.no_network_connection_message), Toast.LENGTH_SHORT);
                return;
            }
            titleText.setText(station.name);
            Utils.putString(MyApplication.getInstance(), "station_name", station.name);
            Utils.putString(MyApplication.getInstance(), "station_url", station.url);
            Utils.putString(MyApplication.getInstance(), "station_logo", station.logo);
            int numberClick = Utils.getInt(MyApplication.getInstance(), "number_click");
            if (!Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable")) {
                // number_click counts plays between interstitials. At 0 it becomes 1; at 1,
                // randomInRange(1, 6) returns 1 one time in five and loads an interstitial,
                // otherwise the count becomes 2; at 2 an interstitial always loads. Both loading
                // paths reset the count to 0, so an interstitial follows every second or third
                // play.
                if (numberClick < 2 && (numberClick != 1 || randomInRange(1, 6) != 1)) {
                    Utils.putInt(MyApplication.getInstance(), "number_click", numberClick + 1);
                } else {
                    loadInterstitial();
                    Utils.putInt(MyApplication.getInstance(), "number_click", 0);
                }
            }
            adapter.e();
            String streamUrl = station.url;
            Uri uri = Uri.parse(streamUrl);
            kb bandwidthMeter = new kb();
            kd dataSourceFactory = new kd(MainActivity.this,
                    lm.a(MainActivity.this, "player.radiogalaxy"), bandwidthMeter);
            i audioSource = new i.a(dataSourceFactory)
                    .a(uri);
            hm videoSource = new hm.a(dataSourceFactory)
                    .a(uri);
            getPlayer();
            // The player is shared, so the listener of the previous play is taken off first.
            if (playerListener != null)
                player.b(playerListener);
            // Reacts to the player's callbacks for this station; replacing it on each play keeps
            // only one such listener from this activity attached to the shared player.
            playerListener = new x.b() {
                @Override
                public void a() {
                }

                @Override
                public void a(af timeline, Object manifest, int reason) {
                }

                // An error ends the loading spinner and shows the play icon; the toast tells a
                // lost connection apart from a station that fails while the network is up.
                @Override
                public void a(com.google.android.exoplayer2.h error) {
                    hideProgress();
                    setPlayIcon(false);
                    if (!Utils.isNetworkAvailable(MyApplication.getInstance())) {
                        showToast("No network connection", Toast.LENGTH_SHORT);
                    } else {
                        showToast("This station is offline now", Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void a(v parameters) {
                }

                @Override
                public void a_(int reason) {
                }

                @Override
                public void a(TrackGroupArray group, com.google.android.exoplayer2.trackselection.f selections) {
                }

                @Override
                public void b(boolean shuffle) {
                }

                @Override
                public void a(boolean loading) {
                }

                @Override
                public void b(int repeatMode) {
                }

                // Buffering shows the spinner and then falls through to the play icon. Only ready
                // with playWhenReady shows the pause icon and starts the foreground notification,
                // returning before the play icon is set. Any other case, including ready while
                // paused, hides the spinner and shows the play icon.
                @Override
                public void a(boolean playWhenReady, int playbackState) {
                    // 2: buffering, 3: ready
                    if (playbackState == 2) {
                        showProgress();
                    } else if (playWhenReady && playbackState == 3) {
                        hideProgress();
                        setPlayIcon(true);
                        startForegroundNotification();
                        return;
                    } else {
                        hideProgress();
                    }
                    setPlayIcon(false);
                }
            };
            player.a(playerListener);
            // URLs containing ".m3u8" use the source built through hm.a; any other URL uses the
            // one built through i.a. Both come from the same factory and URI above.
            if (streamUrl.contains(".m3u8")) {
                player.a(videoSource);
            } else {
                player.a(audioSource);
            }
            player.a(true);
        } catch (Exception ex) {
            showToast("An unknown error occurred. Please restart app.", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Every message on this screen goes through this custom layout, with the Toast itself built on
     * the application context.
     */
    private void showToast(String message, int duration) {
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.view_custom_toast,
                findViewById(R.id.layout_root));

        TextView textMessage = layout.findViewById(R.id.txt_message);
        textMessage.setText(message);

        Toast toast = new Toast(MyApplication.getInstance());
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Called once the station list has loaded. A non-empty list loads the banner at once and
     * native ads ten seconds later, unless ads are disabled. An empty list shows a server-error
     * message when the network is up, and a no-network message plus toast when it is not, since an
     * empty result comes from either cause.
     */
    private void showStations(ArrayList<Object> stations) {
        hideProgress();
        listMode = 0;
        showList(stations);
        if (stations.size() > 0) {
            hideMessage();
            if (!Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable")) {
                loadBannerAd();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNativeAds();
                    }
                }, 10 * 1000);

            }
        } else {
            if (Utils.isNetworkAvailable(MyApplication.getInstance())) {
                showMessage(getString(R.string.server_error));
            } else {
                showMessage(getString(R.string.no_network_connection_message));
                showToast(getString(R.string.no_network_connection_toast), Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Flips one station's favourite flag in the database and on the Station object itself, the
     * same object the master list holds, so later filters see the new value. When a station is
     * removed while the favourites list is shown (listMode 1), the favourites list is rebuilt from
     * the master list with ads and shown in onPostExecute; otherwise the visible list stays as it
     * is.
     */
    class FavouriteToggleTask extends AsyncTask<Void, Void, Integer> {

        private Station station;
        private ArrayList<Object> previousFavourites;

        public FavouriteToggleTask(Station station) {
            this.station = station;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int favourite;
            FavouriteDatabase database = FavouriteDatabase.getInstance(MyApplication.getInstance());
            database.open();
            // A favourite value of 0 means not a favourite, so the toggle adds; any other value
            // removes. The station URL is the database key in every call.
            if (this.station.favourite == 0) {
                database.addFavourite(this.station.url);
                favourite = 1;
            } else {
                database.removeFavourite(this.station.url);
                favourite = 0;
            }
            database.updateFavourite(this.station.url, favourite);
            database.close();
            this.station.favourite = favourite;
            if (favourite == 0 && listMode == 1) {
                // Remove removed station from list
                this.previousFavourites = new ArrayList<>();
                for (Object object : stations) {
                    if (object instanceof Station) {
                        Station station = (Station) object;
                        if (station.favourite == 1) {
                            this.previousFavourites.add(object);
                        }
                    }
                }
                // Insert ads to favorite list
                insertAds(this.previousFavourites, false);
            }
            return favourite;
        }

        @Override
        protected void onPostExecute(Integer favourite) {
            hideProgress();
            if (favourite == 0) {
                showToast("Removed " + this.station.name + " from Favourite", Toast.LENGTH_SHORT);
                if (listMode == 1) {
                    showList(this.previousFavourites);
                }
            } else {
                showToast("Added " + this.station.name + " to Favourite", Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Collects favourite stations from the master list in the background and adds ads. An empty
     * result leaves the current view and explains the long-press gesture. Otherwise the header
     * switches to favourites mode, with the back button replacing the category button, and
     * listMode becomes 1 so FavouriteToggleTask knows to refresh the list after a removal.
     */
    class LoadFavouritesTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> stations = new ArrayList<>();
            for (Object object : MainActivity.this.stations) {
                if (object instanceof Station) {
                    Station station = (Station) object;
                    if (station.favourite == 1) {
                        stations.add(object);
                    }
                }
            }
            // Insert ads to favorite list
            insertAds(stations, false);
            return stations;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> stations) {
            hideProgress();
            if (stations.size() == 0) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
                alertDialogBuilder.setTitle("Favourite");
                alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialogBuilder.setMessage("PRESS and HOLD on Radio Station to add or remove it to from your Favourite.");
                alertDialogBuilder.show();
            } else {
                titleText.setText("Favourite");
                categoryButton.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                listMode = 1;
                showList(stations);
            }
        }
    }

    /**
     * Rebuilds the layout manager, adapter and click handlers around the list passed in, which
     * becomes what the screen shows and what position lookups index. The click listeners capture
     * this parameter, which shadows the stations field, so a click on row 3 of a filtered list
     * reads item 3 of that filtered list, not of the master list.
     */
    private void showList(ArrayList<Object> stations) {
        try {
            clearItemDecorations();
            if (gridMode == 0) {
                GridLayoutManager layoutManager = new GridLayoutManager(MainActivity.this, 4);
                // In the four-column grid an ad object takes three spans and a station one. With
                // the first ad at index 5 (see insertAds), row two holds station 4 in one column
                // and the ad in the other three.
                layoutManager.a(new GridLayoutManager.b() {
                    @Override
                    public int a(int position) {
                        if (stations.get(position) instanceof com.google.android.gms.ads.formats.g) {
                            return 3;
                        } else {
                            return 1;
                        }
                    }
                });
                recyclerView.a(new SpacingItemDecoration(20, 4));
                recyclerView.setLayoutManager(layoutManager);
                adapter = new StationAdapter(MainActivity.this, stations, gridMode, nightMode);
                recyclerView.setAdapter(adapter);
            } else {
                LinearLayoutManager layoutManager = new LinearLayoutManager(MainActivity.this);
                recyclerView.setLayoutManager(layoutManager);
                adapter = new StationAdapter(MainActivity.this, stations, gridMode, nightMode);
                recyclerView.setAdapter(adapter);
            }
            ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
                @Override
                public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    try {
                        Object object = stations.get(position);
                        if (object instanceof Station) {
                            Station station = (Station) object;
                            // Type 1 entries point to an app in the store
                            if (station.type == 1) {
                                // The market: URI opens the store app; when nothing can handle it,
                                // ActivityNotFoundException sends the same id to the web store
                                // page instead.
                                try {
                                    Uri appUri = Uri.parse("market://details?id=" + station.url);
                                    Intent appIntent = new Intent(Intent.ACTION_VIEW, appUri);
                                    startActivity(appIntent);
                                } catch (ActivityNotFoundException anfe) {
                                    Intent appIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + station.url));
                                    startActivity(appIntent);
                                }
                                return;
                            }
                            playStation(station);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            ItemClickSupport.addTo(recyclerView).setOnItemLongClickListener(new ItemClickSupport.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClicked(RecyclerView recyclerView, int position, View v) {
                    // Handle item long click ...
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    try {
                        Object object = stations.get(position);
                        if (object instanceof Station) {
                            Station station = (Station) object;
                            // Only type 0 stations can be favourited. Store links and recordings
                            // also return true, so the long press is consumed without a dialog.
                            if (station.type == 0) {
                                confirmFavourite(station);
                            }
                            return true;
                        } else {
                            return true;
                        }
                    } catch (Exception ex) {
                        return false;
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    /**
     * The drawable id is stored as the tag too, because the record button decides between start
     * and stop by reading that tag; setting only the background would leave the button's state
     * stale.
     */
    private void setRecordIcon(boolean running) {
        if (recordIcon == null)
            return;
        if (running) {
            recordIcon.setBackgroundResource(R.drawable.ic_record_red);
            recordIcon.setTag(R.drawable.ic_record_red);
        } else {
            recordIcon.setBackgroundResource(R.drawable.ic_record_white);
            recordIcon.setTag(R.drawable.ic_record_white);
        }
    }

    /**
     * Builds the list for one category label in the background and shows it with ads inserted. The
     * label picks the rule: the All label returns the master list itself, Has logo keeps stations
     * with a non-blank logo, Sort A-Z sorts the stations by name, Records lists saved files, and
     * any other label must equal Station.getCategory() exactly.
     */
    class FilterStationsTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        String category;

        public FilterStationsTask(String category) {
            this.category = category;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> results = new ArrayList<>();
            // The All label carries a station count, so it is matched by its fixed prefix and
            // suffix rather than by equality. Here results is the master list itself, so the
            // insertAds call below works on stations directly.
            if (category.contains("- All Radio Stations List ( ") && category.contains(" ) --")) {
                results = stations;
            } else if (category.equals("- Has logo")) {
                for (Object object : stations) {
                    if (object instanceof Station) {
                        Station station = (Station) object;
                        if (!station.logo.trim().equals("")) {
                            results.add(object);
                        }
                    }
                }
            } else if (category.equals("- Sort A-Z")) {
                // Only Station objects are copied, since NameComparator casts both arguments to
                // Station and an ad object would throw ClassCastException.
                for (Object object : stations) {
                    if (object instanceof Station) {
                        results.add(object);
                    }
                }
                Collections.sort(results, new NameComparator());
            } else if (category.equals("- Records")) {
                if (StorageUtils.isExternalStorageAvailable()) {
                    // mkdir creates the PURecord folder on first use so that listFiles reads an
                    // existing directory; listFiles can still return null when the folder cannot
                    // be read, hence the check below.
                    String recordPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PURecord/";
                    File recordFolder = new File(recordPath);
                    recordFolder.mkdir();
                    File[] arrFiles = recordFolder.listFiles();
                    if (arrFiles != null) {
                        for (int i = 0; i < arrFiles.length; i++) {
                            // Each file becomes a type 2 Station whose url is the file's absolute
                            // path; playStation treats type 2 as local and skips the network
                            // check.
                            Station station = new Station();
                            station.name = stripExtension(arrFiles[i].getName());
                            station.type = 2;
                            station.url = arrFiles[i].getAbsolutePath();
                            station.category = "Record";
                            results.add(station);
                        }
                    }
                } else {
                    // doInBackground runs off the UI thread, so the toast is posted to it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Storage is not available", Toast.LENGTH_SHORT);
                        }
                    });
                }
            } else {
                for (Object object : stations) {
                    if (object instanceof Station) {
                        if (((Station) object).getCategory().equals(category)) {
                            results.add(object);
                        }
                    }
                }
            }
            // Insert ads to favorite list
            insertAds(results, false);
            return results;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> results) {
            hideProgress();
            // listMode 0 means no favourites view, so a later favourite removal does not redraw
            // this list.
            listMode = 0;
            showList(results);
        }
    }

    /**
     * Checks storage permission before listing records; without it, request 102 is made and
     * onRequestPermissionsResult starts the same task once the permission is granted.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void openRecords() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return;
        }
        new FilterStationsTask("- Records").execute();
    }

    /**
     * The dialog's wording follows the station's current flag, and only the Yes button starts the
     * toggle task.
     */
    private void confirmFavourite(final Station station) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle(station.favourite == 0 ? "Add to Favourite" : "Remove from Favourite");
        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new FavouriteToggleTask(station).execute();
            }
        });
        alertDialogBuilder.setMessage(station.favourite == 0 ? "Do you want to add\n\u2764 " + station.name + " \u2764\nto Favourite ?"
                : "Do you want to remove\n\u2764 " + station.name + " \u2764\nfrom Favourite ?");
        alertDialogBuilder.show();
    }

    /**
     * The dialog works on the fields sleepTimerActive, sleepTimerOn and sleepMinutes, and nothing
     * starts until OK. Presets and the toggle only set those fields and the preview text. Because
     * the dialog is not cancelable, back presses and outside taps do not close it, so every close
     * goes through OK.
     */
    public void showSleepTimerDialog() {
        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.view_timer);
        radio10Button = dialog.findViewById(R.id.rab10);
        radio20Button = dialog.findViewById(R.id.rab20);
        radio30Button = dialog.findViewById(R.id.rab30);
        radio60Button = dialog.findViewById(R.id.rab60);
        okButton = dialog.findViewById(R.id.btn_ok);
        timerToggle = dialog.findViewById(R.id.tog_timer);
        timerText = dialog.findViewById(R.id.txt_time);
        minutesEdit = dialog.findViewById(R.id.edt_edit);
        // OK stores the chosen minutes under countdown_remaining, so the value here is in minutes:
        // 75 shows as "01:15'" and 8 as "00:08'".
        if (sleepTimerActive) {
            timerToggle.setChecked(true, false);
            int remaining = Utils.getInt(MyApplication.getInstance(), "countdown_remaining");
            String time = "";
            if (remaining < 10) {
                time = "00:0" + remaining + "'";
            } else if (remaining >= 10 && remaining < 60) {
                time = "00:" + remaining + "'";
            } else if (remaining >= 60) {
                if (remaining % 60 < 10)
                    time = "0" + remaining / 60 + ":0" + remaining % 60 + "'";
                else
                    time = "0" + remaining / 60 + ":" + remaining % 60 + "'";
            }
            timerText.setText(time);
        } else {
            timerToggle.setChecked(false, false);
            timerText.setText("");
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Typed minutes take priority over the presets: any non-empty text must parse to a
                // number from 10 to 300, so "5" or "abc" shows the error and keeps the dialog
                // open. A valid value turns the timer on exactly as a preset would.
                if (minutesEdit.getText().toString() != null && !minutesEdit.getText().toString().equals("")) {
                    try {
                        int minutes = Integer.valueOf(minutesEdit.getText().toString());
                        if (minutes < 10 || minutes > 300) {
                            showToast("Error, Enter minutes from \u2764 10 to 300 \u2764", Toast.LENGTH_SHORT);
                            return;
                        } else {
                            sleepTimerActive = true;
                            sleepTimerOn = true;
                            sleepMinutes = minutes;
                        }
                    } catch (Exception ex) {
                        showToast("Error, Enter minutes from \u2764 10 to 300 \u2764", Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // sleepTimerOn marks a new choice that is not yet started. If a timer is already
                // running and nothing new was picked, active is true but on is false, so OK only
                // closes the dialog. With the toggle off, OK stops the service and clears the
                // state.
                if (sleepTimerActive) {
                    if (sleepTimerOn) {
                        showToast("Sleep timer is ON for \u2764 " + sleepMinutes + " \u2764 minutes", Toast.LENGTH_SHORT);
                        Utils.putInt(MyApplication.getInstance(), "countdown_remaining", sleepMinutes);
                        startSleepTimer(sleepMinutes);
                        sleepTimerOn = false;
                        updateClockIcon();
                    }
                } else {
                    showToast("Sleep timer is OFF", Toast.LENGTH_SHORT);
                    sleepTimerOn = false;
                    sleepMinutes = 0;
                    cancelSleepTimer();
                    timerText.setText("");
                    updateClockIcon();
                }
                dialog.dismiss();
            }
        });
        // Switching on defaults to 60 minutes and the 60 button. Switching off clears only
        // sleepTimerActive and the preview, so a running timer keeps going until OK is pressed.
        timerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    sleepTimerActive = true;
                    sleepTimerOn = true;
                    sleepMinutes = 60;
                    radio10Button.setChecked(false);
                    radio20Button.setChecked(false);
                    radio30Button.setChecked(false);
                    radio60Button.setChecked(true);
                    timerText.setText("00:59'");
                } else {
                    sleepTimerActive = false;
                    radio10Button.setChecked(false);
                    radio20Button.setChecked(false);
                    radio30Button.setChecked(false);
                    radio60Button.setChecked(false);
                    timerText.setText("");
                }
            }
        });
        // Each preset sets its minutes and unchecks the other buttons by hand. The preview shows
        // one minute under the choice, "00:09'" for 10.
        radio10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepTimerActive = true;
                sleepTimerOn = true;
                sleepMinutes = 10;
                radio20Button.setChecked(false);
                radio30Button.setChecked(false);
                radio60Button.setChecked(false);
                timerToggle.setChecked(true, false);
                timerText.setText("00:09'");
            }
        });
        radio20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepTimerActive = true;
                sleepTimerOn = true;
                sleepMinutes = 20;
                radio10Button.setChecked(false);
                radio30Button.setChecked(false);
                radio60Button.setChecked(false);
                timerToggle.setChecked(true, false);
                timerText.setText("00:19'");
            }
        });
        radio30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepTimerActive = true;
                sleepTimerOn = true;
                sleepMinutes = 30;
                radio20Button.setChecked(false);
                radio10Button.setChecked(false);
                radio60Button.setChecked(false);
                timerToggle.setChecked(true, false);
                timerText.setText("00:29'");
            }
        });
        radio60Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepTimerActive = true;
                sleepTimerOn = true;
                sleepMinutes = 60;
                radio20Button.setChecked(false);
                radio30Button.setChecked(false);
                radio10Button.setChecked(false);
                timerToggle.setChecked(true, false);
                timerText.setText("00:59'");
            }
        });
        dialog.show();
    }

    private void showMessage(String message) {
        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(message);
        }
    }

    /**
     * Pause drawable while playing, play drawable otherwise; each path that changes playback calls
     * this to keep the button in step.
     */
    private void setPlayIcon(boolean playing) {
        if (playPauseButton == null)
            return;
        if (playing) {
            playPauseButton.setBackgroundResource(R.drawable.ic_pause);
        } else {
            playPauseButton.setBackgroundResource(R.drawable.ic_play);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestRecordPermissions() {
        int hasStoragePermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasRecordPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.RECORD_AUDIO);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; a sum of -1 or -2 triggers request 100 for both permissions, and its result
        // handler then asks for the record name.
        if (hasStoragePermission + hasRecordPermission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO}, 100);
        } else {
            promptRecordName();
        }
    }

    /**
     * Shown when the play button is pressed during a recording. Stop calls the player's a(false),
     * resets both icons and stops the record service, while No leaves both running.
     */
    private void confirmStopRecording() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("you are...")
                .setMessage("recording. Do you want to stop it ?")
                .setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // Stop playing
                        player.a(false);
                        setPlayIcon(false);
                        setRecordIcon(false);
                        // Stop recording
                        stopRecording();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Skipped for good once Don't show again sets flag_record_alert_dialog; Close lets the
     * reminder appear again at the next recording.
     */
    private void showRecordReminder() {
        if (Utils.getBoolean(MainActivity.this, "flag_record_alert_dialog"))
            return;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
        alertDialogBuilder.setTitle("Remember")
                .setMessage("The maximum recording time is 60 minutes. I will automatically stop recording in case you forget.")
                .setPositiveButton("Don't show again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Utils.putBoolean(MainActivity.this, "flag_record_alert_dialog", true);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Asks for the recording's file name in a text field inset by dialog_margin. A name starts
     * RecordService with a 60-minute limit, matching the reminder text, and turns the record icon
     * red. An empty name shows a toast, but the dialog still closes, since AlertDialog buttons
     * dismiss it themselves.
     */
    private void promptRecordName() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText inputField = new EditText(MainActivity.this);
        inputField.requestFocus();
        FrameLayout frameLayout = new FrameLayout(MainActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.dialog_margin);
        inputField.setLayoutParams(params);
        inputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        frameLayout.addView(inputField);
        builder.setTitle("Enter record name");
        builder.setView(frameLayout);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = inputField.getText().toString();
                if (value == null || value.equals("")) {
                    showToast("Enter record name", Toast.LENGTH_SHORT);
                } else {
                    dialog.dismiss();
                    setRecordIcon(true);
                    startRecording(60, value);
                    showRecordReminder();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Handles the three request codes used here: 100 for recording (storage and microphone), 101
     * for phone state and 102 for listing records. A denial shows a snackbar. When Android would
     * still show a rationale, its button asks again with the same code; when it would not, the
     * permission was denied for good, and the button opens the app's settings page instead.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Storage and microphone for recording
            case 100:
                if (grantResults.length > 0) {
                    // Results follow the order of the request array, storage first and microphone
                    // second, so index 1 is the microphone.
                    boolean recordPermission = (grantResults[1] == PackageManager.PERMISSION_GRANTED);
                    boolean storagePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    // If shouldShowRequestPermissionRationale is false for both permissions, the
                    // snackbar opens the app's settings page. Otherwise it offers to ask again with
                    // the same request code.
                    if (recordPermission && storagePermission) {
                        promptRecordName();
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                    MainActivity.this, Manifest.permission.RECORD_AUDIO)) {
                        final Snackbar snackbar =
                                Snackbar.a(findViewById(android.R.id.content),
                                        "Go to Settings and grant Permissions to use this feature",
                                        0);
                        snackbar.a("SETTING", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        android.provider.Settings
                                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).a();
                    } else {
                        final Snackbar snackbar =
                                Snackbar.a(findViewById(android.R.id.content),
                                        "Grant Storage & Microphone Permissions for recording",
                                        0);
                        snackbar.a("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO}, 100);
                            }
                        }).a();
                    }
                }
                break;
            // Phone state
            case 101:
                // A granted phone permission needs no further action because phoneListener was
                // registered in onCreate. A denial with no rationale shows nothing.
                if (grantResults.length > 0) {
                    boolean phonePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (phonePermission) {
                        return;
                    } else {
                        // Show message to enable telephony permission
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                MainActivity.this, Manifest.permission.READ_PHONE_STATE)) {
                            Snackbar snackbar =
                                    Snackbar.a(findViewById(android.R.id.content),
                                            "Need Phone Permission to pause music on incoming calls",
                                            0);
                            snackbar.a("ENABLE", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                                            101);
                                }
                            }).a();
                        }
                    }
                }
                break;
            // Storage for the records list
            case 102:
                if (grantResults.length > 0) {
                    boolean storagePermission = (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    if (storagePermission)
                        new FilterStationsTask("- Records").execute();
                    else if (ActivityCompat.shouldShowRequestPermissionRationale(
                            MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Snackbar snackbar =
                                Snackbar.a(findViewById(android.R.id.content),
                                        "Please grant Storage Permission to show records",
                                        0);
                        snackbar.a("ENABLE", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        102);
                            }
                        }).a();
                    } else {
                        final Snackbar snackbar =
                                Snackbar.a(findViewById(android.R.id.content),
                                        "Go to Settings and grant Storage Permission to use this feature",
                                        0);
                        snackbar.a("SETTING", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction(
                                        android.provider.Settings
                                                .ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(intent);
                            }
                        }).a();
                    }
                }
        }
    }

    /**
     * Called from playStation on the number_click schedule with a default ad request.
     */
    private void loadInterstitial() {
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
        interstitialAd.a(adRequest);
    }

    private void loadBannerAd() {
        com.google.android.gms.ads.c adRequest = new com.google.android.gms.ads.c.a().a();
        bannerAd.a(adRequest);
    }

    /**
     * Strips ads both from the master list and from the list the adapter shows, which may be a
     * filtered one, then empties adsList so later insertAds calls return at once. Returns early
     * when no list has been shown yet.
     */
    private void removeAdsFromList() {
        if (adapter == null)
            return;
        stations.removeAll(adsList);
        adsList.clear();
        ArrayList<Object> results = new ArrayList<>();
        for (Object object : adapter.getItems()) {
            if (object instanceof Station) {
                results.add(object);
            }
        }
        adapter.setItems(results);
        // This runs on the UI thread after purchase, so runOnUiThread refreshes the adapter at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.e();
            }
        });
    }

    /**
     * If billingClient.a returns true for the remove-ads id (the package name, a dot, then
     * product_id_remove_ads), ads are turned off in preferences and the banner is hidden; ads
     * already in the lists are left in place here.
     */
    @Override
    public void k() {
        // ads remove purchased
        if (billingClient.a(getPackageName() + "." + getString(R.string.product_id_remove_ads))) {
            Utils.putBoolean(MyApplication.getInstance(), "is_ads_disable", true);
            if (bannerAd != null)
                bannerAd.setVisibility(View.GONE);
        }
    }

    @Override
    public void l() {
    }

    @Override
    public void a(int errorCode, Throwable e) {
        if (errorCode == 1) {
            // Canceled
            showToast("Billing canceled :(", Toast.LENGTH_SHORT);
        } else {
            // failed
            showToast("Billing failed :(", Toast.LENGTH_SHORT);
        }
    }

    /**
     * Product ids are built the same way for both checks, package name plus a dot plus the
     * resource string. A remove-ads purchase also clears the ads from the lists, posted to the UI
     * thread.
     */
    @Override
    public void a(String productId, TransactionDetails details) {
        showToast("Successful billing. Thank you", Toast.LENGTH_SHORT);
        if (productId.equals(getPackageName() + "." + getString(R.string.product_id_donate_us))) {
            // Consume donate purchase
            billingClient.c(productId);
        } else if (productId.equals(getPackageName() + "." + getString(R.string.product_id_remove_ads))) {
            Utils.putBoolean(MyApplication.getInstance(), "is_ads_disable", true);
            if (bannerAd != null)
                bannerAd.setVisibility(View.GONE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    removeAdsFromList();
                }
            });
        }
    }

    /**
     * Empty; slowNetworkTimer reads the current quality directly.
     */
    @Override
    public void onBandwidthStateChange(ConnectionQuality quality) {
    }

    /**
     * Loads the station list once, from onCreate. onPreExecute disables the header buttons and
     * starts bandwidth sampling and slowNetworkTimer. doInBackground fetches and parses the JSON,
     * marks favourites and builds the categories. onPostExecute re-enables the buttons and shows
     * the list.
     */
    class LoadStationsTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
            disableControls();
            DeviceBandwidthSampler.getInstance().startSampling();
            slowNetworkTimer.start();
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            try {
                // A null result or any exception keeps the previous master list, which is empty on
                // first load, and still falls through to add the Records and All entries.
                String result = Utils.readUrl("https://stations.example/turkey.json");
                if (result != null) {
                    Gson gson = new GsonBuilder().create();
                    stations = gson.fromJson(result,
                            new TypeToken<ArrayList<Station>>() {
                            }.getType());
                    FavouriteDatabase database = FavouriteDatabase.getInstance(MyApplication.getInstance());
                    database.open();
                    ArrayList<String> favouriteUrls = database.getFavourites();
                    database.close();
                    boolean hasOther = false;
                    int otherCount = 0;
                    for (Object object : stations) {
                        if (object instanceof Station) {
                            Station station = (Station) object;
                            String category = station.getCategory();
                            if (category.equals("- Other")) {
                                hasOther = true;
                                otherCount++;
                            } else if (!categories.contains(category))
                                categories.add(category);

                            // Favourites are matched by URL, the same key FavouriteToggleTask
                            // writes.
                            if (favouriteUrls.contains(station.url)) {
                                station.favourite = 1;
                            }
                        }
                    }
                    // "- Other" is offered only when some, but not all, stations belong to it.
                    // Each add(0, ...) below pushes earlier entries down, so the final order is
                    // All, Records, Sort A-Z, Has logo, Other, then the other categories in order
                    // of first appearance.
                    if (hasOther && otherCount != stations.size()) {
                        categories.add(0, "- Other");
                    }
                }
            } catch (Exception ex) {
            }
            // Has logo and Sort A-Z need stations to work on, so they are offered only after a
            // successful load.
            if (stations.size() > 0) {
                categories.add(0, "- Has logo");
                categories.add(0, "- Sort A-Z");
            }
            categories.add(0, "- Records");
            // The count subtracts adsList, which is still empty unless ads have already arrived;
            // FilterStationsTask matches this label by prefix and suffix, so the number can change
            // freely. With 120 stations the label reads "- All Radio Stations List ( 120 ) --".
            categories.add(0, "- All Radio Stations List ( " + (stations.size() - adsList.size()) + " ) --");
            return stations;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> stations) {
            enableControls();
            showStations(stations);
        }
    }

    /**
     * Keeps favourites, categories and search from running on a list that is still loading, and
     * the play button from being pressed before it.
     */
    private void disableControls() {
        playPauseButton.setEnabled(false);
        favouriteButton.setEnabled(false);
        categoryButton.setEnabled(false);
        searchButton.setEnabled(false);
    }

    private void enableControls() {
        playPauseButton.setEnabled(true);
        favouriteButton.setEnabled(true);
        categoryButton.setEnabled(true);
        searchButton.setEnabled(true);
    }

    /**
     * Called ten seconds after showStations, and again from onResume when adsList is empty.
     */
    private void loadNativeAds() {
        com.google.android.gms.ads.b.a builder = new com.google.android.gms.ads.b.a
                (MainActivity.this, getString(R.string.admob_native_id));
        com.google.android.gms.ads.formats.b options = new com.google.android.gms.ads.formats.b.a().b(true)
                .a(2).a();
        nativeAdLoader = builder.a(new com.google.android.gms.ads.formats.g.a() {
            @Override
            public void a(com.google.android.gms.ads.formats.g unifiedNativeAd) {
                adsList.add(unifiedNativeAd);
                // Each loaded ad is appended to adsList. Once nativeAdLoader.a() is false, all ads
                // are inserted on the UI thread, which also reads the adapter's list, and insertAds
                // shows the refreshed list. The failure path does the same, so ads that did load
                // still appear.
                if (!nativeAdLoader.a()) {
                    // Insert ads to stations
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertAds(adapter.getItems(), true);
                        }
                    });
                }
            }
        }).a(new com.google.android.gms.ads.a() {
            @Override
            public void a(int errorCode) {
                Log.e("MainActivity", "The previous native ad failed to load. Attempting to"
                        + " load another.");
                if (!nativeAdLoader.a()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertAds(adapter.getItems(), true);
                        }
                    });
                }
            }
        }).a(options).a();
        nativeAdLoader.a(new com.google.android.gms.ads.c.a().a(), 5);
    }

    /**
     * Called at the start of every showList. Each grid rebuild adds a SpacingItemDecoration, so
     * without this loop the spacing would pile up with each filter or mode change.
     */
    private void clearItemDecorations() {
        if (recyclerView == null)
            return;
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.b(0);
        }
    }

    /**
     * Wires the whole screen: phone-state listening and its permission request, network-quality,
     * ads and billing setup, then each header control, the play button synced to the shared
     * player's current state, the volume and record controls, and finally LoadStationsTask, which
     * fills the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && phoneListener != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
        // READ_PHONE_STATE is a runtime permission from Android 6.0 (M) on, so only then is
        // request 101 made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 101);
        // Add observer for network quality
        ConnectionClassManager.getInstance().register(this);
        com.google.android.gms.ads.g.a(this, getString(R.string.admob_app_id));
        billingClient = new com.anjlab.android.iab.v3.c(MainActivity.this,
                getString(R.string.in_app_billing_key), this);
        billingClient.c();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        titleText = findViewById(R.id.txt_title);
        // Selection lets a marquee title scroll. The last played station name from preferences is
        // shown until the user picks something else.
        titleText.setSelected(true);
        String stationName = Utils.getString(MyApplication.getInstance(), "station_name");
        if (stationName != null)
            titleText.setText(stationName);
        else
            titleText.setText(getString(R.string.app_name));
        favouriteButton = findViewById(R.id.img_favourite);
        favouriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new LoadFavouritesTask().execute();
            }
        });
        progressBar = findViewById(R.id.prg_loading);
        messageText = findViewById(R.id.txt_message);
        layoutSearch = findViewById(R.id.layout_search);
        layoutTitle = findViewById(R.id.layout_title);
        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Runs on every keystroke once a list exists. A blank query restores the master
                // list, and any other query keeps stations whose lowercased name contains it, so
                // "fm" matches "Radio FM". Search results get no ads, and listMode returns to 0.
                if (adapter != null && stations.size() > 0) {
                    String query = searchEdit.getText().toString().trim().toLowerCase();
                    ArrayList<Object> filterList;
                    if (query.equals("")) {
                        listMode = 0;
                        filterList = stations;
                    } else {
                        filterList = new ArrayList<>();
                        for (Object stationObject : stations) {
                            if (stationObject instanceof Station) {
                                Station station = (Station) stationObject;
                                if (station.name.toLowerCase().contains(query)) {
                                    filterList.add(stationObject);
                                }
                            }
                        }
                        listMode = 0;
                    }
                    showList(filterList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        modeLayout = findViewById(R.id.layout_mode);
        modeIcon = findViewById(R.id.img_mode);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-shows whatever list the adapter holds, filtered or not, with the other
                // layout, and swaps the icon with it.
                if (adapter != null) {
                    if (stations.size() == 0)
                        return;
                    if (gridMode == 0) {
                        gridMode = 1;
                        modeIcon.setBackgroundResource(R.drawable.ic_grid);
                    } else {
                        gridMode = 0;
                        modeIcon.setBackgroundResource(R.drawable.ic_list);
                    }
                    showList(adapter.getItems());
                }
            }
        });
        privacyLayout = findViewById(R.id.layout_privacy);
        privacyIcon = findViewById(R.id.img_privacy);
        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as the mode button, flipping nightMode instead of gridMode.
                if (adapter != null) {
                    if (stations.size() == 0)
                        return;
                    if (nightMode == 0) {
                        nightMode = 1;
                        privacyIcon.setBackgroundResource(R.drawable.ic_night);
                    } else {
                        nightMode = 0;
                        privacyIcon.setBackgroundResource(R.drawable.ic_day);
                    }
                    showList(adapter.getItems());
                }
            }
        });
        // Closes search and restores the header, then shows the full master list, which also
        // leaves any category or favourites view.
        closeButton = findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSearch.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                clockButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                favouriteButton.setVisibility(View.VISIBLE);
                categoryButton.setVisibility(View.VISIBLE);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                // Title count excludes ads, counting only the stations in the master list.
                titleText.setText("All (" + stationCount() + " stations)");
                listMode = 0;
                showList(stations);
            }
        });
        clockButton = findViewById(R.id.img_clock);
        updateClockIcon();
        clockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSleepTimerDialog();
            }
        });
        searchButton = findViewById(R.id.img_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutSearch.setVisibility(View.VISIBLE);
                layoutTitle.setVisibility(View.GONE);
                searchEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        categoryButton = findViewById(R.id.img_category);
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryMenu(v);
            }
        });
        // Leaves favourites or search the same way the close button does.
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleText.setText("All (" + stationCount() + " stations)");
                layoutSearch.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                clockButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                favouriteButton.setVisibility(View.VISIBLE);
                categoryButton.setVisibility(View.VISIBLE);
                listMode = 0;
                showList(stations);
            }
        });
        playPauseButton = findViewById(R.id.btn_play_pause);
        // When the activity is recreated during playback, getPlayer returns the existing shared
        // player, so the icon starts in step with it.
        getPlayer();
        if (player.e() && player.c() == 3) {
            setPlayIcon(true);
        } else {
            setPlayIcon(false);
        }
        // Toggles using the same playing check. Pausing while record_is_running goes to
        // confirmStopRecording, which pauses and stops the recording together. Resuming needs
        // state 3, so presses before a station is ready do nothing.
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player == null)
                    return;
                if (player.e() && player.c() == 3) {
                    if (Utils.getBoolean(MainActivity.this, "record_is_running")) {
                        // Show confirm stop recording dialog
                        confirmStopRecording();
                        return;
                    } else {
                        player.a(false);
                        setPlayIcon(false);
                    }
                } else if (player.c() == 3) {
                    player.a(true);
                    setPlayIcon(true);
                }
            }
        });
        // Adjust volume
        volumeBar = findViewById(R.id.sb_volume);
        try {
            final AudioManager audio = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);
            // The bar uses the music stream's own range, so progress maps one to one onto volume
            // steps; flag 0 sets the volume without showing the system volume panel.
            volumeBar.setMax(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setProgress(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            volumeBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            try {
                                audio.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                            } catch (Exception ex) {
                            }
                        }
                    }
            );
        } catch (Exception ex) {
        }
        recordLayout = findViewById(R.id.layout_record);
        recordIcon = findViewById(R.id.img_record);
        setRecordIcon(Utils.getBoolean(MainActivity.this, "record_is_running"));
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag set by setRecordIcon tells start from stop, with white meaning idle.
                // Recording starts only while a station is playing. On Android 6.0 and later the
                // runtime permissions are checked first; earlier versions go straight to the name
                // prompt.
                if ((int) (recordIcon.getTag()) == R.drawable.ic_record_white) {
                    if (player != null && player.e()
                            && player.c() == 3) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            requestRecordPermissions();
                        } else {
                            promptRecordName();
                        }
                    } else {
                        showToast("Play a radio to start recording", Toast.LENGTH_SHORT);
                    }
                } else {
                    setRecordIcon(false);
                    stopRecording();
                }
            }
        });
        rateLayout = findViewById(R.id.layout_rate);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                popup.getMenu().add("Go To Five Stars");
                popup.getMenu().add("Contact Us");
                popup.getMenu().add("Share With Friends");
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        String title = item.getTitle().toString();
                        // Same store fallback as type 1 items in showList: the market: URI first,
                        // the web page if no app can open it.
                        if (title.equals("Go To Five Stars")) {
                            try {
                                Uri appUri = Uri.parse("market://details?id=" + MyApplication.getInstance().getPackageName());
                                Intent appIntent = new Intent(Intent.ACTION_VIEW, appUri);
                                startActivity(appIntent);
                            } catch (ActivityNotFoundException anfe) {
                                Intent appIntent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=" + MyApplication.getInstance().getPackageName()));
                                startActivity(appIntent);
                            }
                        } else if (title.equals("Share With Friends")) {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Download " + getString(R.string.app_name)
                                    + " , World Radio Stations.");
                            sendIntent.putExtra(Intent.EXTRA_TEXT,
                                    "https://play.google.com/store/apps/details?id=" + MyApplication.getInstance().getPackageName());
                            startActivity(Intent.createChooser(sendIntent, "Share this App via"));
                        } else if (title.equals("Contact Us")) {
                            sendFeedback("contact@radioapp.example");
                        }
                        return true;
                    }
                });
                popup.show();
            }
        });
        interstitialAd = new com.google.android.gms.ads.f(MainActivity.this);
        interstitialAd.a(getString(R.string.admob_interstitial_id));
        interstitialAd.a(new com.google.android.gms.ads.a() {
            @Override
            public void a() {
            }

            @Override
            public void b() {
                if (!Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable"))
                    interstitialAd.a();
            }
        });
        // Visibility follows is_ads_disable each time this listener's b callback fires, so a
        // banner arriving after a purchase stays hidden.
        bannerAd = findViewById(R.id.ads_banner);
        bannerAd.setAdListener(new com.google.android.gms.ads.a() {
            @Override
            public void a(int errorCode) {
            }

            @Override
            public void b() {
                bannerAd.setVisibility(Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable") ?
                        View.GONE : View.VISIBLE);
            }
        });
        // Started last because execute runs onPreExecute at once, and disableControls needs the
        // buttons bound above.
        new LoadStationsTask().execute();
    }

    /**
     * Casts both arguments to Station, so the list it sorts must hold no ads. String.compareTo
     * compares UTF-16 code units after trimming, so "Zeta" sorts before "alpha".
     */
    public class NameComparator implements Comparator<Object> {
        @Override
        public int compare(Object left, Object right) {
            Station a = (Station) left;
            Station b = (Station) right;
            return a.name.trim().compareTo(b.name.trim());
        }
    }

    /**
     * The billing client sees the result first; super gets it only when the client returns false.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!billingClient.a(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Hands the minutes to CountDownService; countdownReceiver listens on the countdown_br action
     * while the activity is resumed.
     */
    public void startSleepTimer(int minutes) {
        Intent intent = new Intent(MainActivity.this, CountDownService.class);
        intent.putExtra("countdown_minutes", minutes);
        startService(intent);
    }

    /**
     * Sets record_is_running before the service starts, so playStation and the play button see the
     * recording at once; stopRecording clears the flag again.
     */
    public void startRecording(int minutes, String filename) {
        Utils.putBoolean(MainActivity.this, "record_is_running", true);
        Intent intent = new Intent(MainActivity.this, RecordService.class);
        intent.putExtra("record_countdown_minutes", minutes);
        intent.putExtra("record_file_name", filename);
        startService(intent);
        showToast("Start recording", Toast.LENGTH_SHORT);
    }

    public void stopRecording() {
        Utils.putBoolean(MainActivity.this, "record_is_running", false);
        stopService(new Intent(MainActivity.this, RecordService.class));
        showToast("Stop recording", Toast.LENGTH_SHORT);
    }

    /**
     * LISTEN_NONE ends the call-state callbacks. onDestroy calls this only when the player is not
     * playing, so a station left playing is still paused on calls.
     */
    public void unlistenPhone() {
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null && phoneListener != null) {
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * The start action is sent when a station becomes ready in playStation's listener; the stop
     * action is sent from onDestroy.
     */
    public void startForegroundNotification() {
        Intent startIntent = new Intent(MainActivity.this, NotificationService.class);
        startIntent.setAction("com.zenraro.radioapp.purple.action.startforeground");
        startService(startIntent);
    }

    public void stopForegroundNotification() {
        Intent stopIntent = new Intent(MainActivity.this, NotificationService.class);
        stopIntent.setAction("com.zenraro.radioapp.purple.action.stopforeground");
        startService(stopIntent);
    }

    /**
     * Stops CountDownService and clears every piece of timer state, the static flag, the dialog
     * fields and the stored countdown_remaining, so a reopened dialog shows the toggle off.
     */
    public void cancelSleepTimer() {
        stopService(new Intent(MainActivity.this, CountDownService.class));
        setSleepTimerActive(false);
        sleepTimerOn = false;
        sleepMinutes = 0;
        Utils.putInt(MyApplication.getInstance(), "countdown_remaining", 0);
    }

    /**
     * resolveActivity checks for a mail app first, so startActivity cannot throw
     * ActivityNotFoundException here; without one a toast is shown instead.
     */
    private void sendFeedback(String emailAddress) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        String[] to = {emailAddress};
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_TEXT, "Hi, \n\n");
        intent.putExtra(Intent.EXTRA_SUBJECT, "[FEEDBACK] - " + getString(R.string.app_name));
        boolean isIntentSafe = intent.resolveActivity(MyApplication.getInstance().getPackageManager()) != null;
        if (isIntentSafe) {
            startActivity(intent);
        } else {
            showToast("No Email on Device", Toast.LENGTH_SHORT);
        }
    }

    private void updateClockIcon() {
        if (clockButton == null)
            return;
        if (sleepTimerActive) {
            clockButton.setBackgroundResource(R.drawable.ic_clock_yellow);
        } else {
            clockButton.setBackgroundResource(R.drawable.ic_clock);
        }
    }

    public static void setSleepTimerActive(boolean active) {
        sleepTimerActive = active;
    }

    /**
     * Cuts at the first ".mp3", so "Morning show.mp3" gives "Morning show". Without ".mp3",
     * indexOf returns -1, substring throws, and the trimmed name is returned whole.
     */
    public String stripExtension(String str) {
        try {
            return str.substring(0, str.indexOf(".mp3")).trim();
        } catch (Exception ex) {
            return str.trim();
        }
    }

    /**
     * Splices every ad in adsList into results in place and, when refresh is true, shows results
     * on the UI thread. Returns early when ads are disabled, none are loaded, the list is empty,
     * or an ad already sits at the first insert position (index 1 for two to five items, index 5
     * for more), which keeps a second call from inserting the ads twice.
     */
    private void insertAds(final ArrayList<Object> results, boolean refresh) {
        try {
            if (Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable"))
                return;
            if (adsList.size() == 0)
                return;
            if (results.size() == 0)
                return;
            if (results.size() > 1 && results.size() <= 5)
                if (results.get(1) instanceof com.google.android.gms.ads.formats.g)
                    return;
            if (results.size() > 5) {
                if (results.get(5) instanceof com.google.android.gms.ads.formats.g) {
                    return;
                }
            }
            // Ads start at index 1 in lists under ten items and at 5 otherwise, then 21 and 23
            // items apart in turn; the step flips for every ad, placed or not. For 60 stations and
            // three ads the positions are 5, 26 and 49. For three stations and two ads only index
            // 1 is used, since 22 is past the end.
            int position = 1;
            int step = 21;
            if (results.size() >= 10)
                position = 5;
            for (com.google.android.gms.ads.formats.g ad : adsList) {
                if (position <= results.size()) {
                    results.add(position, ad);
                    position = position + step;
                }
                step = (step == 21) ? 23 : 21;
            }
            if (refresh) {
                // Show the list with ads
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(results);
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    public static boolean isActivityResumed() {
        return resumed;
    }

    /**
     * Creates the shared player on first use with the application context, because a static field
     * holding the activity would keep it alive after destroy; later calls return the same
     * instance.
     */
    public com.google.android.exoplayer2.i getPlayer() {
        if (player == null) {
            kb bandwidthMeter = new kb();
            com.google.android.exoplayer2.trackselection.a.a_2 videoTrackSelectionFactory =
                    new com.google.android.exoplayer2.trackselection.a.a_2(bandwidthMeter);
            DefaultTrackSelector trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            player = j.a(getApplicationContext(), trackSelector);
        }
        return player;
    }

    public static void pausePlayer() {
        if (player != null) {
            player.j();
        }
    }

    /**
     * Nulling the field makes the next getPlayer call build a fresh player.
     */
    public static void releasePlayer() {
        if (player != null) {
            player.j();
            player.i();
            player = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The receivers registered here are unregistered in onPause, so timer and recording broadcasts
     * update the UI only while resumed. Ads are refreshed only once a list exists (adapter not
     * null): the banner loads again when it is not visible, and native ads reload when none are
     * held and the loader's a() is false.
     */
    @Override
    public void onResume() {
        resumed = true;
        updateClockIcon();
        registerReceiver(countdownReceiver, new IntentFilter("com.zenraro.radioapp.purple.countdown_br"));
        registerReceiver(recordCountdownReceiver, new IntentFilter("com.zenraro.radioapp.purple.record_countdown_br"));
        // Show banner ads
        if (!Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable") && adapter != null) {
            bannerAd.b();
            if (!bannerAd.a() && bannerAd.getVisibility() != View.VISIBLE)
                loadBannerAd();
            if(adsList.size() == 0 && (nativeAdLoader == null || !nativeAdLoader.a()))
                loadNativeAds();
        }
        super.onResume();
    }

    /**
     * Must mirror onResume, since unregistering a receiver that was never registered throws
     * IllegalArgumentException.
     */
    @Override
    public void onPause() {
        unregisterReceiver(countdownReceiver);
        unregisterReceiver(recordCountdownReceiver);
        if (!Utils.getBoolean(MyApplication.getInstance(), "is_ads_disable")) {
            bannerAd.c();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Clears the lists and releases the adapter, banner and billing client, then detaches this
     * activity's listener from the static player, which could otherwise call back into a destroyed
     * activity. If the player is not playing, it is released and the notification, sleep timer and
     * phone listener are stopped. A playing station keeps running, and a later instance picks it
     * up through getPlayer.
     */
    @Override
    public void onDestroy() {
        resumed = false;
        if (stations != null) stations.clear();
        if (adsList != null) adsList.clear();
        if (categories != null) categories.clear();
        if (bannerAd != null) bannerAd.d();
        if (adapter != null) adapter.release();
        if (billingClient != null) billingClient.d();
        // Remove observer for network quality
        ConnectionClassManager.getInstance().remove(this);
        if (player != null && playerListener != null)
            player.b(playerListener);
        if (player == null || !player.e() || player.c() != 3) {
            try {
                releasePlayer();
                stopForegroundNotification();
                cancelSleepTimer();
                unlistenPhone();
            } catch (Exception ex) {
            }
        }
        super.onDestroy();
    }
}
