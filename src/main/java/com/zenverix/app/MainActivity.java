/*
 * Runs the app's main screen: four bottom tab icons swap fragments in one container, and a play
 * button or podcast artwork opens the player for the last-played episode. At creation it picks a
 * layout by theme mode, registers a local receiver for player events, binds the views and shows a
 * starting fragment, then either runs the intent, token and alarm setup or first starts sign-up
 * and runs that setup when sign-up returns. Intents from onCreate and onNewIntent go through
 * handleIntent to notification screens, named fragments or link handling, which looks up a podcast
 * by id, fetches its feed and opens a PodcastFragment. Between onStart and onStop it listens for
 * network changes and bus events and resumes pending offline downloads when connectivity is
 * reported. A push token that differs from the stored one is sent to the server and stored once
 * the server accepts it.
 */
package com.zenverix.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.PodcastApi;
import api.AuthApiClientHolder;
import api.PodcastDetailsApi;
import api.ItunesClients;
import api.ItunesClientHolder;
import api.ItunesSearchApi;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonElement;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.zenverix.app.fragment.ExploreFragment;
import com.zenverix.app.ui.activity.PlayingActivity;
import com.zenverix.app.ui.activity.SignupActivity;
import com.zenverix.app.utils.NotificationHelper;
import com.zenverix.app.utils.PreferenceManager;

import events.ConnectivityEvent;

import feed.FeedCategory;
import feed.FeedEnclosure;
import feed.FeedResponse;
import feed.PodcastChannel;

import app.ui.fragment.HomeFragment;
import app.ui.fragment.DownloadFragment;
import app.ui.fragment.ChronologyFragment;
import app.ui.fragment.PodcastFragment;
import app.ui.fragment.ProfileFragment;
import app.ui.fragment.SearchFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

import com.zenverix.app.model.Episode;
import com.zenverix.app.model.Podcast;
import com.zenverix.app.search.PodcastSearchResponse;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.AppUtils;
import app.support.AssetReader;
import app.support.CrashReporter;
import app.support.LoadingHelper;
import app.support.OfflineDownloader;

import timber.log.Timber;

/**
 * Implements View.OnClickListener so all four tab icons share onClick, which maps each view id to
 * a tab index and a fragment.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tab icons in the index order updateTabIcons uses: 0 discover, 1 search, 2 star, 3 profile.
     */
    private ImageView navDiscover, navSearch, navStar, navProfile;
    /**
     * The shown code sets playFab and podImage so at most one of them is visible; which one
     * depends on lastEpisode and on whether a podcast image URL is stored.
     */
    private FloatingActionButton playFab;
    private CircularImageView podImage;
    /**
     * Reloaded from preferences on every onResume; the player-event receiver reads this cached
     * value, and both player buttons pass it as the only episode in the list.
     */
    private Episode lastEpisode;

    /**
     * Registered in onCreate for local "pod_event" broadcasts and unregistered in onDestroy. A
     * missing "flag" extra does nothing, and a flag that matches neither branch leaves both views
     * unchanged.
     */
    private BroadcastReceiver playerEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String flag = intent.getStringExtra("flag");
            if (flag != null) {
                // Substring matching, and "close" is tested first, so a flag containing both
                // "close" and "start" takes this branch.
                if (flag.contains("close")) {
                    podImage.setVisibility(View.GONE);
                    playFab.setVisibility(View.VISIBLE);
                } else if (flag.contains("start")) {
                    // Uses lastEpisode as last loaded in onResume, so the start branch applies the
                    // same visibility rule as onResume without reading preferences again.
                    if (lastEpisode != null) {
                        if (!PreferenceManager.getPodImgUrl().isEmpty()) {
                            podImage.setVisibility(View.VISIBLE);
                            playFab.setVisibility(View.GONE);
                            Glide.with(MainActivity.this).asBitmap().load(PreferenceManager.getPodImgUrl()).into(podImage);
                        } else {
                            podImage.setVisibility(View.GONE);
                            playFab.setVisibility(View.VISIBLE);
                        }
                    } else {
                        podImage.setVisibility(View.GONE);
                        playFab.setVisibility(View.GONE);
                    }
                }
            }
        }
    };
    /**
     * Registered in onStart and unregistered in onStop, so connectivity is only acted on while the
     * activity is visible.
     */
    ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

        // Calls onMessageEvent directly instead of posting to EventBus, with TYPE_WIFI and
        // connected set to true, the pair onMessageEvent checks for, whatever the real transport
        // of the network is.
        private void postConnectivity() {
            MainActivity.this.onMessageEvent(new ConnectivityEvent(ConnectivityManager.TYPE_WIFI, true));
        }

        @Override
        public void onAvailable(Network network) {
            // ConnectivityManager delivers callbacks on its own thread, so the work is moved to
            // the UI thread before resuming downloads.
            MainActivity.this.runOnUiThread(this::postConnectivity);
        }

        // Losing a network posts nothing, so this callback only ever triggers a resume and never a
        // pause.
        @Override
        public void onLost(Network network) {
        }
    };

    /**
     * Asynchronous; the result arrives in onInstanceIdComplete, which decides whether the server
     * must be told.
     */
    private void fetchFirebaseToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(this::onInstanceIdComplete);
    }

    /**
     * Takes the last path segment and removes its first "id", so a path ending in "id12345" looks
     * up "12345". No episode is selected, and a URI without path segments does nothing.
     */
    private void handleAppleUri(Uri data) {
        String guid = data.getLastPathSegment();
        if (guid != null) {
            fetchPodcastAndOpen(guid.replaceFirst("id", ""), null);
        }
    }

    /**
     * Checked in order: no data or an empty data string, then the podcasts URL prefix, then the
     * share-link prefix. Anything else, like the first case, is handed to dynamic-link resolution.
     */
    private void handleDeepLink(Intent intent) {
        if (intent.getData() == null || TextUtils.isEmpty(String.valueOf(intent.getData()))) {
            resolveDynamicLink(intent);
        } else if (intent.getData().toString().startsWith("https://podcasts.apple.com/")) {
            handleAppleUri(intent.getData());
        } else if (intent.getData().toString().startsWith("https://podlink.example/p/")) {
            openShareLink(String.valueOf(intent.getData()));
        } else {
            resolveDynamicLink(intent);
        }
    }

    /**
     * Runs from onCreate when the sign-up check is already 1, or from onActivityResult after
     * sign-up. It always handles the original launch intent from getIntent, not one delivered
     * later through onNewIntent.
     */
    private void initFromIntent() {
        handleIntent(getIntent());
        fetchFirebaseToken();
        new com.zenverix.app.receiver.SonnetAlarm().scheduleAlarm(this);
    }

    /**
     * Strips the share prefix and splits the rest on "/": "abc/xyz" opens podcast "abc" at episode
     * "xyz", and "abc" opens the podcast only. Segments after the second are ignored.
     */
    private void openShareLink(String dataString) {
        String shareLink = dataString.replaceFirst("https://podlink.example/p/", "");
        String[] split = shareLink.split("/");
        if (split.length > 1) {
            fetchPodcastAndOpen(split[0], split[1]);
        } else {
            fetchPodcastAndOpen(split[0], null);
        }
    }

    /**
     * On failure the exception is logged and no token is sent; on success requireNonNull throws if
     * the task result is null.
     */
    private void onInstanceIdComplete(Task<InstanceIdResult> task) {
        if (!task.isSuccessful()) {
            Timber.tag("Main Activity").e(task.getException(), "getInstanceId failed");
            return;
        }
        String token = Objects.requireNonNull(task.getResult()).getToken();
        String deviceToken = AppPreferences.getInstance(this).getFirebaseToken();
        // Only a new or changed token is sent; updateTokenOnServer stores it once the server has
        // it. The comparison ignores case, so a token that differs only in letter case makes no
        // server call.
        if (deviceToken == null || !deviceToken.equalsIgnoreCase(token)) {
            updateTokenOnServer(token);
        }
    }

    /**
     * Passes the fixed tag "DownloadCompleteFragment" to DownloadFragment through
     * showFragmentByTag, so the fragment is added on top of the current one.
     */
    private void showDownloadCompleteFragment() {
        showFragmentByTag("DownloadCompleteFragment");
    }

    /**
     * The two strings travel in the Bundle to ChronologyFragment under the keys "author" and
     * "title"; showFragmentWithBundle also highlights tab 2.
     */
    private void showNewEpisodes(String author, String title) {
        Bundle args = new Bundle();
        args.putString("author", author);
        args.putString("title", title);
        showFragmentWithBundle(args);
    }

    private void showFragmentByName(String whichFragment) {
        showFragmentByTag(whichFragment);
    }

    /**
     * Prefers the link carried by the dynamic-link data and falls back to the intent's own data
     * when there is none or it is empty. Only a link with a non-empty path is opened.
     */
    private void handleDynamicLink(Intent intent, PendingDynamicLinkData dynamicLink) {
        Uri deepLink = null;
        if (dynamicLink != null) {
            deepLink = dynamicLink.getLink();
        }
        if (deepLink == null || TextUtils.isEmpty(deepLink.toString())) {
            deepLink = intent.getData();
        }

        if (deepLink != null && !TextUtils.isEmpty(deepLink.getPath())) {
            openShareLink(String.valueOf(deepLink));
        }
    }

    /**
     * Static so it can be passed as a method reference to the failure listener in
     * resolveDynamicLink.
     */
    private static void logFailure(Exception e) {
        Log.e(TAG, "onFailure: ", e);
    }

    /**
     * Shows a loading dialog, looks the id up through ItunesSearchApi and opens the first result
     * with openPodcastListing, which shows its own dialog for the feed fetch. On a failed call, a
     * null body or an empty result list the dialog is dismissed and the user gets no message.
     */
    private void fetchPodcastAndOpen(String guid, String episodeGuid) {
        LoadingHelper loadingHelper = new LoadingHelper(this);
        loadingHelper.showDialog();
        ItunesClientHolder.getClient().create(ItunesSearchApi.class)
                .lookupById(guid).enqueue(new Callback<PodcastSearchResponse>() {
            @Override
            public void onFailure(Call<PodcastSearchResponse> call, Throwable exception) {
                if (loadingHelper != null) {
                    loadingHelper.dismissDialog();
                }
            }

            @Override
            public void onResponse(Call<PodcastSearchResponse> call, Response<PodcastSearchResponse> response) {
                loadingHelper.dismissDialog();
                ArrayList<Podcast> podcastList = null;
                if (response.body() != null) {
                    // The cast requires getResults to return an ArrayList at runtime.
                    podcastList = (ArrayList<Podcast>) response.body().getResults();
                }
                if (podcastList != null && podcastList.size() > 0) {
                    Podcast podcast = podcastList.get(0);
                    openPodcastListing(podcast, episodeGuid);
                }
            }
        });
    }

    /**
     * Both listeners are registered with the activity, so the Tasks API removes them when the
     * activity stops and a late result is not delivered to a stopped screen.
     */
    private void resolveDynamicLink(final Intent intent) {
        FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
                .addOnSuccessListener(this, pendingDynamicLinkData -> handleDynamicLink(intent, pendingDynamicLinkData))
                .addOnFailureListener(this, MainActivity::logFailure);
    }

    /**
     * Uses a request built with the builder's defaults. The onStart and onStop pairing keeps
     * networkCallback registered at most once at a time.
     */
    private void registerNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
    }

    /**
     * Values of the "fragment" extra: "1" shows search and "2" shows ChronologyFragment with no
     * arguments; any other non-null value shows profile, and only that case goes on the back
     * stack. With no extra, home is shown and the tab icons keep whatever state they already have.
     */
    private void openFragmentFromExtra(Intent intent) {
        String fragment = intent.getStringExtra("fragment");
        if (fragment != null) {
            if (fragment.equalsIgnoreCase("1")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, SearchFragment.newInstance()).commit();
                updateTabIcons(1);
            } else if (fragment.equals("2")) {
                showFragmentWithBundle(null);
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ProfileFragment.newInstance()).addToBackStack("tag").commit();
                updateTabIcons(3);
            }
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, HomeFragment.newInstance()).commit();
        }
    }

    /**
     * Request code 200 is the value onActivityResult matches to continue setup after sign-up.
     */
    private void startSignup() {
        Intent in = new Intent(this, SignupActivity.class);
        startActivityForResult(in, 200);
    }

    /**
     * Must only run after registerNetwork, because unregistering a callback that is not registered
     * makes ConnectivityManager throw.
     */
    private void unregisterNetwork() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    /**
     * Stores the podcast's guid and name in the static AppConstants fields that other screens
     * read, then fetches the feed at the model's feed URL. A feed with at least one item is
     * reduced to a new PodcastChannel, and the fragment opens at episodeGuid, which may be null.
     */
    public void openPodcastListing(Podcast model, String episodeGuid) {
        AppConstants.podcastGuid = model.getGuid();
        AppConstants.podcastName = model.getName();
        LoadingHelper loadingHelper = new LoadingHelper(this);
        loadingHelper.showDialog();
        ItunesClients.getItunesClient().create(PodcastDetailsApi.class)
                .fetchDetailsCall(null, model.getFeedUrl())
                .enqueue(new Callback<FeedResponse>() {
                    @Override
                    public void onFailure(Call<FeedResponse> call, Throwable exception) {
                        Toast.makeText(MainActivity.this, "Broken feed. Can't open listing.", Toast.LENGTH_SHORT).show();
                        if (loadingHelper != null) {
                            loadingHelper.dismissDialog();
                        }
                    }

                    @Override
                    public void onResponse(Call<FeedResponse> call, Response<FeedResponse> response) {
                        if (loadingHelper != null) {
                            loadingHelper.dismissDialog();
                        }
                        PodcastChannel channel = null;
                        if (response.body() != null) {

                            channel = response.body().getChannel();
                        }

                        if (channel != null && channel.getItems() != null && channel.getItems().size() > 0) {
                            PodcastChannel podcastChannel = new PodcastChannel();
                            // Stores the first enclosure with a non-null URL: for enclosures [no
                            // URL, "a.mp3"] it stores "a.mp3". A null list resets the value to "",
                            // while an empty list or one with no URLs leaves the previous
                            // podcast's value in place.
                            List<FeedEnclosure> feedEnclosureList = channel.getEnclosures();
                            if (feedEnclosureList != null) {
                                for (int i = 0; i < feedEnclosureList.size(); i++) {
                                    if (feedEnclosureList.get(i).getUrl() != null) {
                                        AppConstants.enclosureUrl = channel.getEnclosures().get(i).getUrl();
                                        break;
                                    }
                                }
                            } else {
                                AppConstants.enclosureUrl = "";
                            }

                            // Falls back to the feed's iTunes image when the plain channel image
                            // is null.
                            podcastChannel.setImage(channel.getImage());
                            if (podcastChannel.getImage() == null) {
                                podcastChannel.setImage(channel.getItunesImage());
                            }
                            podcastChannel.setTitle(channel.getTitle());
                            podcastChannel.setAuthor(channel.getAuthor());
                            podcastChannel.setDescription(channel.getDescription());
                            // The publish date is taken from the first item in the order the feed
                            // returned them.
                            podcastChannel.setPubDate(channel.getItems().get(0).getPubDate());
                            // commitAllowingStateLoss lets the transaction run even if the
                            // activity's state was saved while the request was in flight, where
                            // commit would throw. The back-stack entry lets Back return to the
                            // previous screen.
                            getSupportFragmentManager().beginTransaction().replace(R.id.frame_container,
                                    PodcastFragment.newInstanceForEpisode(model, podcastChannel, episodeGuid)).addToBackStack("tag").commitAllowingStateLoss();
                        } else {
                            // A feed with no channel or no items gets the same toast as a failed
                            // request.
                            Toast.makeText(MainActivity.this, "Broken feed. Can't open listing.", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Like openPodcastListing, but it builds the Podcast from the podcast id (guid), the feed URL
     * and the feed itself, and adds genres taken from the feed's categories.
     */
    public void openPodcastDetails(String guid, String feedUrl) {
        AppConstants.podcastGuid = guid;
        // No name is known before the feed arrives, so the shared name is cleared; the title is
        // only written into the model further down, not back into AppConstants.
        AppConstants.podcastName = "";
        LoadingHelper loadingHelper = new LoadingHelper(this);
        loadingHelper.showDialog();
        ItunesClients.getItunesClient().create(PodcastDetailsApi.class)
                .fetchDetailsCall(null, feedUrl)
                .enqueue(new Callback<FeedResponse>() {
                    @Override
                    public void onFailure(Call<FeedResponse> call, Throwable exception) {
                        // Unlike openPodcastListing, a failed request, or below a null channel or
                        // an empty feed, only closes the dialog and shows no toast.
                        if (loadingHelper != null) {
                            loadingHelper.dismissDialog();
                        }
                    }

                    @Override
                    public void onResponse(Call<FeedResponse> call, Response<FeedResponse> response) {
                        if (loadingHelper != null) {
                            loadingHelper.dismissDialog();
                        }
                        PodcastChannel channel = null;
                        if (response.body() != null) {
                            channel = response.body().getChannel();
                        }

                        if (channel != null) {
                            if (channel.getItems() != null && channel.getItems().size() > 0) {
                                PodcastChannel podcastChannel = new PodcastChannel();
                                List<FeedEnclosure> feedEnclosureList = channel.getEnclosures();
                                if (feedEnclosureList != null) {
                                    for (int i = 0; i < feedEnclosureList.size(); i++) {
                                        if (feedEnclosureList.get(i).getUrl() != null) {
                                            AppConstants.enclosureUrl = channel.getEnclosures().get(i).getUrl();
                                            break;
                                        }
                                    }
                                } else {
                                    AppConstants.enclosureUrl = "";
                                }

                                podcastChannel.setImage(channel.getImage());
                                if (podcastChannel.getImage() == null) {
                                    podcastChannel.setImage(channel.getItunesImage());
                                }
                                podcastChannel.setTitle(channel.getTitle());
                                podcastChannel.setAuthor(channel.getAuthor());
                                podcastChannel.setDescription(channel.getDescription());
                                podcastChannel.setPubDate(channel.getItems().get(0).getPubDate());
                                // Category names, in feed order, are joined by AssetReader.join
                                // into the model's genre string; a feed without categories gives
                                // the join of an empty list.
                                ArrayList<String> categoryList = new ArrayList<>();
                                if (channel.getCategories() != null) {
                                    for (FeedCategory cat : channel.getCategories()) {
                                        categoryList.add(cat.getName());
                                    }
                                }
                                // The guid and title passed to the constructor are set again right
                                // after, and the image URL is set to whatever getArtworkUrl
                                // returns for the new model.
                                Podcast model = new Podcast(podcastChannel.getImage(), channel.getTitle(), channel.getAuthor(), guid, feedUrl);
                                model.setGuid(guid);
                                model.setName(channel.getTitle());
                                model.setImageUrl(model.getArtworkUrl());
                                model.setGenres(AssetReader.join(categoryList));
                                // Opens with the flag set to false and no episode id, unlike
                                // openPodcastListing, which opens at a given episode.
                                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, PodcastFragment.newInstance(model, podcastChannel, false)).addToBackStack("tag").commitAllowingStateLoss();
                            }
                        }
                    }
                });

    }

    /**
     * Must run after setContentView and before anything calls updateTabIcons, because the tab
     * views are only assigned here.
     */
    public void bindViews() {
        navDiscover = findViewById(R.id.bt1);
        navDiscover.setOnClickListener(this);
        navSearch = findViewById(R.id.bt2);
        navSearch.setOnClickListener(this);
        navStar = findViewById(R.id.bt3);
        navStar.setOnClickListener(this);
        navProfile = findViewById(R.id.bt4);
        navProfile.setOnClickListener(this);

        playFab = findViewById(R.id.floatingActionButton);
        podImage = findViewById(R.id.imagePod);
        // Both player buttons open PlayingActivity with a one-element list holding lastEpisode and
        // start index 0.
        playFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Episode> episodeList = new ArrayList<>();
                episodeList.add(lastEpisode);
                Intent i = PlayingActivity.createIntent(MainActivity.this, episodeList, 0);
                startActivity(i);
            }
        });
        podImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<Episode> episodeList = new ArrayList<>();
                episodeList.add(lastEpisode);
                Intent i = PlayingActivity.createIntent(MainActivity.this, episodeList, 0);
                startActivity(i);
            }
        });
    }

    /**
     * Theme mode 1 uses the dark drawable set. Within each set the selected tab gets its own
     * drawable and the other three get a second set; for example, tab 2 in the light theme sets
     * ic_star next to ic_gcompas, ic_gsearch and ic_gprofile. Indexes outside 0 to 3 change
     * nothing.
     */
    public void updateTabIcons(int selectedTab) {
        switch (selectedTab) {
            case 0:
                if (PreferenceManager.getThemeMode() == 1) {
                    navDiscover.setImageResource(R.drawable.ic_discover1);
                    navSearch.setImageResource(R.drawable.ic_gdsearch);
                    navStar.setImageResource(R.drawable.ic_gdstar);
                    navProfile.setImageResource(R.drawable.ic_gdprofile);
                } else {
                    navDiscover.setImageResource(R.drawable.ic_compas);
                    navSearch.setImageResource(R.drawable.ic_gsearch);
                    navStar.setImageResource(R.drawable.ic_gstar);
                    navProfile.setImageResource(R.drawable.ic_gprofile);
                }
                break;
            case 1:
                if (PreferenceManager.getThemeMode() == 1) {
                    navDiscover.setImageResource(R.drawable.ic_gddiscover);
                    navSearch.setImageResource(R.drawable.ic_dsearch);
                    navStar.setImageResource(R.drawable.ic_gdstar);
                    navProfile.setImageResource(R.drawable.ic_gdprofile);
                } else {
                    navDiscover.setImageResource(R.drawable.ic_gcompas);
                    navSearch.setImageResource(R.drawable.ic_search);
                    navStar.setImageResource(R.drawable.ic_gstar);
                    navProfile.setImageResource(R.drawable.ic_gprofile);
                }
                break;
            case 2:
                if (PreferenceManager.getThemeMode() == 1) {
                    navDiscover.setImageResource(R.drawable.ic_gddiscover);
                    navSearch.setImageResource(R.drawable.ic_gdsearch);
                    navStar.setImageResource(R.drawable.ic_dstar);
                    navProfile.setImageResource(R.drawable.ic_gdprofile);
                } else {
                    navDiscover.setImageResource(R.drawable.ic_gcompas);
                    navSearch.setImageResource(R.drawable.ic_gsearch);
                    navStar.setImageResource(R.drawable.ic_star);
                    navProfile.setImageResource(R.drawable.ic_gprofile);
                }
                break;
            case 3:
                if (PreferenceManager.getThemeMode() == 1) {
                    navDiscover.setImageResource(R.drawable.ic_gddiscover);
                    navSearch.setImageResource(R.drawable.ic_gdsearch);
                    navStar.setImageResource(R.drawable.ic_gdstar);
                    navProfile.setImageResource(R.drawable.ic_dprofile);
                } else {
                    navDiscover.setImageResource(R.drawable.ic_gcompas);
                    navSearch.setImageResource(R.drawable.ic_gsearch);
                    navStar.setImageResource(R.drawable.ic_gstar);
                    navProfile.setImageResource(R.drawable.ic_profile);
                }
                break;
        }
    }

    /**
     * The id is passed to ExploreFragment before the title, the reverse of this method's parameter
     * order. The screen goes on the back stack.
     */
    public void showExploreFragment(String title, String id) {
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ExploreFragment.newInstance(id, title)).addToBackStack("tag").commit();
    }

    /**
     * The first matching case wins: notification type, then "whichFragment", then "fragment", and
     * otherwise link handling. An unknown notification type, or a "whichFragment" value without
     * "Download", does nothing. runOnUiThread runs the action at once when already on the UI
     * thread, as it is in onNewIntent.
     */
    public void handleIntent(Intent intent) {
        if (intent.hasExtra(NotificationHelper.notificationTypeKey)) {
            if (intent.getIntExtra(NotificationHelper.notificationTypeKey, -1)
                    == NotificationHelper.NotificationType.DOWNLOAD_READY.getValue()) {
                runOnUiThread(this::showDownloadCompleteFragment);
            } else if (intent.getIntExtra(NotificationHelper.notificationTypeKey, -1)
                    == NotificationHelper.NotificationType.NEW_EPISODES.getValue()) {
                String author = intent.getStringExtra("title");
                String title = intent.getStringExtra("author");
                runOnUiThread(() -> showNewEpisodes(author, title));
            }
        } else if (intent.hasExtra("whichFragment")) {
            String whichFragment = intent.getStringExtra("whichFragment");
            if (whichFragment != null) {
                if (whichFragment.contains("Download")) {
                    runOnUiThread(() -> showFragmentByName(whichFragment));
                }
            }
        } else if (intent.hasExtra("fragment")) {
            openFragmentFromExtra(intent);
        } else {
            handleDeepLink(intent);
        }
    }

    /**
     * Uses add rather than replace, so the DownloadFragment is stacked over the current fragment,
     * and the back-stack entry lets Back remove it.
     */
    public void showFragmentByTag(String whichFragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.frame_container,
                DownloadFragment.newInstance(whichFragment)).addToBackStack("tag").commit();
    }

    /**
     * Highlights tab 2 and replaces the content without a back-stack entry; args may be null, as
     * when the "fragment" extra is "2".
     */
    public void showFragmentWithBundle(Bundle args) {
        updateTabIcons(2);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ChronologyFragment.newInstance(args)).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            initFromIntent();
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
            moveTaskToBack(true);
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt1:
                updateTabIcons(0);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, HomeFragment.newInstance()).commit();
                break;
            case R.id.bt2:
                updateTabIcons(1);
                AppConstants.lastQuery = "";
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, SearchFragment.newInstance()).commit();
                break;
            case R.id.bt3:
                updateTabIcons(2);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ChronologyFragment.newInstanceForFragment("")).commit();
                break;
            case R.id.bt4:
                updateTabIcons(3);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, ProfileFragment.newInstance()).commit();
                break;
            default:
                break;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PreferenceManager.getThemeMode() == 1) {
            setContentView(R.layout.activity_dark_main);
        } else {
            setContentView(R.layout.activity_main);
        }
        // Paired with the unregister in onDestroy, so the receiver lives for the whole activity
        // lifetime, not only while it is visible.
        LocalBroadcastManager.getInstance(this).registerReceiver(playerEventReceiver, new IntentFilter("pod_event"));
        bindViews();
        openFragmentFromExtra(getIntent());
        if (PreferenceManager.getCheck() == 1) {
            initFromIntent();
        } else {
            startSignup();
        }
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playerEventReceiver);
        super.onDestroy();
    }

    /**
     * Reached through EventBus on the main thread and also called directly by networkCallback
     * after its hop to the UI thread. Only a Wi-Fi event that reports connected resumes pending
     * downloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConnectivityEvent event) {
        if (event.getType() == ConnectivityManager.TYPE_WIFI && event.isConnected()) {
            OfflineDownloader.getInstance(this).resumePendingDownloads(this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastEpisode = PreferenceManager.getLastPlayingFeed();
        if (lastEpisode != null) {
            if (!PreferenceManager.getPodImgUrl().isEmpty()) {
                podImage.setVisibility(View.VISIBLE);
                playFab.setVisibility(View.GONE);
                Glide.with(MainActivity.this).asBitmap().load(PreferenceManager.getPodImgUrl()).into(podImage);
            } else {
                podImage.setVisibility(View.GONE);
                playFab.setVisibility(View.VISIBLE);
            }
        } else {
            podImage.setVisibility(View.GONE);
            playFab.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        registerNetwork();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        unregisterNetwork();
        super.onStop();
    }

    /**
     * Sends the device's Android id, the default time zone id such as "Europe/Berlin", the
     * platform string and the token. Nothing is stored locally until the server accepts the token,
     * so comparing against the stored token in onInstanceIdComplete decides whether to send.
     */
    public void updateTokenOnServer(String token) {
        TimeZone timeZone = TimeZone.getDefault();
        String timeZoneString = timeZone.getID();

        AuthApiClientHolder.getAuthClient().create(PodcastApi.class)
                .updateUserToken(
                        AppUtils.getAndroidId(), timeZoneString, AppUtils.getPlatform(),
                        token
                )
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable exception) {
                        // A failed call is only logged; the token is not stored, so the next fetch
                        // sends it again.
                        CrashReporter.logDebug("updateTokenOnServer", "Failed");
                    }

                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                        // Nothing is retried now; a token the server did not take stays unstored,
                        // so the next start sends it again.
                        CrashReporter.logDebug("updateTokenOnServer", String.valueOf(response.isSuccessful()));
                        if (response.isSuccessful()) {
                            AppPreferences.getInstance(MainActivity.this).setFirebaseToken(token);
                        }
                    }
                });
    }
}
