/*
 * Shows one podcast's page: a subscribe header row, a description row and an episode list built
 * from a feed fetched over the network, with swipe-to-toggle played state, downloads and an order
 * toggle. One of three factories stores the arguments that onCreate reads back. onCreateView then
 * builds the adapter, header rows, swipe and endless-scroll handlers and starts the feed request,
 * whose callback stores fullChannel and calls renderEpisodes. renderEpisodes appends Episode
 * objects to the episodes list, tracks progress with nextFeedIndex and asks SubscriptionStore for
 * the saved order. Subscribing and unsubscribing update that store, the local repository and the
 * remote API, and repaint header row 0, which a background cover download also tints.
 */
package app.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import feed.FeedResponse;
import feed.PodcastChannel;

import com.zenverix.app.model.Episode;
import com.zenverix.app.model.Podcast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;
import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import app.adapters.PodcastChannelAdapter;
import app.adapters.PodcastInfo;
import app.adapters.Title;
import api.AuthApiClientHolder;
import api.ItunesClients;
import api.PodcastApi;
import api.PodcastDetailsApi;
import app.data.EpisodePlay;
import app.data.OfflineEpisode;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import app.net.ServerSettings;
import app.support.AppConstants;
import app.support.AppUtils;
import app.support.AssetReader;
import app.support.CrashReporter;
import app.support.LiveDataUtils;
import app.support.LoadingHelper;
import app.support.OfflineDownloader;
import app.support.PlayingBottomSheet;
import app.support.UnsubscribeBottomSheet;
import com.zenverix.app.utils.PreferenceManager;

import logging.DebugLog;

import subscription.SubscriptionStore;

import text.TextFormatter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import scroll.EndlessScrollListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PodcastFragment extends NavigationFragment {

    /**
     * Header row for the subscribe button, built by setupHeader and handed over with setInfo;
     * later label, background and colour changes go through episodeAdapter.getInfo() followed by a
     * repaint of row 0.
     */
    private PodcastInfo subscribeHeader;
    /**
     * Description row built by setupHeader; loadChannel replaces its label when a subscribed
     * podcast had no subtitle.
     */
    private Title descriptionHeader;
    private FirebaseAnalytics analytics;
    private RecyclerView recyclerView;
    private EndlessScrollListener scrollListener;
    private Podcast podcast;
    private PodcastChannel channel;
    private PodcastChannel fullChannel;
    /**
     * Id used for repository and subscription lookups; onCreateView takes it from the subscribed
     * podcast first, then from the podcast, and it stays empty when neither argument was given.
     */
    private String podcastId = "";
    /**
     * Episodes built so far by renderEpisodes; the fragment passes this list to the adapter's
     * constructor and to setEpisodes.
     */
    private ArrayList<Episode> episodes = new ArrayList<>();
    /**
     * When false, saveSubscription skips the metadata and categories request; onCreate defaults it
     * to true when the key is absent.
     */
    private Boolean shouldUpdateMetadata = true;
    /**
     * One-shot flag set by the order toggle: the next renderEpisodes reverses the feed in place,
     * rebuilds the list from the start and clears the flag.
     */
    private Boolean reverseOrder = false;
    private SubscribedPodcast subscribedPodcast;
    private Bundle analyticsParams = new Bundle();
    private SubscriptionStore subscriptionManager;
    private PodcastChannelAdapter episodeAdapter;
    private String episodeId;
    /**
     * Lets renderEpisodes open the player sheet for episodeId on its first pass only.
     */
    private boolean firstLoad = true;
    // The index in fullChannel's episodes of the first entry not yet read.
    private int nextFeedIndex = 0;
    /**
     * Permission and request code passed to requestPermissions when a download is tried without
     * storage access.
     */
    String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    int permissionRequestCode = 1;

    /**
     * Kept as one Runnable field so unsubscribeAfterDelay can post it to a Handler.
     */
    private final Runnable unsubscribeCheck = () -> checkUnsubscribe();

    /**
     * Takes title, author and description from the fetched channel when present, otherwise from
     * the subscribed podcast; with neither they stay empty. The local podcastId hides the field
     * and is filled only from the subscribed podcast.
     */
    private void setupHeader(int background) {
        String title = "";
        String subtitle = "";
        String description = "";
        String podcastId = "";

        if (channel != null) {
            title = channel.getTitle();
            subtitle = channel.getAuthor();
            description = channel.getDescription();
        } else if (subscribedPodcast != null) {
            title = subscribedPodcast.getTitle();
            subtitle = subscribedPodcast.getAuthor();
            description = subscribedPodcast.getSubtitle();
            podcastId = subscribedPodcast.getId();
        }

        description = TextFormatter.format(description);

        // The header id is the podcast's when one was passed, else the local one; e.g. with
        // podcast null and a subscribed podcast set, the subscription's id is used. The colour
        // resource is resolved with no theme.
        subscribeHeader = new PodcastInfo(podcast != null ? podcast.getId() : podcastId, title, R.string.subscribe, AppConstants.enclosureUrl, subtitle, getResources().getColor(background, null), R.drawable.subscribe_background);
        descriptionHeader = new Title(description);

    }

    /**
     * Swiping an episode row right toggles its played state. While dragging, the drawn offset is
     * capped at a third of the row width, and the uncovered strip is painted with a colour and a
     * label naming the state the swipe will set.
     */
    private void setupSwipe() {
        ItemTouchHelper.SimpleCallback simpleCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {

            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Header and about rows report no swipe directions, so ItemTouchHelper does not
                // start a swipe on them.
                if (viewHolder instanceof PodcastChannelAdapter.HeaderViewHolder || viewHolder instanceof PodcastChannelAdapter.AboutViewHolder)
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // Drag-to-reorder is not used; any move is refused.
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Passes the row's adapter position to the adapter, which flips that episode's
                // played state.
                episodeAdapter.togglePlayed(viewHolder.getAdapterPosition());
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {


                // Caps the offset handed to the default drawing: on a 900 px row a 500 px drag is
                // drawn at 300 px.
                if (dX > viewHolder.itemView.getWidth() / 3f)
                    dX = viewHolder.itemView.getWidth() / 3f;

                super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

                boolean isPlayed = episodeAdapter.isPlayed(viewHolder.getAdapterPosition());
                // Clipping to the strip from the left edge to dX keeps the colour and label off
                // the part of the row still showing.
                canvas.clipRect(0, viewHolder.itemView.getTop(), dX, viewHolder.itemView.getBottom());

                // Below a quarter of the width, e.g. under 225 px on a 900 px row, the strip is
                // dark grey; past that it is blue when the swipe will mark the episode unplayed
                // and orange when it will mark it played.
                if (dX < viewHolder.itemView.getWidth() / 4f)
                    canvas.drawColor(Color.DKGRAY);
                else if (isPlayed)
                    canvas.drawColor(ContextCompat.getColor(getContext(), R.color.googleblue));
                else canvas.drawColor(ContextCompat.getColor(getContext(), R.color.orange));

                // The label names the state the swipe will set, the opposite of the current one.
                String text = isPlayed ? "UNPLAYED" : "PLAYED";
                Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.manrope_extrabold);
                Paint paint = new Paint();
                paint.setColor(Color.WHITE);
                paint.setTextSize(50);
                paint.setTypeface(typeface);
                paint.setTextAlign(Paint.Align.LEFT);

                // Centres the text vertically: the row's midpoint minus half of descent plus
                // ascent, where ascent is negative; for a row at top 100 with height 120, ascent
                // -40 and descent 10, yPos is 160 + 15 = 175.
                int yPos = (int) ((viewHolder.itemView.getTop() + viewHolder.itemView.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2));
                canvas.drawText(text, viewHolder.itemView.getLeft() + 40, yPos, paint);

            }

            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                // Matches the one-third cap on the drawn offset used in onChildDraw.
                return .33333334f;
            }

        };

        new ItemTouchHelper(simpleCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Observes the stored offline episodes of this podcast for as long as the view lives; each
     * emission goes to onEpisodesLoaded.
     */
    private void loadEpisodes(String id, boolean downloadEpisode) {

        PodcastRepository.getInstance(requireActivity()).observeEpisodesByPodcast(id).observe(getViewLifecycleOwner(), this::onEpisodesLoaded);

    }

    /**
     * Acts only for an episode with no stored record and no pending download. With storage
     * permission it queues the file under a new name and records it in the repository; without it,
     * the call only requests the permission and queues nothing.
     */
    private void downloadEpisode(Episode episode, OfflineEpisode storedEpisode) {
        if (storedEpisode == null) {

            if (!OfflineDownloader.getInstance(getContext()).getPendingDownloads().contains(episode.getGuid())) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    String fileName = OfflineDownloader.getInstance(getContext()).generateFileName();
                    long downloadId = OfflineDownloader.getInstance(getContext()).enqueueDownload(requireContext(), storedEpisode, episode.mp3Link, fileName);

                    // Podcast id falls back to the subscribed podcast's, then to an empty string.
                    String id = podcast != null ? podcast.getId() : subscribedPodcast != null ? subscribedPodcast.getId() : "";
                    // Cover falls back in order: the podcast's image URL, a cover path built from
                    // the podcast id and passed through ServerSettings.resolve, the subscribed
                    // podcast's image, then an empty string.
                    String cover = podcast != null ? podcast.getImageUrl() != null ? podcast.getImageUrl() : ServerSettings.resolve(String.format("https://covers.podcast-app.example/covers/%s.jpg", podcast.getId())) : subscribedPodcast != null ? subscribedPodcast.getImageUrl() : "";

                    // The record keeps the generated file name and the download id returned by
                    // enqueueDownload.
                    PodcastRepository.getInstance(requireActivity()).addEpisode(id, episode.getGuid(), episode.mp3Link, fileName, episode.getTitle(), episode.summary, cover, episode.getDuration(), downloadId, episode.getShowTitle());
                    Toast.makeText(requireActivity(), "Downloading episode", Toast.LENGTH_LONG).show();

                } else {
                    ActivityCompat.requestPermissions(getActivity(), storagePermissions, permissionRequestCode);
                }

            }
        } else {
            MainActivity activity = (MainActivity) requireActivity();

            // For a stored episode whose status is anything other than 1, adds another observation
            // of the podcast's stored episodes, whose results go to onEpisodesLoaded.
            if (storedEpisode.getStatus() != 1) {
                loadEpisodes(podcastId, true);
            }


        }
    }

    /**
     * Handles the adapter's download control. The guid is removed from pending first, so the
     * pending check in downloadEpisode does not skip it. Unless a download is in progress, the
     * stored record for the mp3 link is observed with this fragment as lifecycle owner, and every
     * emission runs downloadEpisode. A completed download shows one fragment, one in progress
     * another; with both flags false none is shown.
     */
    public void onDownloadAction(Episode episode, boolean downloadCompleted,
                                 boolean inProgress) {
        OfflineDownloader.getInstance(getContext()).removePendingDownload(episode.getGuid());
        if (!inProgress) {
            PodcastRepository.getInstance(requireActivity()).observeEpisodeByMp3Link(episode.mp3Link).observe(PodcastFragment.this, storedEpisode -> {
                downloadEpisode(episode, storedEpisode);
            });
        }

        MainActivity activity = (MainActivity) requireActivity();

        if (downloadCompleted) {

            activity.showFragmentByTag("DownloadCompleteFragment");

        } else if (inProgress) {
            activity.showFragmentByTag("DownloadProgressFragment");
        }

    }


    private void onEpisodesLoaded(List<OfflineEpisode> episodes) {
        // A null or empty result leaves the pinned links previously set on the adapter untouched.
        if (episodes != null && episodes.size() > 0) {
            ArrayList<String> mp3Links = new ArrayList<>();
            for (OfflineEpisode episode : episodes) {
                mp3Links.add(episode.getMp3Link());
            }

            // The pinned links are the stored mp3 links, which the adapter matches against each
            // episode's link.
            episodeAdapter.setPinnedLinks(mp3Links);
        }

    }


    /**
     * Runs 600 ms after an unsubscribe and acts only if the store still has no current
     * subscription: it logs the event with the id captured earlier and asks MainActivity to show a
     * fragment with a null bundle, skipping that step once the fragment has left its activity.
     */
    private void checkUnsubscribe() {
        if (subscriptionManager.getCurrent() == null) {
            analytics.logEvent("unsubscribeEvent", analyticsParams);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                ((MainActivity) activity).showFragmentWithBundle(null);
            }

        }
    }

    private void loadPlayedEpisodes() {
        List<EpisodePlay> favorites = PodcastRepository.getInstance(getActivity()).listEpisodePlays();
        // The list is read off the main thread; the adapter is updated on it.
        recyclerView.post(() -> episodeAdapter.setPlayedEpisodes(favorites));
    }

    /**
     * Stores the given subscription, null included, as current, then shows unsubscribe when one
     * exists or subscribe when not, repainting only row 0.
     */
    private void updateSubscribeButton(SubscribedPodcast subscribedPodcast) {
        subscriptionManager.setCurrent(subscribedPodcast);

        if (subscribedPodcast == null) {
            episodeAdapter.getInfo().setSubscribeLabelRes(R.string.subscribe);
            episodeAdapter.getInfo().setBackgroundRes(R.drawable.subscribe_background);
            episodeAdapter.notifyItemChanged(0);
        } else {
            episodeAdapter.getInfo().setSubscribeLabelRes(R.string.unsubscribe);
            episodeAdapter.getInfo().setBackgroundRes(R.drawable.unsubscribe_background);
            episodeAdapter.notifyItemChanged(0);
        }
    }

    /**
     * With no subscription the adapter just redraws; with one whose isAscending is set, the
     * episodes are handed over with that flag; a subscription whose isAscending is null changes
     * nothing.
     */
    private void updateSubscribedState(SubscribedPodcast subscribedPodcast) {
        if (subscribedPodcast == null) episodeAdapter.notifyDataSetChanged();
        else if (subscribedPodcast.isAscending() != null) {
            episodeAdapter.setEpisodes(subscribedPodcast.isAscending(), episodes);
        }
    }

    private void unsubscribeAfterDelay() {
        // The id is read while getCurrent still holds the subscription, for the event
        // checkUnsubscribe logs later.
        analyticsParams.putString("subscribedPodcastId", subscriptionManager.getCurrent().getId());
        unsubscribe(subscriptionManager.getCurrent());
        subscriptionManager.clearSubscription();

        // The check is posted with a 600 ms delay through a Handler on the calling thread's
        // looper.
        new Handler().postDelayed(unsubscribeCheck, 600);
    }

    /**
     * Factory carrying the podcast, its channel and the metadata flag; onCreate reads the same
     * keys back.
     */
    public static PodcastFragment newInstance(Podcast podcast, PodcastChannel channel, Boolean shouldUpdateMetadata) {

        Bundle args = new Bundle();

        args.putParcelable("podcast", podcast);
        args.putParcelable("channel", channel);
        args.putBoolean("shouldUpdateMetadata", shouldUpdateMetadata);

        PodcastFragment fragment = new PodcastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No metadata flag is stored, so onCreate falls back to true; episodeId makes the first render
     * open that episode's player sheet.
     */
    public static PodcastFragment newInstanceForEpisode(Podcast podcast, PodcastChannel channel, String episodeId) {

        Bundle args = new Bundle();

        args.putParcelable("podcast", podcast);
        args.putParcelable("channel", channel);
        args.putString("episodeId", episodeId);

        PodcastFragment fragment = new PodcastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the subscription is stored; podcast and channel stay null, so ids, headers and the feed
     * URL come from the subscription.
     */
    public static PodcastFragment newInstanceForSubscription(SubscribedPodcast subscribedPodcast, Boolean shouldUpdateMetadata) {

        Bundle args = new Bundle();

        args.putParcelable("subscribed_podcast", subscribedPodcast);
        args.putBoolean("shouldUpdateMetadata", shouldUpdateMetadata);

        PodcastFragment fragment = new PodcastFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Shows a loading dialog and fetches the feed for the given first argument and feed URL;
     * onCreateView passes null with a podcast, or the subscribed podcast's auth header.
     */
    public void loadChannel(@Nullable String id, String feedUrl) {
        LoadingHelper helper = new LoadingHelper(requireActivity());
        helper.showDialog();

        ItunesClients.getItunesClient().create(PodcastDetailsApi.class).fetchDetailsCall(id, feedUrl).enqueue(new Callback<FeedResponse>() {

            // Applies the stored order once the subscription is known: with no subscription the
            // feed renders as fetched; with ascending true it is reversed in place first; with
            // isAscending null nothing is rendered.
            private void handleSubscription(SubscribedPodcast subscribedPodcast1) {
                if (subscribedPodcast1 == null) renderEpisodes();
                else if (subscribedPodcast1.isAscending() != null) {
                    if (subscribedPodcast1.isAscending())
                        Collections.reverse(fullChannel.getEpisodes());

                    renderEpisodes();
                }
            }

            @Override
            public void onFailure(Call<FeedResponse> call, Throwable t) {

                // A failed request only closes the dialog; fullChannel keeps its previous value
                // and nothing renders.
                if (helper != null)
                    helper.dismissDialog();
            }

            @Override
            public void onResponse(Call<FeedResponse> call, Response<FeedResponse> response) {

                helper.dismissDialog();

                if (response.body() != null) {
                    fullChannel = response.body().getChannel();
                    // Rendering waits for one emission of the subscription, so the saved order is
                    // applied before the first episodes appear.
                    LiveDataUtils.observeOnce(subscriptionManager.observeSubscription(podcastId), this::handleSubscription);
                }

                // Fills a missing subtitle of the subscribed podcast from the feed's description,
                // or from its summary when the description is null, shows it in the description
                // row and saves it unless the fragment has left its activity.
                if (fullChannel != null && subscribedPodcast != null && subscribedPodcast.getSubtitle() == null) {
                    String description = fullChannel.getDescription();
                    description = TextFormatter.format(description == null ? fullChannel.getSummary() : description);
                    subscribedPodcast.setSubtitle(description);
                    episodeAdapter.getHeader().setLabel(description);
                    FragmentActivity activity = getActivity();
                    if (activity != null) PodcastRepository.getInstance(activity).updatePodcast(subscribedPodcast);
                }


            }
        });

    }

    /**
     * Downloads the cover at AppConstants.enclosureUrl and tints the subscribe header with a
     * colour picked from its palette.
     */
    @SuppressLint("StaticFieldLeak")
    private class CoverDownloadTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                String url = params[0];
                URL imageUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
                conn.setDoInput(true);
                conn.connect();

                try (InputStream in = conn.getInputStream()) {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    conn.disconnect();
                }

            } catch (IOException e) {
                return null;
            }
        }

        /**
         * Colour 0 is used when no palette was produced. The bitmap is recycled last, after the
         * palette has been read from it.
         */
        private void applyPalette(Bitmap bitmap, Palette palette) {

            int color = 0;
            if (palette != null) {
                color = AppUtils.themeColor(palette);
            }

            episodeAdapter.getInfo().setColor(color);
            episodeAdapter.notifyItemChanged(0);

            bitmap.recycle();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                // Palette generation runs asynchronously and calls back with the result.
                Palette.from(bitmap).generate(palette -> applyPalette(bitmap, palette));
            }

        }

    }

    /**
     * Besides finding the list, starts the cover download unless AppConstants.enclosureUrl is
     * empty.
     */
    public void initViews(View v) {
        recyclerView = v.findViewById(R.id.podcast);

        if (!AppConstants.enclosureUrl.equals("")) new CoverDownloadTask().execute(AppConstants.enclosureUrl);
    }

    /**
     * Turns feed entries into Episode objects. Each call reads every entry from nextFeedIndex to
     * the end of the feed and then moves the index to the end, so later load-more calls return
     * early until the order is toggled.
     */
    public void renderEpisodes() {
        // With no feed or an empty one nothing happens, and a pending reverseOrder flag stays set
        // for a later call.
        if (fullChannel == null || fullChannel.getEpisodes() == null ||
                fullChannel.getEpisodes().size() == 0) {
            return;
        }

        if (reverseOrder) {
            // Reversing restarts from scratch: the built list is emptied, the read index and
            // scroll listener are reset, and the feed is reversed in place before being read
            // again.
            episodes.clear();
            nextFeedIndex = 0;
            scrollListener.reset();
            Collections.reverse(fullChannel.getEpisodes());
            reverseOrder = false;
        }

        int curNumItems = episodes.size();

        // Every fetched entry is already read, so a load-more call here adds nothing.
        if (nextFeedIndex == fullChannel.getEpisodes().size()) {
            return;
        }

        int numItems = 20;
        numItems = Math.min(fullChannel.getEpisodes().size() - curNumItems, numItems);

        for (int i = nextFeedIndex; i < fullChannel.getEpisodes().size(); i++) {

            // Null entries and entries without an enclosure URL are skipped, so episodes can hold
            // fewer items than the feed; e.g. 50 entries with 3 lacking audio give 47 episodes.
            if (fullChannel.getEpisodes().get(i) != null) {
                if (fullChannel.getEpisodes().get(i).getEnclosure() != null && fullChannel.getEpisodes().get(i).getEnclosure().getUrl() != null) {

                    String id = fullChannel.getEpisodes().get(i).getId();
                    String title;
                    title = fullChannel.getEpisodes().get(i).getTitle();
                    String summary = fullChannel.getEpisodes().get(i).getSummary();
                    String mp3Link = fullChannel.getEpisodes().get(i).getEnclosure().getUrl();

                    // A missing title falls back to getFallbackTitle, then to an empty string.
                    if (title == null) {
                        title = fullChannel.getEpisodes().get(i).getFallbackTitle();
                        if (title == null) {
                            title = "";
                        }
                    }

                    String date = fullChannel.getEpisodes().get(i).getPubDate();
                    // The raw pubDate and its formatted form are both kept; a missing date gives
                    // an empty formatted date.
                    String formattedDate = date == null ? "" : formatDate(date);
                    String duration = formatDuration(fullChannel.getEpisodes().get(i).getDuration());
                    // Every episode gets the channel title and the shared cover URL from
                    // AppConstants.enclosureUrl.
                    String channelTitle = fullChannel.getTitle();
                    String coverUrl = AppConstants.enclosureUrl;
                    String isExplicit = fullChannel.getEpisodes().get(i).getExplicit();

                    if (isExplicit == null) isExplicit = "no";
                    Episode episode = new Episode(id, title, date, formattedDate, duration, mp3Link, channelTitle, coverUrl, isExplicit, summary);
                    episode.setPodcastId(podcastId);
                    Log.d("ITUNESID", "ID: " + podcastId);

                    episodes.add(episode);
                }

            }

        }
        // Marks every entry as read, skipped ones included.
        nextFeedIndex = fullChannel.getEpisodes().size();

        // Only on the first render, open the player at the episode this fragment was opened for;
        // findIndex gives -1 when the id is absent or null, and then no sheet is shown, nor once
        // the page has been left.
        if (firstLoad) {
            firstLoad = false;
            int index = AssetReader.findIndex(episodes, episodeId);
            if (index != -1 && getContext() != null) {
                PlayingBottomSheet sheet = new PlayingBottomSheet(getContext(), episodes, index);
                sheet.show();
            }
        }

        // After one subscription emission, updateSubscribedState hands the episodes to the
        // adapter; the scroll listener then learns the new count.
        LiveDataUtils.observeOnce(subscriptionManager.observeSubscription(podcastId), this::updateSubscribedState);
        scrollListener.setItemCount(episodes.size());

    }

    /**
     * With no current subscription, builds one from podcast and channel, or reuses the
     * subscription argument, stores it, sends it to the server and flips the header; with neither
     * source nothing changes. With a current subscription, a bottom sheet asks first and its
     * action runs unsubscribeAfterDelay.
     */
    public void onSubscribeClicked() {
        // Drops parameters from an earlier click so the event carries only this click's values.
        analyticsParams.clear();

        if (subscriptionManager.getCurrent() == null) {

            // This branch also reads channel, so it expects channel to be set whenever podcast is.
            if (podcast != null) {
                // The stored image URL is built from the podcast id through
                // ServerSettings.resolve; the channel's own image is saved separately as artwork.
                String path = ServerSettings.resolve(String.format("https://covers.podcast-app.example/covers/%s.jpg", podcast.getId()));
                DebugLog.log("image: %s", path);
                SubscribedPodcast subscribedPodcast = new SubscribedPodcast();
                subscribedPodcast.setId(podcast.getId());
                subscribedPodcast.setAuthor(channel.getAuthor());
                subscribedPodcast.setTitle(channel.getTitle());
                subscribedPodcast.setFeedUrl(podcast.getFeedUrl());
                subscribedPodcast.setImageUrl(path);
                subscribedPodcast.setChannelId(channel.getId());
                subscribedPodcast.setDescription(podcast.getDescription());
                subscribedPodcast.setSubtitle(channel.getDescription());
                subscribedPodcast.setArtwork(channel.getImageUrl());
                subscriptionManager.putSubscription(subscribedPodcast);
                saveSubscription(subscribedPodcast);
                analyticsParams.putString("subscribedPodcastName", channel.getTitle());
                analyticsParams.putString("subscribedPodcastId", podcast.getId());

            } else if (subscribedPodcast != null) {
                analyticsParams.putString("subscribedPodcastName", subscribedPodcast.getTitle());
                analyticsParams.putString("subscribedPodcastId", subscribedPodcast.getId());
                subscriptionManager.putSubscription(subscribedPodcast);
                saveSubscription(subscribedPodcast);
            }

            // getCurrent is checked again because neither branch above may have stored a
            // subscription.
            if (subscriptionManager.getCurrent() != null) {
                analytics.logEvent("subscribeEvent", analyticsParams);

                episodeAdapter.getInfo().setSubscribeLabelRes(R.string.unsubscribe);
                episodeAdapter.getInfo().setBackgroundRes(R.drawable.unsubscribe_background);
                episodeAdapter.notifyItemChanged(0);
            }


        } else {
            UnsubscribeBottomSheet sheet = new UnsubscribeBottomSheet(requireActivity(), () -> unsubscribeAfterDelay());

            sheet.show();
        }
    }

    /**
     * Reads the factory arguments; keys the chosen factory did not set come back null, and
     * shouldUpdateMetadata defaults to true.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = FirebaseAnalytics.getInstance(requireContext());

        if (getArguments() != null) {
            Bundle args = getArguments();
            podcast = args.getParcelable("podcast");
            channel = args.getParcelable("channel");
            episodeId = args.getString("episodeId");
            subscribedPodcast = args.getParcelable("subscribed_podcast");
            shouldUpdateMetadata = args.getBoolean("shouldUpdateMetadata", true);
            // The episode to open is dropped once read; the rest stays for a recreated page.
            args.remove("episodeId");

        }
    }

    /**
     * Sends two independent requests: one adding the subscription by id and, when
     * shouldUpdateMetadata is set, one with the podcast's metadata and up to six categories.
     * Results and failures are only logged; nothing is retried or shown to the user.
     */
    public void saveSubscription(SubscribedPodcast subsPodcast) {

        //subscribe
        AuthApiClientHolder.getAuthClient().create(PodcastApi.class).addSubscription(subsPodcast.getId()).enqueue(new Callback<JsonElement>() {

            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                CrashReporter.logDebug("saveSubscription", call.toString());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null)
                    CrashReporter.logDebug("saveSubscription", response.body().toString());
            }
        });

        String cat1 = "",
                cat2 = "",
                cat3 = "",
                cat4 = "",
                cat5 = "",
                cat6 = "";

        // Takes the first six categories in order and leaves the rest empty; e.g. {"News",
        // "Politics"} fills cat1 and cat2 and sends four empty strings.
        String[] cats = subsPodcast.getCategories();

        if (cats.length > 0) {
            cat1 = cats[0];

            if (cats.length > 1) {
                cat2 = cats[1];

                if (cats.length > 2) {
                    cat3 = cats[2];

                    if (cats.length > 3) {
                        cat4 = cats[3];

                        if (cats.length > 4) {
                            cat5 = cats[4];

                            if (cats.length > 5) {
                                cat6 = cats[5];
                            }
                        }
                    }
                }
            }

        }

        // The podcast's own image URL wins over the subscription's stored one when present.
        String coverUrl = podcast != null && podcast.getImageUrl() != null ? podcast.getImageUrl() : subsPodcast.getImageUrl();

        //podcast metadata and categories
        if (shouldUpdateMetadata) {
            AuthApiClientHolder.getAuthClient().create(PodcastApi.class).addPodcast(subsPodcast.getId(), subsPodcast.getTitle(),
                            subsPodcast.getAuthor(), subsPodcast.getLanguage(), coverUrl, cat1, cat2, cat3,
                            cat4, cat5, cat6, subsPodcast.getFeedUrl())
                    .enqueue(new Callback<JsonElement>() {
                        @Override
                        public void onFailure(Call<JsonElement> call, Throwable t) {
                            CrashReporter.logDebug("saveSubscription", t.getMessage());
                        }

                        @Override
                        public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                            if (response.body() != null)
                                CrashReporter.logDebug("saveSubscription", response.body().toString());
                        }
                    });
        }

    }

    /**
     * Expects an RFC 822 style date: "Tue, 05 Mar 2019 10:00:00 +0000" gives "05 Mar, 2019". Text
     * of fewer than four whitespace-separated parts is returned as it is.
     */
    public String formatDate(String date) {
        String[] dateArr = date.split("\\s+");
        if (dateArr.length < 4) return date;
        return dateArr[2] + " " + dateArr[1] + ", " + dateArr[3];
    }

    /**
     * Plain seconds become mm:ss or hh:mm:ss, e.g. "125" gives "02:05" and "3725" gives
     * "01:02:05". Null gives an empty string; non-numeric single values and two-part text come
     * back unchanged.
     */
    @SuppressLint("DefaultLocale")
    public String formatDuration(String durationTemp) {
        if (durationTemp == null)
            return "";

        String[] durationSplit = durationTemp.split(":");
        if (durationSplit.length == 1) {
            int duration;
            try {
                duration = Integer.parseInt(durationTemp);
            } catch (NumberFormatException e) {
                return durationTemp;
            }
            int s = duration % 60;
            int m = (duration / 60) % 60;
            int h = duration / (60 * 60);

            return h == 0 ? String.format("%02d:%02d", m, s) : String.format("%02d:%02d:%02d", h, m, s);
        } else if (durationSplit.length == 2) {
            return durationTemp;
        } else {
            // Three or more parts keep only the second and third when the first is "00", so
            // "00:12:30" gives "12:30" while "01:12:30" stays as it is.
            return durationSplit[0].equals("00") ? durationSplit[1] + ":" + durationSplit[2] : durationTemp;
        }
    }

    /**
     * Sends the delete request and removes the local podcast record at once, without waiting for
     * the server; failures are only logged.
     */
    public void unsubscribe(SubscribedPodcast subsPodcast) {

        //unsubscribe
        AuthApiClientHolder.getAuthClient().create(PodcastApi.class).deleteSubscription(subsPodcast.getId())
                .enqueue(new Callback<JsonElement>() {


                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                        CrashReporter.logDebug("saveSubscription", call.toString());
                    }

                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        if (response.body() != null)
                            CrashReporter.logDebug("saveSubscription", response.body().toString());
                    }
                });

        PodcastRepository.getInstance(requireActivity()).deletePodcastByItunesId(subsPodcast.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v;
        int background;

        // Theme mode 1 selects the dark layout and background colour; any other value selects the
        // light ones.
        if (PreferenceManager.getThemeMode() == 1) {
            background = R.color.podcast_bg_dark;
            v = inflater.inflate(R.layout.fragment_podcast_channel_dark, container, false);
        } else {

            background = R.color.podcast_bg;
            v = inflater.inflate(R.layout.fragment_podcast_channel, container, false);
        }

        initViews(v);

        if (subscribedPodcast != null)
            podcastId = subscribedPodcast.getId();
        else if (podcast != null)
            podcastId = podcast.getId();


        episodeAdapter = new PodcastChannelAdapter(requireActivity(), episodes, false, podcastId, new PodcastChannelAdapter.ChannelListener() {
            @Override
            public void onBack() {
                requireActivity().onBackPressed();
            }

            @Override
            public void onDownload(Episode episode, boolean downloadCompleted,
                                   boolean inProgress) {
                onDownloadAction(episode, downloadCompleted, inProgress);
            }

            @Override
            public void onOrderToggle() {
                reverseOrder = true;
                renderEpisodes();

                SubscribedPodcast subs = subscriptionManager.getCurrent();

                if (subs != null) {
                    subs.setAscending(!Boolean.TRUE.equals(subs.isAscending()));
                    PodcastRepository.getInstance(requireContext()).updatePodcast(subs);
                }


            }

            @Override
            public void onSubscribeToggle() {
                onSubscribeClicked();
            }

        });
        // The played list is read on a plain thread; loadPlayedEpisodes posts the adapter update
        // back through the view.
        Runnable load = () -> loadPlayedEpisodes();
        new Thread(load).start();


        // setupHeader must run before setInfo and setHeader, which hand its rows to the adapter.
        setupHeader(background);
        loadEpisodes(podcastId, false);
        episodeAdapter.setInfo(subscribeHeader);
        episodeAdapter.setHeader(descriptionHeader);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(episodeAdapter);

        setupSwipe();
        // Each scroll near the end of the list asks renderEpisodes for more entries.
        scrollListener = new EndlessScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore() {
                renderEpisodes();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Fetches the podcast's feed when given, else the subscribed podcast's with its auth
        // header; with neither, no feed is fetched.
        if (podcast != null) loadChannel(null, podcast.getFeedUrl());
        else if (subscribedPodcast != null)
            loadChannel(subscribedPodcast.getAuthHeader(), subscribedPodcast.getFeedUrl());

        // Created after loadChannel starts; the request's callback, which reads this store, is
        // delivered through the main thread and so runs after onCreateView returns.
        subscriptionManager = new SubscriptionStore(requireActivity());
        // One emission sets both the store's current subscription and the subscribe button's
        // state.
        LiveDataUtils.observeOnce(subscriptionManager.observeSubscription(podcastId), this::updateSubscribeButton);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the fetched feed makes renderEpisodes return early until a new view fetches it
        // again.
        fullChannel = null;
        CrashReporter.logDebug("PodcastFragment", "View Destroyed");
    }
}
