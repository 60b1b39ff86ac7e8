/*
 * Shows one user's profile: avatar, name, follower and following counters, and a tab pager of
 * products, collections and, on the signed-in user's own profile, items awaiting sale. The user id
 * comes from a deep link or from the arguments built by newInstance. onCreateView fetches the user
 * and the statistics through the parent activity's service manager, and the statistics fill the
 * counters, the tab titles and the follow state. Following updates the button and count at once,
 * posts to the server and, on success, broadcasts a FollowerItem on EventBus, which own-profile
 * instances use to adjust their following totals. mUser and mCollectionInfo live on the fragment
 * instance, so a view rebuilt from the back stack redraws from them instead of requesting again.
 */
package com.milebex.zenmall.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.hokolinks.Hoko;
import com.hokolinks.deeplinking.annotations.DeeplinkRoute;
import com.hokolinks.deeplinking.annotations.DeeplinkRouteParameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.activities.GalleryActivity;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.stream.FollowersFragment;
import com.milebex.zenmall.fragments.stream.ProductsFragment;
import com.milebex.zenmall.fragments.stream.ProfileCollectionFragment;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.SharingIntentBuilder;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Attachment;
import com.milebex.zenmall.models.CollectionInfo;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.models.FollowerType;
import com.milebex.zenmall.models.User;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BaseGetRequest;
import com.milebex.zenmall.services.requests.BasePOSTRequest;
import com.milebex.zenmall.services.requests.GetUserInfoRequest;
import com.milebex.zenmall.widget.CircleImageView;

import de.greenrobot.event.EventBus;

/**
 * Deep links of the form user/:user_id open this fragment; the route parameter is written into
 * mUserId by Hoko's inject in onCreateView.
 */
@DeeplinkRoute("user/:user_id")
public class ProfileFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Threshold in percent of the app bar's scroll range: past it the avatar shrinks away, and at
     * or below it the avatar grows back.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 50;

    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "user_name";
    public static final String USER_IMAGE_URL = "user_image_url";

    /**
     * Tab positions in the pager; position 2 exists only on the own profile, where the adapter
     * reports three pages.
     */
    private static final int TAB_SALE_AWAITING = 2;
    private static final int TAB_COLLECTIONS = 1;
    private static final int TAB_PRODUCTS = 0;

    @Bind(R.id.btn_edit_profile)
    ImageButton mSettingsButton;
    @Bind(R.id.avatar)
    CircleImageView mAvatar;
    @Bind(R.id.shop_name)
    TextView mUserName;
    @Bind(R.id.btn_followers)
    TextView mFollowers;
    @Bind(R.id.btn_following)
    TextView mFollowing;
    @Bind(R.id.pager)
    ViewPager mViewPager;
    @Bind(R.id.tab_indicator)
    TabLayout mTabLayout;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.follow_button)
    Button mFollowButton;

    /**
     * Both caches outlive the view, which lets onCreateView skip the network when the fragment
     * returns from the back stack with them set.
     */
    private User mUser;
    /**
     * Set in onAttach, and every request and toolbar change goes through it, so the host must be a
     * DrawerActivity or the cast there throws.
     */
    private DrawerActivity mParentActivity;
    private CollectionInfo mCollectionInfo;

    @DeeplinkRouteParameter(USER_ID)
    private long mUserId;

    /**
     * Read in onCreateView, but it may still be 0 then if the app bar has not been laid out;
     * onOffsetChanged fills it in later.
     */
    private int mMaxScrollSize;
    private boolean mIsAvatarShown;
    /**
     * Starts false and is replaced by the server's value when statistics arrive;
     * onFollowButtonClick flips it before sending.
     */
    private boolean mIsFollowing;

    public static Fragment newInstance(long userId, String userName) {
        return newInstance(userId, userName, null);
    }

    /**
     * Every argument goes into the bundle, a null image URL included, so getAvatarUrl and
     * getUserName return null when the caller gave none.
     */
    public static Fragment newInstance(long userId, String userName, String userImageUrl) {
        Fragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(USER_ID, userId);
        bundle.putString(USER_NAME, userName);
        bundle.putString(USER_IMAGE_URL, userImageUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_profile, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);

        // inject returns true when the fragment was opened from a deep link and mUserId was filled
        // from the route; otherwise the id comes from the arguments. A deep link with no stored
        // user email returns here, leaving the inflated view without toolbar setup, pager or data.
        if (!Hoko.deeplinking().inject(this)) {
            mUserId = getArguments().getLong(USER_ID);
        } else {
            String userEmail = new SettingsHelper(mParentActivity).getSetting("userEmail", "");
            if (TextUtils.isEmpty(userEmail)) return view;
        }

        // configureToolbar and showProperButton both call isMyProfile, so mUserId must already be
        // set at this point.
        configureToolbar();
        showProperButton();
        mViewPager.setAdapter(new ProfileTabsAdapter(getChildFragmentManager()));
        mTabLayout.setupWithViewPager(mViewPager);
        if (isMyProfile()) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // Statistics are already present when the fragment's view is rebuilt from the back stack,
        // so the counters are redrawn without a new request.
        if (mCollectionInfo == null) {
            executeCollectionInfoRequest();
        } else {
            displayCounters();
        }

        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.app_bar);
        appbar.addOnOffsetChangedListener(this);
        mMaxScrollSize = appbar.getTotalScrollRange();

        // Restores the last collapse state kept in mAppBarIsExpanded without animation, and hides
        // the avatar at scale 0 to match, so it does not appear at full size before the first
        // offset callback.
        if(!mAppBarIsExpanded) {
            appbar.setExpanded(false, false);
            mIsAvatarShown = false;
            mAvatar.setScaleX(0);
            mAvatar.setScaleY(0);
        }

        // With no fetched user yet, name and avatar come from the arguments first, so something
        // shows while the user request runs.
        if (mUser == null) {
            displayAvatar(getAvatarUrl(Attachment.ImageSize.MEDIUM));
            displayName(getUserName());
            executeUserInfoRequest();
        } else {
            displayAvatar(mUser.getAvatarUrl(Attachment.ImageSize.MEDIUM));
            displayName(mUser.getNickname());
        }

        return view;
    }

    private void executeUserInfoRequest() {
        // The returned User is cached, and it only fills a name or avatar that the arguments did
        // not provide, so a passed-in value is never overwritten here.
        mParentActivity.getServiceManager().execute(new GetUserInfoRequest(mUserId), new RequestListener<User>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(User user) {
                mUser = user;
                if (getAvatarUrl(Attachment.ImageSize.MEDIUM) == null) {
                    displayAvatar(user.getAvatarUrl(Attachment.ImageSize.MEDIUM));
                }
                if (getUserName() == null) {
                    displayName(user.getNickname());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                // Up pops this fragment off the back stack instead of opening the drawer.
                getFragmentManager().popBackStack();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Paired with unregister in onDetach, so the onEventMainThread handlers receive events for
        // the whole time the fragment is attached, including while it sits hidden on the back
        // stack.
        mParentActivity = (DrawerActivity) context;
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes configureToolbar: the activity's own toolbar is shown again and reinstated as
        // action bar, and the drawer toggle is resynced.
        mParentActivity.getToolbar().setVisibility(View.VISIBLE);
        mParentActivity.setSupportActionBar(mParentActivity.getToolbar());
        mParentActivity.syncDrawerToggle();
    }

    private boolean mAppBarIsExpanded = true;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // the scroll range may not have been known yet in onCreateView
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // Integer percent of collapse. For example, a range of 300 and an offset of -210 give
        // 21000 / 300 = 70, which hides the avatar, while an offset of -90 gives 30 and shows it.
        // At exactly 50 both blocks can run in turn, so a shown avatar ends up shown again.
        int currentScrollPercentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
            mIsAvatarShown = false;

            mAvatar.animate().scaleY(0).scaleX(0).setDuration(200).start();
        }

        if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
            mIsAvatarShown = true;

            mAvatar.animate().scaleY(1).scaleX(1).start();
        }

        // Only an offset of 0 counts as expanded; the value survives view destruction and is read
        // back in onCreateView.
        mAppBarIsExpanded = verticalOffset == 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_share);
        // The share intent is built once, when the menu is created, from the id and the name
        // argument rather than the fetched nickname.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        SharingIntentBuilder intentBuilder = new SharingIntentBuilder((BaseActivity) getActivity(), shareActionProvider);
        shareActionProvider.setShareIntent(intentBuilder.getUserShareIntent(getUserId(), getUserName()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void showProperButton() {
        if (isMyProfile()) {
            mFollowButton.setVisibility(View.GONE);
            mSettingsButton.setVisibility(View.VISIBLE);
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            mSettingsButton.setVisibility(View.GONE);
            initFollowButton(mIsFollowing);
        }
    }

    private boolean isMyProfile() {
        // Compares this profile's id with the signed-in user's id held by the parent activity; it
        // decides the buttons, tab count, toolbar behaviour and event handling.
        return getUserId() == mParentActivity.getCurrentUser().getId();
    }

    @OnClick(R.id.avatar)
    public void onProfilePictureClick() {
        // When the avatar is hidden because the app bar is collapsed, a tap only switches to the
        // products tab. When it is shown, the tap opens the large avatar from the arguments in the
        // gallery, and does nothing if no URL was passed.
        if (!mIsAvatarShown) {
            mViewPager.setCurrentItem(TAB_PRODUCTS, true);
        } else {
            if(getAvatarUrl(Attachment.ImageSize.LARGE) != null) {
                GalleryActivity.startActivity(getActivity(), new String[] {getAvatarUrl(Attachment.ImageSize.LARGE)}, 0);
            }
        }
    }

    @OnClick(R.id.btn_edit_profile)
    public void onEditProfileClick() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Replaces the whole content frame and adds to the back stack, so this fragment's view is
        // destroyed and rebuilt on return while its fields stay.
        ft.replace(R.id.content_frame, new EditProfileFragment(), "EditProfileFragmentTag");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commit();
    }

    @OnClick(R.id.follow_button)
    public void onFollowButtonClick() {
        String action;

        // The button, the follower count and the flag change before the server answers. Taps are
        // ignored until the statistics have loaded, since they bring the follow state and count.
        if (mCollectionInfo == null) return;
        if (mIsFollowing) {
            if (isAdded()) {
                mFollowButton.setText(R.string._follow);
                mFollowButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_accent));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_follow_plus), null, null, null);
            }
            // The count is changed in the cached statistics, so later redraws such as
            // displayCounters show the new value.
            mCollectionInfo.followersCount--;
            action = "unfollow";
        } else {
            if (isAdded()) {
                mFollowButton.setText(R.string._unfollow);
                mFollowButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_control_normal));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_unfollow_check), null, null, null);
            }
            mCollectionInfo.followersCount++;
            action = "follow";
        }

        // Flipped before executeFollowUnfollowRequest, which reads it: true after this line means
        // the request sent is a follow.
        mIsFollowing = !mIsFollowing;

        // Same label layout as displayCounters: the key keeps the default colour, and the span
        // colours only the space and the number, from key.length() to the end.
        String key = "Подписчики";
        SpannableString spannableTitle = new SpannableString(key + " " + mCollectionInfo.followersCount);
        spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#263238")), key.length(),
                spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFollowers.setText(spannableTitle);

        executeFollowUnfollowRequest();

        // The analytics label joins the id and name arguments, so id 42 and name shop give
        // 42_shop; a null name argument is concatenated as the text null.
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_followers))
                .setAction(action + " user")
                .setLabel(getArguments().getLong(USER_ID) + "_" + getArguments().getString(USER_NAME))
                .build());
    }

    private void executeFollowUnfollowRequest() {
        SpringAndroidSpiceRequest<MessageResponse> request =
                new BasePOSTRequest<>(MessageResponse.class, new MessageResponse(), buildUrl(mIsFollowing));

        mParentActivity.getServiceManager().execute(request,
                new RequestListener<MessageResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mParentActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(MessageResponse message) {
                        // Broadcasts the new state so that other attached profile fragments,
                        // notably the own profile, can adjust their following totals.
                        EventBus.getDefault().post(new FollowerItem(FollowerType.USER, getUserId(), mIsFollowing));
                    }
                });
    }

    private String buildUrl(boolean isFollowing) {
        String action = isFollowing ? "follow" : "unfollow";
        // For example, following user 42 gives api/v1/follow/42/?type=1, and unfollowing gives
        // api/v1/unfollow/42/?type=1.
        return "api/v1/" + action + "/" + getUserId() + "/?type=1";
    }

    /**
     * EventBus delivers every posted User here on the main thread; only this profile's own user
     * is taken. The cached user is replaced and the name and avatar redrawn; the name is set only
     * if the text differs.
     */
    public void onEventMainThread(User user) {
        if (user.getId() != getUserId()) return;
        mUser = user;
        if (!mUserName.getText().equals(user.getNickname()))
            mUserName.setText(user.getNickname());

        displayAvatar(user.getAvatarUrl(Attachment.ImageSize.MEDIUM));
    }

    /**
     * The event is a follow by the current user, so only the own profile applies it, and only
     * when it is not visible, such as further down the back stack, with its statistics loaded.
     * Type 1 adjusts the user count, 2 the shop count and 3 the collection count; any other type
     * still redraws the unchanged total.
     */
    public void onEventMainThread(FollowerItem follower) {
        if (!isVisible() && isMyProfile() && mCollectionInfo != null) {
            switch (follower.type) {
                case FollowerType.USER:
                    // The pre-increment already changes the field, and assigning the result back
                    // keeps the net change at exactly plus or minus one.
                    mCollectionInfo.followingsUserCount = follower.isFollowing ? ++mCollectionInfo.followingsUserCount
                            : --mCollectionInfo.followingsUserCount;
                    break;
                case FollowerType.SHOP:
                    mCollectionInfo.followingsShopCount = follower.isFollowing ? ++mCollectionInfo.followingsShopCount
                            : --mCollectionInfo.followingsShopCount;
                    break;
                case FollowerType.COLLECTION:
                    mCollectionInfo.followingsCollectionCount = follower.isFollowing ? ++mCollectionInfo.followingsCollectionCount
                            : --mCollectionInfo.followingsCollectionCount;
                    break;
            }

            applyFollowingsButtonText();
        }
    }

    /**
     * Only the appearance is set here; isAdded guards the getActivity resource lookups, because
     * getActivity is null once the fragment is detached and this also runs from the statistics
     * callback.
     */
    private void initFollowButton(boolean isFollowing) {
        if (isAdded()) {
            if (isFollowing) {
                mFollowButton.setText(R.string._unfollow);
                mFollowButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_control_normal));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_unfollow_check), null, null, null);
            } else {
                mFollowButton.setText(R.string._follow);
                mFollowButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_accent));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), R.drawable.ic_follow_plus), null, null, null);
            }

        }
    }

    /**
     * Hides the activity toolbar and installs the one in this layout as action bar; onDestroyView
     * reverses this. The own profile keeps the drawer toggle, and another user's profile disables
     * the drawer indicator so the home button acts as Up.
     */
    private void configureToolbar() {
        mParentActivity.getToolbar().setVisibility(View.GONE);
        mParentActivity.setSupportActionBar(mToolbar);
        mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (isMyProfile()) {
            mParentActivity.getSupportActionBar().setHomeButtonEnabled(true);
            mParentActivity.syncDrawerToggle();
        } else {
            mParentActivity.setDrawerIndicatorEnabled(false);
        }

        mToolbar.setTitle(getString(R.string.stream_tab_title_profile));
    }

    private void displayAvatar(String url) {
        // A null or empty URL shows the placeholder circle instead of loading an image.
        if(!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance().displayImage(url, mAvatar);
        } else {
            mAvatar.setImageResource(R.drawable.image_empty_avatar_circle);
        }
    }

    private void displayName(String userName) {
        mUserName.setText(userName);
    }

    public long getUserId() {
        return mUserId;
    }

    private String getUserName() {
        return getArguments().getString(USER_NAME);
    }

    /**
     * Null when no URL was passed; otherwise Utils.convertImageUrlTo derives the URL for the
     * requested size from the stored one.
     */
    private String getAvatarUrl(Attachment.ImageSize imageSize) {
        String url = getArguments().getString(USER_IMAGE_URL);
        if (url == null) return null;
        return Utils.convertImageUrlTo(url, imageSize);
    }

    private void displayCounters() {
        // isAdded guards the getString and colour lookups, since this runs from the statistics
        // callback as well as from onCreateView.
        if (isAdded()) {
            String key = "Подписчики";
            SpannableString spannableTitle = new SpannableString(key + " " + mCollectionInfo.followersCount);
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#263238")), key.length(),
                    spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mFollowers.setText(spannableTitle);
            // The counter click listeners are attached only once statistics are known, so before
            // that taps on the counters do nothing.
            mFollowers.setOnClickListener(mOnFollowButtonsClickListener);

            applyFollowingsButtonText();
            mFollowing.setOnClickListener(mOnFollowButtonsClickListener);

            applyProductsTabText();
            applyCollectionsTabText();
            applySalesTabText();
        }
    }

    private void applyFollowingsButtonText() {
        String key = "Подписки";
        // The following total is the sum of user, shop and collection followings; for example, 3 +
        // 1 + 2 shows 6.
        int followingsCount = mCollectionInfo.followingsUserCount
                + mCollectionInfo.followingsShopCount + mCollectionInfo.followingsCollectionCount;
        SpannableString spannableTitle = new SpannableString(key + " " + followingsCount);
        spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#263238")), key.length(),
                spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mFollowing.setText(spannableTitle);
    }

    private void applyProductsTabText() {
        String key = getString(R.string._products);
        SpannableString spannableTitle = new SpannableString(key + " " + mCollectionInfo.savedProductsCount);
        spannableTitle.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getActivity(),
                        R.color.color_control_normal)), key.length(),
                spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // getTabAt returns null for a position without a tab, so the title is skipped instead of
        // failing.
        TabLayout.Tab productsTab = mTabLayout.getTabAt(TAB_PRODUCTS);
        if (productsTab != null) {
            productsTab.setText(spannableTitle);
        }
    }

    private void applyCollectionsTabText() {
        String key = getString(R.string._collections);
        SpannableString spannableTitle = new SpannableString(key + " " + mCollectionInfo.collectionsCount);
        spannableTitle.setSpan(new ForegroundColorSpan(
                        ContextCompat.getColor(getActivity(), R.color.color_control_normal)), key.length(),
                spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TabLayout.Tab collectionTab = mTabLayout.getTabAt(TAB_COLLECTIONS);
        if (collectionTab != null) {
            collectionTab.setText(spannableTitle);
        }
    }

    private void applySalesTabText() {
        // The sale tab exists only on the own profile, so its title is set only there.
        if (isMyProfile()) {
            String key = getString(R.string._awaiting_sale);
            SpannableString spannableTitle = new SpannableString(key + " " + mCollectionInfo.discountProductCount);
            spannableTitle.setSpan(new ForegroundColorSpan(
                            ContextCompat.getColor(getActivity(), R.color.color_control_normal)), key.length(),
                    spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            TabLayout.Tab productsTab = mTabLayout.getTabAt(TAB_SALE_AWAITING);
            if (productsTab != null) {
                productsTab.setText(spannableTitle);
            }
        }
    }

    /**
     * Callers must wait until statistics have loaded, because mCollectionInfo stays null until
     * executeCollectionInfoRequest succeeds.
     */
    public void incrementCollectionsCount() {
        mCollectionInfo.collectionsCount++;
        applyCollectionsTabText();
    }

    public void decrementProductsCount() {
        mCollectionInfo.savedProductsCount--;
        applyProductsTabText();
    }

    public void decrementCollectionsCount() {
        mCollectionInfo.collectionsCount--;
        applyCollectionsTabText();
    }

    /**
     * The page count is fixed when the adapter is built: two pages for another user, three for the
     * own profile.
     */
    private class ProfileTabsAdapter extends FragmentPagerAdapter {
        private static final int OTHER_PROFILE_TABS_COUNT = 2;
        private static final int OWN_PROFILE_TABS_COUNT = 3;

        private int profileTabsCount;

        public ProfileTabsAdapter(FragmentManager fm) {
            super(fm);
            profileTabsCount = OTHER_PROFILE_TABS_COUNT;
            if (isMyProfile()) {
                profileTabsCount = OWN_PROFILE_TABS_COUNT;
            }
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Returns a plain empty Fragment for the sale position on another user's profile; with
            // a count of two, that position is not requested.
            if (position == TAB_SALE_AWAITING && !isMyProfile()) {
                fragment = new Fragment();
            } else {
                switch (position) {
                    case TAB_COLLECTIONS:
                        fragment = ProfileCollectionFragment.newInstance(mUserId);
                        break;
                    case TAB_SALE_AWAITING:
                        // Statistics may not have arrived when the pager builds this page, so 0 is
                        // passed then; the page receives the count only when it is created.
                        int discountProductsCount = mCollectionInfo != null
                                ? mCollectionInfo.discountProductCount : 0;
                        fragment = SaleAwaitingFragment.newInstance(discountProductsCount);
                        break;
                    default:
                        fragment = ProductsFragment.newInstance(
                                ProductsFragment.getUserProductsUrl(mUserId), null
                        );
                }
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return this.profileTabsCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            switch (position) {
                case TAB_COLLECTIONS:
                    title = getString(R.string._collections);
                    break;
                case TAB_SALE_AWAITING:
                    title = getString(R.string._awaiting_sale);
                    break;
                default:
                    title = getString(R.string._products);
            }
            return title;
        }
    }

    /**
     * Shared by both counters and dispatched by view id. It ignores taps until statistics exist,
     * and opens a list only when the matching count is non-zero.
     */
    private View.OnClickListener mOnFollowButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(mCollectionInfo != null) {
                switch (v.getId()) {
                    case R.id.btn_followers:
                        if(mCollectionInfo.followersCount != 0) {
                            FollowerListParams followerListParams = new FollowerListParams();
                            followerListParams.requesterType = FollowerType.USER;
                            followerListParams.followersType = FollowerType.USER;
                            // Lists the users who follow this profile's user.
                            followerListParams.followDirection = FollowerType.User.FOLLOWER;
                            followerListParams.requesterId = getUserId();

                            Fragment followersFragment = FollowersFragment.newInstance(followerListParams);
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, followersFragment)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();

                            mGoogleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_followers))
                                    .setAction("my followers click")
                                    .build());
                        }

                        break;
                    case R.id.btn_following:
                        int followingsCount = mCollectionInfo.followingsCollectionCount +
                                mCollectionInfo.followingsShopCount + mCollectionInfo.followingsUserCount;
                        if(followingsCount != 0) {
                            Fragment subscriptionsFragment = SubscriptionsFragment.newInstance(getUserId());
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, subscriptionsFragment)
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack(null).commit();

                            mGoogleTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.ga_category_followers))
                                    .setAction("my followings click")
                                    .build());
                        }
                        break;
                }
            }
        }
    };

    /**
     * The statistics also carry the follow state, so this response fills the counters and sets
     * mIsFollowing. The button is restyled only on another user's profile, since the own profile
     * hides it.
     */
    private void executeCollectionInfoRequest() {
        SpringAndroidSpiceRequest<CollectionInfo> request =
                new BaseGetRequest<>(CollectionInfo.class, "api/v1/users/" + getUserId() + "/statistic");

        mParentActivity.getServiceManager().execute(request,
                new RequestListener<CollectionInfo>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mParentActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(CollectionInfo collectionInfo) {
                        mCollectionInfo = collectionInfo;
                        mIsFollowing = mCollectionInfo.isFollowing;
                        displayCounters();
                        if(!isMyProfile()) {
                            initFollowButton(mCollectionInfo.isFollowing);
                        }
                    }
                });
    }
}
