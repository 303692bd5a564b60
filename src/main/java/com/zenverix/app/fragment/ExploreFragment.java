/*
 * Builds the explore screen, which has a category spinner, a horizontal subcategory strip and a
 * three-column podcast grid. Every list is fed from an activity-scoped ExploreViewModel through
 * LiveData observers that refill the adapters. Picking a category loads that category and its
 * podcasts, and tapping a subcategory loads its podcasts. Tapping a podcast hands it to
 * MainActivity. onCreateView must run first, because it picks the themed spinner layouts that
 * onViewCreated then uses to build the spinner adapter.
 */
package com.zenverix.app.fragment;

import category.CategoryItem;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenverix.app.MainActivity;
import com.zenverix.app.R;
import com.zenverix.app.utils.PreferenceManager;

import app.support.AppPreferences;
import app.support.LoadingHelper;

import app.ui.fragment.NavigationFragment;

import api.AuthApiClientHolder;
import api.ItunesClientHolder;
import api.ItunesSearchApi;
import api.PodcastApi;

import app.adapters.SubcategoryAdapter;
import app.adapters.SubscriptAdapter2;
import app.model.SubcategoryItem;

import com.zenverix.app.model.Podcast;

import repository.ExploreDataSource;
import repository.ExploreRepository;

import viewmodel.ExploreViewModel;

import java.util.ArrayList;
import java.util.List;

public class ExploreFragment extends NavigationFragment {

    /**
     * Both keys are prefixed with the fully qualified class name so they cannot clash with other
     * bundle entries, and newInstance writes both of them.
     */
    public static final String ARG_ID = ExploreFragment.class.getName() + "id";
    public static final String ARG_NAME = ExploreFragment.class.getName() + "name";

    private LoadingHelper loadingOverlay;
    /**
     * These are the light-theme defaults, and onCreateView overwrites both of them before
     * onViewCreated reads them.
     */
    private int spinnerSelectionLayout = R.layout.spinner_selection;
    private int spinnerItemLayout = R.layout.spinner_items;

    private void onImageClick(View v) {
        goBack();
    }

    /**
     * The podcast is looked up by adapter position in the view model's current list, so that list
     * must keep the same order as the items shown in the grid.
     */
    private void openContentItem(ExploreViewModel exploreViewModel, String name, String itunesId, int position) {
        Podcast podcast = exploreViewModel.getCurrentPodcasts().get(position);
        ((MainActivity) requireActivity()).openPodcastListing(podcast, null);
    }

    /**
     * Each true value creates and shows a new LoadingHelper. A false value dismisses whichever
     * helper the field holds at that moment, which is the one from the latest true value, or the
     * one created in onViewCreated if no true value has arrived yet.
     */
    private void updateLoading(Boolean isLoading) {
        if (isLoading) {
            loadingOverlay = new LoadingHelper(getContext());
            loadingOverlay.showDialog();
        } else {
            loadingOverlay.dismissDialog();
        }
    }

    private static void updatePodcasts(SubscriptAdapter2 adapter, List<Podcast> podcasts) {
        adapter.clearItems();
        adapter.addItems(podcasts);
        adapter.notifyDataSetChanged();
    }

    /**
     * After the items are replaced, the loop selects the first item whose id equals categoryId.
     * For example, with ids "1301" and "1302" and a categoryId of "1302", the loop stops at
     * position 1. If nothing matches, or categoryId is null, the selection is left as it was. A
     * changed selection reaches the spinner's listener, which then loads that category and its
     * podcasts.
     */
    private static void updateCategories(ArrayAdapter adapter, String categoryId, Spinner spinner, List<CategoryItem> categoryItems) {
        adapter.clear();
        adapter.addAll(categoryItems);
        adapter.notifyDataSetChanged();
        int position = 0;
        for (CategoryItem item: categoryItems) {
            if (item.getId().equals(categoryId)) {
                spinner.setSelection(position);
                break;
            } else {
                position++;
            }
        }
    }

    private static void updateItems(SubcategoryAdapter adapter, List<SubcategoryItem> subcategories) {
        adapter.clearItems();
        adapter.addItems(subcategories);
    }

    public static ExploreFragment newInstance(String id, String name) {
        ExploreFragment fragment = new ExploreFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID, id);
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.imageView9).setOnClickListener(this::onImageClick);
        loadingOverlay = new LoadingHelper(getContext());
        String id = null;
        if (getArguments()!= null) {
            id = getArguments().getString(ARG_ID);
        }
        // The view model is scoped to the activity, so the factory runs only when the activity has
        // no ExploreViewModel yet. Later views of this fragment reuse the same instance and keep
        // its data.
        ExploreViewModel exploreViewModel = ViewModelProviders.of(getActivity(), new ViewModelProvider.Factory() {
            @Override
            public <T extends ViewModel> T create(Class<T> modelClass) {
                return (T) new ExploreViewModel(
                        new ExploreRepository(
                                new ExploreDataSource(getActivity()),
                                ItunesClientHolder.getClient().create(ItunesSearchApi.class),
                                AuthApiClientHolder.getAuthClient().create(PodcastApi.class),
                                AppPreferences.getInstance(getContext())));
            }
        }).get(ExploreViewModel.class);
        Spinner categorySpinner = view.findViewById(R.id.category_spinner);
        ArrayAdapter<CategoryItem> categoryAdapter = new ArrayAdapter<>(getActivity(), spinnerSelectionLayout, new ArrayList<>());
        categoryAdapter.setDropDownViewResource(spinnerItemLayout);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The id string is parsed as an integer, so an id that is not numeric throws
                // NumberFormatException. The category is loaded before its podcasts.
                Integer catId = Integer.valueOf(categoryAdapter.getItem(i).getId());
                exploreViewModel.loadCategory(catId);
                exploreViewModel.loadPodcasts(catId);
            }

            @Override public void onNothingSelected(AdapterView<?> adapterView) {}
        });
        RecyclerView rvSubcategories = view.findViewById(R.id.subcategories);
        RecyclerView rvItems = view.findViewById(R.id.item_subcategory);
        SubscriptAdapter2 adapter = new SubscriptAdapter2(getActivity(), new ArrayList<>(), (name, itunesId, pos) -> openContentItem(exploreViewModel, name, itunesId, pos));
        rvItems.setAdapter(adapter);
        // The podcasts are laid out in a grid three columns wide.
        rvItems.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvItems.setAdapter(adapter);

        SubcategoryAdapter itemsSubcategoryAdapter;
        // Tapping a subcategory calls only loadPodcasts with its id, not loadCategory.
        itemsSubcategoryAdapter = new SubcategoryAdapter(getActivity(), new ArrayList<>(), (subcategoryId) -> {
            exploreViewModel.loadPodcasts(subcategoryId);
        });
        rvSubcategories.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        rvSubcategories.setAdapter(itemsSubcategoryAdapter);
        // init runs before any observer is attached and before the first loadCategory call.
        exploreViewModel.init();
        // The observers are bound to the view lifecycle, so they are removed when the view is
        // destroyed and a recreated view does not stack extra observers.
        exploreViewModel.getLoading().observe(getViewLifecycleOwner(), this::updateLoading);
        exploreViewModel.getPodcasts().observe(getViewLifecycleOwner(), (t) -> updatePodcasts(adapter, t));
        // id is assigned twice above, so it is not effectively final. This copy is what lets the
        // lambda capture it.
        String categoryId = id;
        exploreViewModel.getCategories().observe(getViewLifecycleOwner(), (t) -> updateCategories(categoryAdapter, categoryId, categorySpinner, t));
        exploreViewModel.getSubcategories().observe(getViewLifecycleOwner(), (t) -> updateItems(itemsSubcategoryAdapter, t));
        // Falls back to category 1301 when no id was passed in the arguments.
        exploreViewModel.loadCategory(id == null? Integer.valueOf("1301") : Integer.valueOf(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The spinner adapter in onViewCreated reads these two layout fields, so they must be set here before
        // that adapter is built. Theme 1 picks the dark layouts; any other value picks the light
        // ones.
        if (PreferenceManager.getThemeMode() == 1) {
            spinnerSelectionLayout = R.layout.spinner_selection_dark;
            spinnerItemLayout = R.layout.spinner_items_dark;
            view = inflater.inflate(R.layout.explore_dark, container, false);
        } else {
            spinnerSelectionLayout = R.layout.spinner_selection;
            spinnerItemLayout = R.layout.spinner_items;
            view = inflater.inflate(R.layout.explore_light, container, false);
        }
        return view;
    }
}
