/*
 * Shows a live audio stream screen and controls playback in PlayerService through Messengers.
 * onStart starts and binds the service; once connected, the activity sends command 1000 with the
 * stream name, and the play/pause button later sends command 1. The service answers on
 * replyMessenger, and IncomingHandler turns those codes into button icons, the buffering spinner
 * or closing the screen. serviceBound is set on connect and cleared on stop or disconnect, and the
 * button sends nothing while it is false. A logo image is loaded with Universal Image Loader.
 */
package com.cms.xml.ui;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.service.PlayerService;
import com.cms.xml.utils.AppLog;
import com.makeramen.roundedimageview.RoundedImageView;

public class SabscastActivity extends AppCompatActivity {

    private static String TAG = SabscastActivity.class.getSimpleName();

    private ProgressBar bufferingBar;
    private ImageView playPauseButton;
    private RoundedImageView albumArt;

    ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private SeekBar seekBar;

    private Intent serviceIntent;
    private String logoUrl = "http://radio.example/images/logo.png";
    /**
     * True only between onServiceConnected and onStop or a disconnect, and serviceMessenger is
     * used for sending only while it is set.
     */
    private boolean serviceBound = false;

    private Messenger serviceMessenger = null;
    /**
     * Created while the activity is constructed on the main thread, so replies from the service
     * are handled there and may touch views directly. It is attached as replyTo on every outgoing
     * message.
     */
    final Messenger replyMessenger = new Messenger(new IncomingHandler());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLog.i(TAG, "onCreate");
        AppController.getInstance().trackScreenView("Sabscast Live");

        setContentView(R.layout.activity_sabscast);

        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        }

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initViews();

        // Logo options: the image is cached in memory and on disk, and the about icon stands in
        // while loading, for an empty URL and on failure. It is decoded as RGB_565, two bytes per
        // pixel instead of four for ARGB_8888, and faded in over 200 ms.
        displayOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.ic_action_about)
                .showImageForEmptyUri(R.drawable.ic_action_about).showImageOnFail(R.drawable.ic_action_about)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(200)).build();
        // An OutOfMemoryError thrown from the display call is caught and printed, so the screen
        // stays open.
        try {
            imageLoader.displayImage(logoUrl, albumArt, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    /**
     * initiate views of activity
     */
    private void initViews() {
        bufferingBar = (ProgressBar) findViewById(R.id.progressBar);
        playPauseButton = (ImageView) findViewById(R.id.imageView_play_pause);
        albumArt = (RoundedImageView) findViewById(R.id.roundedImageView);
        seekBar = (SeekBar) findViewById(R.id.seekbar_sabscast);

        // The seek bar is only disabled here, and nothing in this class updates it.
        if (seekBar != null) {
            seekBar.setEnabled(false);
        }

        // The screen opens as if the stream were playing, with the pause icon and the buffering
        // spinner, until the service reports that the stream is prepared.
        playPauseButton.setImageResource(R.drawable.ic_pause);
        bufferingBar.setVisibility(View.VISIBLE);

        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before the service connects do nothing.
                if (serviceBound) {
                    // command 1 toggles play/pause in the service
                    sendAction(1);
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.i(TAG, "onStart");
        // Starting the service as well as binding to it keeps it running after this activity
        // unbinds in onStop.
        serviceIntent = new Intent(SabscastActivity.this, PlayerService.class);
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.i(TAG, "onResume");
        startService(serviceIntent);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppLog.i(TAG, "onStop");
        // unbindService throws for a connection that is not bound, so it is called only while the
        // flag is set.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLog.i(TAG, "onDestroy");
    }

    /**
     * service connection
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            AppLog.i(TAG, "ComponentName::" + name.getClassName());
            // The binder is wrapped in a Messenger, and the stream command is sent at once so
            // playback begins as soon as the connection exists.
            serviceMessenger = new Messenger(iBinder);
            serviceBound = true;
            // command 1000 hands the live stream over to the service
            sendCommand(1000);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the flag stops the button from sending to a service that has gone away.
            serviceBound = false;
        }
    };

    /**
     * method used to send commands to service together with the stream name
     */
    private void sendCommand(int ACTION) {
        try {
            // The stream name travels as msg.obj with the command code in what, and replyTo lets
            // the service answer through IncomingHandler.
            Message msg = Message.obtain(null, ACTION, "sabscast");
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * method used to send a command without payload to service, in contrast to sendCommand() method
     */
    public void sendAction(int ACTION) {
        try {
            // Works like sendCommand but sends no obj; the play/pause button uses it.
            Message msg = Message.obtain(null, ACTION);
            msg.replyTo = replyMessenger;
            serviceMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Handler for incomming messages from PlayerService
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes from the service: 601 and 602 switch the button icon, 603 also hides the
            // spinner, 90 and 100 show and hide the spinner around buffering, and 605 broadcasts
            // the stop-service action and closes this screen. Any other code goes to the default
            // Handler.
            switch (msg.what) {
                case 602:
                    AppLog.i(TAG, "live paused");
                    playPauseButton.setImageResource(R.drawable.ic_play);
                    break;

                case 601:
                    AppLog.i(TAG, "live played");
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    break;

                case 603:
                    AppLog.i(TAG, "live prepared to play");
                    playPauseButton.setImageResource(R.drawable.ic_pause);
                    bufferingBar.setVisibility(View.INVISIBLE);
                    break;

                case 605:
                    AppLog.i(TAG, "live stopped");
                    sendBroadcast(new Intent("com.action.stop_service_action"));
                    finish();
                    break;

                case 100:
                    AppLog.i(TAG, "buffering end");
                    bufferingBar.setVisibility(View.INVISIBLE);
                    break;

                case 90:
                    AppLog.i(TAG, "buffering start");
                    bufferingBar.setVisibility(View.VISIBLE);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }
}
