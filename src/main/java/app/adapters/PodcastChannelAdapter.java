/*
 * Drives a channel page as one RecyclerView list. Row 0 is a header holding channel details and
 * the sort, search, share, subscribe and back controls. The other rows are either one row per
 * shown episode or, when collapsed, a single about row. The page feeds data in through setInfo,
 * setHeader, setEpisodes, setPinnedLinks and setPlayedEpisodes, and header binding reads info
 * directly. Search replaces episodes with a filtered copy of allEpisodes, and collapse or expand
 * flips a flag and rebinds everything. Control taps go to ChannelListener, while played state
 * lives in playedEpisodes and is written to PodcastRepository on new threads.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.joooonho.SelectableRoundedImageView;
import com.zenverix.app.R;
import app.data.EpisodePlay;
import app.data.PodcastRepository;
import com.zenverix.app.model.Episode;
import app.support.AppConstants;
import app.support.AppPreferences;
import app.support.AssetReader;
import app.support.PlayingBottomSheet;
import com.zenverix.app.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class PodcastChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Empty until the page has read its played list off the main thread.
    private List<EpisodePlay> playedEpisodes = new ArrayList<>();
    Context context;
    /**
     * Read when the header and the about row bind, so setInfo has to run before either of them
     * binds.
     */
    PodcastInfo info;
    /**
     * When true, the list shows only the header and one about row, however many episodes there
     * are.
     */
    private boolean collapsed;
    /**
     * Rows currently shown. This is either the same list object as allEpisodes or a filtered copy
     * built by the search listener.
     */
    ArrayList<Episode> episodes;
    private boolean ascending;
    /**
     * Unfiltered source that the search filter rebuilds from. The constructor and setEpisodes
     * point both fields at the same list.
     */
    ArrayList<Episode> allEpisodes;
    /**
     * Episode audio links whose download icon is drawn fully opaque and marked pinned.
     */
    ArrayList<String> pinnedLinks = new ArrayList<>();
    /**
     * May be null. Every call site checks for null before forwarding.
     */
    ChannelListener listener;
    /**
     * Supplies the about row's subtitle and is set through setHeader.
     */
    Title header;
    /**
     * Turns false after the first order tap. From then on, binding no longer sets the arrow's
     * rotation from ascending, so the rotation the tap applied is kept.
     */
    private boolean arrowEnabled = true;
    private boolean searchOpen = false;
    /**
     * Current filter text. The empty string matches every title, because String.contains of an
     * empty string is true.
     */
    private String query = "";
    /**
     * Compared with the itunes id of each EpisodePlay to pick out this channel's played entries.
     */
    private String channelId = "";
    /**
     * Request code and permission list passed to ActivityCompat.requestPermissions when a download
     * is tapped without storage permission.
     */
    int STORAGE_REQUEST_CODE = 1;
    String[] STORAGE_PERMISSIONS = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    /**
     * info and header stay null until their setters run. episodes and allEpisodes start as the
     * same list.
     */
    public PodcastChannelAdapter(Context context, ArrayList<Episode> episodes, Boolean ascending, String channelId, @Nullable ChannelListener listener) {
        this.context = context;
        this.episodes = episodes;
        this.allEpisodes = episodes;
        this.listener = listener;
        this.collapsed = false;
        this.ascending = ascending;
        this.channelId = channelId;
    }

    public interface ChannelListener {
        void onBack();
        void onDownload(Episode episode, boolean pinned, boolean downloaded);
        void onOrderToggle();
        void onSubscribeToggle();
    }

    private void onSubscribeTap(View view) {
        if(listener != null) {
            listener.onSubscribeToggle();
        }
    }

    private void onBackTap(View view) {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * One header row plus one row per shown episode, so 12 filtered episodes give 13. When
     * collapsed the count is always 2: the header plus the about row.
     */
    @Override
    public int getItemCount() {
        if (collapsed) {
            return 2;
        }
        return episodes.size()+1;
    }

    /**
     * Returns 0 for the header, 3 for the about row when collapsed, and 1 for episodes.
     * onCreateViewHolder treats any type other than 0 and 1 as the about row.
     */
    @Override
    public int getItemViewType(int position) {
        if(position==0){
                return 0;
        }
        if(collapsed){
            return 3;
        }
        return 1;
    }

    /**
     * Branches on position and the collapsed flag rather than on the view type. The holder casts
     * work only because getItemViewType makes the same split.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            HeaderViewHolder header = (HeaderViewHolder)holder;
            // Tapping the global tab collapses the list and tapping the local tab expands it. Both
            // handlers also toggle the search button.
            header.globalLayout.setOnClickListener(v -> onCollapse(header, v));

            // The view held in shareTap starts a channel share. It is hidden for channel ids
            // starting with "X".
            header.shareTap.setOnClickListener(v -> onShare(v));
            if (info.getChannelId().startsWith("X")) {
                header.shareTap.setVisibility(View.GONE);
            }
            header.localLayout.setOnClickListener(v -> onExpand(header, v));
            header.subscribeLayout.setBackgroundResource(getInfo().getBackgroundRes());
            header.subscribeLayout.setOnClickListener(v -> onSubscribeTap(v));
            header.backTap.setOnClickListener(v -> onBackTap(v));
            header.orderIcon.setOnClickListener(v -> onOrderTap(v));

            // Each change of text rebuilds episodes from allEpisodes, keeping titles that contain
            // the text in any case, then rebinds everything. For example, "talk" keeps "Small
            // Talk" and "TALKS".
            header.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String newText) {

                    // Returning false leaves submit handling to the SearchView's default
                    // behaviour.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    query = newText;
                    episodes = new ArrayList<>();
                    for (Episode episode : allEpisodes ) {
                        if (episode.title.toLowerCase().contains(query.toLowerCase())) {
                            episodes.add(episode);
                        }
                    }
                    notifyDataSetChanged();
                    return false;
                }
            });
            // Finds the SearchView's internal query text field by its framework resource name so
            // its font, size and colour can be changed.
            int id = header.searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView tv = header.searchView.findViewById(id);
            tv.setTypeface(ResourcesCompat.getFont(context, R.font.manrope_medium));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // Theme mode 1 is the mode for which the dark layouts are inflated. Here it gives
            // white query text and a grey hint.
            if (PreferenceManager.getThemeMode() == 1) {
                tv.setTextColor(context.getColor(R.color.white));
                header.searchView.setQueryHint(Html.fromHtml("<font color = #ACACAC>Filter by name</font>"));
            } else {
                tv.setTextColor(context.getColor(R.color.font_title));
            }

            // The built-in close button is disabled and blanked, so the query is cleared only by
            // tapping searchTap again.
            int searchIcon = header.searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView searchCancel = header.searchView.findViewById(searchIcon);
            searchCancel.setEnabled(false);
            searchCancel.setImageDrawable(null);
            header.searchTap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing sets the query to "" with submit, which fires onQueryTextChange and
                    // restores the full list. Opening makes the tabs INVISIBLE rather than GONE so
                    // the header keeps its space, then focuses the field and forces the keyboard
                    // open.
                    if (searchOpen) {
                        header.searchView.setVisibility(View.GONE);
                        header.localLayout.setVisibility(View.VISIBLE);
                        header.globalLayout.setVisibility(View.VISIBLE);
                        header.searchTap.setAlpha((float)0.5);
                        header.searchView.setQuery("", true);
                        searchOpen = false;
                    } else {
                        header.searchView.setVisibility(View.VISIBLE);
                        header.localLayout.setVisibility(View.INVISIBLE);
                        header.globalLayout.setVisibility(View.INVISIBLE);
                        header.searchTap.setAlpha((float)1);
                        searchOpen = true;
                        header.searchView.requestFocus();
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.toggleSoftInputFromWindow(header.searchView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                }
            });

            // A rotation of 180 shows ascending and 0 shows descending.
            if (arrowEnabled) {
                if (ascending) {
                    header.orderIcon.setRotation(180);
                } else {
                    header.orderIcon.setRotation(0);
                }
            }

            // Collapsed highlights the global tab and hides the coordinator area. Expanded
            // highlights the local tab and shows the coordinator again.
            if (collapsed) {
                header.localLayout.findViewById(R.id.view1).setVisibility(View.INVISIBLE);
                header.localLayout.findViewById(R.id.local).setAlpha((float)0.5);
                header.globalLayout.findViewById(R.id.global).setAlpha((float)0.8);
                header.globalLayout.findViewById(R.id.view2).setVisibility(View.VISIBLE);
                header.coordinator.setVisibility(View.GONE);
                header.searchTap.setAlpha((float)0.5);
            } else {
                header.localLayout.findViewById(R.id.view1).setVisibility(View.VISIBLE);
                header.localLayout.findViewById(R.id.local).setAlpha((float)0.8);
                header.globalLayout.findViewById(R.id.global).setAlpha((float)0.5);
                header.globalLayout.findViewById(R.id.view2).setVisibility(View.INVISIBLE);
                header.coordinator.setVisibility(View.VISIBLE);
            }
            header.nameView.setText(info.getTitle());
            header.authorView.setText(info.getAuthor());
            header.subscribeText.setText(info.getSubscribeLabelRes());
            // The artwork is loaded from the shared AppConstants.enclosureUrl, not from info.
            Glide.with(context).load(AppConstants.enclosureUrl).into(header.artImage);
            header.backgroundView.setBackgroundColor(info.getColor());
            header.backgroundView.setAlpha((float)0.7);
        } else if(collapsed) {

            // Reads the header field, so setHeader must have supplied a non-null value before the
            // list is collapsed.
            AboutViewHolder vh = (AboutViewHolder)holder;
            vh.subtitleView.setText(header.getLabel());
            vh.aboutTitleView.setText(info.getTitle());
        } else {
            EpisodeViewHolder episodeHolder = (EpisodeViewHolder) holder;
            // position - 1 skips the header row.
            Episode episode = episodes.get(position - 1);
            // After setEpisodes the full list is shown while query keeps its text. Rows that don't
            // match then hide their background and bind nothing else.
            if (!episode.title.toLowerCase().contains(query.toLowerCase())) {
                episodeHolder.itemBackground.setVisibility(View.GONE);
                return;
            } else {
                episodeHolder.itemBackground.setVisibility(View.VISIBLE);
                episodeHolder.titleView.setText(episode.getTitle());
                episodeHolder.durationView.setText(episode.getDuration());
                episodeHolder.dateView.setText(episode.getDate());
                // Removes the preference entry keyed by this episode's title each time the row
                // binds.
                AppPreferences.getInstance(context).removeKey(episode.getTitle());
                if (PreferenceManager.getThemeMode() == 1) {
                    episodeHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    episodeHolder.durationView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    episodeHolder.dateView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    episodeHolder.downloadIcon.setImageResource(R.drawable.ic_w_download);
                    episodeHolder.downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.sky), PorterDuff.Mode.MULTIPLY);
                } else {
                    episodeHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.dark));
                    episodeHolder.durationView.setTextColor(ContextCompat.getColor(context, R.color.dark));
                    episodeHolder.dateView.setTextColor(ContextCompat.getColor(context, R.color.dark));
                    episodeHolder.downloadIcon.setImageResource(R.drawable.ic_w_download);
                    episodeHolder.downloadIcon.setColorFilter(ContextCompat.getColor(context, R.color.googleblue), PorterDuff.Mode.MULTIPLY);
                }

                // Only the exact string "yes" shows the explicit marker. getExplicit must not
                // return null here.
                if (episode.getExplicit().equals("yes")) {
                    episodeHolder.explicitIcon.setVisibility(View.VISIBLE);
                } else {
                    episodeHolder.explicitIcon.setVisibility(View.GONE);
                }

                // click listener for launching episode player
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the whole shown list and this row's index in it, with position
                        // captured when the row was bound.
                        PlayingBottomSheet dialog = new PlayingBottomSheet(context, episodes, position - 1);
                        dialog.show();
                    }
                };
                episodeHolder.itemView.setOnClickListener(listener);
                episodeHolder.detailsLayout.setOnClickListener(listener);


                episodeHolder.downloadIcon.setVisibility(View.VISIBLE);
                episodeHolder.downloadIcon.bringToFront();
                episodeHolder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without the permission, the tap
                        // only asks for it, and the user must tap again to download.
                        if (ContextCompat.checkSelfPermission(v.getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            if (PodcastChannelAdapter.this.listener != null) {
                                // Forwards the holder's current pinned and downloaded flags, then
                                // marks the row downloaded and fully opaque. Without a listener
                                // the tap does nothing.
                                PodcastChannelAdapter.this.listener.onDownload(episode, episodeHolder.pinned, episodeHolder.downloaded);
                                episodeHolder.downloadIcon.setAlpha((float) 1);
                                episodeHolder.downloaded = true;
                            }
                        } else {
                            // The view's context is cast to Activity so the permission request can
                            // be made from it.
                            Activity activity = (Activity) v.getContext();
                            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, STORAGE_REQUEST_CODE);
                        }
                    }
                });
                // Pinned rows are matched by the episode's mp3Link and drawn opaque. All other
                // rows are drawn at 0.3.
                if (pinnedLinks.contains(episode.mp3Link)) {
                    episodeHolder.downloadIcon.setAlpha((float)1);
                    episodeHolder.pinned = true;
                } else {
                    episodeHolder.downloadIcon.setAlpha((float) 0.3);
                    episodeHolder.pinned = false;
                }
                // The downloaded mark stays while the holder shows the same episode.
                if (episodeHolder.itemView.getTag() != episode) episodeHolder.downloaded = false;
                // The tag holds the episode so the next bind can compare by identity.
                episodeHolder.itemView.setTag(episode);

                // Alphas are reset to 1 first because a recycled holder may still carry the 0.6
                // dimming from another episode.
                episodeHolder.itemBackground.setAlpha((float)1);
                episodeHolder.titleView.setAlpha((float)1);
                episodeHolder.dateView.setAlpha((float)1);
                episodeHolder.durationView.setAlpha((float)1);
                // setPlayedEpisodes redraws the rows once the list is read. An entry matching this
                // channel and episode guid dims the row to 0.6. Entries with an empty id or guid
                // are skipped. A null value throws, is logged, and the loop moves on to the next
                // entry.
                for (EpisodePlay item : playedEpisodes) {
                    try {
                        if (!item.getItunesId().equals("") && !item.getGuid().equals("")) {
                            if (item.getItunesId().equals(channelId) && item.getGuid().equals(episode.getGuid())) {
                                episodeHolder.itemBackground.setAlpha((float) 0.6);
                                episodeHolder.titleView.setAlpha((float) 0.6);
                                episodeHolder.dateView.setAlpha((float) 0.6);
                                episodeHolder.durationView.setAlpha((float) 0.6);
                                // Stops at the first match. Dimming is the last step of binding,
                                // so nothing further is skipped.
                                return;
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Type 0 inflates the header, type 1 an episode row, and any other type the about layout. The
     * header and about layouts use their dark variants for theme mode 1.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            int layoutResource = (PreferenceManager.getThemeMode() == 1) ? R.layout.podcast_channel_header_dark : R.layout.podcast_channel_header;
            View view = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            return new HeaderViewHolder(view);

        } else if(viewType==1) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_episode_item, parent, false);
            return new EpisodeViewHolder(view);
        }
        else{
            int layoutResource = (PreferenceManager.getThemeMode() == 1) ? R.layout.about_dark_layout : R.layout.fragment_about;
            View view = LayoutInflater.from(context).inflate(layoutResource, parent, false);
            return new AboutViewHolder(view);
        }
    }

    /**
     * Looks up the header views once per inflation. Both header layouts need every id looked up
     * here, since binding calls methods on each of these views.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        LinearLayout localLayout;
        LinearLayout globalLayout;
        AppCompatTextView nameView;
        AppCompatTextView authorView;
        AppCompatTextView subscribeText;
        SelectableRoundedImageView artImage;
        View backgroundView;
        LinearLayout subscribeLayout;
        LinearLayout backTap;
        AppCompatImageView orderIcon;
        LinearLayout shareTap;
        SearchView searchView;
        CoordinatorLayout coordinator;
        LinearLayout searchTap;

        public HeaderViewHolder(View view) {
            super(view);
            globalLayout = view.findViewById(R.id.relative2);
            localLayout = view.findViewById(R.id.relative1);
            nameView = view.findViewById(R.id.textView40);
            authorView = view.findViewById(R.id.textView41);
            subscribeText = view.findViewById(R.id.tv_subscribe);
            artImage = view.findViewById(R.id.imageView16);
            backgroundView = view.findViewById(R.id.dbackground);
            subscribeLayout = view.findViewById(R.id.layout_sub);
            backTap = view.findViewById(R.id.imageView15);
            orderIcon = view.findViewById(R.id.orderIcon);
            shareTap = view.findViewById(R.id.imageView17);
            searchView = view.findViewById(R.id.searchview);
            coordinator = view.findViewById(R.id.coordinator);
            searchTap = view.findViewById(R.id.search_tap);
        }
    }

    public static class AboutViewHolder extends RecyclerView.ViewHolder{

        TextView subtitleView;
        TextView aboutTitleView;
        public AboutViewHolder(View view) {
            super(view);

            subtitleView = view.findViewById(R.id.stangetextview);
            aboutTitleView = view.findViewById(R.id.text_title1);

        }
    }

    /**
     * downloaded and pinned are per-holder flags that binding sets or resets, and the download tap
     * forwards both to onDownload.
     */
    public static class EpisodeViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView dateView;
        TextView durationView;
        ImageView downloadIcon;
        boolean downloaded = false;
        boolean pinned =false;
        RelativeLayout detailsLayout;
        ImageView explicitIcon;
        ConstraintLayout itemBackground;

        public EpisodeViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.textView42);
            dateView = view.findViewById(R.id.textView45);
            durationView = view.findViewById(R.id.textView46);
            downloadIcon = view.findViewById(R.id.imageView18);
            detailsLayout = view.findViewById(R.id.details);
            explicitIcon = view.findViewById(R.id.explicitimg);
            itemBackground = view.findViewById(R.id.epi_item_background);
        }
    }

    public Title getHeader() {
        return this.header;
    }

    /**
     * Adds 180 to the arrow's current rotation, so each tap flips it, and stops bind-time
     * rotation. Nothing happens without a listener.
     */
    private void onOrderTap (View view) {
        if (listener != null) {
            listener.onOrderToggle();
            view.setRotation(view.getRotation()+180);
            arrowEnabled = false;
        }
    }

    /**
     * Always hides the search button. It switches to collapsed and rebinds only when not already
     * collapsed, and the full rebind is needed because the item count drops to 2.
     */
    private void onCollapse(HeaderViewHolder header, View v) {
        header.searchTap.setVisibility(View.GONE);
        if (!collapsed) {
            collapsed = true;
            notifyDataSetChanged();
        }
    }

    private void onShare(View v) {
        share();
    }

    /**
     * Always shows the search button again. Only a real change back from collapsed rebinds the
     * list to one row per episode.
     */
    private void onExpand(HeaderViewHolder header, View v) {
        header.searchTap.setVisibility(View.VISIBLE);
        if (collapsed) {
            collapsed = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Deletes the repository's play records for this guid. togglePlayed calls it on a new thread.
     */
    private void markUnplayed(String guid) {
        PodcastRepository.getInstance(context).removeEpisodePlays(guid);
    }

    /**
     * Inserts the record into the repository. togglePlayed calls it on a new thread.
     */
    private void markPlayed(EpisodePlay favorite) {
        PodcastRepository.getInstance(context).insertEpisodePlay(favorite);
    }

    private void share() {
        AssetReader.shareChannel(context, info.getTitle(), info.getFeedUrl(), info.getChannelId());
    }

    /**
     * Looks for an entry with this channel id and the row's guid, where position counts the
     * header, so position 1 is episodes.get(0). The first entry with a null id or guid, or a null
     * row guid, ends the scan with false.
     */
    public boolean isPlayed(int position) {

        for (EpisodePlay item : playedEpisodes) {
            if (item.getItunesId() == null || item.getGuid() == null || episodes.get(
                    position - 1).getGuid() == null) {
                break;
            }
            if (item.getItunesId().equals(channelId) && item.getGuid()
                    .equals(episodes.get(position - 1).getGuid())) {
                return true;
            }
        }
        return false;
    }

    public PodcastInfo getInfo() {
        return info;
    }

    /**
     * Stored for the about row, which reads its label on the next collapsed bind.
     */
    public void setHeader(Title header) {
        this.header = header;
    }

    /**
     * Replaces the list reference without rebinding, so the new links show on the next bind.
     */
    public void setPinnedLinks(ArrayList<String> ids) {
        pinnedLinks = ids;
    }

    /**
     * Keeps the given list object rather than a copy and rebinds so played rows dim. togglePlayed
     * later edits this same list.
     */
    public void setPlayedEpisodes(List<EpisodePlay> playedEpisodes){
        this.playedEpisodes = playedEpisodes;
        notifyDataSetChanged();
    }

    /**
     * No rebind follows. Call this before the header first binds.
     */
    public void setInfo(PodcastInfo info) {
        this.info = info;
    }

    /**
     * If an entry for this channel and guid exists, every matching entry is removed locally and
     * the repository delete runs on a new thread. Otherwise a new played entry is added locally
     * and inserted on a new thread. Either way the local list changes at once and all rows rebind,
     * so toggling position 3 twice adds and then removes the entry for episodes.get(2).
     */
    public void togglePlayed(int position) {
        String guid = episodes.get(position - 1).getGuid();
        Runnable runnable;
        for (EpisodePlay item : playedEpisodes) {
            if (item.getItunesId().equals(channelId) && item.getGuid().equals(guid)) {
                runnable = () -> {
                    markUnplayed(guid);
                };
                new Thread(runnable).start();
                // Decrements i after each removal so the element shifted into slot i is checked
                // too, which removes duplicate matches.
                for (int i = 0; i < playedEpisodes.size(); i++) {
                    if (playedEpisodes.get(i).getItunesId().equals(channelId) && playedEpisodes.get(i).getGuid().equals(guid)) {
                        playedEpisodes.remove(i);
                        i--;
                    }

                }
                notifyDataSetChanged();
                // Returning right away means the for-each iterator never advances after
                // playedEpisodes was modified, which would otherwise throw
                // ConcurrentModificationException.
                return;
            }
        }
        // The new entry carries only the guid, the channel id and the played flag.
        EpisodePlay newFav = new EpisodePlay();
        newFav.setGuid(episodes.get(position - 1).getGuid());
        newFav.setItunesId(channelId);
        newFav.setPlayed(true);
        playedEpisodes.add(newFav);
        runnable = () -> {
            markPlayed(newFav);
        };
        new Thread(runnable).start();
        notifyDataSetChanged();
        return;
    }

    /**
     * Points both lists at the new list, which drops any filter result. The query text stays, so
     * rows that don't match are hidden when they bind.
     */
    public void setEpisodes(Boolean ascending, ArrayList<Episode> episodes) {
        this.episodes = episodes;
        this.allEpisodes = episodes;
        this.ascending = ascending;
        this.notifyDataSetChanged();
    }


}
