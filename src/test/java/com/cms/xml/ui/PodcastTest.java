/*
 * Robolectric tests of podcast playback and live radio, both run through one PlayerService the
 * test owns. setUp registers every track in podcasts.json, and the live stream, with Robolectric's
 * media player. It then creates the service and hands its binder to any bindService call for it.
 * Each test opens a screen, waits for the service's player to start, and works the controls while
 * checking both the views and service.mediaPlayer.
 */
package com.cms.xml.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.service.PlayerService;
import com.cms.xml.testing.StandIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PodcastTest {

    /**
     * Created in setUp; tests read its mediaPlayer to see what the screens did.
     */
    private PlayerService service;

    @Before
    public void setUp() throws Exception {
        File data = StandIn.start();
        // The phone's media stack knows each stream's length once it has it: tell Robolectric's player.
        for (JsonElement track : new JsonParser().parse(new String(Files.readAllBytes(new File(data, "podcasts.json").toPath()), "UTF-8")).getAsJsonArray()) {
            // The key must equal the URI the app plays, which is stream_url plus the client_id
            // query, because Robolectric's player rejects a data source it has no media info for.
            // MediaInfo takes the duration in milliseconds and a 10 ms preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                    Uri.parse(track.getAsJsonObject().get("stream_url").getAsString() + "?client_id=YOUR_CLIENT_ID")),
                    new ShadowMediaPlayer.MediaInfo(track.getAsJsonObject().get("duration").getAsInt(), 10));
        }
        // 24 * 3600 * 1000 = 86,400,000 ms, a full day, so playback never reaches the end during a
        // test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://radio.example:8145")),
                new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 10)); // a live stream has no end
        // Binding reaches the one PlayerService, as the system would hand it over.
        service = Robolectric.buildService(PlayerService.class).create().get();
        // The service came from buildService, not from the system, so without this mapping an
        // activity's bindService would never connect to it.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), PlayerService.class), service.onBind(new Intent()));
    }

    @Test
    public void aTrackPlaysPausesAndSeeks() throws Exception {
        // The controller is kept so the lifecycle can be driven again near the end of the test.
        org.robolectric.android.controller.ActivityController<PodcastActivity> screen = Robolectric.buildActivity(PodcastActivity.class).setup();
        final PodcastActivity podcasts = screen.get();
        // "Podcasts", or its Nepali form when an earlier test left Nepali on.
        assertEquals(podcasts.getString(NepaliLocalizer.selectIntByLanguage(R.string.podcasts, R.string.podcasts_np)),
                ((Toolbar) podcasts.findViewById(R.id.toolbar)).getTitle().toString());
        final RecyclerView tracks = podcasts.findViewById(R.id.track_recyclerView);
        // Tracks load in the background, so a tap before all three rows exist would miss.
        StandIn.waitFor(() -> tracks.getAdapter().getItemCount() == 3);

        // Row 2 is the third track, which the checks below show is track 103.
        NewsTest.tap(tracks, 2);
        StandIn.waitFor(() -> service.mediaPlayer != null && service.mediaPlayer.isPlaying());
        StandIn.settle(100);

        assertEquals("Hydropower in Nepal", ((TextView) podcasts.findViewById(R.id.selected_track_title)).getText().toString());
        assertEquals("40:00", ((TextView) podcasts.findViewById(R.id.total_time)).getText().toString());
        // getCreatedFromResId names the drawable the control shows: ic_pause while playing,
        // ic_play once paused.
        assertEquals(R.drawable.ic_pause, shadowOf(((ImageView) podcasts.findViewById(R.id.player_control)).getDrawable()).getCreatedFromResId());
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://api.soundcloud.com/tracks/103/stream?client_id=YOUR_CLIENT_ID")),
                shadowOf(service.mediaPlayer).getDataSource());

        podcasts.findViewById(R.id.player_control).performClick();
        StandIn.settle(0);
        assertTrue(!service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) podcasts.findViewById(R.id.player_control)).getDrawable()).getCreatedFromResId());

        SeekBar seek = podcasts.findViewById(R.id.seekbar);
        // Calls the listener as a user drag would, with fromUser true; 600000 ms is 10:00 into the
        // track, and the seek happens while the track is paused.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 600000, true);
        StandIn.settle(0);
        assertEquals(600000, service.mediaPlayer.getCurrentPosition());

        // Leaving and coming back binds again; the track goes on where it was.
        screen.pause().stop().start().resume();
        StandIn.settle(0);
        // The same service is bound again, so a reset or restarted player would not still be at
        // 600000.
        assertEquals(600000, service.mediaPlayer.getCurrentPosition());
    }

    @Test
    public void liveRadioPlaysTheStream() throws Exception {
        // No tap is made: the live screen starts the stream itself, and the wait below relies on
        // that.
        SabscastActivity live = Robolectric.buildActivity(SabscastActivity.class).setup().get();
        StandIn.waitFor(() -> service.mediaPlayer != null && service.mediaPlayer.isPlaying());
        StandIn.settle(0);

        // The bare radio URI, with no client_id query, as registered second in setUp.
        assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("http://radio.example:8145")),
                shadowOf(service.mediaPlayer).getDataSource());
        ImageView button = live.findViewById(R.id.imageView_play_pause);
        assertEquals(R.drawable.ic_pause, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertEquals(android.view.View.INVISIBLE, live.findViewById(R.id.progressBar).getVisibility());

        button.performClick();
        StandIn.settle(0);
        assertTrue(!service.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, shadowOf(button.getDrawable()).getCreatedFromResId());
    }
}
