/*
 * Shows interest categories for one gender in a three-column grid, loaded in pages of
 * CATEGORIES_PATH until a short page arrives. Tapping a category flips its follow state, sends a
 * follow or unfollow POST, posts the item on EventBus for other lists, and may show or lock the
 * next button of a parent StreamLearningFragment. ButterKnife binds the progress bar before the
 * first request, and mActivity from onAttach supplies the service manager and strings.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.SimpleBindableAdapter;
import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.viewholders.InterestViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * Shows a list of interest categories and lets the user follow or unfollow
 * any of them.
 */

public class InterestsFragment extends BaseFragment implements
        BindableViewHolder.ActionListener<FollowerItem>, RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Page size for category requests; a page shorter than this ends paging.
     */
    private static final int CATEGORIES_PATH = 30;
    private BaseActivity mActivity;
    private SimpleBindableAdapter<FollowerItem> mAdapter;

    @Bind(R.id.progress) ProgressBar mProgressBar;

    private int mGender;

    /**
     * Set when a short page arrives; onScrollEnd then stops requesting.
     */
    public boolean mCategoriesIsOver = false;

    /**
     * Only the gender is copied from params; every other field of FollowerListParams is dropped.
     */
    public static InterestsFragment newInstance(FollowerListParams params) {
        InterestsFragment fragment = new InterestsFragment();
        Bundle args = new Bundle();
        args.putInt("gender", params.gender);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View containerView = inflater.inflate(R.layout.fragment_interests, container, false);
        // Must come before getCategories, which shows mProgressBar; the binding fills that field
        // through the generated ViewBinder.
        ButterKnife.bind(this, containerView);

        final int columnsAmount = 3;
        RecyclerView recyclerView = (RecyclerView) containerView.findViewById(R.id.recycler_view);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), columnsAmount);
        recyclerView.setLayoutManager(layoutManager);
        // The spacing decoration receives the same column count as the grid so that it can lay out
        // three columns.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources()
                .getDimensionPixelSize(R.dimen.stream_fragment_spacing), columnsAmount));
        recyclerView.addOnScrollListener(new RecyclerPagingScrollListener(true, true, layoutManager, this));

        mAdapter = new SimpleBindableAdapter<>(R.layout.item_learning_category, InterestViewHolder.class);
        mAdapter.setActionListener(this);
        recyclerView.setAdapter(mAdapter);

        mGender = getArguments().getInt("gender");

        // The first page loads only while the adapter is empty.
        if(mAdapter.getItems().isEmpty()) getCategories(0, CATEGORIES_PATH);

        return containerView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, or this cast throws ClassCastException.
        mActivity = (BaseActivity) activity;
    }

    private void getCategories(final int skip, final int count) {
        // The progress bar shows for every page request, not only the first one.
        mProgressBar.setVisibility(View.VISIBLE);
        SpringAndroidSpiceRequest<FollowerItem[]> request = new SpringAndroidSpiceRequest<FollowerItem[]>(FollowerItem[].class) {
            @Override
            public FollowerItem[] loadDataFromNetwork() throws Exception {
                // Set the Authorization header, including the token value.
                HttpEntity<?> requestEntity = new HttpEntity<>(Utils.getHeadersWithBearer());

                return getRestTemplate().exchange(buildUrl(skip, count), HttpMethod.GET,
                        requestEntity, FollowerItem[].class).getBody();
            }
            private String buildUrl(final int skip, final int count) {
                return "https://api.shop.example/" + "api/v1/stream/training/rubrics?gender=" + mGender
                        + "&skip=" + skip + "&count=" + count;
            }
        };

        mActivity.getServiceManager().execute(request, new RequestListener<FollowerItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(FollowerItem[] followers) {

                mProgressBar.setVisibility(View.GONE);
                // For example 30 categories keep paging open, while 12 end it.
                if (followers.length < CATEGORIES_PATH) {
                    mCategoriesIsOver = true;
                }

                mAdapter.addAll(Arrays.asList(followers));
                // Redraws the whole grid after the new page is appended.
                mAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    public void onScrollEnd(int currentPage) {
        if (!mCategoriesIsOver) {
            // The page number is passed as the skip argument of getCategories.
            getCategories(currentPage, CATEGORIES_PATH);
        }
    }

    @Override
    public void OnItemClickListener(int position, FollowerItem followerItem) {
        // The state flips first so that the request, the parent update and the event all see the
        // new value.
        followerItem.isFollowing = !followerItem.isFollowing;
        mAdapter.notifyItemChanged(position);

        executeFollowUnFollowRequest(followerItem);
        updateStatusPlateIfNeeded(followerItem.isFollowing);

        // FollowersFragment instances receive this post and copy the state onto their item with
        // the same id.
        EventBus.getDefault().post(followerItem);
    }

    private void executeFollowUnFollowRequest(final FollowerItem follower) {
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<?> requestEntity = new HttpEntity<>(Utils.getHeadersWithBearer());
                // Execute the request. The response is read as a MessageResponse.
                String action = getActionName();

                // The analytics event is sent before the POST, so it is recorded whether or not
                // the exchange succeeds.
                trackFollowInterest(action);

                return getRestTemplate().exchange(buildUrl(action), HttpMethod.POST,
                        requestEntity, MessageResponse.class).getBody();
            }
            private String buildUrl(String action) {
                return "https://api.shop.example/" + "api/v1/" + action + "/" + follower.id + "/?type=" + follower.type;
            }
            private String getActionName() {
                String action = "follow";
                if (!follower.isFollowing) action = "unfollow";
                return action;
            }
            private void trackFollowInterest(String action) {
                mGoogleTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(mActivity.getString(R.string.ga_category_followers))
                        .setAction(action + " category")
                        .setLabel(follower.title)
                        .build());
            }
        };
        // A null listener means the response and any failure are not handled here.
        mActivity.getServiceManager().execute(request, null);
    }

    private void updateStatusPlateIfNeeded(boolean newFollowerChecked) {
        // Only applies when nested in a StreamLearningFragment: a follow shows a hidden next
        // button, and an unfollow asks the parent to lock a visible one if needed.
        if(getParentFragment() instanceof  StreamLearningFragment) {
            StreamLearningFragment parentFrag = (StreamLearningFragment) getParentFragment();
            boolean isNextButtonVisible = parentFrag.isNextButtonVisible();

            if (newFollowerChecked) {
                if (!isNextButtonVisible) parentFrag.showNextButton();
            } else if (isNextButtonVisible) parentFrag.lockNextButtonIfNeeded();
        }
    }

    /**
     * Reads straight from the adapter, so it holds only the pages loaded so far.
     */
    public List<FollowerItem> getFollowerList() {
        return mAdapter.getItems();
    }
}
