package app.support;

import android.app.DownloadManager;
import android.os.AsyncTask;

import com.zenverix.app.database.SonnetDatabase;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.data.PodcastRepository;

import org.greenrobot.eventbus.EventBus;

/** Waits on the app's background work (driving the main looper) and clears its singletons between tests. */
public final class MediaTestSupport {
    private MediaTestSupport() {
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** Room refuses the main thread. */
    public static <T> T bg(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    public static void resetSingletons() throws Exception {
        // Let queued database writes finish before the database closes.
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get();
        SonnetDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        // The downloader's polling thread reads its lists under this lock.
        Field downloads = OfflineDownloader.class.getDeclaredField("downloadIds");
        downloads.setAccessible(true);
        synchronized (downloads.get(null)) {
            // EventBus's default instance would hand events to screens of earlier tests.
            for (Class<?> c : new Class<?>[]{SonnetDatabase.class, PodcastRepository.class, AppPreferences.class, OfflineDownloader.class, EventBus.class}) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    if (!Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    if (f.get(null) instanceof Collection) {
                        ((Collection<?>) f.get(null)).clear();
                    } else if (f.get(null) instanceof Map) {
                        ((Map<?, ?>) f.get(null)).clear();
                    } else if (f.getType() == DownloadManager.class || (f.getType() == c && c != OfflineDownloader.class)) {
                        // The downloader keeps its one polling thread; it gets the next test's DownloadManager.
                        f.set(null, null);
                    }
                }
            }
        }
    }
}
