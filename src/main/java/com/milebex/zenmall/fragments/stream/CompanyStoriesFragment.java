/*
 * Shows a paged, vertically scrolling list of stories loaded from an endpoint URL passed in the
 * fragment arguments. onAttach must run first because it stores the host DrawerActivity, which the
 * toolbar setup, divider, request execution and error handling all use. The first page is
 * requested only when the adapter is first created. Each later page is requested when the scroll
 * listener reports the end of the list. A loader footer marks that more pages may exist, and a
 * short page sets mStoriesIsOver so no further requests are sent.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.listeners.StoryClickActionListener;
import com.milebex.zenmall.models.Story;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.viewholders.StoryViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

public class CompanyStoriesFragment extends BaseFragment implements RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Page size for every request. A response of exactly this many stories adds the loader footer,
     * and fewer marks the list as finished.
     */
    static final int STORIES_PATH = 10;

    static final String TITLE = "title";
    /**
     * Argument key whose value is the base URL that buildUrl extends with paging parameters.
     */
    static final String API_STORIES_URL = "api_products_url";

    private DrawerActivity mParentActivity;
    private SimpleBindableAdapter<Story> mAdapter;
    private View mLoaderView;
    /**
     * Set when a page comes back shorter than STORIES_PATH; after that onScrollEnd sends nothing.
     * This class never resets it.
     */
    private boolean mStoriesIsOver;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgressBar;

    /**
     * Both values go into the arguments so configureToolbar and buildUrl can read them back, even
     * after the fragment is recreated.
     */
    public static Fragment newInstance(String storiesUrl, String headerTitle) {
        Fragment fragment = new CompanyStoriesFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TITLE, headerTitle);
        bundle.putString(API_STORIES_URL,storiesUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getActivity(),
                LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Adds a transparent 8dp gap between items, built with the activity stored in onAttach.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(mParentActivity)
                .color(Color.TRANSPARENT).size(Utils.dpToPx(8)).build());

        // Reports the end of the list to onScrollEnd on this fragment.
        mRecyclerView.addOnScrollListener(
                new RecyclerPagingScrollListener(false,true, layoutManager, this));

        // Init list once so we avoid that it is empty + loads more each time the fragment becomes active
        if (mAdapter == null) {
            mAdapter = new SimpleBindableAdapter<>(R.layout.item_story, StoryViewHolder.class);
            requestStories(0, STORIES_PATH);
            // Stays visible until the first response arrives, because both callbacks hide it.
            mProgressBar.setVisibility(View.VISIBLE);
        }
        // Each new view has a new RecyclerView, so the retained adapter and its click listener are
        // attached again every time.
        mAdapter.setActionListener(new StoryClickActionListener(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_strories, container, false);
        ButterKnife.bind(this, view);
        // Lets onOptionsItemSelected receive the up button item.
        setHasOptionsMenu(true);
        configureToolbar();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // The up button pops this fragment off the back stack instead of passing the item to the
        // base class.
        if (item.getItemId() == android.R.id.home) {
            getFragmentManager().popBackStack();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void configureToolbar() {
        // Assumes the arguments exist, as they do when the fragment is made by newInstance. A null
        // title leaves the toolbar and drawer indicator untouched.
        String headerTitle = getArguments().getString(TITLE);
        if (headerTitle != null) {
            mParentActivity.setTitle(headerTitle);
            mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mParentActivity.setDrawerIndicatorEnabled(false);
        }
    }

    private String buildUrl(int start, int count) {
        String baseUrl = getArguments().getString(API_STORIES_URL);
        // Uri.Builder appends the parameters after any query the base URL already has; for start
        // 20 and count 10 it adds skip=20 and count=10.
        Uri uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("skip", String.valueOf(start))
                .appendQueryParameter("count", String.valueOf(count))
                .build();
        return uri.toString();
    }

    private void requestStories(int start, int count) {
        SpringAndroidSpiceRequest<Story[]> request = new BaseGetRequest<>(Story[].class, buildUrl(start, count));
        // Both callbacks go back to the host activity's service manager and use the fields of this
        // fragment.
        mParentActivity.getServiceManager().execute(request, new RequestListener<Story[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Only the progress bar is hidden here; the footer and mStoriesIsOver stay as they
                // were, so a later onScrollEnd can request the same page again.
                mParentActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Story[] stories) {
                mProgressBar.setVisibility(View.GONE);
                // The footer is removed before the new stories are appended and re-added
                // afterwards, so the loader always stays after the last story.
                removeLoader();
                for (Story story : stories) {
                    mAdapter.add(story);
                }
                // With 10 stories the footer returns; with 7 the list is marked over. A page
                // longer than STORIES_PATH takes neither branch, so no footer is added and the
                // flag stays false.
                if (stories.length == STORIES_PATH){
                    addLoader();
                }else if (stories.length < STORIES_PATH){
                    mStoriesIsOver = true;
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        mParentActivity = (DrawerActivity) activity;
    }

    private void addLoader(){
        // The count check keeps at most one footer in place.
        if (mAdapter.getFootersCount()<=0)
            mAdapter.addFooter(getLoaderView());
    }

    private void removeLoader(){
        if (mAdapter.getFootersCount()>0)
            mAdapter.removeFooter(getLoaderView());
    }

    @Override
    public void onScrollEnd(int position) {
        if (!mStoriesIsOver){
            // The footer count is subtracted so the loader row is not counted as a story. With
            // position 11 and the footer present, the request skips 10 stories.
            requestStories(position - mAdapter.getFootersCount(), STORIES_PATH);
        }
    }

    /**
     * Inflated once and reused, so removeFooter receives the same view instance that addFooter
     * added. It is inflated against the RecyclerView for layout params but not attached to it.
     */
    public View getLoaderView() {
        if(mLoaderView == null){
            mLoaderView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_stream_loader, mRecyclerView, false);
        }
        return mLoaderView;
    }

}
