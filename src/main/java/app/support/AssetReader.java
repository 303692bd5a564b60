package app.support;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenverix.app.model.Episode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads bundled assets, finds episodes and shares podcasts and episodes as links that MainActivity
 * opens (https://podlink.example/p/podcast[/episode]).
 */
public class AssetReader {

    private static final String TAG = "AssetReader";
    private static final String SHARE_LINK = "https://podlink.example/p/";

    /**
     * The whole asset as UTF-8 text, or "" when it cannot be read (the caller's JSON parse then
     * fails).
     */
    public static String readAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read asset " + fileName, e);
            return "";
        }
    }

    public static String read(Context context, String fileName) {
        return readAsset(context, fileName);
    }

    /** The names separated by commas. */
    public static String join(List<String> names) {
        return String.join(",", names);
    }

    /** The position of the episode with this guid, or -1 when the guid is null or absent. */
    public static int findIndex(ArrayList<Episode> episodes, String episodeId) {
        if (episodeId == null) return -1;
        for (int i = 0; i < episodes.size(); i++) {
            if (episodeId.equals(episodes.get(i).getGuid())) return i;
        }
        return -1;
    }

    /** Shares an episode: its title and its link. */
    public static void shareEpisode(Context context, String audioUrl, String title, String imageUrl, String episodeId, String podcastId) {
        share(context, title, SHARE_LINK + podcastId + "/" + episodeId);
    }

    /** Shares a podcast: its title and its link, or its feed URL when it has no id. */
    public static void shareChannel(Context context, String title, String feedUrl, String channelId) {
        share(context, title, channelId == null || channelId.isEmpty() ? feedUrl : SHARE_LINK + channelId);
    }

    private static void share(Context context, String title, String link) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + link);
        Intent chooser = Intent.createChooser(send, title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
