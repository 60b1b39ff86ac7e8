/*
 * Shows a paged list of users, shops or collections, either those tied to one account or the
 * results of a search (mId of 0 means a search), and lets the user follow, unfollow or open an
 * entry. Arguments read in onCreate pick both the address built by buildUrl or buildFinderUrl and
 * the action-bar title. getFollowers loads pages of FOLLOWERS_PATH items into the adapter, and
 * onScrollEnd requests the next page until a short page arrives. A follow toggle updates the item
 * locally, sends a POST and posts the item on EventBus, where onEventMainThread in other instances
 * copies the new state.
 */
package com.milebex.zenmall.fragments.stream;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.FollowerBindableAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.MatTracker;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.viewholders.FollowerViewHolder;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class FollowersFragment extends BaseFragment implements FollowerViewHolder.FollowerActionListener, RecyclerPagingScrollListener.OnScrollEndingListener {
    /**
     * Page size for every list request; a page of exactly this many items adds a loader row, and a
     * shorter page ends paging.
     */
    private static final int FOLLOWERS_PATH = 50;

    private long mId;
    private int mRequesterType;
    private int mFollowerType;
    private int mFollowDirection;
    private int mGender;

    private boolean mFindPopular;
    private boolean mIsMale, mIsFemale, mIsRecommended, mIsNew;

    /**
     * Holds the loaded items so that a view created again can refill the adapter without a network
     * call.
     */
    private List<FollowerItem> mItems = new ArrayList<>();
    /**
     * Set once a page shorter than FOLLOWERS_PATH arrives; onScrollEnd then requests nothing more.
     */
    private boolean mFollowersIsOver = false;
    private RecyclerView mRecyclerView;
    private FollowerBindableAdapter mAdapter;
    private ProgressBar mProgressBar;
    private DrawerActivity mActivity;
    private MatTracker mMatTracker;

    private static final String APPLY_TITLE = "apply_title";

    /**
     * The title flag goes into the same bundle that setArguments received, so isItSubscribersChild
     * can read it later.
     */
    public static FollowersFragment newInstance(FollowerListParams params, boolean applyTitle) {
        FollowersFragment fragment = new FollowersFragment();
        fragment.setArguments(params.toArguments());
        fragment.getArguments().putBoolean(APPLY_TITLE, applyTitle);
        return fragment;
    }

    /**
     * No APPLY_TITLE is stored here, so isItSubscribersChild falls back to its default of true and
     * the title is applied.
     */
    public static FollowersFragment newInstance(FollowerListParams params) {
        FollowersFragment fragment = new FollowersFragment();
        fragment.setArguments(params.toArguments());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The keys must match those in the arguments bundle; a missing key reads as 0 or false,
        // and an id of 0 puts the fragment in search mode.
        if (getArguments() != null) {
            mId = getArguments().getLong("id");
            mFollowerType = getArguments().getInt("followers_type");
            mRequesterType = getArguments().getInt("requester_type");
            mFollowDirection = getArguments().getInt("follow_direction");
            mFindPopular = getArguments().getBoolean("find_popular");
            mIsMale = getArguments().getBoolean("find_male");
            mIsFemale = getArguments().getBoolean("find_female");
            mIsRecommended = getArguments().getBoolean("find_recommended");
            mIsNew = getArguments().getBoolean("find_new");
            mGender = getArguments().getInt("gender");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mContainerView = inflater.inflate(R.layout.fragment_followers, container, false);
        mMatTracker = new MatTracker(getActivity());

        // Relies on onAttach having already stored mActivity, which Android does before
        // onCreateView.
        configureActionBar();
        mRecyclerView = (RecyclerView) mContainerView.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        //TODO separate to different adapter (if it is not a shops)!!!
        if (mFollowerType == 1) {
            mRecyclerView.setPadding(0, 0, 0, 0);
            mRecyclerView.setBackgroundResource(android.R.color.white);
        } else {
            initLayoutManagerAndItemDecoration();
        }
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, linearLayoutManager, this));

        initAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mProgressBar = (ProgressBar) mContainerView.findViewById(R.id.progress);

        mGender = getArguments().getInt("gender");

        // Only the first creation loads page 0; a recreated view reuses the items already fetched.
        if (mItems.isEmpty()) {
            mProgressBar.setVisibility(View.VISIBLE);
            getFollowers(0, FOLLOWERS_PATH);
        } else {
            mAdapter.setList(mItems);
        }
        return mContainerView;
    }

    private void initAdapter() {
        mAdapter = new FollowerBindableAdapter();
        mAdapter.setActionListener(this);
    }

    private void initLayoutManagerAndItemDecoration() {
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                .color(Color.TRANSPARENT)
                .sizeResId(R.dimen.follower_list_divider_height)
                .build());
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity, or this cast throws ClassCastException.
        mActivity = (DrawerActivity) activity;
        // Registration is paired with unregister in onDetach so that no events reach a detached
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = true;
        if (itemId == android.R.id.home) {
            getFragmentManager().popBackStack();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void configureActionBar() {
        // The title is set only when showing one account's list with APPLY_TITLE true; a type
        // other than 1, 2 or 3 leaves the title unchanged.
        if (!isItFindFollowersRequest() && !isItSubscribersChild()) {
            mActivity.setDrawerIndicatorEnabled(false);
            switch (mFollowerType) {
                case 1:
                    if (mFollowDirection == 1) {
                        mActivity.setTitle(R.string._followers);
                    } else {
                        mActivity.setTitle(R.string._followings);
                    }
                    break;
                case 2:
                    mActivity.setTitle(R.string._shops_subscription);
                    break;
                case 3:
                    mActivity.setTitle(R.string._collections_subscription);
                    break;
            }
        }
    }

    /**
     * The request runs through the activity's RoboSpice service manager, and the listener merges
     * each page into the adapter.
     */
    private void getFollowers(final int skip, final int count) {
        SpringAndroidSpiceRequest<FollowerItem[]> request = new SpringAndroidSpiceRequest<FollowerItem[]>(FollowerItem[].class) {
            @Override
            public FollowerItem[] loadDataFromNetwork() throws Exception {
                // Set the Authorization header, including the token value.
                HttpEntity<?> requestEntity = new HttpEntity<>(Utils.getHeadersWithBearer());

                return getRestTemplate().exchange(buildUrl(skip, count), HttpMethod.GET,
                        requestEntity, FollowerItem[].class).getBody();
            }
        };

        mActivity.getServiceManager().execute(request, new RequestListener<FollowerItem[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Hides the progress bar but keeps any loader row and mFollowersIsOver unchanged,
                // so scrolling can trigger another attempt.
                mActivity.handleOnRequestFailure(spiceException);
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(FollowerItem[] followers) {
                mProgressBar.setVisibility(View.GONE);
                // The loader row comes off before the new items are appended, so it never sits in
                // the middle of the list.
                mAdapter.removeLoader();
                mAdapter.addAll(followers);

                // mItems takes whatever the adapter returns from getItems, so the next
                // onCreateView can hand it back through setList.
                mItems = mAdapter.getItems();
                // For example 50 items mean more may follow and a loader is shown, while 17 items
                // mark the list as finished.
                if (followers.length == FOLLOWERS_PATH) {
                    mAdapter.addLoader();
                } else if (followers.length < FOLLOWERS_PATH) {
                    mFollowersIsOver = true;
                }
            }
        });
    }

    private boolean isItFindFollowersRequest() {
        // An id of 0 marks a search request rather than one account's list.
        return mId == 0;
    }

    private boolean isItSubscribersChild() {
        // Defaults to true when the flag is absent, so this returns false unless newInstance was
        // given false.
        return !getArguments().getBoolean(APPLY_TITLE, true);
    }

    /**
     * Search mode goes to buildFinderUrl; otherwise the path depends on the follower type,
     * requester type and direction.
     */
    private String buildUrl(final int skip, final int count) {
        String varyingUrl = "";
        if (isItFindFollowersRequest()) {
            return buildFinderUrl(skip, count);
        } else {
            switch (mFollowerType) {
                case 1:
                    //case 1 - Users; case 2 - Shops;
                    String requester = "users";
                    // For users, a requester type of 2 switches the followers path from users to
                    // companies; the followings path always uses users.
                    if (mRequesterType == 2) requester = "companies";
                    if (mFollowDirection == 1) {
                        varyingUrl = "api/v1/" + requester + "/" + mId + "/followers?skip=" + skip + "&count=" + count;
                    } else {
                        varyingUrl = "api/v1/users" + "/" + mId + "/followings?type=1" + "&skip=" + skip + "&count=" + count;
                    }
                    break;
                case 2:
                    varyingUrl = "api/v1/users" + "/" + mId + "/followings?type=2" + "&skip=" + skip + "&count=" + count;
                    break;
                case 3:
                    varyingUrl = "api/v1/users" + "/" + mId + "/followings?type=3" + "&skip=" + skip + "&count=" + count;
                    break;
            }
            return "https://api.shop.example/" + varyingUrl;
        }
    }

    /**
     * For example type 1 with popular true, male false, female true, skip 0 and count 50 gives
     * stream/training/users?isPopular=true&isMale=false&isFemale=true&skip=0&count=50 under the
     * API root.
     */
    private String buildFinderUrl(int skip, int count) {
        String varyingUrl = "";
        switch (mFollowerType) {
            case 1:
                varyingUrl = "api/v1/stream/training/users?isPopular=" + mFindPopular + "&isMale=" + mIsMale + "&isFemale=" + mIsFemale +
                        "&skip=" + skip + "&count=" + count;
                break;
            case 2:
                varyingUrl = "api/v1/stream/training/shops?isPopular=" + mFindPopular + "&isRecommended=" + mIsRecommended + "&isNew=" + mIsNew
                        + "&gender=" + mGender + "&skip=" + skip + "&count=" + count;
                break;
            case 3:
                // Builds the same followings path with type=3 that buildUrl produces.
                varyingUrl = "api/v1/users" + "/" + mId + "/followings?type=3" + "&skip=" + skip + "&count=" + count;
                break;
        }
        return "https://api.shop.example/" + varyingUrl;
    }

    /**
     * Receives FollowerItem objects posted by executeFollowUnFollowRequest and by
     * InterestsFragment, and copies the follow state onto the item with the same id.
     */
    public void onEventMainThread(FollowerItem updatedFollower) {
        boolean isFragmentOnScreen = isVisible();
        boolean isFragmentVisibleInViewPager = getUserVisibleHint();
        // The fragment that triggered the change has already updated its item itself.
        if ((!isFragmentOnScreen || isItFindFollowersRequest()) && (!isFragmentOnScreen || !isFragmentVisibleInViewPager)) {
            FollowerItem followerItem = mAdapter.getItemById(updatedFollower.id);
            if (followerItem != null) {
                // The count is adjusted here because this instance holds its own item object for
                // the same id.
                followerItem.isFollowing = updatedFollower.isFollowing;
                if (followerItem.isFollowing) {
                    followerItem.followersCount++;
                } else {
                    followerItem.followersCount--;
                }

                followerItem.recountSubtitle(getActivity());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * A nested fragment uses its parent's manager so that the replacement goes into the parent's
     * content_frame.
     */
    public FragmentManager getCurrentFragManager() {
        return getParentFragment() != null
                ? getParentFragment().getFragmentManager()
                : getFragmentManager();
    }

    public List<FollowerItem> getFollowerList() {
        return mItems;
    }

    @Override
    public void onScrollEnd(int currentPage) {
        if (!mFollowersIsOver) {
            // The last real item, loader row excluded, decides the page: an id of 0 turns page 3
            // into 2.
            FollowerItem followerItem = mAdapter.getItem(mAdapter.getRealItemCount() - 1);
            int page = followerItem.id == 0 ? (currentPage - 1) : currentPage;
            // The page number is passed as the skip argument of getFollowers.
            getFollowers(page, FOLLOWERS_PATH);
        }
    }

    //-----------FollowerViewHolder.FollowerActionListener-----------
    @Override
    public void OnItemClickListener(int position, FollowerItem followerItem) {
        // The user's own entry opens nothing; types other than 1, 2 or 3 are also ignored.
        if (!followerItem.isOwn) {
            switch (followerItem.type) {
                case 1:
                    // Each detail screen is added to the back stack, so Back returns to this list.
                    getCurrentFragManager().beginTransaction()
                            .replace(R.id.content_frame, ProfileFragment.newInstance(
                                    followerItem.id, followerItem.title, followerItem.imgUrl))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                    break;
                case 2:
                    getCurrentFragManager().beginTransaction()
                            .replace(R.id.content_frame, CompanyDetailFragment.newInstance(((int) followerItem.id), followerItem.title, followerItem.imgUrl))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                    break;
                case 3:
                    Bundle bundle = new Bundle();
                    bundle.putLong("collection_id", followerItem.id);
                    bundle.putString("collection_owner", followerItem.title);
                    getCurrentFragManager().beginTransaction()
                            .replace(R.id.content_frame, CollectionDetailFragment.newInstance(bundle))
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                    break;
            }
        }
    }

    @Override
    public void onFollowButtonClick(int position, FollowerItem followerItem) {
        // Tracking runs before the flip, so it reports the action being taken: an item that is
        // currently followed is tracked as unfollow.
        trackEvent(followerItem);
        followerItem.isFollowing = !followerItem.isFollowing;
        // The request and the EventBus post read the already flipped isFollowing.
        executeFollowUnFollowRequest(followerItem);
        if (followerItem.isFollowing) {
            followerItem.followersCount++;
        } else {
            followerItem.followersCount--;
        }
        followerItem.recountSubtitle(mActivity);
        // Only this row is redrawn; other instances learn of the change through the EventBus post.
        mAdapter.notifyItemChanged(position);
    }

    private void executeFollowUnFollowRequest(final FollowerItem follower) {
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<?> requestEntity = new HttpEntity<>(Utils.getHeadersWithBearer());
                // Execute the request. The response is read as a MessageResponse.
                return getRestTemplate().exchange(buildUrl(follower.isFollowing), HttpMethod.POST,
                        requestEntity, MessageResponse.class).getBody();
            }

            private String buildUrl(boolean isFollowing) {
                String action = "follow";
                // For example an item with isFollowing false, id 42 and type 2 gives
                // api/v1/unfollow/42/?type=2 under the API root.
                if (!isFollowing) action = "unfollow";
                return "https://api.shop.example/" + "api/v1/" + action + "/" + follower.id + "/?type=" + follower.type;
            }
        };
        // A null listener means the outcome of the POST is not handled here.
        mActivity.getServiceManager().execute(request, null);
        // The post happens as soon as the request is queued, without waiting for the server.
        EventBus.getDefault().post(follower);
    }

    private void trackEvent(FollowerItem follower) {
        String action = "follow";
        if (follower.isFollowing) {
            action = "unfollow";
        }

        // Only types 1 and 2 set a label; collections send a null label, and an unknown type sends
        // a null title as well.
        String title = null, label = null;
        switch (follower.type) {
            case 1:
                title = "user";
                label = follower.id + "_" + follower.title;
                break;
            case 2:
                title = "shop";
                label = follower.title;
                // Shop follows are also reported through MatTracker with the same action text.
                mMatTracker.trackFollowUnfollowShop(action + " " + title, follower.title);
                break;
            case 3:
                title = "user collection";
                if (follower.isShopCollection) title = "shop collection";
                break;
        }

        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(mActivity.getString(R.string.ga_category_followers))
                .setAction(action + " " + title)
                .setLabel(label)
                .build());
    }
}
