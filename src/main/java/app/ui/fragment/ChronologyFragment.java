/*
 * Shows the user's subscribed podcasts in four three-column grids: updated this week, this month,
 * this year, and older. onCreateView builds the four lists and their adapters, then calls
 * loadGroupedPodcasts, which works out the week, month and year start dates. It then reads the
 * repository once and hands the result to bindPodcasts, which sorts the podcasts newest first,
 * splits them by date and hides empty sections. A tap on any grid goes to openSubscription; the
 * fragment's arguments can instead open a download screen or a podcast found by title and author.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.model.Podcast;
import com.zenverix.app.search.PodcastSearchResponse;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import app.adapters.SpacingDecoration;
import app.adapters.SubscriptAdapter;
import api.ItunesClientHolder;
import api.ItunesSearchApi;
import app.data.PodcastRepository;
import app.data.SubscribedPodcast;
import app.support.AppConstants;
import app.support.LoadingHelper;
import app.support.LiveDataUtils;
import app.support.NewEpisodeCheckTask;
import com.zenverix.app.utils.PreferenceManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChronologyFragment extends Fragment {

    /**
     * Each list is the backing data of one adapter; bindPodcasts clears and refills these same
     * instances, so assigning new lists would leave the adapters showing the old ones.
     */
    private ArrayList<SubscribedPodcast> thisWeekPodcasts;
    private ArrayList<SubscribedPodcast> thisMonthPodcasts;
    private ArrayList<SubscribedPodcast> thisYearPodcasts;
    private ArrayList<SubscribedPodcast> olderPodcasts;

    private SubscriptAdapter thisWeekAdapter;
    private SubscriptAdapter thisMonthAdapter;
    private SubscriptAdapter thisYearAdapter;
    private SubscriptAdapter olderAdapter;
    /**
     * Section containers are hidden whenever their list ends up empty after a bind.
     */
    private LinearLayout thisWeekSection;
    private LinearLayout thisMonthSection;
    private LinearLayout thisYearSection;
    private LinearLayout olderSection;
    /**
     * A new dialog is stored on each lookup, and the callbacks dismiss whichever dialog the field
     * holds when they run.
     */
    private LoadingHelper loadingDialog;

    /**
     * A null bundle leaves the fragment without arguments, so onCreateView opens nothing extra.
     */
    public static ChronologyFragment newInstance(Bundle bundle) {
        ChronologyFragment chronologyFragment = new ChronologyFragment();
        if (bundle != null)
            chronologyFragment.setArguments(bundle);
        return chronologyFragment;
    }
    /**
     * The name is stored under "whichFragment", which onCreateView passes to
     * DownloadFragment.newInstance; a null or empty name sets no arguments at all.
     */
    public static ChronologyFragment newInstanceForFragment(String fragmentName) {
        ChronologyFragment chronologyFragment = new ChronologyFragment();
        if (fragmentName != null) {
            if (fragmentName.length() > 0){
                Bundle bundle = new Bundle();
                bundle.putString("whichFragment", fragmentName);
                chronologyFragment.setArguments(bundle);
            }
        }
        return chronologyFragment;
    }

    private void openSubscription(SubscribedPodcast podcast) {
        // These globals are set before either branch, so they hold this podcast's values whichever
        // path ends up opening it.
        AppConstants.podcastGuid = podcast.getPodcastId();
        AppConstants.currentAuthor = podcast.getAuthor();
        // With a stored feed URL the podcast screen opens directly; without one, lookUpFeedAndOpen
        // looks the podcast up by id first.
        if (podcast.getFeedUrl() == null) {
            // Feed unknown yet: look it up first
            lookUpFeedAndOpen(podcast);
        }
        else {
            // replace swaps out this screen and the back-stack entry lets the user return to it.
            requireActivity().getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, PodcastFragment.newInstanceForSubscription(podcast, false)).addToBackStack("tag").commit();
        }

    }

    private void openDownloads(View v) {
        // add, unlike replace, puts the download screen on top of this one in the same container.
        requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, DownloadFragment.newInstance("DownloadCompleteFragment")).addToBackStack("tag").commit();
    }

    private void lookUpFeedAndOpen(SubscribedPodcast subscriptItem) {

        loadingDialog = new LoadingHelper(requireActivity());
        // The dialog stays up until one of the two callbacks dismisses it.
        loadingDialog.showDialog();

        // The lookup runs asynchronously, so this method returns before the feed URL is known.
        ItunesClientHolder.getClient().create(ItunesSearchApi.class).lookupById(subscriptItem.getPodcastId()).enqueue(new Callback<PodcastSearchResponse>() {
            @Override
            public void onFailure(Call<PodcastSearchResponse> apiCall, Throwable throwable) {
                // On failure only the dialog is closed; nothing opens and the stored podcast is
                // unchanged.
                if (loadingDialog !=null){
                    loadingDialog.dismissDialog();
                }
            }

            @Override
            public void onResponse(Call<PodcastSearchResponse> apiCall, Response<PodcastSearchResponse> apiResponse) {

                loadingDialog.dismissDialog();
              ArrayList<Podcast> podcastList =  apiResponse.body() !=null ? (ArrayList<Podcast>) apiResponse.body().getResults() : null;
              // When the body or result list is null or empty, or the screen has been left, nothing
              // opens; the dialog is already dismissed either way.
              if(podcastList !=null && podcastList.size()>0 && isAdded()){
                 // Only the first result is used; any other matches are ignored.
                 Podcast podcast=  podcastList.get(0);
                 // The feed URL is saved, so the next openSubscription for this podcast takes the direct
                 // branch.
                 subscriptItem.setFeedUrl(podcast.getFeedUrl());
                 // Persisting the updated item makes the found feed URL survive beyond this
                 // fragment.
                 PodcastRepository.getInstance(requireActivity()).updatePodcast(subscriptItem);

                 ((MainActivity)requireActivity()).openPodcastListing(podcast, null);
              }
            }
        });


          }

    // Entries without a parsable date count as now, one instant for the whole sort
    private int compareByDate(SubscribedPodcast o1, SubscribedPodcast o2, Date now) {
        // Each date is parsed up to twice per comparison. Example: if o1 has no date and o2 parses
        // to last year, o1 compares as now, so o1 is greater and, after the reverse in
        // bindPodcasts, comes before o2.
        return (parseDate(o1.getUpdatedDate()) == null ? now : parseDate(o1.getUpdatedDate()))
                .compareTo(parseDate(o2.getUpdatedDate()) == null ? now : parseDate(o2.getUpdatedDate()));
    }

    /**
     * The lists are cleared even when titles is null, but in that case the adapters are not
     * notified and section visibility is left as it was. The sort and reverse reorder the caller's
     * list in place.
     */
    private void bindPodcasts(Date weekStart, Date firstDayOfTheMonth, Date firstDayOfTheYear, List<SubscribedPodcast> titles) {
        thisWeekPodcasts.clear();
        thisMonthPodcasts.clear();
        thisYearPodcasts.clear();
        olderPodcasts.clear();

        if (titles != null) {

            // The sort is ascending and the reverse makes it newest first, so each section keeps
            // newest-first order as podcasts are appended. Undated podcasts sort as "now" and come
            // first.
            Date now = new Date();
            // One shared now keeps the comparator consistent; calling new Date() per comparison
            // could give undated entries different values during one sort.
            Collections.sort(titles, (o1, o2) -> compareByDate(o1, o2, now));
            Collections.reverse(titles);

            for (SubscribedPodcast podcast : titles) {
                // The date is parsed again here instead of reusing the sort's results.
                Date date = parseDate(podcast.getUpdatedDate());

                // A null date throws at the log call below, and the catch files the podcast under
                // older, even though the sort placed it first.
                try {

                    Log.d("DATE DEBUG", podcast.getTitle() + ", " + date.toString());
                    // Boundaries are inclusive and checked newest to oldest, so each podcast lands in
                    // exactly one list.
                    if (date.compareTo(weekStart) >= 0) {
                        thisWeekPodcasts.add(podcast);
                    } else if (date.compareTo(firstDayOfTheMonth) >= 0) {
                        thisMonthPodcasts.add(podcast);
                    } else if (date.compareTo(firstDayOfTheYear) >= 0) {
                        thisYearPodcasts.add(podcast);
                    } else {
                        olderPodcasts.add(podcast);
                    }
                }
                catch (NullPointerException e) {
                    olderPodcasts.add(podcast);
                }
            }

            // Notifying only after all four lists are filled means each grid redraws once per
            // bind.
            thisWeekAdapter.notifyDataSetChanged();
            thisMonthAdapter.notifyDataSetChanged();
            thisYearAdapter.notifyDataSetChanged();
            olderAdapter.notifyDataSetChanged();

            if (thisWeekPodcasts.size() == 0) {
                thisWeekSection.setVisibility(View.GONE);
            } else {
                thisWeekSection.setVisibility(View.VISIBLE);
            }
            if (thisMonthPodcasts.size() == 0) {
                thisMonthSection.setVisibility(View.GONE);
            } else {
                thisMonthSection.setVisibility(View.VISIBLE);
            }
            if (thisYearPodcasts.size() == 0) {
                thisYearSection.setVisibility(View.GONE);
            } else {
                thisYearSection.setVisibility(View.VISIBLE);
            }
            if (olderPodcasts.size() == 0) {
                olderSection.setVisibility(View.GONE);
            } else {
                olderSection.setVisibility(View.VISIBLE);
            }

        }

    }

    /**
     * Returns null for null, empty or unparsable text. Day and month names are read in English, as
     * feeds write them, whatever the device's language, and the device time zone applies. Parsing reads from the start, so text
     * after the seconds is ignored.
     */
    public Date parseDate(String dateStr){

        if(TextUtils.isEmpty(dateStr))
            return null;

        Date date=null;

        String time = "HH:mm:ss";
        String dateformat = "EEE, dd MMM yyyy "+time;

        SimpleDateFormat formatter = new SimpleDateFormat(dateformat, Locale.US);
        try {
            date =  formatter.parse(dateStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }

    public void loadPodcastByTitleAndAuthor(String title, String author) {
        LiveDataUtils.observeOnce(PodcastRepository.getInstance(requireActivity()).observePodcastByTitleAndAuthor(title, author), podcast -> {
               openIfFound(podcast);
        });
    }

    private void openIfFound(SubscribedPodcast podcast)
    {
        if(podcast !=null)
            openSubscription(podcast);
    }

    public void loadGroupedPodcasts() {
        // Current moment, used only to detect that moving to Monday went forward in time.
        Date today = Calendar.getInstance().getTime();
        // Start of the current week (Monday 00:00:00)
        Calendar cal = Calendar.getInstance();
        // Setting DAY_OF_WEEK keeps the calendar's current week, whose first day depends on the
        // locale. Example: with a Sunday-first week, a Sunday at 10:00 moves forward to the next
        // day's Monday at 00:00, which is after today.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        Date mondayOfWeek = cal.getTime();

        // In that case stepping back seven days gives the Monday that actually started the current
        // week.
        if (today.before(mondayOfWeek)) {
            cal.add(Calendar.DAY_OF_YEAR, -7);
            mondayOfWeek = cal.getTime();
        }

        Calendar cal2 = Calendar.getInstance();
        // Midnight of the first day, like the week start; the same applies to the year start below.
        cal2.set(cal2.get(Calendar.YEAR), cal2.get(Calendar.MONTH), 1, 0, 0, 0);
        Date firstDayOfTheMonth = cal2.getTime();

        cal2 = Calendar.getInstance();
        cal2.set(cal2.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0, 0);
        Date firstDayOfTheYear = cal2.getTime();

        // A final copy is needed for the lambda because mondayOfWeek may be reassigned above.
        final Date weekStart = mondayOfWeek;

        Log.d("DATE DEBUG", "Last monday, " + weekStart.toString());
        Log.d("DATE DEBUG", "First of the month, " + firstDayOfTheMonth.toString());
        Log.d("DATE DEBUG", "First of the year, " + firstDayOfTheYear.toString());

        // Only the first emission of the repository data is bound; later changes need another call
        // to loadGroupedPodcasts.
        LiveDataUtils.observeOnce(PodcastRepository.getInstance(requireActivity()).observeAllPodcasts(), podcasts -> {
            bindPodcasts(weekStart, firstDayOfTheMonth, firstDayOfTheYear, podcasts);
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // Theme mode 1 selects the dark layout; both layouts must contain the same view ids looked
        // up below.
        if (PreferenceManager.getThemeMode() == 1) {
            root = inflater.inflate(R.layout.activity_dark_subscriptionpage, container, false);
        }
        else {
            root = inflater.inflate(R.layout.activity_subscription, container, false);
        }
        RecyclerView chronology1 = root.findViewById(R.id.chronology1_recycler);
        RecyclerView chronology2 = root.findViewById(R.id.chronology2_recycler);
        RecyclerView chronology3 = root.findViewById(R.id.chronology3_recycler);
        RecyclerView chronology4 = root.findViewById(R.id.chronology4_recycler);
        thisWeekSection = root.findViewById(R.id.chronology1);
        thisMonthSection = root.findViewById(R.id.chronology2);
        thisYearSection = root.findViewById(R.id.chronology3);
        olderSection = root.findViewById(R.id.chronology4);
        LinearLayout downloadsButton = root.findViewById(R.id.lin_downlaod);

        // Lists and adapters must exist before loadGroupedPodcasts, because bindPodcasts fills and uses
        // them.
        thisWeekPodcasts = new ArrayList<>();
        thisMonthPodcasts = new ArrayList<>();
        thisYearPodcasts = new ArrayList<>();
        olderPodcasts = new ArrayList<>();
        thisWeekAdapter = new SubscriptAdapter(requireActivity(), thisWeekPodcasts);
        thisMonthAdapter = new SubscriptAdapter(requireActivity(), thisMonthPodcasts);
        thisYearAdapter = new SubscriptAdapter(requireActivity(), thisYearPodcasts);
        olderAdapter = new SubscriptAdapter(requireActivity(), olderPodcasts);

        // Each grid gets its layout manager and spacing once, before its adapter is attached.
        setupGrid(chronology1);
        setupGrid(chronology2);
        setupGrid(chronology3);
        setupGrid(chronology4);
        chronology1.setAdapter(thisWeekAdapter);
        chronology2.setAdapter(thisMonthAdapter);
        chronology3.setAdapter(thisYearAdapter);
        chronology4.setAdapter(olderAdapter);

        // This text view starts a background check for new episodes on each tap.
        TextView checkNewEpisodes =root.findViewById(R.id.textView17);
        checkNewEpisodes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new NewEpisodeCheckTask(requireActivity()).execute();
            }
        });

        // Loading starts before the arguments are handled, so the grids fill whether or not
        // another screen is opened on top.
        loadGroupedPodcasts();
        downloadsButton.setOnClickListener(v -> openDownloads(v));


        if (getArguments() != null)
        {
            // A "whichFragment" value takes precedence; title and author are read only when it is
            // absent.
            String fragment = getArguments().getString("whichFragment");

            if (fragment !=null)
            {
                requireActivity().getSupportFragmentManager().beginTransaction().add(R.id.frame_container, DownloadFragment.newInstance(fragment)).addToBackStack("tag").commit();
            }
            else
            {
                String title = getArguments().getString("title");
                String author = getArguments().getString("author");
                if (title != null && author != null) {
                    loadPodcastByTitleAndAuthor(title, author);
                }
            }

            // Clearing the arguments stops the same navigation from running again when the view is
            // recreated, for example after returning from the back stack.
            getArguments().clear();
        }

        // All four sections share one tap handler, so a podcast opens the same way from any
        // section.
        thisWeekAdapter.setListener(v -> {
            openSubscription(v);
        });
        thisMonthAdapter.setListener(v -> {
            openSubscription(v);
        });
        thisYearAdapter.setListener(v -> {
            openSubscription(v);
        });
        olderAdapter.setListener(v -> {
            openSubscription(v);
        });

        return root;
    }

    private void setupGrid(RecyclerView recycler) {
        // Three columns per row in every section.
        GridLayoutManager layoutManager = new GridLayoutManager(requireActivity(), 3);
        // The decoration is added on each call, so calling setupGrid twice on one RecyclerView
        // would stack spacing.
        recycler.addItemDecoration(new SpacingDecoration(0, 2));
        recycler.setLayoutManager(layoutManager);
    }
}
