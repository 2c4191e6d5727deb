/*
 * Shows a paged list of podcast tracks fetched as JSON and drives an audio player service from it,
 * with a bottom-sheet mini player and banner and interstitial ads. onStart starts and binds the
 * player service, and from then on commands go out as Messages through serviceMessenger while
 * PlayerHandler turns the service's reply codes into play, pause, time and buffering updates. A
 * track chosen before binding completes is parked in pendingTrack and sent from
 * onServiceConnected, and a notification launch sets pendingSeek the same way. Several flags are
 * shared between click handlers, the scroll listener, the service callbacks and the lifecycle
 * methods: serviceBound, trackSelected, loadingTracks and stopServiceRequested.
 */
package com.cms.xml.ui;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cms.xml.AppController;
import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.adapter.PodcastAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.Podcast;
import com.cms.xml.network.AdTask;
import com.cms.xml.service.PlayerService;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.DividerItemDecoration;
import com.cms.xml.utils.NetworkUtils;
import com.cms.xml.utils.TimeFormatter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the AdTask listener, so the ad unit id and the signal to start loading ads arrive
 * through onAdUnitReady and onAdFinished.
 */
public class PodcastActivity extends AppCompatActivity implements AdTask.AdListener2 {


    private static String TAG = PodcastActivity.class.getSimpleName();
    /**
     * Backing list handed to the adapter; appendTracks mutates it in place and then notifies the
     * adapter.
     */
    private List<Podcast> podcasts;
    private PodcastAdapter adapter;

    private TextView selectedTrackTitle;
    private ImageView selectedTrackImage;
    private ImageView playerControl;
    private SeekBar seekBar;
    private TextView currentTime;
    private TextView totalTime;
    private ProgressBar progressView;
    private RecyclerView recyclerView;

    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheet;
    /**
     * 3 and 4 are the values of BottomSheetBehavior's expanded and collapsed states in the support
     * library, passed straight to setState.
     */
    private int expandedState = 3;
    private int collapsedState = 4;
    /**
     * Set while a page request is in flight so the scroll listener does not start a second request
     * for the same page.
     */
    private boolean loadingTracks = false;
    /**
     * True while the mini player shows a track; it lets the scroll listener move the bottom sheet
     * and is cleared when the service reports a stop or the live screen is opened.
     */
    private boolean trackSelected = false;

    private DisplayImageOptions displayImageOptions;

    ImageLoader imageLoader = ImageLoader.getInstance();

    AdView adView;
    InterstitialAd interstitialAd;
    /**
     * One request built by loadBannerAd and reused by loadInterstitialAd when it is already set.
     */
    AdRequest adRequest;

    private CustomProgressView progressLayout;
    private LinearLayout adViewLayout;

    /**
     * Built in onStart and reused by onResume and onDestroy, so onStart must run before them.
     */
    private Intent serviceIntent;
    private IntentFilter stopFilter;

    /**
     * Builds the screen, wires list clicks and scrolling, starts the first page load when a
     * network is available, starts the ad query and then applies any notification extras from the
     * launching intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_podcast);

        AppController.getInstance().trackScreenView("Podcasts");


        // On KitKat and later the window draws without layout limits and with a translucent
        // navigation bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title resource id comes from NepaliLocalizer.selectIntByLanguage, choosing between
        // the two podcast title strings.
        toolbar.setTitle(NepaliLocalizer.selectIntByLanguage(R.string.podcasts, R.string.podcasts_np));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Views must be found before the adapter and listeners below use recyclerView and the
        // player views.
        initViews();

        podcasts = new ArrayList<>();

        adapter = new PodcastAdapter(getApplicationContext(), podcasts);

        //To use RecyclerView, you need to specify a LayoutManager for this RecyclerView.
        //Without it, you will see a blank screen
        //setup LinearLayoutManager

        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));


        recyclerView.setAdapter(adapter);

        //RecyclerView itemTouch listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(),
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //send broadcast to clear Sabscast atcivity
                sendBroadcast(new Intent("com.action.clear_live_action"));

                // Taken from the current list, so the position must still be valid for podcasts
                // when the click arrives.
                final Podcast selectedPodcast = podcasts.get(position);
                if (serviceBound) {
                    // Code 2 carries the whole Podcast object as msg.obj.
                    sendTrackMessage(2, selectedPodcast);
                }
                AppController.getInstance().trackEvent("Podcasts",selectedPodcast.getTitle(),"Played Podcast");
                selectedTrackTitle.setText(selectedPodcast.getTitle());
                progressView.setVisibility(View.VISIBLE);
                trackSelected = true;
                // If the service is not bound yet, onServiceConnected sends this pending track
                // once it is; a track already sent is not sent again on a later binding.
                pendingPlay = !serviceBound;
                // A new selection cancels any earlier stop request, so onDestroy will not stop the
                // service for this track.
                stopServiceRequested = false;
                pendingTrack = selectedPodcast;
                playerControl.setImageResource(R.drawable.ic_pause);
                // The real total time arrives later through reply code 50.
                totalTime.setText("00:00");
                try {
                    // The loading, empty and failure placeholders and the fade come from
                    // displayImageOptions; the listener callbacks are all empty.
                    imageLoader.displayImage(selectedPodcast.getImageUrl(), selectedTrackImage, displayImageOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason reason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } catch (OutOfMemoryError e) {
                    // A bitmap too large for memory only loses the artwork, and the click still
                    // expands the sheet.
                    e.printStackTrace();
                }
                // Expanding the sheet brings the mini player into view for the chosen track.
                bottomSheetBehavior.setState(expandedState);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // Runs on every scroll step; it both triggers the next page and moves the player sheet out
        // of the way near the list end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Loads the next page only when the list holds a whole number of 50-item pages,
                // the last page filled up, and the user is within 20 rows of the end. Example:
                // after the first load, offset 0 and 50 items give 50 % 50 == 0 and 50 >= 50, so
                // once item 31 is visible loadPodcasts(50) runs. A short page such as 37 more
                // items (size 87) fails the modulo test and paging stops. An empty page leaves
                // offset and size unchanged, so the test can pass again on a later scroll.
                if (!loadingTracks && podcasts.size() % 50 == 0 && podcasts.size() >= (offset + 50) && layoutManager.findLastVisibleItemPosition() > podcasts.size() - 20) {
                    loadPodcasts(offset + 50);
                }

                //show trackplayer if track is selected
                if (trackSelected) {
                    int lastPos = layoutManager.findLastVisibleItemPosition();
                    //check for last item as visible
                    if (lastPos != (podcasts.size() - 1) || layoutManager.findFirstVisibleItemPosition() != 0) {
                        // Skipped when the whole list fits on screen (first item 0 and last item
                        // visible). Otherwise the sheet collapses near the bottom: with 100 items,
                        // last visible 98 > 97 collapses it, and 90 expands it.
                        if (layoutManager.findLastVisibleItemPosition() > (podcasts.size()) - 3) {
                            bottomSheetBehavior.setState(collapsedState);
                        } else {
                            bottomSheetBehavior.setState(expandedState);
                        }
                    }
                }
            }
        });

        // Without a network no page is requested and only a toast appears, and paging never starts
        // because the list stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            progressLayout.hideMessage();
            loadPodcasts(0);
        } else {
            AppUtils.showToast(getApplicationContext(), getResources().getString(R.string.no_internet));
        }

        //check ad from admin
        new AdTask(this).execute();
        // Runs after initViews, because handleIntent uses the bottom sheet and player views.
        handleIntent(getIntent());
    }

    /**
     * Restores player state from notification extras. Extras without a "track_title" string do
     * nothing, and an intent with no extras collapses the sheet.
     */
    private void handleIntent(Intent intent) {
        if (intent.getExtras() != null) {

            //if intent coming from notification then open as per given flag values(podcast or sabscast)
            AppLog.i(TAG, "intent.getExtras!=null");

            String title = intent.getStringExtra("track_title");

            //check if it has title
            if (title != null) {
                // When both flags are set, "podcast" takes precedence and the sabscast screen is
                // not opened.
                boolean sabsCast = intent.getBooleanExtra("sabscast", false);

                //load podcast if required else start Sabscast Activity
                boolean podcast = intent.getBooleanExtra("podcast", false);
                if (podcast) {
                    bottomSheetBehavior.setState(expandedState);
                    selectedTrackTitle.setText(intent.getStringExtra("track_title"));
                    try {
                        imageLoader.displayImage(intent.getStringExtra("track_image"), selectedTrackImage, displayImageOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason reason) {

                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {

                            }
                        });
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    // A missing duration gives 0, so the seek bar max and total time start at
                    // zero.
                    int duration = intent.getIntExtra("track_duration", 0);
                    totalTime.setText(TimeFormatter.formatDuration(duration));
                    seekBar.setMax(duration);
                    trackSelected = true;
                    // Asks onServiceConnected to send code 80 once the service is bound, because
                    // the messenger may not exist yet.
                    pendingSeek = true;
                    // The track is already loaded in the service, so no buffering spinner is
                    // shown.
                    progressView.setVisibility(View.INVISIBLE);
                } else if (sabsCast) {
                    AppLog.i(TAG, "open SABSCAST activity");
                    // Forwards only the sabscast flag; the title and other extras are not passed
                    // on.
                    startActivity(new Intent(this, SabscastActivity.class).putExtra("sabscast", true));
                }
            }

        } else {
            AppLog.i(TAG, "intent.getExtras==null");
            // With no extras there is nothing to show, so the player sheet is collapsed.
            bottomSheetBehavior.setState(collapsedState);
        }

    }

    /**
     * Lets an already running instance take a new notification intent through the same extras
     * handling as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Starting the service before binding keeps it running after unbind in onStop, until
     * stopService in onDestroy.
     */
    @Override
    protected void onStart() {
        super.onStart();
        AppLog.i(TAG, "onStart");

        //bind/start player service
        serviceIntent = new Intent(this, PlayerService.class);

        // serviceIntent is recreated on every start, and the same intent is used for stopService
        // later.
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        //register broadcast to stop the service from notification
        stopFilter = new IntentFilter();
        stopFilter.addAction("com.action.stop_service_action");
        // Registered here and unregistered in onStop, so stop broadcasts are seen only while the
        // activity is started.
        registerReceiver(stopReceiver, stopFilter);
    }

    /**
     * Starts the service again and binds only if no binding is active, then registers stopReceiver
     * with the filter built in onStart.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");
        startService(serviceIntent);

        if (!serviceBound) {
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        registerReceiver(stopReceiver, stopFilter);
    }

    /**
     * Unbinding clears serviceBound at once, because onServiceDisconnected is not called for a
     * deliberate unbind, and sends from the UI stop until the next bind.
     */
    @Override
    protected void onStop() {
        super.onStop();
        AppLog.i(TAG, "onStop");
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }

        unregisterReceiver(stopReceiver);
    }

    /**
     * Finds every view, sets the image options and attaches the play/pause and seek listeners;
     * everything else in the activity depends on these fields being set.
     */
    private void initViews() {
        // The ad container is hidden until a banner loads, and the layout lookup may return null.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
        progressLayout = (CustomProgressView) findViewById(R.id.progress_layout);

        adViewLayout = (LinearLayout) findViewById(R.id.linearlayout_adview_podcasts);
        if (adViewLayout != null) {
            adViewLayout.setVisibility(View.GONE);
        }
        // Artwork is cached in memory and on disk, one placeholder covers loading, empty URL and
        // failure, RGB_565 halves bitmap memory against ARGB_8888, and images fade in over 300 ms.
        displayImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bg_homescreen_news_item)
                .showImageForEmptyUri(R.drawable.bg_homescreen_news_item)
                .showImageOnFail(R.drawable.bg_homescreen_news_item)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        selectedTrackTitle = (TextView) findViewById(R.id.selected_track_title);
        selectedTrackImage = (ImageView) findViewById(R.id.selected_track_image);
        recyclerView = (RecyclerView) findViewById(R.id.track_recyclerView);
        bottomSheet = findViewById(R.id.bottomSheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        playerControl = (ImageView) findViewById(R.id.player_control);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        currentTime = (TextView) findViewById(R.id.current_time);
        totalTime = (TextView) findViewById(R.id.total_time);
        progressView = (ProgressBar) findViewById(R.id.progressView);

        // Tints the track in the accent colour; the thumb drawable is tinted only on Jelly Bean
        // and later.
        seekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.fab_background), PorterDuff.Mode.SRC_IN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(getResources().getColor(R.color.fab_background), PorterDuff.Mode.SRC_IN);
        }

        playerControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.i(TAG, "playpause clicked");
                // Code 1 is sent with no payload, and the icon changes only when the service
                // replies with 10 or 20.
                if (serviceBound) sendCommand(1);
            }
        });

        seekBar.setProgress(0);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are forwarded; progress set by PlayerHandler from code 60
                // reaches the else branch and is just logged.
                if (fromUser) {
                    AppLog.i(TAG, "fromUser true");
                    seekBar.setProgress(progress);
                    if (serviceBound) {
                        // Code 3 carries the new position in arg1, in the same units as the seek
                        // bar max, which code 50 sets from MediaPlayer.getDuration in
                        // milliseconds.
                        sendArgMessage(3, progress);
                    }
                    // Updates the label right away instead of waiting for the next code 60 reply.
                    currentTime.setText(TimeFormatter.formatDuration(progress));
                } else {
                    AppLog.i(TAG, "fromUser false");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Fetches one page of tracks starting at offset and parses the JSON array into Podcast objects
     * with Ion and Gson; the callback runs later, after this method has returned.
     */
    private void loadPodcasts(final int offset) {
        loadingTracks = true;
        //offset is useful for pagination
        String podcastBaseUrl = "http://api.soundcloud.com/users/191154940/tracks.json?offset=" + offset + "&client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
        AppLog.i(TAG, "urlToload::" + podcastBaseUrl);
        //using ion library for downloading json data
        Ion.with(this)
                .load(podcastBaseUrl)
                .as(new TypeToken<List<Podcast>>() {
                })
                .setCallback(new FutureCallback<List<Podcast>>() {
                    @Override
                    public void onCompleted(Exception e, List<Podcast> result) {
                        handleResult(e, result);
                    }

                    // A null result covers any failure, whose exception is otherwise ignored. An
                    // empty list does nothing and leaves the progress view showing on a first
                    // load.
                    public void handleResult(Exception e, List<Podcast> result) {
                        if (result != null) {
                            if (result.size() > 0) {
                                appendTracks(result, offset);
                                progressLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            AppUtils.showToast(PodcastActivity.this, "Try Again Later! Internet Error!");
                        }
                        // Cleared on every outcome, so a failed page can be requested again by
                        // later scrolling.
                        loadingTracks = false;
                    }
                });

    }


    /**
     * Offset 0 replaces the list, any other offset appends. The stored offset is what the scroll
     * listener adds 50 to for the next page.
     */
    private void appendTracks(List<Podcast> tracks, int offset) {
        if (offset == 0) podcasts.clear();
        this.offset = offset;
        this.podcasts.addAll(tracks);

        adapter.notifyDataSetChanged();
    }

    /**
     * After the default back handling, shows a loaded interstitial or finishes with a slide
     * transition; any exception from that path is only printed.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            showInterstitialOrFinish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * adView is null until a banner is created, and the resulting exception is caught and logged.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppLog.i(TAG, "onPause");
        try {
            adView.pause();
        } catch (Exception e) {
            AppLog.i(TAG, "Error While Pausing adView");
        }
    }

    /**
     * Stops the player service only when a stop was requested by the stop broadcast or by reply
     * code 70; otherwise playback outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.i(TAG, "onDestroy");
        try {
            adView.destroy();
        } catch (Exception e) {
            AppLog.i(TAG, "Error destory adView");
        }

        AppLog.i(TAG, "OnDestroy stopService::" + stopServiceRequested);
        if (stopServiceRequested) {
            stopService(serviceIntent);
        }
    }


    //service stuff


    private boolean serviceBound = false;
    /**
     * Set in onServiceConnected. Every send helper dereferences it, so callers check serviceBound
     * first.
     */
    private Messenger serviceMessenger = null;

    /**
     * Created during construction on the main thread, so PlayerHandler runs there and may touch
     * views; it is set as replyTo on every outgoing message.
     */
    final Messenger replyMessenger = new Messenger(new PlayerHandler());
    /**
     * Set by handleIntent for a notification launch and consumed by the next onServiceConnected.
     */
    private boolean pendingSeek = false;
    /**
     * Paired with pendingTrack; both are cleared once the track is sent after binding.
     */
    private boolean pendingPlay = false;
    private Podcast pendingTrack = null;
    /**
     * Read only in onDestroy. Set by the stop broadcast and by code 70, and cleared by a new
     * selection or by opening the live screen.
     */
    private boolean stopServiceRequested = false;

    /**
     * Offset of the last page appended, read by the scroll listener's paging test.
     */
    private int offset = 0;
    private String currentUrl = "";
    /**
     * Handles only the stop action; it records the request, and the service is stopped later in
     * onDestroy.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.action.stop_service_action":
                    AppLog.i(TAG, "broadcast receive Stop service");
                    stopServiceRequested = true;
                    break;

            }

        }
    };

    /**
     * Binding completes asynchronously, so work requested before this point is replayed from the
     * pending fields.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            AppLog.i(TAG, "ComponentName::" + name.getClassName());
            // The messenger must exist before the sends below, which dereference it.
            serviceMessenger = new Messenger(service);
            serviceBound = true;
            // Code 1000 goes first on every binding and carries the string "podcast" as msg.obj.
            sendPodcastMessage(1000);
            // Code 80 with no payload is sent once per notification launch.
            if (pendingSeek) {
                sendAction(80);
                pendingSeek = false;
            }
            // Sends a track chosen while unbound; a track already sent from the click handler
            // leaves pendingPlay false and is not repeated.
            if (pendingPlay && pendingTrack != null) {
                sendTrackMessage(2, pendingTrack);
                pendingPlay = false;
                pendingTrack = null;
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The process hosting the service was lost; sends are skipped until the next bind.
            serviceBound = false;

        }
    };


    /**
     * Wraps the command with the String "podcast" as msg.obj; a RemoteException is only logged.
     */
    private void sendPodcastMessage(int command) {
        try {
            Message msg = Message.obtain(null, command, "podcast");
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Puts argument into arg1 with arg2 0. Like every send helper, it sets replyTo so the service
     * answers PlayerHandler.
     */
    public void sendArgMessage(int command, int argument) {
        try {
            Message msg = Message.obtain(null, command, argument, 0);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Sends a bare command code with no payload.
     */
    public void sendCommand(int message) {
        try {
            Message msg = Message.obtain(null, message);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * The Podcast travels as msg.obj.
     */
    private void sendTrackMessage(int command, Podcast selectedTrack) {
        try {
            Message msg = Message.obtain(null, command, selectedTrack);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same message shape as sendCommand: a bare code with a reply address.
     */
    private void sendAction(int command) {
        try {
            Message msg = Message.obtain(null, command);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Maps the service's reply codes to player UI changes; unknown codes go to the default
     * Handler.
     */
    class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 10 shows the pause icon while playing.
                case 10:
                    AppLog.i(TAG, "track played");
                    playerControl.setImageResource(R.drawable.ic_pause);
                    break;
                // 20 shows the play icon.
                case 20:
                    AppLog.i(TAG, "track paused");
                    playerControl.setImageResource(R.drawable.ic_play);
                    break;
                // 30 restores the play icon and rewinds the labels and seek bar to zero.
                case 30:
                    AppLog.i(TAG, "track completed");
                    playerControl.setImageResource(R.drawable.ic_play);
                    currentTime.setText(TimeFormatter.formatDuration(0));
                    seekBar.setProgress(0);
                    break;
                // 40 hides the buffering spinner shown since the track was chosen.
                case 40:
                    AppLog.i(TAG, "track prepared to play");
                    playerControl.setImageResource(R.drawable.ic_pause);
                    progressView.setVisibility(View.INVISIBLE);
                    break;
                // 50 takes the MediaPlayer itself from msg.obj and sets the seek bar range from
                // its duration, so seek positions use the same units.
                case 50:
                    AppLog.i(TAG, "get total duration");
                    MediaPlayer mediaPlayer = (MediaPlayer) msg.obj;
                    seekBar.setMax(mediaPlayer.getDuration());
                    totalTime.setText(TimeFormatter.formatDuration(mediaPlayer.getDuration()));
                    break;
                // 60 carries the MediaPlayer as well; setProgress here arrives at the seek
                // listener with fromUser false, so nothing is sent back.
                case 60:
                    AppLog.i(TAG, "get current time");
                    MediaPlayer mp = (MediaPlayer) msg.obj;
                    currentTime.setText(TimeFormatter.formatDuration(mp.getCurrentPosition()));
                    seekBar.setProgress(mp.getCurrentPosition());
                    break;
                // 70 hides the player and marks the service to be stopped when the activity is
                // destroyed.
                case 70:
                    AppLog.i(TAG, "track stopped");
                    trackSelected = false;
                    bottomSheetBehavior.setState(collapsedState);
                    stopServiceRequested = true;
                    AppLog.i(TAG, "handle message stopService::" + stopServiceRequested);
                    break;
                // 90 and 100 show and hide the spinner around buffering.
                case 90:
                    AppLog.i(TAG, "buffering start");
                    progressView.setVisibility(View.VISIBLE);
                    break;
                case 100:
                    AppLog.i(TAG, "buffering end");
                    progressView.setVisibility(View.INVISIBLE);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_podcast, menu);
        return true;
    }

    /**
     * Home goes through onBackPressed so it follows the same interstitial path; both branches fall
     * through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Opening the live screen clears the local player state and any pending play or stop
        // request; without a network it only shows a toast.
        if (item.getItemId() == R.id.action_live) {
            if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                bottomSheetBehavior.setState(collapsedState);
                trackSelected = false;
                pendingPlay = false;
                stopServiceRequested = false;
                AppLog.i(TAG, "Live clicked stopService::" + stopServiceRequested);
                startActivity(new Intent(this, SabscastActivity.class));
            } else {
                AppUtils.showToast(this, "Try Again Later! Internet Error!");
            }

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The interstitial is shown only if one has been created and has finished loading; a failed
     * show or no ad finishes the activity.
     */
    private void showInterstitialOrFinish() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AppLog.i(TAG, "interstitial already loaded");
            try {
                interstitialAd.show();
                AppController.getInstance().trackScreenView("Podcasts Interstitial");
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        } else {
            AppLog.i(TAG, "interstitial already NOT loaded");
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * get interstitial ad id and pass it to ad factory
     *
     * @param adId
     */
    @Override
    public void onAdUnitReady(String adId) {
        AppLog.i(TAG, "onSetInterstitialAdId::" + adId);
        // The interstitial reads this id when loadInterstitialAd runs, so it uses whatever id is
        // stored at that moment.
        AdRequestFactory.nativeAdUnitId = adId;
    }

    /**
     * Load ad as it is way after ad request query is success
     */
    @Override
    public void onAdFinished() {
        AppLog.i(TAG, "onstartedLoading ad");
        try {
            // A banner failure is caught and logged, and the interstitial below is still loaded.
            loadBannerAd();
        }catch (Exception e){
            AppLog.e(TAG,"Error While Loading Ad");
            e.printStackTrace();
        }
        loadInterstitialAd();

    }

    /**
     * Load Banner into the ad layout
     */
    private void loadBannerAd(){
        // A new AdView is made and added to the layout each time this runs; the layout stays
        // hidden until onAdLoaded.
        adView = new AdView(this);
        adView.setAdUnitId(AppController.bannerAdUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        adViewLayout.addView(adView);

        //request adRequest for all, to be used by others
        adRequest = AdRequestFactory.createAdRequest();
        // The request is stored in adRequest so loadInterstitialAd can reuse it.
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Reveals the container hidden in initViews only after an ad has actually loaded.
                AppLog.i(TAG, "Podcasts onAdLoaded");
                AppController.getInstance().trackEvent("Podcasts","Banner Ad Load","Loaded Banner Ad");
                // Code to be executed when an ad finishes loading.
                adViewLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                AppController.getInstance().trackEvent("Podcasts","Banner Ad Click","Clicked on Banner Ad");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.i(TAG, "Podcasts onAdFailedToLoad");
                // Code to be executed when an ad request fails.
            }
        });
    }

    //ad stuff
    public void loadInterstitialAd() {
        // Replaces any earlier interstitial; showInterstitialOrFinish sees only this latest
        // instance.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(AdRequestFactory.nativeAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AppController.getInstance().trackEvent("Podcasts","Interstitial Ad Load","Loaded Interstitial Ad");
                AppLog.i(TAG, "interstial LOADED");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AppLog.i(TAG, "interstial add FAILED to load:");

            }

            @Override
            public void onAdLeftApplication() {
                AppLog.i(TAG, "onAdLeftApplication");
                AppController.getInstance().trackEvent("Podcasts","Interstitial Ad Click" ,"Clicked on Interstitial Ad");
                super.onAdLeftApplication();
            }
        });

        // adRequest is still null if loadBannerAd threw before creating it, so a fresh request is
        // built and stored.
        if (adRequest!=null){
            interstitialAd.loadAd(adRequest);
        }else {
            adRequest = AdRequestFactory.createAdRequest();
            interstitialAd.loadAd(adRequest);
        }


    }



}
