/*
 * Shows search results for one query as four pager tabs: products, shops, people and collections.
 * A floating filters button is shown only on the first tab. newInstance puts the query in the
 * arguments bundle and onCreate reads it back. onCreateView binds the views, swaps the host
 * activity's toolbar for this fragment's own toolbar, and builds the tabs. Each of the shop,
 * people and collection tabs gets an aggregate endpoint with the query as its q parameter. A
 * SearchFilter set from outside survives recreation through the saved state, and onDestroyView
 * restores the activity toolbar and drawer toggle.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.StreamTabsAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.dialogs.SearchFiltersDialog;
import com.milebex.zenmall.fragments.stream.FollowerCollectionFragment;
import com.milebex.zenmall.fragments.stream.FollowerShopFragment;
import com.milebex.zenmall.fragments.stream.FollowerUserFragment;
import com.milebex.zenmall.models.SearchFilter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultsFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {

	@Bind(R.id.coordinator)
	CoordinatorLayout mCoordinator;
	@Bind(R.id.toolbar)
	Toolbar mToolbar;
	@Bind(R.id.tab_indicator)
	TabLayout mTabLayout;
	@Bind(R.id.pager)
	ViewPager mViewPager;
	@Bind(R.id.fab)
	FloatingActionButton mFab;

	/**
	 * Created in each onCreateView and fed by prepareSearchTabs; it uses the child fragment
	 * manager, so the tab fragments belong to this fragment.
	 */
	private StreamTabsAdapter mTabsAdapter;
	/**
	 * Assigned in onAttach, which runs before onCreateView, so configureToolbarBar can use it.
	 */
	private DrawerActivity mActivity;
	private String mSearchQuery;
	/**
	 * Null until setSearchFilter is called or a saved one is restored; readers go through
	 * getSearchFilter.
	 */
	private SearchFilter mSearchFilter;

	private static final String SEARCH_QUERY = "search_query";
	private static final String SEARCH_FILTER = "search_filter";

	/**
	 * The query travels in the arguments bundle rather than a field, so it is still there when the
	 * system recreates the fragment with its no-argument constructor.
	 */
	public static Fragment newInstance(String searchQuery) {
		SearchResultsFragment fragment = new SearchResultsFragment();
		Bundle arguments = new Bundle();
		arguments.putString(SEARCH_QUERY, searchQuery);
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The default makes a missing key give an empty query instead of null.
		mSearchQuery = getArguments().getString(SEARCH_QUERY, "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_tabs, container,
				false);
		// Binding has to come first, because configureToolbarBar passes mToolbar to the activity.
		ButterKnife.bind(this, view);
		configureToolbarBar();
		mTabsAdapter = new StreamTabsAdapter(getChildFragmentManager());
		mTabsAdapter.setTabs(prepareSearchTabs());
		mViewPager.setAdapter(mTabsAdapter);
		mViewPager.addOnPageChangeListener(this);
		// The tab strip takes its tabs from the pager's adapter, so the adapter must be set first.
		mTabLayout.setupWithViewPager(mViewPager);
		// With no saved state the filter stays null, and getSearchFilter then hands out a fresh
		// default.
		if (savedInstanceState != null) {
			mSearchFilter = savedInstanceState.getParcelable(SEARCH_FILTER);
		}
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = (DrawerActivity) context;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Undoes configureToolbarBar: the activity toolbar becomes visible again, loses any
		// subtitle, becomes the action bar again, and the drawer toggle is resynced.
		mActivity.getToolbar().setVisibility(View.VISIBLE);
		mActivity.getToolbar().setSubtitle("");
		mActivity.setSupportActionBar(mActivity.getToolbar());
		mActivity.syncDrawerToggle();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A null filter is not written, so a restore reads back null and keeps the default
		// behaviour.
		if (mSearchFilter != null) {
			outState.putParcelable(SEARCH_FILTER, mSearchFilter);
		}
	}

	/**
	 * Hides the activity toolbar and makes this fragment's toolbar the action bar, with an up
	 * arrow in place of the drawer indicator and the query as title.
	 */
	private void configureToolbarBar() {
		mActivity.getToolbar().setVisibility(View.GONE);
		mActivity.setSupportActionBar(mToolbar);
		mActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mActivity.setDrawerIndicatorEnabled(false);
		mActivity.setTitle(mSearchQuery);
	}

	private List<StreamTabsAdapter.TabItem> prepareSearchTabs() {
		List<StreamTabsAdapter.TabItem> searchTabs = new ArrayList<>();
		searchTabs.add(new StreamTabsAdapter.TabItem(
				getString(R.string._products), SearchProductsTabFragment
						.newInstance(mSearchQuery)));
		// appendQueryParameter encodes the query; for example, red shoes becomes q=red%20shoes.
		Uri uri = Uri.parse("https://api.store.example/api/v1/companies/aggregate").buildUpon()
				.appendQueryParameter("q", mSearchQuery).build();
		searchTabs.add(new StreamTabsAdapter.TabItem(
				getString(R.string._shops), FollowerShopFragment.newInstance(uri
						.toString())));
		uri = Uri.parse("https://api.store.example/api/v1/users/aggregate").buildUpon()
				.appendQueryParameter("q", mSearchQuery).build();
		searchTabs.add(new StreamTabsAdapter.TabItem(
				getString(R.string._peoples), FollowerUserFragment
						.newInstance(uri.toString())));
		uri = Uri.parse("https://api.store.example/api/v1/collections/aggregate").buildUpon()
				.appendQueryParameter("q", mSearchQuery).build();
		searchTabs.add(new StreamTabsAdapter.TabItem(
				getString(R.string._collections), FollowerCollectionFragment
						.newInstance(uri.toString())));
		return searchTabs;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Both the home arrow and the cancel item pop the back stack and report the item as
		// handled; other items fall through to the base class.
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			getFragmentManager().popBackStack();
			break;
		case R.id.cancel:
			getFragmentManager().popBackStack();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Position 0 is the products tab, the first one added in prepareSearchTabs, and it is the
		// only page on which the filter button is shown.
		switch (position) {
		case (0):
			mFab.show();
			break;
		default:
			mFab.hide();
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	public String getSearchQuery() {
		return mSearchQuery;
	}

	@OnClick(R.id.toolbar)
	public void onToolbarClick() {
		// Posts the query string itself on the default EventBus before leaving, so any subscriber
		// for String events receives it.
		EventBus.getDefault().post(mSearchQuery);
		getFragmentManager().popBackStack();

	}

	@OnClick(R.id.fab)
	public void onFabClick() {
		// The dialog is shown through the child fragment manager, so it lives inside this fragment
		// rather than the activity.
		SearchFiltersDialog filtersDialog = new SearchFiltersDialog();
		filtersDialog.show(getChildFragmentManager(), "SearchFiltersDialog");
		mGoogleTracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.ga_category_search))
				.setAction("show filter dialog click")
				.build());
	}

	public SearchFilter getSearchFilter() {
		// Never returns null. When no filter is set, each call builds a new default, and changes
		// to it are lost unless it is passed to setSearchFilter.
		return mSearchFilter ==  null ? new SearchFilter() : mSearchFilter;
	}

	public void setSearchFilter(SearchFilter searchFilter) {
		this.mSearchFilter = searchFilter;
	}



}
