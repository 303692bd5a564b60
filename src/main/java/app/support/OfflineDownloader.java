/*
 * Queues episode downloads with the system DownloadManager into a Podcasts/offline_podcasts
 * folder, placed at the part of the app's external files path that comes before /Android/. It
 * tracks the downloads and reports progress to listeners keyed by file name. enqueueDownload
 * appends each file name and download id to two static parallel lists at the same index. A
 * background thread started by the first getInstance polls those ids each second and posts
 * progress and failures to listeners on the UI thread of the latest context given to getInstance.
 * A completion receiver marks finished files in the repository, and PendingDownloadsTask revisits
 * stored episodes whose downloads are paused.
 */
package app.support;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenverix.app.R;
import com.zenverix.app.utils.NotificationHelper;

import app.model.DownloadProgress;
import app.data.OfflineEpisode;
import app.data.PodcastRepository;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OfflineDownloader {

    /**
     * Fetched from the first context passed to getInstance and kept for the process; the poller,
     * the receiver and PendingDownloadsTask all query it.
     */
    private static DownloadManager downloadManager;

    /**
     * Keyed by the file name given to enqueueDownload. addListener adds entries; the completion
     * receiver removes one when its download succeeds, and clearListeners removes them all.
     */
    static HashMap<String,DownloadListener> listeners = new HashMap<>();

    /**
     * Parallel to downloadIds: downloadTitles.get(i) is the file name of the download whose id is
     * downloadIds.get(i).
     */
    private static ArrayList<String> downloadTitles = new ArrayList<>();
    /**
     * The monitor of this list guards both lists in the poller, enqueueDownload and the receiver.
     */
    private static ArrayList<Long> downloadIds = new ArrayList<>();
    private static OfflineDownloader instance;
    /**
     * Replaced on every getInstance call. The poller casts it to Activity to reach the UI thread,
     * so callbacks go through whichever context came last.
     */
    private static Context appContext;
    /**
     * Titles of episodes deleted through removeDownload. removePendingDownload takes out an equal
     * string, and getPendingDownloads hands out this same list.
     */
    private ArrayList<String> pendingDownloads = new ArrayList<>();
    /**
     * Used, together with storagePermissions, when PendingDownloadsTask finds a paused download
     * with no file and no write permission.
     */
    int requestCode = 1;
    String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};



    /**
     * Builds a log label from the reason name (for failed and paused), or "Filename:\n" for
     * success, then a space and the status name. Example: STATUS_FAILED with
     * ERROR_INSUFFICIENT_SPACE gives "ERROR_INSUFFICIENT_SPACE STATUS_FAILED"; an unmatched reason
     * gives " STATUS_FAILED", and an unmatched status gives a lone space.
     */
    private static String getStatusText(int status, int reason) {
        String text = "";

        String statusText = "";

        switch (status) {
            case DownloadManager.STATUS_FAILED:
                statusText = "STATUS_FAILED";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        text = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        text = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        text = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        text = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        text = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        text = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        text = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        text = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        text = "ERROR_UNKNOWN";
                        break;
                }
                break;
            case DownloadManager.STATUS_PAUSED:
                statusText = "STATUS_PAUSED";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        text = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        text = "PAUSED_UNKNOWN";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        text = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        text = "PAUSED_WAITING_TO_RETRY";
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                statusText = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusText = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusText = "STATUS_SUCCESSFUL";
                text = "Filename:\n";
                break;
        }

        text += " " + statusText;
        return text;
    }

    // private constructor to enforce singleton pattern
    private OfflineDownloader() {
    }

    /**
     * The first call creates the instance and starts the single polling thread, and the
     * DownloadManager is fetched only once. Every call replaces appContext, and the poller casts
     * that context to Activity, so callers must pass an Activity while downloads are tracked.
     */
    public static OfflineDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineDownloader();
            startProgressPolling();
        }
        if (downloadManager == null) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        appContext=context;
        return instance;
    }

    /**
     * Runs for the life of the process. An outer loop waits 2 seconds between checks while nothing
     * is tracked; while ids exist, an inner loop queries each one and then sleeps 1 second.
     */
    private static void startProgressPolling() {
        // create a new thread to periodically check the download progress
        new Thread() {
            public void run() {
                    try {
                        // poll the download manager to get the progress of all downloads
                        while (true) {
                            DownloadManager.Query query = new DownloadManager.Query();
                            boolean downloading = downloadIds.size() != 0;
                            while (downloading) {
                                // The size is read again on every pass. enqueueDownload and the
                                // completion receiver change the lists from other threads, so a pass
                                // holds their lock.
                                synchronized (downloadIds) {
                                    for (int i = 0; i < downloadIds.size(); i++) {
                                        if(downloadIds.get(i)!=null) {
                                            // One Query is reused; each setFilterById call
                                            // replaces the previous id filter.
                                            query.setFilterById(downloadIds.get(i));
                                            Cursor cursor = downloadManager.query(query);
                                            if (cursor.moveToFirst()) {
                                                int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                                                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                                // Pending downloads are skipped, so listeners hear
                                                // nothing until the DownloadManager starts the
                                                // download.
                                                if (status != DownloadManager.STATUS_PENDING) {
                                                    Log.i("FLAG", "Downloading");
                                                    long bytesDownloaded = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                                                    // The total is passed to DownloadProgress as it
                                                    // stands, including the -1 that DownloadManager
                                                    // reports while the size is unknown.
                                                    long bytesTotal = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                                    Log.d("FLAG", bytesDownloaded + " " + bytesTotal);
                                                    // Copied for the UI-thread runnables, since entries
                                                    // may have been removed before they run.
                                                    String title = downloadTitles.get(i);
                                                    // update the listener with the progress of the download
                                                    ((Activity) appContext).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            DownloadProgress downloadProgress = new DownloadProgress(bytesDownloaded, bytesTotal);
                                                            if (title != null) {
                                                                DownloadListener listener = listeners.get(title);
                                                                if (listener != null) {
                                                                    listener.onProgress(title, downloadProgress);
                                                                }
                                                            }
                                                        }
                                                    });
                                                    // A failed download first gets a progress callback
                                                    // in this pass, then an error carrying the
                                                    // broken-link string.
                                                    if (status == DownloadManager.STATUS_FAILED) {
                                                        Log.i("FLAG Downloading mp3 error", getStatusText(status, reason));
                                                        // update the listener with the error message
                                                        ((Activity) appContext).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (title != null) {
                                                                    DownloadListener listener = listeners.get(title);
                                                                    if (listener != null) {
                                                                        listener.onError(title, appContext.getString(R.string.download_linkbroken));
                                                                    }
                                                                }
                                                            }
                                                        });
                                                        // A failed download is no longer tracked, so its
                                                        // error is sent once.
                                                        downloadTitles.remove(i);
                                                        // The decrement keeps the loop on the entry that
                                                        // shifted into slot i.
                                                        downloadIds.remove(i--);
                                                        // The check after the for loop keeps the inner loop
                                                        // going while any id remains.
                                                        downloading = false;

                                                    }
                                                    // Successful downloads stay in the lists here; the
                                                    // completion receiver removes them once the
                                                    // broadcast arrives.
                                                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                                        Log.i("FLAG", "done");
                                                        downloading = false;

                                                    }
                                                }

                                            }
                                            // Closed for each tracked id, whether or not a row was
                                            // found.
                                            cursor.close();
                                        }

                                    }
                                }

                                // pause for 1 second before checking again; the inner loop ends
                                // once nothing is tracked, however the lists were emptied
                                downloading = downloadIds.size() != 0;
                                SystemClock.sleep(1000);
                            }
                            // Idle wait before checking again for newly enqueued ids.
                            Thread.sleep(2000);

                        }
                    } catch (InterruptedException ex) {
                        // An interrupt ends both loops, and with them the thread; polling does not
                        // restart.
                        ex.printStackTrace();
                    }

            }
        }.start();
    }


    /**
     * Deletes the episode's file from the offline folder, removes its entry from the
     * DownloadManager, adds its title to pendingDownloads and deletes it from the repository.
     */
    public void removeDownload(Context context, OfflineEpisode offlineEpisode) {
        String folderPath = null;
        final File[] externalFilesDirs = context.getExternalFilesDirs(null);
        // With one dir, index 0 is used; with two or more, index 1 is used, the same choice
        // enqueueDownload makes, so the path points at the file that was downloaded.
        if (externalFilesDirs.length == 1) {
            folderPath = externalFilesDirs[0].getPath();
        } else {
            folderPath = externalFilesDirs[1].getPath();
        }

        // Example: /storage/V/Android/data/pkg/files is cut to /storage/V and becomes
        // /storage/V/Podcasts/offline_podcasts.
        int subIndex = folderPath.indexOf("/Android/");

        folderPath = folderPath.substring(0, subIndex) + "/Podcasts/offline_podcasts";

        File podcastsFile = new File(folderPath, offlineEpisode.getFileName());
        if(podcastsFile.exists()){
            podcastsFile.delete();
        }
        // Removed from the DownloadManager even when the file was already gone.
        downloadManager.remove(offlineEpisode.getDownloadId());
        pendingDownloads.add(offlineEpisode.getTitle());
        // The completion callback is a no-op, so nothing waits for the repository delete to
        // finish.
        PodcastRepository.getInstance(context).deleteEpisodeAndNotify(offlineEpisode,()->doNothing());
    }

    private static void doNothing(){

    }

    /**
     * Removes the first equal string, if there is one; an absent value changes nothing.
     */
    public void removePendingDownload(String offlineGuid) {
        pendingDownloads.remove(offlineGuid);
    }

    public void resumePendingDownloads(Context context) {
        // Each call starts a new task that checks all stored episodes in the background.
        new PendingDownloadsTask(context).execute();
    }

    /*
     * AsyncTask that retries downloads that are paused.
     */
    private class PendingDownloadsTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held weakly; the context is read once in doInBackground and also serves as the Activity
         * for the permission request.
         */
        private final WeakReference<Context> contextRef;

        public PendingDownloadsTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... params) {
            Context context = contextRef.get();
            // Every stored offline episode is checked. This local list hides the outer
            // pendingDownloads field of titles.
            List<OfflineEpisode> pendingDownloads = PodcastRepository.getInstance(context).loadDownloadedEpisodes();
            if (pendingDownloads != null) {

                for (OfflineEpisode offlineEpisode : pendingDownloads) {
                    // Initialize a new query for the download ID
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(offlineEpisode.getDownloadId());
                    Cursor cursor = downloadManager.query(query);
                    // Only paused downloads are handled
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        if (status == DownloadManager.STATUS_PAUSED) {
                            // The folder enqueueDownload saves to.
                            File[] dirs = context.getExternalFilesDirs(null);
                            String root = dirs[dirs.length == 1 ? 0 : 1].getPath();
                            // Same folder and file-name rule as enqueueDownload, written inline.
                            File file = new File(root.substring(0, root.indexOf("/Android/")) + "/Podcasts/offline_podcasts", offlineEpisode.getFileName());
                            // For a paused download, a file with bytes is marked complete, an
                            // empty file is deleted, and a missing file is enqueued again if write
                            // permission is granted.
                            if (file.exists()) {
                                if (file.length() > 0) {
                                    PodcastRepository.getInstance(context).markDownloadComplete(offlineEpisode.getFileName());
                                } else {
                                    // Delete the file with 0 KB size
                                    file.delete();
                                }
                            } else {
                                if(ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED){
                                    // retry the download
                                    CrashReporter.logDebug("DownloadPendingOfflineEpisodes retry",offlineEpisode.getFileName());

                                    // Re-enqueueing creates a new DownloadManager entry. Its id is
                                    // stored on the episode, so later checks and removeDownload
                                    // refer to the new download.
                                    long downloadId = OfflineDownloader.getInstance(context).enqueueDownload(context, offlineEpisode, offlineEpisode.getMp3Link(), offlineEpisode.getFileName());
                                    offlineEpisode.setDownloadId(downloadId);
                                    PodcastRepository.getInstance(context).updateEpisode(offlineEpisode);
                                }else{
                                    // The context is cast to Activity, and the result of the
                                    // request goes to that Activity under requestCode 1.
                                    ActivityCompat.requestPermissions((Activity) context,storagePermissions,requestCode);
                                }
                            }
                        }

                    }
                    // Closed for every episode, whether or not a row was found.
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {

        }

    }

    /**
     * Registers downloadReceiver on the application context, which outlives any screen, then
     * queues the request and starts tracking it.
     */
    public long enqueueDownload(Context context, OfflineEpisode offlineEpisode, String url, String fileName) {
        // The receiver is registered on each call, and it handles completion for every download.
        IntentFilter intFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.getApplicationContext().registerReceiver(downloadReceiver, intFilter);


        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Allows mobile and Wi-Fi. The system notification is hidden and the file is kept out of
        // the Downloads UI, so the user sees progress only through the listeners.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setTitle(fileName);
        request.setDescription("Downloading");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);


        // Chooses the external files dir by the same rule as removeDownload and
        // PendingDownloadsTask: index 0 if there is only one, otherwise index 1.
        final File[] externalFilesDirs = context.getExternalFilesDirs(null);
        String path;
        if(externalFilesDirs.length==1){
            for(File file: externalFilesDirs){
                Log.d("PATH",file.getPath());
            }
            path = externalFilesDirs[0].getPath();
        }else{
            for(File file: externalFilesDirs){
                Log.d("PATH",file.getPath());
            }
            path = externalFilesDirs[1].getPath();
        }
        Log.d("PATH",path);

        int subIndex = path.indexOf("/Android/");
        // Keeps the part of the path before /Android/, for example /storage/V from
        // /storage/V/Android/data/pkg/files.
        String actualFilepath = path.substring(0, subIndex);
        final File offlineFile = new File(actualFilepath, "/Podcasts/offline_podcasts");

        final File podcastsFile = new File(actualFilepath + "/Podcasts/offline_podcasts", fileName);
        // mkdirs also creates the Podcasts folder if it is missing.
        if (!offlineFile.exists()) {
            // Create the directory if it doesn't exist
            offlineFile.mkdirs();
        }
        request.setDestinationUri(Uri.fromFile(podcastsFile));
        request.setVisibleInDownloadsUi(false);
        request.addRequestHeader("User-Agent", "Tidewell/Android (Download)");
        request.setMimeType("*/*");
        // The returned id is what the poller, the receiver and the stored episode use to identify
        // this download.
        long id = downloadManager.enqueue(request);
        Log.d("DOWNLOADS",id+" "+fileName);
        // Appended together, under the polling thread's lock, so the title and the id share one
        // index.
        synchronized (downloadIds) {
            downloadTitles.add(fileName);
            downloadIds.add(id);
        }
        return id;
    }


    /**
     * Handles every download-complete broadcast, and ignores ids that are not in the lists. On
     * success it drops the file's listener, shows the download-ready notification, marks the file
     * complete in the repository and removes the name and id from the lists.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 if the broadcast carries no id.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            final DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            final Cursor cursor = downloadManager.query(query);
            if (cursor.moveToFirst()) {
                final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.d("DOWNLOADS",downloadId+" ");
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    // Under the polling thread's lock, as the lists are changed here.
                    synchronized (downloadIds) {
                        // The long is boxed to Long, which compares by value, so contains, indexOf
                        // and remove all find the stored id.
                        if (downloadIds.contains(downloadId)) {
                            String fileName = downloadTitles.get(downloadIds.indexOf(downloadId));
                            if(listeners!=null){
                                DownloadListener listener = listeners.get(fileName);
                                if(listener!=null){
                                    listeners.remove(fileName);
                                }
                            }
                            NotificationHelper.getInstance().showDownloadReadyNotification(context);
                            PodcastRepository.getInstance(context).markDownloadComplete(fileName);
                            Log.d("DOWNLOADS",downloadId+" COMPLETED");
                            // Both removals are by value: the first equal name and the first equal
                            // id.
                            downloadTitles.remove(fileName);
                            downloadIds.remove(downloadId);
                        }
                    }

                } else {

                    // Any other final status is only logged here; the poller is what reports
                    // failures to listeners.
                    Log.d("FLAG FAIL", getStatusText(status, cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))));
                }
            }
            cursor.close();
        }
    };

    public  ArrayList<String> getPendingDownloads() {
        // Hands out the field itself, so changes by callers affect this downloader's list.
        return pendingDownloads;
    }

    public String generateFileName(){
        // Example: at 1000 ms past the epoch the name is sapp1000.mp3; two calls in the same
        // millisecond return the same name.
        Date date = new Date();
        return "sapp"+date.getTime()+ ".mp3";
    }
    public void clearListeners(){
        // Tracked downloads carry on; their later callbacks simply find no listener.
        if(listeners!=null){
            listeners.clear();
        }
    }

    public void onDownloadFinished(Context context, OfflineEpisode offlineEpisode) {

    }

    /**
     * The key must be the file name given to enqueueDownload.
     */
    public void addListener(String fileName, DownloadListener listener) {
      // A second listener for the same name replaces the first.
      listeners.put(fileName,listener);
    }

    /**
     * The poller calls these on the UI thread: onProgress each second once a download has started,
     * and onError once when it fails.
     */
    public interface DownloadListener {
        void onProgress(String fileName,DownloadProgress progress);
        void onError(String fileName, String error);
    }


}
