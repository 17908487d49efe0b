package com.drabetro.cloud.views;

import static com.drabetro.TestUtil.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabetro.common.EBVideoPlayStatusEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import master.flame.danmaku.ui.widget.DanmakuView;
import io.dcloud.H554B8D4B.R;

@RunWith(RobolectricTestRunner.class)
public class TvExoplayerViewTest {

    private static final String STREAM = "http://localhost/vod/stream.m3u8";
    // 1 h 2 min 5 s
    private static final int DURATION = 3725000;

    private Activity activity;
    private TvExoplayerView player;
    private final List<EBVideoPlayStatusEntity> posted = new ArrayList<EBVideoPlayStatusEntity>();
    private int errors;
    private int completions;

    @Before
    public void setUp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        player = new TvExoplayerView(activity);
        player.setOwner("test");
        player.setOnStateChangeListener(new TvExoplayerView.OnStateChangeListener() {
            @Override
            public void onPlaybackError() {
                errors++;
            }

            @Override
            public void onPlaybackCompleted() {
                completions++;
            }
        });
        activity.setContentView(player);
        EventBus.getDefault().register(this, "onStatus", EBVideoPlayStatusEntity.class);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    public void onStatus(EBVideoPlayStatusEntity entity) {
        posted.add(entity);
    }

    private ShadowMediaPlayer.MediaInfo addStream() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(DURATION, 500);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), info);
        return info;
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsAStreamShowsTimeAndTotalAndSeeks() {
        addStream();
        player.playStream(STREAM, "Title", false);
        player.play();
        idle(100);
        assertEquals(View.VISIBLE, player.findViewById(R.id.loading_progress_layout).getVisibility());
        assertEquals(1, posted.size());
        assertEquals("test", posted.get(0).owner);

        idle(500 + 3000);
        assertTrue(player.isPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.loading_progress_layout).getVisibility());
        assertEquals(" / 01:02:05", text(R.id.total_time));
        assertEquals("00:03", text(R.id.play_time));
        assertEquals("Title", text(R.id.videotitle));

        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 50, true);
        idle(1000);
        long position = Long.parseLong(player.getVideoWatchTime());
        assertTrue(position >= DURATION / 2 && position < DURATION / 2 + 2000);
        assertTrue(text(R.id.play_time).startsWith("31:0"));
        assertEquals(50, seekBar.getProgress());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.loading_progress_layout).getVisibility());

        // taken off the screen, the time stops ticking
        String shown = text(R.id.play_time);
        ((ViewGroup) player.getParent()).removeView(player);
        idle(3000);
        assertEquals(shown, text(R.id.play_time));
    }

    @Test
    public void danmakuSwitchShowsAndHidesTheDanmaku() {
        player.playWithDanmaku(STREAM, "Title", false, true);
        View danmaku = player.findViewById(R.id.danmuku_view);
        View danmakuSwitch = player.findViewById(R.id.danmaku_switch);
        assertEquals(View.VISIBLE, danmakuSwitch.getVisibility());
        assertEquals(View.VISIBLE, danmaku.getVisibility());

        danmakuSwitch.performClick();
        assertEquals(View.GONE, danmaku.getVisibility());
        danmakuSwitch.performClick();
        assertEquals(View.VISIBLE, danmaku.getVisibility());

        // without danmaku the switch is not offered
        player.setDanmakuOn(false);
        assertEquals(View.GONE, danmakuSwitch.getVisibility());
        assertEquals(View.GONE, danmaku.getVisibility());
        // a plain stream prepares the danmaku too, and its release frees it
        player.playStream(STREAM, "Title", false);
        assertTrue(((DanmakuView) danmaku).isPrepared());
        player.releaseDanmaku();
        assertFalse(((DanmakuView) danmaku).isPrepared());
    }

    @Test
    public void playerErrorShowsItsMessageAndTheFailLayout() {
        ShadowMediaPlayer.MediaInfo info = addStream();
        info.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        player.playStream(STREAM, "Title", false);
        player.play();
        idle(500 + 2000);

        assertEquals(activity.getString(R.string.error_no_decoder, "application/x-mpegURL"),
                ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.fail_layout).getVisibility());
        assertFalse(player.isPlaying());
        assertEquals(1, errors);
    }

    @Test
    public void theEndOffersReplayWhichPlaysFromTheStart() {
        String clip = "http://localhost/vod/clip.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(5000, 500));
        player.playStream(clip, "Clip", false);
        player.play();
        idle(500 + 6000);
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_resume).getVisibility());
        assertFalse(player.isPlaying());
        assertEquals(1, completions);

        player.findViewById(R.id.video_resume).performClick();
        assertTrue(player.isPlaying());
        idle(2000);
        long position = Long.parseLong(player.getVideoWatchTime());
        assertTrue(position >= 1500 && position < 3000);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.video_resume).getVisibility());
    }
}
