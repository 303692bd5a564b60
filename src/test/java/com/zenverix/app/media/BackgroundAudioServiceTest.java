/*
 * Drives BackgroundAudioService under Robolectric with a shadow AudioTrack whose playback head
 * follows SystemClock instead of jumping to the end of what was written. Before each test,
 * singletons are reset, a stub server is started on a free port, the "flag" of every local
 * pod_event broadcast is recorded, and the service is created without being started. A play
 * request surfaces as a started-service intent that deliverStart hands back to onStartCommand. The
 * tests cover the player screen's binding and ticker, pause and resume, speed steps, saved
 * positions, the played mark, spoken announcements, a shake of the device, stream errors and an
 * empty start.
 */
package com.zenverix.app.media;

import static app.support.MediaTestSupport.await;
import static app.support.MediaTestSupport.bg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenverix.app.R;
import com.zenverix.app.database.SonnetDatabase;
import com.zenverix.app.model.Episode;
import com.zenverix.app.ui.activity.PlayingActivity;
import com.zenverix.app.utils.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.data.EpisodePlay;
import app.data.EpisodePosition;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import app.support.MediaTestSupport;
import stubserver.StubServer;

/** The player service plays the stand-in's audio through ExoPlayer 2.19.1 under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundAudioServiceTest.ClockedAudioTrack.class)
public class BackgroundAudioServiceTest {
    /** Robolectric's AudioTrack plays every written frame at once; here it plays them at the (driven) clock's pace. */
    @Implements(AudioTrack.class)
    public static class ClockedAudioTrack extends ShadowAudioTrack {
        /**
         * The shadowed track, read for its sample rate.
         */
        @RealObject AudioTrack track;
        /**
         * Milliseconds played in earlier runs, summed at each pause and reset by flush.
         */
        private long playedMs;
        /**
         * elapsedRealtime when the current run began, or -1 while not playing.
         */
        private long since = -1;

        @Implementation
        protected void play() {
            super.play();
            // Stamped after the base play, so the run counts from this moment.
            since = SystemClock.elapsedRealtime();
        }

        @Implementation
        protected void native_pause() {
            // Adds the current run's length; a pause with no run stamped adds nothing, so repeated
            // pauses don't count twice.
            playedMs += since < 0 ? 0 : SystemClock.elapsedRealtime() - since;
            since = -1;
        }

        @Implementation
        protected void flush() {
            super.flush();
            playedMs = 0;
            // Flush restarts the count: a running track is stamped again from now and a paused one
            // stays at -1.
            since = since < 0 ? -1 : SystemClock.elapsedRealtime();
        }

        @Implementation
        protected int getPlaybackHeadPosition() {
            long ms = playedMs + (since < 0 ? 0 : SystemClock.elapsedRealtime() - since);
            // Frames are capped both by what the base shadow reports and by the clock; 1500 ms
            // played at 44100 Hz allows 1500 * 44100 / 1000 = 66150 frames, however many more were
            // written.
            return (int) Math.min(super.getPlaybackHeadPosition(), ms * track.getSampleRate() / 1000);
        }
    }

    private StubServer server;
    /**
     * Kept so tests can destroy the service; service is the instance it created.
     */
    private ServiceController<BackgroundAudioService> controller;
    private BackgroundAudioService service;
    /**
     * Flags of the pod_event broadcasts, in arrival order.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.resetSingletons(); // whatever earlier tests left behind
        // Port 0 asks for any free port, so every URL here is built from server.url() instead of
        // being fixed.
        server = StubServer.start(0).useForApp();
        // Registered before the service is created, so events from its creation onward are caught.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent.getStringExtra("flag"));
            }
        }, new IntentFilter("pod_event"));
        // create() runs only onCreate; the service is neither started nor bound until a test does
        // it.
        controller = Robolectric.buildService(BackgroundAudioService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Stopped before singletons are reset, the reverse of the order setUp used.
        server.stop();
        MediaTestSupport.resetSingletons();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** No artwork: AppUtils.themeColor's default colour "" throws from the player screen's artwork callback. */
    private ArrayList<Episode> playlist(String guid) {
        ArrayList<Episode> list = new ArrayList<>();
        // The guid names the audio file fetched from the stub server, so a test picks its stream
        // by guid, such as 1000001-9 for the broken stream.
        Episode episode = new Episode(guid, "Episode " + guid, "Mon, 07 Dec 2026 06:00:00 +0000", "Dec 7", "6",
                server.url() + "audio/" + guid + ".wav", "Brushstrokes Weekly", null, "no", "");
        // played() later matches this value as the iTunes id.
        episode.setPodcastId("1000001");
        list.add(episode);
        return list;
    }

    /** play() asks the host to start the service in the foreground; the host then delivers the start command. */
    private void deliverStart() {
        // Read from the shadow application's record of startService calls; the assertion fails if
        // no start was asked for.
        Intent start = shadowOf(app()).getNextStartedService();
        assertNotNull(start);
        // Delivered with flags 0 and start id 1.
        service.onStartCommand(start, 0, 1);
    }

    @Test
    public void thePlayerScreenPlaysItsEpisodeWhichAdvancesAndIsRemembered() throws Exception {
        // The host's part of bindService: hand the screen this service's binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundAudioService.class), service.onBind(new Intent()));
        // The intent carries the one-episode list at index 0, and the screen's start request is
        // then delivered below.
        Robolectric.buildActivity(PlayingActivity.class, PlayingActivity.createIntent(app(), playlist("1000001-1"), 0)).setup();
        deliverStart();
        await(service::isPlaying);
        long first = service.getCurrentPosition();
        // The position must move past its first reading, which shows the audio is really playing
        // under the clocked track.
        await(() -> service.getCurrentPosition() > first);
        // The service runs in the foreground with notification id 101.
        assertEquals(101, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("1000001-1", PreferenceManager.getLastPlayingFeed().getGuid());
        // The first recorded event is "start".
        assertEquals("start", events.get(0));
    }

    @Test
    public void thePlayerScreenStopsItsTickWhenLeftAndStartsItAgainOnReturn() throws Exception {
        shadowOf(app()).setUnbindServiceCallsOnServiceDisconnected(false);   // as on a device
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), BackgroundAudioService.class), service.onBind(new Intent()));
        ActivityController<PlayingActivity> screen = Robolectric.buildActivity(PlayingActivity.class,
                PlayingActivity.createIntent(app(), playlist("1000001-1"), 0)).setup();
        TextView position = screen.get().findViewById(R.id.textView52);
        deliverStart();
        await(service::isPlaying);
        // Pausing and stopping the screen, without destroying it, keeps the activity and its
        // TextView alive for the return.
        screen.pause().stop();
        String left = position.getText().toString();
        long at = service.getCurrentPosition();
        // Waits until the audio is more than 1.5 s past where it was when the screen was left,
        // long enough for a running tick to have changed the text.
        await(() -> service.getCurrentPosition() > at + 1500);
        assertEquals(left, position.getText().toString());   // the audio plays on; the hidden screen is left alone
        screen.start().resume();
        // After the screen comes back its text must change again.
        await(() -> !left.equals(position.getText().toString()));
    }

    @Test
    public void thePlayerScreenBearsNoListAndABroadcastBeforeItsServiceConnects() {
        // started without a list it stays empty and binds nothing
        Robolectric.buildActivity(PlayingActivity.class, new Intent(app(), PlayingActivity.class)).setup().pause().stop().destroy();
        // No service connection was recorded for the screen started without a list.
        assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());

        // The next screen's bind is refused, so its service never connects before the broadcast.
        shadowOf(app()).declareComponentUnbindable(new ComponentName(app(), BackgroundAudioService.class));
        PlayingActivity screen = Robolectric.buildActivity(PlayingActivity.class,
                PlayingActivity.createIntent(app(), playlist("1000001-1"), 0)).setup().get();
        app().sendBroadcast(new Intent(PreferenceManager.newMessageAction));
        // The broadcast is sent to the application; idling the main looper delivers it.
        ShadowLooper.idleMainLooper();
        // The field still holds "6", the value given to the Episode in playlist().
        assertEquals("6", ((TextView) screen.findViewById(R.id.textView53)).getText().toString());
    }

    @Test
    public void pausesAndResumes() throws Exception {
        // true makes setPlaylist ask for playback, which shows up as the start request
        // deliverStart hands back.
        service.setPlaylist(playlist("1000006-1"), true, 0);
        deliverStart();
        await(service::isPlaying);
        service.stopPlayback();
        await(() -> !service.isPlaying());
        // 100 ms of looper time first lets the pause settle before the position is read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        long paused = service.getCurrentPosition();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A full second later the paused position has not moved.
        assertEquals(paused, service.getCurrentPosition());
        service.play();
        // Playback resumes from where it paused and then moves beyond it.
        await(() -> service.isPlaying() && service.getCurrentPosition() > paused);
    }

    /**
     * A media-button intent holding only a key-down event.
     */
    private static Intent mediaButton(int keyCode) {
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void speedCyclesThroughFourSteps() {
        service.setPlaylist(playlist("1000001-1"), false, 0);
        // Speed starts at 1x, and each call moves one step: 1.5, 2, 0.5 and back to 1.
        assertEquals(1.5f, service.cycleSpeed(), 0);
        assertEquals(2f, service.cycleSpeed(), 0);
        assertEquals(0.5f, service.cycleSpeed(), 0);
        assertEquals(1f, service.cycleSpeed(), 0);
    }

    @Test
    public void resumesFromTheSavedPosition() throws Exception {
        EpisodePosition saved = new EpisodePosition();
        saved.setEpisodeId("1000001-2");
        saved.setPodcastId("1000001");
        saved.setPosition(2500);
        // Written off the main thread through bg before the playlist is set, so setPlaylist can
        // find the saved 2500 ms.
        bg(() -> { PodcastRepository.getInstance(app()).insertPosition(saved); return null; });
        service.setPlaylist(playlist("1000001-2"), false, 0);
        // The position is restored exactly to the saved value.
        await(() -> service.getCurrentPosition() == 2500);
    }

    @Test
    public void marksTheEpisodePlayedPastTwentyPercentAndStopsItsLoopWithTheService() throws Exception {
        service.setPlaylist(playlist("1000001-1"), true, 0);
        deliverStart();
        // The position must pass a quarter of the duration, beyond the twenty percent mark; since
        // && checks left to right, the duration > 0 test stops a zero, still-unknown length from
        // passing the first check.
        await(() -> service.getCurrentPosition() > service.getDuration() / 4 && service.getDuration() > 0);
        // Thirty seconds of looper time gives the service's scheduled work time to run.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        await(() -> played("1000001-1"));
        // Destroying the service, then letting 60 s pass, shows whether anything it scheduled
        // remains.
        controller.destroy();
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        // Nothing of the service is left scheduled on the main thread.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
        // The last recorded event is "close".
        assertEquals("close", events.get(events.size() - 1));
    }

    /**
     * Reads all plays off the main thread and looks for one matching the guid, the iTunes id and
     * the played flag; any read failure fails the test.
     */
    private static boolean played(String guid) {
        try {
            for (EpisodePlay play : bg(() -> PodcastRepository.getInstance(app()).listEpisodePlays())) {
                // what the podcast page compares: its channel id and the guid
                if (guid.equals(play.getGuid()) && "1000001".equals(play.getItunesId()) && play.getPlayed()) return true;
            }
            return false;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The show's first two episodes, the second one current. */
    private ArrayList<Episode> atSecond() {
        // Two one-episode lists joined: index 0 is 1000001-1 and index 1 is 1000001-2.
        ArrayList<Episode> list = playlist("1000001-1");
        list.addAll(playlist("1000001-2"));
        return list;
    }

    private static List<String> spoken() {
        // Reads what the most recent TextToSpeech instance spoke; that instance must already
        // exist.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    @Test
    public void aPausedEpisodeNearItsEndIsNotAnnouncedOverAndOver() throws Exception {
        PreferenceManager.setAutoplay(true);
        // Autoplay is on and the second, last episode is current.
        service.setPlaylist(atSecond(), true, 1);
        deliverStart();
        await(service::isPlaying);
        service.stopPlayback();
        ShadowLooper.idleMainLooper(100, TimeUnit.SECONDS);
        // A hundred seconds paused must produce no spoken announcement.
        assertEquals(List.of(), spoken());
    }

    @Test
    public void anAnnouncementDueAtTheEndGoesWithTheService() throws Exception {
        PreferenceManager.setAutoplay(true);
        ShadowLooper.idleMainLooper(27, TimeUnit.SECONDS); // the loop's first round comes while it plays
        service.setPlaylist(atSecond(), true, 1);
        deliverStart();
        await(service::isPlaying);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Destroyed 3 s into playback, then 10 s of looper time pass.
        controller.destroy();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // Nothing of the service is left scheduled on the main thread.
        assertEquals(java.time.Duration.ZERO, shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void movingTheDeviceOffersTheNextEpisodeOnlyWhereThereIsOne() throws Exception {
        // A subscribed show with the playlist's title and ascending order, saved before any sensor
        // event.
        SubscribedPodcast show = new SubscribedPodcast();
        show.setTitle("Brushstrokes Weekly");
        show.setAscending(true);
        bg(() -> { SonnetDatabase.getInstance(app()).subscribedPodcastDao().insert(show); return null; });
        // The same accelerometer event is fed at both playlist positions.
        SensorEvent moved = SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{0, 0, 20}).build();
        service.setPlaylist(atSecond(), false, 1); // the last one, in ascending order
        service.onSensorChanged(moved);
        // Two seconds of real time with the looper idled every 10 ms, so anything the move at the
        // last episode would say has time to be spoken before the second case.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        service.setPlaylist(atSecond(), false, 0);
        service.onSensorChanged(moved);
        await(() -> spoken().contains("Now playing: Episode 1000001-2"));
        // One spoken line in total proves the earlier move at the last episode said nothing.
        assertEquals(1, spoken().size());
    }

    @Test
    public void aBrokenStreamReportsItsError() throws Exception {
        service.setPlaylist(playlist("1000001-9"), true, 0);
        // The failure surfaces as this toast text.
        await(() -> "Broken stream. Audio not found".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStartWithNothingSavedLeavesThePlayerEmpty() {
        PreferenceManager.setLastPlayingFeed(null);
        // A play key arrives as the start command while no episode is saved.
        service.onStartCommand(mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY), 0, 1);
        // The player stays idle.
        assertFalse(service.isPlaying());
    }
}
