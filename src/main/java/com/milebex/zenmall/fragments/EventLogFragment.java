package com.milebex.zenmall.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.EventLogAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.ErrorProcessor;
import com.milebex.zenmall.helpers.NetworkVerifier;
import com.milebex.zenmall.helpers.NotificationHelper;
import com.milebex.zenmall.models.EventLog;
import com.milebex.zenmall.services.requests.GetEventLogRequest;

import de.greenrobot.event.EventBus;

/**
 * Shows the event log as a paged list: pages of 20 are loaded as the user scrolls, pull-to-refresh
 * puts newer events on top, and single events and errors arrive through EventBus.
 */
public class EventLogFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Passed as the page size ("top") of every request. onScroll and onRequestSuccess also
     * page by it.
     */
    private static final int EVENT_LOG_PATH = 20;

    /**
     * Counts the follow-up pages requested. The next page is asked for only when the last adapter
     * index, the loader row, reaches at least EVENT_LOG_PATH * (mRequestCount + 1).
     */
    private int mRequestCount = 0;

    private EventLogAdapter mAdapter;
    private ListView mListView;
    private DrawerActivity mHomeActivity;
    private ProgressBar mProgressBar;
    private TextView mEmptyTextView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * ListView positions include these views; subtract this to get adapter indices.
     */
    private int mHeadersAndFootersCount;
    private ViewStub mViewStub;

    @Override
    public void onPause() {
        super.onPause();
        // The view may not exist yet. Clearing the refresh state keeps the spinner from staying on
        // after the fragment comes back.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.destroyDrawingCache();
            mSwipeRefreshLayout.clearAnimation();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_event_log, container, false);

        configureActionBar();
        initSwipeRefreshLayout(root);
        initListView(root);

        mProgressBar = (ProgressBar) root.findViewById(R.id.progress);
        mEmptyTextView = (TextView) root.findViewById(R.id.empty_list_message);
        mViewStub = (ViewStub) root.findViewById(R.id.view_stub);

        // A kept adapter is reused with its earlier events instead of fetching the first page
        // again.
        if (mAdapter == null) {
            mProgressBar.setVisibility(View.VISIBLE);
            getEventLog(0, EVENT_LOG_PATH);
        } else {
            //set the adapter with the earlier created events array
            mHeadersAndFootersCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();

            mListView.setOnScrollListener(this);
            mListView.setAdapter(mAdapter);
        }
        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mHomeActivity = (DrawerActivity) activity;
        // Registered here and unregistered in onDetach, so events are received for as long as the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If there is new items to load
        int lastVisibleItemIndex = firstVisibleItem + visibleItemCount - mHeadersAndFootersCount - 1;
        // Example: with one header and one footer and totalItemCount 23, this is 23 - 2 - 1 = 20,
        // which matches 20 * (0 + 1) for the first follow-up page.
        int lastItemIndexOnAdapter = totalItemCount - mHeadersAndFootersCount - 1;
        // Each threshold fires once: the counter moves on, so further scroll callbacks at the same
        // position do not request the page again. Events a refresh put on top move the loader
        // past the threshold, and the loader row's index is the number of events already held.
        if (lastVisibleItemIndex == lastItemIndexOnAdapter && lastItemIndexOnAdapter >= EVENT_LOG_PATH * (mRequestCount + 1) && mAdapter.isLoaderAdded()) {
            getEventLog(lastItemIndexOnAdapter, EVENT_LOG_PATH);
            mRequestCount++;
        }

        // Allow pull-to-refresh only when the list is scrolled to the very top
        int firstChildTop = mListView != null && mListView.getChildCount() != 0 ? mListView.getChildAt(0).getTop() : 0;
        // firstChildTop >= 0 also requires the first row to be fully shown, not just partly
        // scrolled off.
        boolean enable = firstVisibleItem == 0 && firstChildTop >= 0;

        mSwipeRefreshLayout.setEnabled(enable);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void initListView(View root) {
        mListView = (ListView) root.findViewById(android.R.id.list);
        // The same size is used for the side padding and the gap between rows.
        int itemMargin = getResources().getDimensionPixelSize(R.dimen.follower_list_divider_height);
        mListView.setPadding(itemMargin, 0, itemMargin, 0);
        mListView.setDivider(getResources().getDrawable(android.R.color.transparent));
        mListView.setDividerHeight(itemMargin);
        addHeadersAndFooter();
        mListView.setOnItemClickListener(this);
    }

    private void initSwipeRefreshLayout(View root) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_accent, R.color.color_primary, R.color.color_accent_secondary);
    }

    private void addHeadersAndFooter() {
        // Add empty, non-selectable header and footer views
        mListView.addHeaderView(new View(getActivity()), null, false);
        mListView.addFooterView(new View(getActivity()), null, false);
    }

    private void configureActionBar() {
        mHomeActivity.getSupportActionBar().show();
        mHomeActivity.getSupportActionBar().setTitle(R.string._activity);
        mHomeActivity.setDrawerIndicatorEnabled(true);
    }

    private void getEventLog(int skip, int top) {
        // The constructor takes (top, skip), the reverse of this method's parameters.
        mHomeActivity.getServiceManager().execute(new GetEventLogRequest(top, skip), new GetEventLogRequestListener());
    }

    //region Events handlers

    public void onEventMainThread(EventLog eventLog) {
        // New events are appended at the end of the current items.
        mAdapter.getItemsSource().add(eventLog);
        mAdapter.notifyDataSetChanged();
    }

    public void onEventMainThread(ErrorProcessor.Error error) {

        switch (error.type) {
            // Only NETWORK_UNAVAILABLE is handled; every other type is ignored here.
            case ErrorProcessor.Error.NETWORK_UNAVAILABLE:
                if (mViewStub != null) {
                    handleNetworkError(mViewStub, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (NetworkVerifier.isNetworkAvailable(getActivity())) {
                                mProgressBar.setVisibility(View.VISIBLE);
                                // hide error layout
                                ((View) v.getParent()).setVisibility(View.GONE);
                                // perform a network request again: the first page, or a refresh
                                // that puts only new events on top of those already shown
                                if (mAdapter == null) {
                                    getEventLog(0, EVENT_LOG_PATH);
                                } else {
                                    onRefresh();
                                }
                            }
                        }
                    });

                    // The stub can be inflated only once, so later errors of this type show
                    // nothing new.
                    mViewStub = null;
                }
                break;
        }
    }

    //endregion

    private class GetEventLogRequestListener implements RequestListener<EventLog[]> {

        //region errors
        @Override
        public void onRequestFailure(SpiceException spiceException) {

            mHomeActivity.handleOnRequestFailure(spiceException);
            // A failed next page is asked for again when the loader row is reached once more.
            if (mAdapter != null && !mSwipeRefreshLayout.isRefreshing()) {
                mRequestCount--;
            }

            mProgressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
        //endregion

        @Override
        public void onRequestSuccess(EventLog[] data) {

            mProgressBar.setVisibility(View.GONE);

            //initialize the adapter and set it to the listview
            if (mAdapter == null) {

                // Paging is enabled only if the first page has events; an empty first page shows
                // the message instead, and a refresh that brings events enables it.
                mHeadersAndFootersCount = mListView.getHeaderViewsCount() + mListView.getFooterViewsCount();
                if (data.length != 0) {
                    mListView.setOnScrollListener(EventLogFragment.this);
                } else {
                    mEmptyTextView.setVisibility(View.VISIBLE);
                }

                mAdapter = new EventLogAdapter(mHomeActivity, data, mHomeActivity.getGoogleTracker());
                mListView.setAdapter(mAdapter);
                //if the datasource is initialized already, add the new data to it
            } else {

                //if the swipe refresh layout is refreshing, add the new events on top
                if (mSwipeRefreshLayout.isRefreshing()) {

                    // A refresh that brings the first events replaces the empty message.
                    if (mAdapter.getItemsSource().isEmpty() && data.length != 0 && mEmptyTextView.getVisibility() == View.VISIBLE) {
                        mEmptyTextView.setVisibility(View.GONE);
                    }

                    checkAndAddNewEvents(data);
                    mAdapter.notifyDataSetChanged();
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Restores the scroll listener that onRefresh removed.
                    mListView.setOnScrollListener(EventLogFragment.this);
                } else {
                    // The loader row is dropped before appending; it is added again below if this
                    // page was full.
                    mAdapter.removeLoader();
                    mAdapter.addItems(data);
                }
            }

            // A page that is a nonzero multiple of EVENT_LOG_PATH may have more behind it; a shorter page ends
            // paging.
            if (data.length != 0 && data.length % EVENT_LOG_PATH == 0 && !mAdapter.isLoaderAdded()) {
                mAdapter.addLoader();
            }
        }

        /**
         * Walks the returned items in order and inserts each one at its own index, so the new
         * events keep the server's order on top. It stops at the first item whose id equals the
         * current item at the same index.
         */
        private void checkAndAddNewEvents(EventLog[] items) {
            for (int i = 0; i < items.length; i++) {
                if (i >= mAdapter.getItemsSource().size() || items[i].id != mAdapter.getItemsSource().get(i).id) {
                    mAdapter.getItemsSource().add(i, items[i]);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicked positions count the header view; the adapter index does not.
        position -= mListView.getHeaderViewsCount();
        EventLog eventLog = mAdapter.getItem(position);

        NotificationHelper notificationHelper = new NotificationHelper(getActivity(), getFragmentManager(), mGoogleTracker);
        notificationHelper.onEventItemClick(eventLog);
    }

    @Override
    public void onRefresh() {
        // Paging is suspended while refreshing so no page request starts alongside the refresh.
        mListView.setOnScrollListener(null);
        mSwipeRefreshLayout.setRefreshing(true);
        getEventLog(0, EVENT_LOG_PATH);
    }
}
