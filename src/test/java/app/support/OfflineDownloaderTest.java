/*
 * Tests OfflineDownloader against Robolectric's shadow DownloadManager, with the test doing the
 * system's part. fetch copies a request's URI from the local StubServer to its destination, and
 * complete also marks the request successful and broadcasts ACTION_DOWNLOAD_COMPLETE. enqueue does
 * what the player screen does: enqueueDownload returns a request id, and addEpisode stores the row
 * that ties the file name, URL and id together. The repository's downloads LiveData is observed
 * forever into complete, so tests wait on that list. heard counts the progress and error callbacks
 * that a listener receives. Singletons are reset before and after each test, so the database and
 * the downloader's poller start fresh.
 */
package app.support;

import static app.support.MediaTestSupport.await;
import static app.support.MediaTestSupport.bg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;

import com.zenverix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import app.data.OfflineEpisode;
import app.model.DownloadProgress;
import app.data.PodcastRepository;
import stubserver.StubServer;

/** Offline downloads over the system DownloadManager, whose own part the test plays. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloaderTest {
    private StubServer server;
    private Activity activity;
    private DownloadManager downloads;
    private PodcastRepository repository;
    /**
     * This mirrors the latest getDownloads list. The tests expect it to stay empty until a
     * download completes, although the row exists from enqueue on.
     */
    private final List<OfflineEpisode> complete = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        MediaTestSupport.resetSingletons(); // whatever earlier tests left behind
        server = StubServer.start(0).useForApp();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        repository = PodcastRepository.getInstance(activity);
        LiveData<List<OfflineEpisode>> list = repository.getDownloads();
        // observeForever needs no lifecycle owner. LiveData delivers on the main thread, so the
        // list changes only while the main looper runs.
        list.observeForever(l -> { complete.clear(); complete.addAll(l); });
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        MediaTestSupport.resetSingletons();
    }

    /** As the player screen does: a generated name, the download enqueued, its row stored. */
    private long enqueue(String fileName) throws Exception {
        String url = server.url() + "audio/1000002-1.wav";
        // The returned id is the DownloadManager request id, and it is stored with the episode row
        // on the next line.
        long id = OfflineDownloader.getInstance(activity).enqueueDownload(activity, null, url, fileName);
        repository.addEpisode("1000002", "1000002-1", url, fileName, "Why prices stick", "", null, "5", id, "Ledger Lines");
        // The row is written asynchronously, and loadDownloadedEpisodes must run off the main
        // thread, hence bgQuiet inside await.
        await(() -> bgQuiet(() -> repository.loadDownloadedEpisodes().size() == 1));
        return id;
    }

    /** The DownloadManager's part: fetch the file to the requested place. */
    private File fetch(long id) throws Exception {
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        // The shadow request keeps the destination the downloader chose, so the file lands where
        // the downloader will look for it.
        File file = new File(shadowOf(request).getDestination().getPath());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            // Files.copy throws if the target already exists, so fetch can run only once for each
            // request.
            Files.copy(in, file.toPath());
        }
        return file;
    }

    /** ... and report success. */
    private File complete(long id) throws Exception {
        File file = fetch(id);
        // The status is set before the broadcast, so a status query made when the broadcast
        // arrives sees success.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        return file;
    }

    @Test
    public void downloadsNotifiesAndListsTheEpisodeComplete() throws Exception {
        String name = OfflineDownloader.getInstance(activity).generateFileName();
        long id = enqueue(name);
        // The generated file name is also given to the request as its title.
        assertEquals(name, shadowOf(shadowOf(downloads).getRequest(id)).getTitle());
        listen(name);
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_RUNNING);
        // A progress callback shows that the poller is tracking this id before the download
        // completes.
        await(() -> !heard.isEmpty()); // the poller's passes have reached it
        File file = complete(id);
        await(() -> complete.size() == 1);
        assertEquals(name, complete.get(0).getFileName());
        // 44 bytes is the size of a canonical WAV header, so a longer file holds copied audio and
        // not just a header.
        assertTrue(file.getPath().endsWith("/Podcasts/offline_podcasts/" + name) && file.length() > 44);
        // The ready notification is looked up under its id, 1001.
        Notification ready = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals(activity.getString(R.string.download_ready), shadowOf(ready).getContentTitle().toString());
        // with nothing tracked the poller stops its one-second passes (each would move the clock)
        Thread.sleep(100);
        // The first sleep lets a pass that is already under way finish before the baseline is
        // taken.
        long idleSince = SystemClock.uptimeMillis();
        Thread.sleep(300);
        assertEquals(idleSince, SystemClock.uptimeMillis());
    }

    @Test
    public void deletesTheFileTheDownloadAndTheRow() throws Exception {
        String name = OfflineDownloader.getInstance(activity).generateFileName();
        long id = enqueue(name);
        File file = complete(id);
        await(() -> complete.size() == 1);
        // removeDownload receives the stored row, which carries both the file name and the request
        // id.
        OfflineDownloader.getInstance(activity).removeDownload(activity, complete.get(0));
        await(complete::isEmpty);
        assertFalse(file.exists());
        // A null request shows that the DownloadManager entry was removed along with the file.
        assertNull(shadowOf(downloads).getRequest(id));
    }

    @Test
    public void resumesAPausedDownloadWhenStorageIsPermitted() throws Exception {
        // Storage permission is granted first, since resuming depends on it.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long id = enqueue(OfflineDownloader.getInstance(activity).generateFileName());
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED);
        OfflineDownloader.getInstance(activity).resumePendingDownloads(activity);
        // Resuming is expected to enqueue a fresh request and store its new id in the row, so the
        // wait ends when the stored id changes.
        await(() -> bgQuiet(() -> repository.loadDownloadedEpisodes().get(0).getDownloadId() != id));
        // The new id must name a live request in the shadow manager.
        assertNotNull(shadowOf(downloads).getRequest(bg(() -> repository.loadDownloadedEpisodes().get(0).getDownloadId())));
    }

    @Test
    public void aPausedDownloadWhoseFileIsSavedIsNotFetchedAgain() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        long id = enqueue(OfflineDownloader.getInstance(activity).generateFileName());
        // The file is fetched but no completion is sent, which leaves a paused request whose file
        // is already at its destination.
        fetch(id);
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_PAUSED);
        OfflineDownloader.getInstance(activity).resumePendingDownloads(activity);
        await(() -> complete.size() == 1);
        // The row keeps the original id, so no new request replaced it, and the download is still
        // listed as complete.
        assertEquals(id, complete.get(0).getDownloadId());
    }

    /** How often each listener got each progress (bytes so far) or error, by file name. */
    private final Map<String, Integer> heard = new ConcurrentHashMap<>();

    private void listen(String fileName) {
        OfflineDownloader.getInstance(activity).addListener(fileName, new OfflineDownloader.DownloadListener() {
            @Override
            public void onProgress(String fileName, DownloadProgress progress) {
                // downloaded is the byte count so far, so the same progress reported twice
                // increments one key.
                heard.merge(fileName + " " + progress.downloaded, 1, Integer::sum);
            }

            @Override
            public void onError(String fileName, String error) {
                heard.merge(fileName + " " + error, 1, Integer::sum);
            }
        });
    }

    /** Runs the main thread's due tasks for a while, however many keep coming. */
    private static void idle(long ms) throws InterruptedException {
        // Unlike a single idle call, this keeps running tasks one at a time for the whole span, so
        // tasks posted during the wait are run too.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            if (main.isIdle()) {
                Thread.sleep(10);
            } else {
                main.runOneTask();
            }
        }
    }

    @Test
    public void aBrokenDownloadReportsItsErrorOnce() throws Exception {
        long id = enqueue("sapp1.mp3");
        listen("sapp1.mp3");
        // The download fails before any progress is reported, so the broken-link error is the only
        // entry expected.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        String error = "sapp1.mp3 " + activity.getString(R.string.download_linkbroken);
        // Three seconds cover several of the poller's passes, and the error must still be counted
        // only once.
        idle(3000);
        assertEquals(Integer.valueOf(1), heard.get(error));
    }

    @Test
    public void aDownloadFinishingWhileAnotherRunsLeavesTheOthersProgressItsOwn() throws Exception {
        long first = enqueue("sapp1.mp3");
        // The second download gets no stored row, so only the downloader tracks it.
        long second = OfflineDownloader.getInstance(activity).enqueueDownload(activity, null, server.url() + "audio/1000002-2.wav", "sapp2.mp3");
        shadowOf(shadowOf(downloads).getRequest(second)).setStatus(DownloadManager.STATUS_RUNNING);
        // With 10 bytes so far, its only expected progress key is "sapp2.mp3 10".
        shadowOf(shadowOf(downloads).getRequest(second)).setBytesSoFar(10);
        listen("sapp2.mp3");
        idle(3000);
        complete(first);
        Thread.sleep(1500); // progress of both is read while the completion waits on the main thread
        // This idles in 100 ms slices until the completed row appears or 20 seconds pass. If the
        // row never appears, complete.get(0) below fails.
        for (long end = System.currentTimeMillis() + 20000; complete.isEmpty() && System.currentTimeMillis() < end; ) {
            idle(100);
        }
        assertEquals("sapp1.mp3", complete.get(0).getFileName());
        // Only sapp2's own 10-byte progress may be heard. Its listener must not receive the first
        // download's progress or completion, nor any error.
        assertEquals(Set.of("sapp2.mp3 10"), heard.keySet());
    }

    /**
     * Wraps bg for lambdas that cannot throw checked exceptions and turns any failure into an
     * AssertionError.
     */
    private static boolean bgQuiet(java.util.concurrent.Callable<Boolean> check) {
        try {
            return bg(check);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
