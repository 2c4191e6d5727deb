/*
 * Bound service that streams audio through one shared MediaPlayer in two modes, a podcast track or
 * a live stream, and reports to one client over Messenger IPC. A client binds and sends message
 * 1000 to register its replyTo Messenger, which also starts the live stream when obj is
 * "sabscast". Message 2 with a Podcast prepares a track instead. Preparation is asynchronous:
 * prepareAsync leads to onPrepared, which starts playback at once. Each state change goes to the
 * client as a numeric code and is mirrored in a foreground notification whose buttons broadcast
 * play, pause and stop back to controlReceiver.
 */
package com.cms.xml.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.data.Podcast;
import com.cms.xml.ui.PodcastActivity;
import com.cms.xml.ui.SabscastActivity;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.TimeFormatter;

import java.io.IOException;

public class PlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener {

    private static final String TAG = PlayerService.class.getSimpleName();
    /**
     * Client commands arrive here. IncomingHandler is built with the Looper of the thread that
     * creates the service, and the Messenger's binder is what onBind returns.
     */
    final Messenger messenger = new Messenger(new IncomingHandler());
    /**
     * Shared with AppController. initMediaPlayer creates a new player when this is null.
     */
    public MediaPlayer mediaPlayer = AppController.getMediaPlayer();
    // True while a track is being prepared; its duration can't be read then
    private boolean preparing;
    /**
     * Track last passed to prepareTrack. Podcast notifications read its title and image, so it
     * must be set before any podcast notification is shown.
     */
    private Podcast currentTrack;
    /**
     * Reply Messenger of the client, set only by message 1000. Each send method uses it and
     * catches only RemoteException, so message 1000 must arrive before any event is reported.
     */
    private Messenger clientMessenger;
    private boolean isActive = false;
    /**
     * Kept so onRebind can register controlReceiver again with the same three actions.
     */
    private IntentFilter intentFilter;
    /**
     * Null until message 2 or 1000 sets it. The receiver, onPrepared and onInfo compare it with
     * equals, so one of those messages must come first.
     */
    private PlaybackType playbackType;
    /**
     * Receives the broadcasts fired by the notification buttons. Each branch catches any
     * exception, so a failure here only prints a stack trace.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            AppLog.i(TAG, "broadcast receive");
            switch (intent.getAction()) {
                case "com.action.play_action":
                    AppLog.i(TAG, "play button tapped");
                    if (mediaPlayer != null) {
                        try {
                            // Play only resumes a player that is not playing; tapping it while
                            // audio plays does nothing. As a result, the toggles called below
                            // always take their start branch.
                            if (!mediaPlayer.isPlaying()) {

                                // Sabscast
                                if (playbackType.equals(PlaybackType.SABSCAST)) {
                                    toggleSabscastPlayback();
                                    showSabscastNotification("Playing...");
                                }
                                // Podcast
                                else if (playbackType.equals(PlaybackType.PODCAST)) {
                                    // Besides starting playback, playPodcast starts the thread
                                    // that reports the position with code 60 each second.
                                    playPodcast();
                                    showPodcastNotification(currentTrack, "Playing...");
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case "com.action.pause_action":
                    AppLog.i(TAG, "pause button tapped");
                    if (mediaPlayer != null) {
                        try {
                            // Pause is reported to the client even when the player was not
                            // playing, so the client's button follows the tap either way.
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.pause();
                            }

                            // sabscast
                            if (playbackType.equals(PlaybackType.SABSCAST)) {
                                sendSabscastPaused(602);
                                showSabscastNotification("Paused...");
                            }

                            //podcast
                            else if (playbackType.equals(PlaybackType.PODCAST)) {
                                sendPaused(20);
                                showPodcastNotification(currentTrack, "Paused...");
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;
                case "com.action.stop_action":
                    AppLog.i(TAG, "stop button tapped");
                    try {
                        if (mediaPlayer != null) {
                            // A stopped player must be prepared again before it can start;
                            // prepareTrack and prepareSabscastPlayer do this through reset.
                            mediaPlayer.stop();
                            if (playbackType.equals(PlaybackType.PODCAST)) {
                                sendPodcastStopped(70);
                            } else if (playbackType.equals(PlaybackType.SABSCAST)) {
                                sendSabscastStopped(605);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Removes the ongoing notification, then ends the service. The shared player
                    // is stopped above but not released.
                    stopForeground(true);
                    stopSelf();
                    break;

            }
        }
    };

    /**
     * Loads the live stream. If the player is playing it is stopped, then reset to the idle state,
     * the only state where setDataSource is allowed. The stream URI is set and the player is
     * prepared asynchronously, so onPrepared starts it. The Buffering notification is shown once
     * preparation has been queued.
     */
    private void prepareSabscastPlayer() {
        AppLog.i(TAG, "prepareMediaPlayer for sabscast");
        try {
            initMediaPlayer();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.parse("http://radio.example:8145"));
                mediaPlayer.prepareAsync();

            }
            showSabscastNotification("Buffering...");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.i(TAG, "Exception::" + e.getLocalizedMessage());
        }

    }

    /**
     * Same sequence for a podcast track, with a client_id query parameter appended to the track's
     * stream URL. preparing is set just before prepareAsync, so the notification shown on the next
     * step sends a duration of 0 instead of calling getDuration on an unprepared player.
     * onPrepared clears the flag.
     */
    private void prepareTrack(Podcast track) {
        AppLog.i(TAG, "prepareMediaPlayer");
        this.currentTrack = track;
        try {
            initMediaPlayer();
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, Uri.parse(track.getStreamUrl() + "?client_id=YOUR_CLIENT_ID"));
                preparing = true;
                mediaPlayer.prepareAsync();

            }
            showPodcastNotification(track, "Buffering...");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            AppLog.i(TAG, "Exception::" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Registers controlReceiver for the three notification actions; onDestroy unregisters it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        AppLog.i(TAG, "onCreate");
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.action.play_action");
        intentFilter.addAction("com.action.pause_action");
        intentFilter.addAction("com.action.stop_action");
        registerReceiver(controlReceiver, intentFilter);
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent, which
     * may then be null, is ignored, because control arrives only through binding and broadcasts.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {

        return START_STICKY;
    }


    /**
     * Creates a player only when the shared one is null. This service is reattached as every
     * listener on each call, so callbacks reach it whichever instance is in use. The partial wake
     * lock keeps the CPU running while audio plays with the screen off.
     */
    private void initMediaPlayer() {
        AppLog.i(TAG, "init MediaPlayer");
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
    }


    /**
     * Toggles the podcast. If the player is not playing, it starts, reports codes 10 and 50 with
     * the player attached, and launches the position thread. Otherwise it pauses and reports 20.
     * Both branches refresh the notification with the new status.
     */
    private void playPodcast() {
        // toggle playpause
        AppLog.i(TAG, "Duration:" + mediaPlayer.getDuration());
        if (!mediaPlayer.isPlaying()) {
            // start playing
            mediaPlayer.start();

            // update played button
            sendPlaying(10);

            // update total duration
            sendDuration(50);
            AppLog.i(TAG, "total_time::" + TimeFormatter.formatDuration(mediaPlayer.getDuration()));


            // update the position of player
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (mediaPlayer.isPlaying()) {
                            try {
                                sendPosition(60);
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IllegalStateException e) {
                        AppLog.i(TAG, "IllegalStateException::" + e.getLocalizedMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            showPodcastNotification(currentTrack, "Playing...");

        } else {
            AppLog.i(TAG, "toggle PlayPause else part");
            // pause playing
            mediaPlayer.pause();

            // update play button
            sendPaused(20);

            showPodcastNotification(currentTrack, "Paused...");
        }
    }

    /**
     * Live-stream counterpart of playPodcast. It reports 601 on start and 602 on pause, and sends
     * no duration or position messages.
     */
    private void toggleSabscastPlayback() {

        // toggle playpause
        if (!mediaPlayer.isPlaying()) {
            // start playing
            mediaPlayer.start();

            // update played button
            sendPlaying(601);

            showSabscastNotification("Playing...");

        } else {
            AppLog.i(TAG, "toggle PlayPause else part");
            // pause playing
            mediaPlayer.pause();

            // update play button
            sendPaused(602);

            showSabscastNotification("Paused...");
        }
    }

    /**
     * Called at the end of a track, and also after an error, because onError returns false.
     * Reports code 30. The player is left in its completed state, from which start plays again
     * from the beginning.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        AppLog.i(TAG, "onCompletion MediaPlayer");
        // signal activity, that the track has been played successfully
        sendCompletion(30);
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
        }


    }

    /**
     * Only logs. Returning false tells MediaPlayer the error was not handled, so onCompletion
     * follows and the client receives code 30.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        AppLog.i(TAG, "onError MediaPlayer");
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_IO:
                AppLog.i(TAG, "error io");
                break;
        }
        return false;
    }

    /**
     * Clears preparing so the duration can be read, then reports readiness: 40 for a podcast, 603
     * for the live stream. Playback starts at once through the matching toggle, which takes its
     * start branch because a freshly prepared player is not playing.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        AppLog.i(TAG, "onPrepared MediaPlayer");
        preparing = false;
        // signal activity track is ready to play
        if (playbackType.equals(PlaybackType.PODCAST)) {
            sendPrepared(40);

            // auto start mediaPlayer

            playPodcast();
            showPodcastNotification(currentTrack, "Playing...");
        } else if (playbackType.equals(PlaybackType.SABSCAST)) {
            sendSabscastReady(603);

            // auto start mediaPlayer
            toggleSabscastPlayback();
            showSabscastNotification("Playing...");

        }

    }

    /**
     * Mirrors buffering in the client, with 90 at start and 100 at end, and in the notification.
     * When buffering ends, the text follows the real playing state, so a pause made during
     * buffering shows Paused. Other info codes fall through, and returning false leaves them
     * unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                AppLog.i(TAG, "buffering start...");
                sendBufferingStarted(90);
                if (playbackType.equals(PlaybackType.SABSCAST)) {
                    showSabscastNotification("Buffering...");
                } else if (playbackType.equals(PlaybackType.PODCAST)) {
                    showPodcastNotification(currentTrack, "Buffering...");
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                AppLog.i(TAG, "buffering end");
                sendBufferingEnded(100);
                if (playbackType.equals(PlaybackType.SABSCAST)) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            showSabscastNotification("Playing...");
                        } else {
                            showSabscastNotification("Paused...");
                        }
                    }

                } else if (playbackType.equals(PlaybackType.PODCAST)) {
                    if (mediaPlayer != null) {
                        if (mediaPlayer.isPlaying()) {
                            showPodcastNotification(currentTrack, "Playing...");
                        } else {
                            showPodcastNotification(currentTrack, "Paused...");
                        }
                    }

                }

                break;
        }
        return false;
    }


    /**
     * Each bind returns the same Messenger binder, so all clients share one handler, and the last
     * client to send 1000 is the only one that receives events.
     */
    @Override
    public IBinder onBind(Intent intent) {
        AppLog.i(TAG, "onBind");
        return messenger.getBinder();
    }

    /**
     * Reached on later binds because onUnbind returns true. Registers controlReceiver again with
     * the kept filter.
     */
    @Override
    public void onRebind(Intent intent) {
        AppLog.i(TAG, "onRebind");
        super.onRebind(intent);
        registerReceiver(controlReceiver, intentFilter);
    }

    /**
     * Returning true makes the system call onRebind rather than onBind when a client binds again.
     * Playback and the notification continue while no client is bound.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        AppLog.i(TAG, "onUnBind");
        return true;
    }

    /**
     * Unregisters the receiver registered in onCreate. The shared player is not released here.
     */
    @Override
    public void onDestroy() {
        AppLog.i(TAG, "onDestroy");
        super.onDestroy();
        unregisterReceiver(controlReceiver);
    }

    /**
     * Builds the ongoing notification with play, pause and close buttons and moves the service to
     * the foreground. Reusing id 1 replaces the previous podcast or live notification rather than
     * adding another. Tapping the body reopens PodcastActivity with the track's title, image and
     * duration.
     */
    private void showPodcastNotification(Podcast track, String status) {

        AppLog.i(TAG, "show podcast notification");

        // receiver for toggle play/pause button tap in notification
        Intent btnPlayPauseIntent = new Intent("com.action.play_action");
        // All three broadcasts use request code 0 but remain distinct PendingIntents because their
        // actions differ. FLAG_UPDATE_CURRENT refreshes an existing one in place.
        PendingIntent btnPlayPausePendingIntent = PendingIntent.getBroadcast(this, 0, btnPlayPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionPauseNotifyIntent = new Intent("com.action.pause_action");
        PendingIntent actionPausePendingIntent = PendingIntent.getBroadcast(this, 0, actionPauseNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionStopNotifyIntent = new Intent("com.action.stop_action");
        PendingIntent actionStopPendingIntent = PendingIntent.getBroadcast(this, 0, actionStopNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // send bundle of data and intent to the player activity to update the player accordingly
        Intent activityLauncher = new Intent(this, PodcastActivity.class);
        activityLauncher.putExtra("track_title", track.getTitle());
        activityLauncher.putExtra("track_image", track.getImageUrl());
        // During preparation getDuration is not valid, so 0 is sent. After preparation the length
        // in milliseconds is sent, e.g. 180000 for a three-minute track.
        activityLauncher.putExtra("track_duration", preparing ? 0 : mediaPlayer.getDuration());
        activityLauncher.putExtra("podcast", true);
        // SINGLE_TOP hands these extras to an instance already on top through onNewIntent instead
        // of stacking a second activity.
        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activityLauncherIntent = PendingIntent.getActivity(this, 0, activityLauncher, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setContentTitle(track.getTitle())
                .setContentText(status)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(activityLauncherIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_play, "", btnPlayPausePendingIntent)
                .addAction(android.R.drawable.ic_media_pause, "", actionPausePendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "", actionStopPendingIntent);

        startForeground(1, notification.build());
    }

    /**
     * Live-stream version with a fixed title, an empty image and a duration of 0, opening
     * SabscastActivity. It never reads the player, so it can be shown while the stream is still
     * preparing.
     */
    private void showSabscastNotification(String status) {


        AppLog.i(TAG, "show sabscast notification");

        // receiver for toggle play/pause button tap in notification
        Intent btnPlayPauseIntent = new Intent("com.action.play_action");
        PendingIntent btnPlayPausePendingIntent = PendingIntent.getBroadcast(this, 0, btnPlayPauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionPauseNotifyIntent = new Intent("com.action.pause_action");
        PendingIntent actionPausePendingIntent = PendingIntent.getBroadcast(this, 0, actionPauseNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent actionStopNotifyIntent = new Intent("com.action.stop_action");
        PendingIntent actionStopPendingIntent = PendingIntent.getBroadcast(this, 0, actionStopNotifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // send bundle of data and intent to the player activity to update the player accordingly
        Intent activityLauncher = new Intent(this, SabscastActivity.class);
        activityLauncher.putExtra("sabscast", true);
        activityLauncher.putExtra("track_title", "SABSCAST LIVE");
        activityLauncher.putExtra("track_image", "");
        activityLauncher.putExtra("track_duration", 0);
        activityLauncher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent activityLauncherIntent = PendingIntent.getActivity(this, 0, activityLauncher, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                .setContentTitle("SABSCAST LIVE")
                .setContentText(status)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(activityLauncherIntent)
                .setOngoing(true)
                .addAction(android.R.drawable.ic_media_play, "", btnPlayPausePendingIntent)
                .addAction(android.R.drawable.ic_media_pause, "", actionPausePendingIntent)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "", actionStopPendingIntent);

        startForeground(1, notification.build());

    }

    /**
     * Sends a bare code with no payload to the registered client. The send methods differ only in
     * their log line and in whether the player is attached as obj; the code always comes from the
     * caller.
     */
    private void sendPrepared(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendSabscastReady(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Attaches the MediaPlayer itself as obj, so the client reads the position from it directly. A
     * non-Parcelable obj like this can only be delivered to a client in the same process.
     */
    private void sendPosition(int action) {
        try {
            Message msg = Message.obtain(null, action, mediaPlayer);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }

    }

    private void sendCompletion(int action) {
        try {

            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;

            //Signal finished
            clientMessenger.send(msg);

        } catch (RemoteException e) {

            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Used with 20 for podcasts. Live-stream pauses use sendSabscastPaused with 602 instead.
     */
    private void sendPaused(int action) {
        AppLog.i(TAG, "sendPause signal");
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendSabscastPaused(int action) {
        AppLog.i(TAG, "sendPause signal");
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Same payload as sendPosition. Code 50 tells the client to read the total duration from the
     * attached player.
     */
    private void sendDuration(int action) {
        try {
            Message msg = Message.obtain(null, action, mediaPlayer);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Used with 10 for podcasts, including after a seek, and with 601 for the live stream, always
     * with the player attached.
     */
    private void sendPlaying(int action) {
        try {
            Message msg = Message.obtain(null, action, mediaPlayer);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 70 reports a stopped podcast, and sendSabscastStopped reports 605 for the live stream; both
     * are sent only from the stop button.
     */
    private void sendPodcastStopped(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void sendSabscastStopped(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Codes 100 and, below, 90 are sent for both playback types, so the client cannot tell the
     * mode from these codes.
     */
    private void sendBufferingEnded(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }

    }

    private void sendBufferingStarted(int action) {
        try {
            Message msg = Message.obtain(null, action);
            msg.replyTo = clientMessenger;
            clientMessenger.send(msg);
        } catch (RemoteException e) {
            AppLog.i(TAG, "remoteException::" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * Dispatches client commands by msg.what: 1000 registers the client, 2 prepares a podcast, 1
     * toggles play and pause, 3 seeks, and 80 asks for the current state. Unknown codes go to the
     * base Handler.
     */
    class IncomingHandler extends Handler {


        @Override
        public void handleMessage(Message msg) {
            AppLog.i(TAG, "handleMessage");
            switch (msg.what) {
                case 2:
                    AppLog.i(TAG, "send track message");
                    // msg.obj must be a Podcast, which can only arrive as an object from a client
                    // in the same process.
                    Podcast track = (Podcast) msg.obj;
                    playbackType = PlaybackType.PODCAST;
                    AppLog.i(TAG, "track title::" + track.getTitle());
                    prepareTrack(track);
                    break;

                case 80:
                    AppLog.i(TAG, "play pause status");
                    // Answers with 10 or 20 and refreshes the notification. It always uses the
                    // podcast notification, so currentTrack must already be set.
                    if (mediaPlayer != null) {
                        try {
                            if (mediaPlayer.isPlaying()) {
                                sendPlaying(10);
                                // playing podcast
                                showPodcastNotification(currentTrack, "Playing...");
                            } else {
                                sendPaused(20);
                                showPodcastNotification(currentTrack, "Paused...");
                            }
                        } catch (IllegalStateException e) {
                            AppLog.i(TAG, "IllegalStateException::" + e.getLocalizedMessage());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case 1:
                    AppLog.i(TAG, "play pause message");
                    try {
                        if (mediaPlayer != null) {
                            // A toggle sent before message 2 or 1000 finds playbackType null; the
                            // resulting exception is caught and only printed.
                            if (playbackType.equals(PlaybackType.PODCAST)) {
                                playPodcast();
                            } else if (playbackType.equals(PlaybackType.SABSCAST)) {
                                toggleSabscastPlayback();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 3:
                    AppLog.i(TAG, "send current position");
                    // arg1 is the target position in milliseconds, e.g. 90000 seeks to 1:30. Code
                    // 10 is then sent even if the player is paused.
                    int currentPosition = msg.arg1;
                    AppLog.i(TAG, "current position::" + currentPosition);
                    mediaPlayer.seekTo(currentPosition);
                    sendPlaying(10);

                    break;
                case 1000:
                    AppLog.i(TAG, "test message");
                    // Makes the sender the only event receiver, replacing any earlier client.
                    clientMessenger = msg.replyTo;
                    // This local shadows the field, hence the qualified
                    // PlayerService.this.playbackType below. Any obj other than "sabscast" only
                    // registers the client.
                    String playbackType = (String) msg.obj;
                    if (playbackType.equals("sabscast")) {
                        PlayerService.this.playbackType = PlaybackType.SABSCAST;
                        prepareSabscastPlayer();
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }


    /**
     * Chooses which message codes, toggle method and notification each callback and button uses.
     */
    public enum PlaybackType {
        PODCAST,
        SABSCAST
    }


}
