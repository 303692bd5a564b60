/*
 * Gives the app one place for its local database work on subscribed podcasts, offline episodes,
 * episode plays and playback positions, all reached through the DAOs of SonnetDatabase. A few
 * methods call a DAO directly on the caller's thread and block it. The LiveData methods hand back
 * observable queries. The rest queue their work on an AsyncTask and return at once. Tasks started
 * with execute run one after another on AsyncTask's serial executor, while episode inserts and
 * updates use the thread pool and may overlap with them. The only state is the lazily created
 * singleton and its database handle.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import androidx.lifecycle.LiveData;

import app.listener.CompletionListener;
import app.support.CrashReporter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenverix.app.database.SonnetDatabase;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PodcastRepository {
    /**
     * Cached repository handed out by getInstance; it stays null until the first call.
     */
    private static PodcastRepository instance;
    private SonnetDatabase database;

    /**
     * Public, so a repository built here is separate from the cached one, though both reach
     * storage through SonnetDatabase.getInstance.
     */
    public PodcastRepository(Context context) {
        this.database = SonnetDatabase.getInstance(context);
    }

    public static PodcastRepository getInstance(Context context) {
        // Only the first caller's context is used to build the repository; later calls return the
        // cached one and never read their context.
        if (instance == null) {
            instance = new PodcastRepository(context);
        }

        return instance;
    }

    public List<OfflineEpisode> loadDownloadedEpisodes() {
        // Status 1 is the value addEpisode writes and observeDownloadedEpisodes also filters on.
        // markDownloadComplete writes 0, the value getDownloads filters on.
        return database.offlineEpisodeDao().getByStatus(1);
    }

    /**
     * Runs on the calling thread and removes every play row matched by this guid before returning.
     */
    public void removeEpisodePlays(String guid) {
        database.episodePlayDao().deleteByGuid(guid);
    }

    public List<EpisodePlay> listEpisodePlays() {
        return database.episodePlayDao().getAll();
    }

    /**
     * Each array element is converted into a SubscribedPodcast and inserted on a background task,
     * one DAO insert per element rather than a batch.
     */
    @SuppressLint("StaticFieldLeak")
    public void insertParsedPodcasts(final JsonArray listPodcasts) {
        // Both a null and an empty array return here without starting a task.
        if (listPodcasts == null) return;

        if (listPodcasts.size() == 0) return;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // The try sits inside the loop, so one malformed element is reported and skipped
                // while the remaining elements are still inserted.
                for (int i=0; i<listPodcasts.size(); i++) {
                    try {
                        JsonObject jsonPodcast = listPodcasts.get(i).getAsJsonObject();

                        // Insertar podcast
                        SubscribedPodcast podcast = new SubscribedPodcast();
                        // These five keys must be present with non-null values: a missing key
                        // makes get return null and throw NullPointerException, and a JSON null
                        // makes getAsString throw; either way the podcast is skipped.
                        podcast.setItunesId(jsonPodcast.get("itunes_id").getAsString());
                        podcast.setPodTitle(jsonPodcast.get("title").getAsString());
                        podcast.setPodAuthor(jsonPodcast.get("author").getAsString());
                        podcast.setPodImage(jsonPodcast.get("img").getAsString());
                        podcast.setLanguage(jsonPodcast.get("language").getAsString());

                        // The key must exist, because isJsonNull is called on the result of get; a
                        // JSON null only leaves the feed URL unset.
                        JsonElement feedurl = jsonPodcast.get("feedurl");
                        if (!feedurl.isJsonNull()) {
                            podcast.setFeedUrl(feedurl.getAsString());
                        }

                        // Categories are read in order and stop at the first null one
                        ArrayList<String> listCategories = new ArrayList<>();
                        // Example: cat1 "a", cat2 "b", cat3 null gives ["a","b"] and cat4 to cat6
                        // are never read; a missing catN key throws and skips the whole podcast.
                        JsonElement cat1 = jsonPodcast.get("cat1");
                        if (!cat1.isJsonNull()) {
                            listCategories.add(cat1.getAsString());

                            JsonElement cat2 = jsonPodcast.get("cat2");
                            if (!cat2.isJsonNull()) {
                                listCategories.add(cat2.getAsString());

                                JsonElement cat3 = jsonPodcast.get("cat3");
                                if (!cat3.isJsonNull()) {
                                    listCategories.add(cat3.getAsString());

                                    JsonElement cat4 = jsonPodcast.get("cat4");
                                    if (!cat4.isJsonNull()) {
                                        listCategories.add(cat4.getAsString());

                                        JsonElement cat5 = jsonPodcast.get("cat5");
                                        if (!cat5.isJsonNull()) {
                                            listCategories.add(cat5.getAsString());

                                            JsonElement cat6 = jsonPodcast.get("cat6");
                                            if (!cat6.isJsonNull()) {
                                                listCategories.add(cat6.getAsString());
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The array holds between zero and six entries, as many as were read
                        // before the first null.
                        podcast.setGenreIds(listCategories.toArray(new String[listCategories.size()]));

                        // Insert failures land in the same catch as parse errors, so they skip
                        // only this podcast.
                        database.subscribedPodcastDao().insert(podcast);
                    } catch (Exception e) {
                        // The exception is reported and the loop moves on to the next element.
                        CrashReporter.logException(e);
                    }
                }

                return null;
            }
        }.execute();
    }

    /**
     * Runs on the serial executor, so it is ordered behind any earlier execute-based tasks from
     * this repository.
     */
    public void insertOrUpdatePosition(final EpisodePosition position) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // A position read back from the table has its id and updates that row.
                if (position.getId() == 0) database.episodePositionDao().insert(position);
                else database.episodePositionDao().update(position);
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void insertPodcast(final SubscribedPodcast podcast) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Returns before the row is written; code that needs the new row must observe the
                // table instead of reading right after this call.
                database.subscribedPodcastDao().insert(podcast);
                return null;
            }
        }.execute();
    }

    /**
     * Stores a new position row on the calling thread, so a following findPosition finds it.
     */
    public void insertPosition(final EpisodePosition position) {
        database.episodePositionDao().insert(position);
    }

    public EpisodePosition findPosition(String episodeId, String podcastId) {
        // The DAO takes the podcast id first, so the arguments are passed in the reverse of this
        // method's order.
        return database.episodePositionDao().findByPubDateAndCollection(podcastId, episodeId);
    }

    /**
     * Uses the thread pool, so this insert can run alongside or ahead of tasks queued with
     * execute.
     */
    public void insertEpisodeAsync(final OfflineEpisode episode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.offlineEpisodeDao().insert(episode);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public long insertEpisodePlay(final EpisodePlay episode) {
        try {
            // Returns the DAO's result for the new play row on the calling thread.
            return database.episodePlayDao().insert(episode);
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception is printed and mapped to -1, so callers must check for -1 to detect a
            // failed insert.
            return -1;
        }
    }

    public void addEpisode(String collectionId, String guid, String mp3Link, String fileName, String title,
                           String description, String logo, String time, long downloadId,
                           String podcastName) {

        OfflineEpisode offEp = new OfflineEpisode();
        offEp.setCollectionId(collectionId);
        offEp.setFileName(fileName);
        offEp.setDownloadId(downloadId);
        offEp.setMp3Link(mp3Link);
        offEp.setStatus(1);
        // The guid is stored in the pubDate field; no separate guid field is set.
        offEp.setPubDate(guid);
        // The download time recorded is the device clock at the moment this method runs.
        offEp.setDate(new Date());
        offEp.setTitle(title);
        offEp.setLogoLink(logo);
        offEp.setTime(time);
        offEp.setDesc(description);
        offEp.setPodcastName(podcastName);
        // The insert is queued on the pool, so the row may not exist yet when this method returns.
        insertEpisodeAsync(offEp);

        // Logged right after queuing, possibly before the insert has run.
        Log.d("FLAG INSERTED", "Episode inserted " + fileName);

    }

    public LiveData<List<OfflineEpisode>> getDownloads() {
        return database.offlineEpisodeDao().observeByStatus(0);
    }

    public LiveData<List<SubscribedPodcast>> observeAllPodcasts() {
        return database.subscribedPodcastDao().observeAll();
    }

    public List<SubscribedPodcast> loadAllPodcasts() {
        return database.subscribedPodcastDao().getAll();
    }

    public LiveData<SubscribedPodcast> observePodcastByTitle(String title) {
        return database.subscribedPodcastDao().observeByTitle(title);
    }

    public LiveData<SubscribedPodcast> observePodcastByTitleAndAuthor(String title, String author) {
        return database.subscribedPodcastDao().observeByTitleAndAuthor(title, author);
    }

    public LiveData<SubscribedPodcast> observePodcastByItunesId(String itunesId) {
        return database.subscribedPodcastDao().observeByItunesId(itunesId);
    }

    public LiveData<OfflineEpisode> observeEpisodeByMp3Link(String mp3Link) {
        return database.offlineEpisodeDao().observeByMp3Link(mp3Link);
    }

    public LiveData<List<OfflineEpisode>> observeEpisodesByPodcast(String collectionId) {
        return database.offlineEpisodeDao().observeByCollectionId(collectionId);
    }

    public LiveData<List<OfflineEpisode>> observeDownloadedEpisodes() {
        return database.offlineEpisodeDao().observeByStatus(1);
    }

    public LiveData<List<EpisodePosition>> getHistory() {
        return database.episodePositionDao().observeAll();
    }


    @SuppressLint("StaticFieldLeak")
    public void updatePodcast(final SubscribedPodcast processedPodcast) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.subscribedPodcastDao().update(processedPodcast);
                return null;
            }
        }.execute();
    }

    /**
     * Delegates to an update only, so a podcast with no stored row is not inserted.
     */
    public void save(final SubscribedPodcast podcast) {
        updatePodcast(podcast);
    }

    @SuppressLint("StaticFieldLeak")
    public void deletePodcast(final SubscribedPodcast processedPodcast) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.subscribedPodcastDao().delete(processedPodcast);
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void deleteEpisodeAndNotify(final OfflineEpisode episode, final CompletionListener aListener) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.offlineEpisodeDao().delete(episode);
                return null;
            }

            // Runs on the main thread after the delete returns; aListener must be non-null.
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                aListener.onComplete();
            }
        }.execute();
    }

    public void markDownloadComplete(final String fileName) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs on the pool; if the matching insert has not run yet or no row has this file
                // name, ep is null and nothing changes.
                OfflineEpisode ep = database.offlineEpisodeDao().getByFileName(fileName);
                if (ep != null) {
                    ep.setStatus(0);
                    // Called from the background thread, this queues a second pool task, so the
                    // status write finishes after this task returns.
                    updateEpisode(ep);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void deletePodcastByItunesId(final String itunesId) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Removes every subscribed podcast row whose iTunes id matches, with no result
                // reported back to the caller.
                database.subscribedPodcastDao().deleteByItunesId(itunesId);
                return null;
            }
        }.execute();
    }

    @SuppressLint("StaticFieldLeak")
    public void updateEpisode(final OfflineEpisode episode) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                database.offlineEpisodeDao().update(episode);
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void clearHistory() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Removes every stored playback position; no filter is applied.
                database.episodePositionDao().deleteAll();
                return null;
            }
        }.execute();
    }
}
