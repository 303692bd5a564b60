/*
 * Builds the home screen: a banner pager that scrolls itself, a three-cell grid of the top local
 * chart entries, and a vertical list of category rows filled with podcasts. Each network
 * response's JSON array is cached as a string in AppPreferences under keys such as "top40local",
 * "banner_data", "userCategories" and "randompodcasts". On later openings loadSavedOrFetch parses
 * whatever is cached and fetches only the missing keys, while a stored fetch time at least four
 * hours old forces a full refetch. Category rows depend on order: the user's category ids must be
 * parsed before the random podcasts, because addToCategory keeps only podcasts whose category id
 * is in that list.
 */
package app.ui.fragment;

import app.model.Banner;
import app.model.Category2;
import com.zenverix.app.models.ChartItem;
import com.zenverix.app.models.FeatureResponse;
import com.zenverix.app.model.Podcast;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenverix.app.R;
import com.zenverix.app.ui.activity.EditCategoryActivity;
import com.zenverix.app.utils.PreferenceManager;

import api.AuthApiClientHolder;
import api.PodcastApi;

import app.adapters.BannerPagerAdapter;
import app.adapters.CategoryAdapter;
import app.adapters.SpacingDecoration;
import app.adapters.SquareItemAdapter;
import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.AssetReader;
import app.support.CrashReporter;
import app.support.LogUtils;

import network.HttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listener.ResponseCallback;

import events.CategoriesChangedEvent;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.zenverix.app.listeners.ChartClickListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends NavigationFragment implements View.OnClickListener, ChartClickListener {


    private RecyclerView topRecycler;
    private SquareItemAdapter topAdapter;
    private RecyclerView subcategoryRecycler;
    private ViewPager bannerPager;
    private CategoryAdapter categoryAdapter;

    /**
     * Starts as five placeholders from initBannerPlaceholders; parseBanners clears and refills
     * this same list, then notifies bannerAdapter, so the list object itself is never replaced
     * after the adapter is built.
     */
    private ArrayList<Banner> banners;
    private BannerPagerAdapter bannerAdapter;
    private String logTag = HomeFragment.class.getName();
    /**
     * Holds at most three entries, because parseTop40 stops after index 2, matching one row of the
     * three-column grid.
     */
    public ArrayList<ChartItem> topPodcasts = new ArrayList<>();
    /**
     * Rows shown by categoryAdapter; parseRandomPodcasts clears it and addToCategory refills it,
     * with rows in the order their first podcast was met.
     */
    private ArrayList<Category2> categories = new ArrayList<>();

    /**
     * Filter for addToCategory: a category becomes a row only if its id is in this list, so an
     * empty list yields no rows at all.
     */
    private ArrayList<String> userCategoryIds = new ArrayList<>();

    /**
     * Display width in pixels, set in onCreateView and used to make the banner half as tall as it
     * is wide.
     */
    int screenWidth;
    /**
     * A new Timer is made on each onStart and cancelled in onStop, so ticks stop while the
     * fragment is not visible.
     */
    private Timer bannerTimer;

    /**
     * The Timer runs on its own thread, so each tick posts to a Handler made here; onStart calls
     * this on the main thread, so the pager is moved on the UI thread. First tick after 5000 ms,
     * then every 5000 ms.
     */
    private void startAutoScroll() {
        final Handler handler = new Handler();
        final Runnable update = () -> scrollToNextBanner();

        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(update);
            }
        }, 5000, 5000);
    }

    /**
     * Requests banners for the fixed code "IN"; a JSON object body has its "data" array shown
     * through parseBanners and then cached under "banner_data".
     */
    private void loadBanners() {
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<JsonElement> call = api.getBanners("IN");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                CrashReporter.logDebug("getBanner", t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null) {
                    if (response.body().isJsonObject()) {
                        JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonArray();
                        parseBanners(array);
                        FragmentActivity activity = getActivity();
                        // The callback can arrive after the fragment has left its activity; then
                        // the list is still updated but the cache write is skipped.
                        if (activity != null) {
                            AppPreferences.getInstance(activity).setHomeData("banner_data", array.toString());
                        }
                    }
                }
                if (response.body() != null) {
                    CrashReporter.logDebug("getBanner", response.body().toString());
                }
            }
        });
    }


    private void loadFeatures() {
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<FeatureResponse> call = api.getFeatures();
        call.enqueue(new Callback<FeatureResponse>() {
            @Override
            public void onFailure(Call<FeatureResponse> call, Throwable t) {
                CrashReporter.logDebug("LOG", "error downloading features " + t.getMessage());
            }

            @Override
            public void onResponse(Call<FeatureResponse> call, Response<FeatureResponse> response) {
                FeatureResponse features = response.body();
                if (features != null && features.isSuccess()) {
                    List data;
                    if (features.getData() != null) {
                        data = features.getData();
                    } else {
                        // A null data list is cached as "[]" so readers get an empty array instead
                        // of the JSON text "null".
                        data = new ArrayList<>();
                    }
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        AppPreferences.getInstance(activity).setHomeData("features", new Gson().toJson(data));
                    }
                }
            }
        });
    }


    /**
     * Uses HttpClient with an app key header and the stored access token as a Bearer header,
     * unlike the other loaders, which go through PodcastApi.
     */
    private void loadUserCategories() {
        HashMap<String, String> sentParams = new HashMap<>();
        HashMap<String, String> headers = new HashMap<>();
        headers.put("appKey", AppConstants.APP_KEY);
        headers.put("Authorization", "Bearer " + PreferenceManager.getAccessToken());

        String requestUrl = "https://podcast-app.example/applink/public/api/auth/usercategory";
        HttpClient.sendRequest(requestUrl, sentParams, headers, "HomePodcastScreen", new ResponseCallback() {
            @Override
            public void onSuccess(String url, String serverResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // The ids are parsed before loadRandomPodcasts is started, because the
                        // rows built from the random podcasts are filtered by these ids.
                        parseUserCategories(array);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AppPreferences.getInstance(activity).setHomeData("userCategories", array.toString());
                        }
                        // Random podcasts are fetched only after a successful category response,
                        // so a failed or unsuccessful response leaves the rows empty until the
                        // next load.
                        loadRandomPodcasts();
                    }
                } catch (Exception e) {
                    // Any exception, including a body that is not JSON, is only logged; no cache
                    // is written and no podcasts are requested.
                    CrashReporter.logException(e);
                }
            }

            @Override
            public void onFailure(String method, String serverResponse) {
                LogUtils.logLong("onFailed serverResponse", serverResponse);
            }
        });
    }

    private void loadTop40Local() {
        // requireActivity throws if the fragment is not attached, so this must run only while it
        // is.
        String country = AppPreferences.getInstance(requireActivity()).getCountryCode();
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<JsonElement> call = api.getTop40(country);
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                CrashReporter.logDebug("getTop40", t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null) {
                    if (response.body().isJsonObject()) {
                        JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonArray();
                        // Only the local chart fills the topPodcasts grid.
                        parseTop40(array);
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // HomeFragment and LocalFragment both write and read this "top40local"
                            // key, so a fetch here also feeds the local chart screen.
                            AppPreferences.getInstance(activity).setHomeData("top40local", array.toString());
                        }
                    }
                }
                if (response.body() != null) {
                    CrashReporter.logDebug("getTop40", response.body().toString());
                }
            }
        });
    }


    private void loadTop40Global() {
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        // Same chart request as loadTop40Local, but with the fixed code "ALL" instead of the
        // stored country.
        Call<JsonElement> call = api.getTop40("ALL");
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                CrashReporter.logDebug("getTop40Global", t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null) {
                    if (response.body().isJsonObject()) {
                        JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonArray();
                        // Leaves the grid to the local chart; cached under "top40global" for Top40Fragment.
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AppPreferences.getInstance(activity).setHomeData("top40global", array.toString());
                        }
                    }
                }
                if (response.body() != null) {
                    CrashReporter.logDebug("getTop40Global", response.body().toString());
                }
            }
        });
    }

    /**
     * Moves to the next page with animation and wraps from the last page to the first: with 5
     * banners, item 4 goes to 0 and item 2 goes to 3.
     */
    private void scrollToNextBanner() {
        if (bannerPager != null && bannerPager.getAdapter() != null) {
            int count = bannerPager.getAdapter().getCount();
            int current = bannerPager.getCurrentItem();
            int next = current == count - 1 ? 0 : current + 1;
            bannerPager.setCurrentItem(next, true);
        }
    }


    /**
     * The shift depends only on which item is current, not on the page's position: while item 0 is
     * current every page drawn is moved by f (a negative offset from initViews), otherwise each
     * page is placed at 0.
     */
    private void applyPagerTransform(float f, View page, float position) {
        if (bannerPager.getCurrentItem() == 0) {
            page.setTranslationX(f);
        } else if (bannerPager.getCurrentItem() == bannerAdapter.getCount() - 1) {
            page.setTranslationX(0);
        } else {
            page.setTranslationX(0);
        }
    }

    private void onBannerClick(Banner banner) {
        // Opens a banner through the NavigationFragment route with its iTunes id and URL;
        // placeholder banners pass empty strings.
        openSection(banner.getItunesId(), banner.getUrl());
    }

    private void onCategoryClick(String title, String id) {
        // Category row clicks go to the detail screen with the row's title and id.
        openDetail(title, id);
    }

    private void onTopPodcastClick(ChartItem item) {
        // Grid items open with their iTunes id and feed URL, the same route banners use.
        openSection(item.getItunesId(), item.getFeedUrl());
    }


    /**
     * Takes no arguments; all content comes from the cache or the network once the view is
     * created.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    private void parseBanners(JsonArray array) {
        // Clearing first drops the five placeholders, so the pager then holds exactly the parsed
        // banners.
        banners.clear();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object =(array.get(i)).getAsJsonObject();
            // Each element must carry string fields "url", "feedurl", "itunes_id" and "enabled";
            // the image is always the local R.drawable.banner resource.
            Banner b = new Banner(
                    R.drawable.banner,
                    object.get("url").getAsString(),
                    object.get("feedurl").getAsString(),
                    object.get("itunes_id").getAsString(),
                    object.get("enabled").getAsString());
            banners.add(b);
        }
        bannerAdapter.notifyDataSetChanged();
    }

    /**
     * The ids read last replace those before, so categories the user dropped leave the rows. A
     * JSONException stops at the failing entry and keeps the ids read before it.
     */
    private void parseUserCategories(JSONArray array) {
        userCategoryIds.clear();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject categoryData = array.getJSONObject(i);
                String id = categoryData.getString("category_id");
                userCategoryIds.add(id);
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * Adds the podcast to the row for id. It does nothing when category is null (the id is absent
     * from category.json) or the user has not chosen the id. An existing row is found with an
     * id-only probe, so matching depends on how Category2 compares. Otherwise a new row is made,
     * titled by the category's "name" (optString gives "" if absent).
     */
    private void addToCategory(String id, JSONObject category, Podcast podcast) {
        if (category != null) {
            if (userCategoryIds.contains(id)) {
                Category2 cat = new Category2("", null, id);
                if (categories.contains(cat)) {
                    int index = categories.indexOf(cat);
                    categories.get(index).addPodcast(podcast);
                } else {
                    String title = category.optString("name");
                    Category2 c = new Category2(title, new ArrayList<Podcast>(), id);
                    c.addPodcast(podcast);
                    categories.add(c);
                }
            }
        }
    }

    /**
     * Maps category.json entries by their "id", then clears the rows and files each podcast under
     * its cat1 to cat6 ids. A podcast chosen under two of them shows up in two rows.
     */
    private void parseRandomPodcasts(JsonArray array) {
        try {
            Context context = getContext();
            // With no context nothing changes, not even the clear, so the previous rows stay on
            // screen.
            if (context != null) {
                JSONArray categoryArray = new JSONArray(AssetReader.readAsset(context, "category.json"));
                HashMap<String, JSONObject> map = new HashMap<>();
                for (int i = 0; i < categoryArray.length(); i++) {
                    JSONObject category = categoryArray.getJSONObject(i);
                    map.put(category.getString("id"), category);
                }

                categories.clear();
                for (int i = 0; i < array.size(); i++) {
                    JsonObject object = array.get(i).getAsJsonObject();
                    Podcast p = new Podcast(object.get("img").getAsString(),
                            object.get("title").getAsString(),
                            object.get("author").getAsString(),
                            object.get("itunes_id").getAsString(),
                            object.get("feedurl").getAsString());

                    JsonElement cat1 = object.get("cat1");
                    // The fields are read in order and reading stops at the first JSON null: if
                    // cat2 is null, cat3 to cat6 are never looked at.
                    if (!cat1.isJsonNull()) {
                        String cid1 = cat1.getAsString();
                        addToCategory(cid1, map.get(cid1), p);

                        JsonElement cat2 = object.get("cat2");
                        if (!cat2.isJsonNull()) {
                            String cid2 = cat2.getAsString();
                            addToCategory(cid2, map.get(cid2), p);

                            JsonElement cat3 = object.get("cat3");
                            if (!cat3.isJsonNull()) {
                                String cid3 = cat3.getAsString();
                                addToCategory(cid3, map.get(cid3), p);

                                JsonElement cat4 = object.get("cat4");
                                if (!cat4.isJsonNull()) {
                                    String cid4 = cat4.getAsString();
                                    addToCategory(cid4, map.get(cid4), p);

                                    JsonElement cat5 = object.get("cat5");
                                    if (!cat5.isJsonNull()) {
                                        String cid5 = cat5.getAsString();
                                        addToCategory(cid5, map.get(cid5), p);

                                        JsonElement cat6 = object.get("cat6");
                                        if (!cat6.isJsonNull()) {
                                            String cid6 = cat6.getAsString();
                                            addToCategory(cid6, map.get(cid6), p);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                categoryAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            CrashReporter.logException(e);
        }
    }

    /**
     * For each cached key the saved array is parsed; a missing key triggers a fetch instead.
     * Random podcasts are read from cache only when user categories were cached too; otherwise
     * loadUserCategories fetches them after it succeeds.
     */
    private void loadSavedOrFetch() {
        JsonParser parser = new JsonParser();
        String homedata = AppPreferences.getInstance(requireActivity()).getHomeData("top40local");
        if (homedata == null) {
            loadTop40Local();
        } else {
            CrashReporter.logDebug(logTag, "Saved home data top40local");
            JsonArray array1 = parser.parse(homedata).getAsJsonArray();
            parseTop40(array1);
        }
        homedata = AppPreferences.getInstance(requireActivity()).getHomeData("banner_data");
        if (homedata == null) {
            loadBanners();
        } else {
            CrashReporter.logDebug(logTag, "Saved home data banners");
            JsonArray array = parser.parse(homedata).getAsJsonArray();
            parseBanners(array);
        }

        homedata = AppPreferences.getInstance(requireActivity()).getHomeData("userCategories");
        if (homedata == null) {
            loadUserCategories();
        } else {
            try {
                CrashReporter.logDebug(logTag, "Saved home data userCategories");
                JSONArray userCategories = new JSONArray(homedata);
                // Ids must be in place before parseRandomPodcasts below, which filters rows by
                // them.
                parseUserCategories(userCategories);
                homedata = AppPreferences.getInstance(requireActivity()).getHomeData("randompodcasts");
                if (homedata == null) {
                    loadRandomPodcasts();
                } else {
                    CrashReporter.logDebug(logTag, "Saved home data randompodcasts");
                    JsonArray array = parser.parse(homedata).getAsJsonArray();
                    parseRandomPodcasts(array);
                }
            } catch (JSONException e) {
                CrashReporter.logException(e);
            }
        }

    }


    /**
     * Keeps the first three entries: the loop adds index 0, 1 and 2, then breaks, so a 40-item
     * array yields 3 items and a 2-item array yields 2. The rank comes from the server's "id"
     * field.
     */
    private void parseTop40(JsonArray array) {
        topPodcasts.clear();
        for (int i = 0; i < array.size(); i++) {
            JsonObject object = array.get(i).getAsJsonObject();
            ChartItem cm = new ChartItem(object.get("img").getAsString(),
                    object.get("title").getAsString(),
                    object.get("author").getAsString(),
                    object.get("id").getAsInt(),
                    object.get("itunes_id").getAsString(),
                    object.get("feedurl").getAsString()
            );
            topPodcasts.add(cm);
            if (i == 2) {
                break;
            }
        }
        topAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription is sticky, so a CategoriesChangedEvent posted while the fragment was
        // stopped is delivered when this registers again.
        EventBus.getDefault().register(this);
        startAutoScroll();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with onStart: unregisters from the bus and stops the banner timer.
        EventBus.getDefault().unregister(this);
        if (bannerTimer != null) {
            bannerTimer.cancel();
        }
    }

    /**
     * Public, and called from loadUserCategories and loadSavedOrFetch. Unlike the other loaders it
     * writes "randompodcasts" before parsing, so the cache is stored even if building the rows
     * fails.
     */
    public void loadRandomPodcasts() {
        PodcastApi api = AuthApiClientHolder.getAuthClient().create(PodcastApi.class);
        Call<JsonElement> call = api.getRandomPodcastList();
        call.enqueue(new Callback<JsonElement>() {
            @Override
            public void onFailure(Call<JsonElement> call, Throwable t) {
                CrashReporter.logDebug("getTop40", t.getMessage());
            }

            @Override
            public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                if (response.body() != null) {
                    if (response.body().isJsonObject()) {
                        JsonArray array = response.body().getAsJsonObject().get("data").getAsJsonArray();
                        FragmentActivity activity = getActivity();
                        if (activity != null) {
                            AppPreferences.getInstance(activity).setHomeData("randompodcasts", array.toString());
                        }
                        parseRandomPodcasts(array);
                    }
                }
                if (response.body() != null) {
                    CrashReporter.logDebug("getTop40", response.body().toString());
                }
            }
        });
    }

    public void initViews(View view) {
        bannerPager = view.findViewById(R.id.banner_viewpager);
        bannerPager.setClipToPadding(false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Integer division comes first: for a 1080 px wide screen, 1080 / 15 * 2 = 144 and 1080 /
        // 30 = 36, so the margin becomes -144 and the offset -36.
        int pageMargin = Math.round(displayMetrics.widthPixels / 15 * 2);
        final float bannerWidthOffset = -Math.round(displayMetrics.widthPixels / 30);

        // A negative page margin with clipToPadding off lets neighbouring banners overlap into
        // view.
        bannerPager.setPageMargin(-pageMargin);
        bannerPager.setPageTransformer(false, (page, position) -> applyPagerTransform(bannerWidthOffset, page, position));

        topRecycler = view.findViewById(R.id.top_rc);

        subcategoryRecycler = view.findViewById(R.id.subcategories);
        TextView changeRegion = view.findViewById(R.id.textView6);
        // Both views route to onClick, which tells them apart by id.
        changeRegion.setOnClickListener(this);
        LinearLayout imageViewCategory = view.findViewById(R.id.imageView5);
        imageViewCategory.setOnClickListener(this);
    }

    /**
     * Must run before the BannerPagerAdapter is built in onCreateView, since banners is null until
     * this creates it; the five empty banners give the pager pages before real data arrives.
     */
    public void initBannerPlaceholders() {

        banners = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Banner b = new Banner(R.drawable.banner, "", "", "", "");
            banners.add(b);
        }
    }

    @Override
    public void onItemSelected(String podcastId, String feedUrl, int position) {
        // ChartClickListener callback; opens the chosen item by id and feed URL, the same way the
        // grid and banners do.
        openSection(podcastId, feedUrl);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v;

        // Theme mode 1 selects the dark layout; every other value uses the light one.
        if (PreferenceManager.getThemeMode() == 1) {
            v = inflater.inflate(R.layout.activity_dark_home_screen, container, false);
        } else {
            v = inflater.inflate(R.layout.activity_home_screen, container, false);
        }


        initViews(v);
        // initViews must run first so bannerPager exists, and the placeholders must exist before
        // the adapter below is given the list.
        initBannerPlaceholders();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        bannerAdapter = new BannerPagerAdapter(requireActivity(), banners, this::onBannerClick);
        bannerPager.setAdapter(bannerAdapter);
        screenWidth = displayMetrics.widthPixels;
        // The banner is half the screen width tall: 1080 px wide gives 540 px.
        int height = screenWidth / 2;
        ViewGroup.LayoutParams layoutParams = bannerPager.getLayoutParams();
        layoutParams.height = height;
        bannerPager.requestLayout();

        topAdapter = new SquareItemAdapter(requireActivity(), topPodcasts);
        // Three columns, so the three items from parseTop40 fill one row.
        RecyclerView.LayoutManager topLayoutManager = new GridLayoutManager(requireActivity(), 3);
        topRecycler.addItemDecoration(new SpacingDecoration(0, 2));
        topRecycler.setLayoutManager(topLayoutManager);
        topRecycler.setAdapter(topAdapter);

        categoryAdapter = new CategoryAdapter(requireActivity(), categories, this, this::onCategoryClick);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false);
        subcategoryRecycler.setLayoutManager(linearLayoutManager);
        subcategoryRecycler.setAdapter(categoryAdapter);

        topAdapter.setListener(item -> onTopPodcastClick(item));
        Date currentTime = new Date();
        long homeDataFetchTime = AppPreferences.getInstance(requireActivity()).getHomeDataTimestamp();
        // -1 means no fetch time has been stored yet: everything is fetched and no cache is read.
        if (homeDataFetchTime == -1) {
            AppPreferences.getInstance(requireActivity()).setHomeDataTimestamp(currentTime.getTime());
            loadTop40Local();
            loadBanners();
            loadUserCategories();
            loadTop40Global();
            loadFeatures();
        } else {
            long diff = currentTime.getTime() - homeDataFetchTime;
            // in hours
            long hours = diff / (1000 * 60 * 60);
            // diff is cut to whole hours, so 3 h 59 min gives 3 and no refetch, while 4 h gives 4
            // and a refetch. After a refetch the cache is still read below, so saved data shows
            // first and the network results replace it as they arrive.
            if (hours > 3) {
                AppPreferences.getInstance(requireActivity()).setHomeDataTimestamp(currentTime.getTime());
                loadTop40Local();
                loadBanners();
                loadUserCategories();
                loadTop40Global();
                loadFeatures();
            }
            loadSavedOrFetch();
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The region view swaps the main container to RegionFragment and adds that to the back
        // stack; the category view opens EditCategoryActivity.
        if (id == R.id.textView6) {
            requireActivity().getSupportFragmentManager().beginTransaction().
                    replace(R.id.frame_container, RegionFragment.newInstance()).addToBackStack("tag").commit();
        } else if (id == R.id.imageView5) {
            Intent intent = new Intent(requireActivity(), EditCategoryActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Runs on the main thread. The grid and rows are emptied and their adapters notified before
     * reloading, so old rows disappear even if nothing is cached. Because the event is sticky, the
     * last one posted is delivered again on each later onStart, and that reruns this rebuild.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CategoriesChangedEvent event) {
        topPodcasts.clear();
        categories.clear();
        categoryAdapter.notifyDataSetChanged();
        topAdapter.notifyDataSetChanged();
        loadSavedOrFetch();
    }


}
