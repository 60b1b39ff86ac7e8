/*
 * Shows one shop: a collapsing header with cover, avatar, name and description, a follow button
 * with a follower count, and tabs for products, collections and, when there are any, stories.
 * onCreateView binds the views, takes over the host DrawerActivity's toolbar and, on first
 * display, starts two network calls, one for the company and one for its statistics. Their
 * callbacks fill mCompany and mCollectionInfo and redraw the header, counters and tabs; when the
 * view is rebuilt with those fields already set, it redraws from them without asking again. Follow
 * taps update the screen at once and then post to the server, and onDestroyView hands the toolbar
 * back to the activity.
 */
package com.milebex.zenmall.fragments.stream;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.Snackbar;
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
import android.widget.ImageView;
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
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.MatTracker;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.SharingIntentBuilder;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.CollectionInfo;
import com.milebex.zenmall.models.Company;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerListParams;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.GetCompanyInfoRequest;

import de.greenrobot.event.EventBus;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Deep links of the form shop/:shop_id open this fragment, with the shop_id value written into
 * mCompanyId.
 */
@DeeplinkRoute("shop/:shop_id")
public class CompanyDetailFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Argument keys filled by newInstance; the name and image URL are read back from the arguments
     * throughout, never from the server response.
     */
    public static final String COMPANY_ID = "company_id";
    public static final String COMPANY_NAME = "company_name";
    public static final String COMPANY_IMAGE_URL = "company_image_url";

    /**
     * Page positions in CompanyTabsAdapter, also used to pick the tabs whose titles get counters.
     */
    private static final int TAB_PRODUCTS = 0;
    private static final int TAB_COLLECTIONS = 1;
    private static final int TAB_STORIES = 2;
    /**
     * Percentage of the app bar's scroll range at which the avatar is scaled away or back.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 10;

    @Bind(R.id.toolbar) Toolbar mToolbar;
    @Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;
    @Bind(R.id.avatar) ImageView mAvatar;
    @Bind(R.id.backdrop) ImageView mBackDrop;
    @Bind(R.id.avatar_mask) View mAvatarContainer;

    @Bind(R.id.shop_name) TextView mShopName;
    @Bind(R.id.btn_followers) TextView mFollowers;
    @Bind(R.id.shop_info) TextView mShopInfo;
    @Bind(R.id.description) TextView mDescription;
    @Bind(R.id.follow_button) Button mFollowButton;

    @Bind(R.id.pager) ViewPager mViewPager;
    @Bind(R.id.tab_indicator) TabLayout mTabLayout;

    /**
     * Filled either by deep link injection or from the COMPANY_ID argument in onCreateView.
     */
    @DeeplinkRouteParameter("shop_id")
    private int mCompanyId;
    /**
     * mCompany and mCollectionInfo stay null until their requests succeed; they outlive the view,
     * so a rebuilt view can redraw without new requests.
     */
    private Company mCompany;
    private DrawerActivity mParentActivity;
    private MatTracker mMatTracker;
    private CollectionInfo mCollectionInfo;
    private int mMaxScrollSize;
    /**
     * Starts true and is rewritten on every offset change, so a view rebuilt after the bar was
     * collapsed opens collapsed too.
     */
    private boolean mAppBarIsExpanded = true;
    private boolean mIsAvatarShown;
    /**
     * Set from the statistics response and flipped by each follow tap.
     */
    private boolean mIsFollowing;

    CompanyTabsAdapter mTabsAdapter;

    /**
     * With no image URL, the avatar waits for the company info to supply one.
     */
    public static Fragment newInstance(int companyId, String companyName) {
        return newInstance(companyId, companyName, null);
    }

    public static Fragment newInstance(int companyId, String companyName, String imageUrl) {
        Fragment fragment = new CompanyDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(COMPANY_ID, companyId);
        bundle.putString(COMPANY_NAME, companyName);
        bundle.putString(COMPANY_IMAGE_URL, imageUrl);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_detail, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        // configureToolbar uses mParentActivity, which onAttach has already set by the time this
        // runs.
        configureToolbar();
        // When opened from a deep link, Hoko injects mCompanyId from the route
        if (!Hoko.deeplinking().inject(this)) {
            mCompanyId = getArguments().getInt(COMPANY_ID);
        } else {
            // On the deep link path with no stored user email, the view is returned at this point.
            // No adapter, requests, follow button or name are set up, and mMatTracker stays null.
            SettingsHelper settingsHelper = new SettingsHelper(mParentActivity);
            String userEmail = settingsHelper.getSetting("userEmail", "");
            if (TextUtils.isEmpty(userEmail)) {
                return view;
            }
        }
        mMatTracker = new MatTracker(mParentActivity);
        // Uses the child fragment manager, so the page fragments belong to this fragment.
        mTabsAdapter = new CompanyTabsAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTabsAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // mCompany is null on first display; on a kept instance whose view is being rebuilt it is
        // already loaded.
        if (mCompany == null) {
            executeCompanyInfoRequest();
            executeCollectionInfo();
            // An image URL passed by the caller is shown at once; the company response then leaves
            // the avatar alone.
            if (getArguments().getString(COMPANY_IMAGE_URL) != null) {
                displayAvatar(getArguments().getString(COMPANY_IMAGE_URL));
            }
            sendAnalytics();
        } else {
            displayAvatar(mCompany.getCompanyAvatar(true));
            displayCompanyInfo();
            // The statistics may have failed or still be on their way; their handler draws them then.
            if (mCollectionInfo != null) {
                displayStoriesTab();
                displayCounters();
            }
        }

        AppBarLayout appbar = (AppBarLayout) view.findViewById(R.id.app_bar);
        appbar.addOnOffsetChangedListener(this);

        // The range may still be 0 before layout; onOffsetChanged reads it again in that case.
        mMaxScrollSize = appbar.getTotalScrollRange();
        // Restores a collapsed bar without animation and hides the avatar to match, so the scale
        // agrees with mIsAvatarShown.
        if (!mAppBarIsExpanded) {
            appbar.setExpanded(false, false);
            mIsAvatarShown = false;
            mAvatarContainer.setScaleX(0);
            mAvatarContainer.setScaleY(0);
        }

        displayName();
        initFollowButton();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a DrawerActivity fails here with a ClassCastException.
        mParentActivity = (DrawerActivity) context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes configureToolbar: the activity's own toolbar is shown and made the action bar
        // again, and the drawer toggle is synced.
        mParentActivity.getToolbar().setVisibility(View.VISIBLE);
        mParentActivity.setSupportActionBar(mParentActivity.getToolbar());
        mParentActivity.syncDrawerToggle();
    }

    /**
     * Shared by the followers counter and the follow button. Taps do nothing until statistics have
     * loaded, since both the count and the follow state live in mCollectionInfo.
     */
    private View.OnClickListener mOnFollowButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCollectionInfo == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.btn_followers:
                    FollowerListParams params = new FollowerListParams();
                    params.requesterType = 2;
                    params.followersType = 1;
                    params.followDirection = 1;
                    // The requester id is this shop; the numeric codes above are handed to
                    // FollowersFragment as they are.
                    params.requesterId = mCompanyId;
                    Fragment frag = FollowersFragment.newInstance(params);
                    // Replaces this fragment in content_frame and adds the change to the back
                    // stack, so Back returns here and the view is rebuilt from the kept fields.
                    getFragmentManager().beginTransaction()
                            .replace(R.id.content_frame, frag)
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .addToBackStack(null)
                            .commit();
                    mGoogleTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(getString(R.string.ga_category_followers))
                            .setAction("shop followers click")
                            .build());
                    break;
                case R.id.follow_button:
                    followButtonClick();
                    break;
            }
        }

        // Redraws the button and count before the request is sent, without waiting for the server.
        // For example, with 41 followers, a follow tap shows 42 and the unfollow label.
        private void followButtonClick() {
            String action;
            if (!mIsFollowing) {
                // isAdded guards getResources, which needs the fragment attached to an activity.
                if (isAdded()) {
                    mFollowButton.setText(R.string._unfollow);
                    mFollowButton.setTextColor(getResources().getColor(R.color.color_control_normal));
                    mFollowButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_unfollow_check), null, null, null);
                }
                mCollectionInfo.followersCount++;
                action = "follow";
            } else {
                if (isAdded()) {
                    mFollowButton.setText(R.string._follow);
                    mFollowButton.setTextColor(getResources().getColor(R.color.color_accent));
                    mFollowButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_follow_plus), null, null, null);
                }
                mCollectionInfo.followersCount--;
                action = "unfollow";
            }
            // The flag flips before executeFollowUnfollowRequest. The request takes mIsFollowing
            // as it is then, so true sends the follow URL and false the unfollow URL.
            mIsFollowing = !mIsFollowing;
            String followersButtonText = "Подписчики";
            SpannableString spannableTitle = new SpannableString(followersButtonText + " " + mCollectionInfo.followersCount);
            // The colour span covers the space and the count after the label; for a label of
            // length L and a count of 42, it runs from L to L+3.
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#263238")),
                    followersButtonText.length(), spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFollowers.setText(spannableTitle);
            executeFollowUnfollowRequest();
            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_followers))
                    .setAction(action + " shop")
                    .setLabel(getCompanyTitle())
                    .build());

            // Both trackers get the same action text, such as "follow shop", along with the shop
            // name from the arguments.
            mMatTracker.trackFollowUnfollowShop(action + " shop", getCompanyTitle());
        }
    };


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Read again because the range may have been 0 when onCreateView ran before layout.
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // verticalOffset is 0 when expanded and negative when scrolled. With a range of 300, an
        // offset of -60 gives 20, which hides the avatar, and -15 gives 5, which shows it.
        int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        // mIsAvatarShown makes each animation start only on a change of state, not on every
        // callback. The field starts false, so the first callback at offset 0 takes the show
        // branch.
        if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
            mIsAvatarShown = false;
            mAvatarContainer.animate()
                    .scaleY(0).scaleX(0)
                    .setDuration(200)
                    .start();
        }

        if (percentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
            mIsAvatarShown = true;
            mAvatarContainer.animate()
                    .scaleY(1).scaleX(1)
                    .start();
        }

        // Kept so onCreateView can restore the collapsed state.
        mAppBarIsExpanded = verticalOffset == 0;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_share, menu);
        MenuItem menuItem = menu.findItem(R.id.menu_share);
        // The share intent carries the shop id and the name from the arguments.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menuItem);
        SharingIntentBuilder intentBuilder = new SharingIntentBuilder(getActivity(), shareActionProvider);
        shareActionProvider.setShareIntent(intentBuilder.getCompanyShareIntent(mCompanyId, getCompanyTitle()));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch (item.getItemId()) {
            // configureToolbar disables the drawer indicator, so the up arrow pops this fragment
            // off the back stack instead.
            case android.R.id.home:
                getFragmentManager().popBackStack();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }

        return consumed;
    }

    /**
     * Attaches the click listener and draws the button for the current mIsFollowing. It runs in
     * onCreateView, where the flag still holds its default false or the state kept from an earlier
     * view, and again once statistics supply the state from the server.
     */
    private void initFollowButton() {
        mFollowButton.setOnClickListener(mOnFollowButtonsClickListener);
        if (isAdded()) {
            if (mIsFollowing) {
                mFollowButton.setText(R.string._unfollow);
                mFollowButton.setTextColor(getResources().getColor(R.color.color_control_normal));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_unfollow_check), null, null, null);
            } else {
                mFollowButton.setText(R.string._follow);
                mFollowButton.setTextColor(getResources().getColor(R.color.color_accent));
                mFollowButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_follow_plus), null, null, null);
            }
        }
    }

    private void configureToolbar() {
        mParentActivity.getToolbar().setVisibility(View.GONE);
        mParentActivity.setSupportActionBar(mToolbar);
        mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mParentActivity.setDrawerIndicatorEnabled(false);
        mToolbar.setTitle(getString(R.string._shop));
        mCollapsingToolbar.setTitle(getString(R.string._shop));
        // A transparent expanded title leaves the shop title visible only once the bar has
        // collapsed.
        mCollapsingToolbar.setExpandedTitleColor(ContextCompat.getColor(getActivity(), android.R.color.transparent));
    }

    private void executeCompanyInfoRequest() {
        GetCompanyInfoRequest companyInfoRequest = new GetCompanyInfoRequest(mCompanyId);
        mParentActivity.getServiceManager().execute(companyInfoRequest, new RequestListener<Company>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Failures are handed to the activity; the screen keeps whatever it already
                // showed.
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Company company) {
                // The response can arrive after the fragment has left its activity; in that case
                // neither the arguments nor the views are touched.
                if (!isAdded()) {
                    return;
                }
                mCompany = company;

                displayCompanyInfo();

                // Only runs when the caller passed no image URL, so an avatar already shown is not
                // replaced.
                if (getArguments().getString(COMPANY_IMAGE_URL) == null) {
                    displayAvatar(company.getCompanyAvatar(true));
                }
            }
        });
    }

    private void displayStoriesTab() {
        // With zero stories the adapter keeps its two pages. Otherwise the tabs switch to
        // scrollable mode to fit a third, and the TAB_STORIES tab is titled after setTabsCount has
        // raised the count to 3.
        if (mCollectionInfo.storiesCount != 0) {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            mTabsAdapter.setTabsCount(3);
            String storiesTitle = getString(R.string._stories);
            SpannableString spannableTitle = new SpannableString(storiesTitle + " " + mCollectionInfo.storiesCount);
            spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_control_normal)),
                    storiesTitle.length(), spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTabLayout.getTabAt(TAB_STORIES).setText(spannableTitle);
        }
    }

    private void sendAnalytics() {
        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_stream))
                .setAction("open_company_detail")
                .setLabel(getCompanyTitle())
                .build()
        );
    }

    private String getCompanyTitle() {
        // The name the caller passed, which may differ from mCompany.name; it is used for
        // analytics, sharing and the header.
        return getArguments().getString(COMPANY_NAME);
    }

    private void displayAvatar(String imageUrl) {
        // Null or empty URLs show the square placeholder instead.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl, mAvatar);
        } else {
            mAvatar.setImageResource(R.drawable.image_empty_avatar_square);
        }
    }

    private void displayName() {
        String name = getArguments().getString(COMPANY_NAME);
        mShopName.setText(name);
    }

    private void displayCompanyInfo() {
        if (mCompany.coverUrl != null) {
            ImageLoader.getInstance().displayImage(mCompany.coverUrl, mBackDrop);
        }
        // The same text fills both the short info line and the description sheet; the info line is
        // made visible only when there is text.
        if (!TextUtils.isEmpty(mCompany.description)) {
            mShopInfo.setVisibility(View.VISIBLE);
            mShopInfo.setText(mCompany.description);
            mDescription.setText(mCompany.description);
        }
    }

    @OnClick(R.id.avatar)
    public void onProfilePictureClick() {
        // When the avatar is scaled away, a tap jumps to the first tab. Otherwise the tap opens
        // the gallery on the company avatar, but only once the company has loaded.
        if (!mIsAvatarShown) {
            mViewPager.setCurrentItem(0, true);
        } else if (mCompany != null) {
            GalleryActivity.startActivity(getActivity(), new String[]{mCompany.getCompanyAvatar(true)}, 0);
        }
    }

    @OnClick(R.id.shop_info)
    public void onShopInfoClick() {
        // The description's parent must carry a BottomSheetBehavior, or from throws; expanding it
        // shows the full text.
        ViewGroup viewGroup = ((ViewGroup) mDescription.getParent());
        BottomSheetBehavior.from(viewGroup).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    @OnClick(R.id.close_button)
    public void onCloseDescriptionClick() {
        ViewGroup viewGroup = ((ViewGroup) mDescription.getParent());
        BottomSheetBehavior.from(viewGroup).setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void displayCounters() {
        // The followers count and the products and collections tab titles each use a label
        // followed by a coloured count. The followers listener is attached only here, once
        // statistics exist.
        if (isAdded()) {
            String followersButtonText = "Подписчики";
            SpannableString spannableTitle = new SpannableString(followersButtonText + " " + mCollectionInfo.followersCount);
            spannableTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#263238")),
                    followersButtonText.length(), spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mFollowers.setText(spannableTitle);
            mFollowers.setOnClickListener(mOnFollowButtonsClickListener);

            String productsTitle = getString(R.string._products);
            spannableTitle = new SpannableString(productsTitle + " " + mCollectionInfo.productsCount);
            spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_control_normal)),
                    productsTitle.length(), spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTabLayout.getTabAt(TAB_PRODUCTS).setText(spannableTitle);

            String collectionsTitle = getString(R.string._collections);
            spannableTitle = new SpannableString(collectionsTitle + " " + mCollectionInfo.collectionsCount);
            spannableTitle.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_control_normal)),
                    collectionsTitle.length(), spannableTitle.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTabLayout.getTabAt(TAB_COLLECTIONS).setText(spannableTitle);
        }
    }

    private void executeCollectionInfo() {
        // GETs the shop's statistics with the bearer headers, using a URL that puts mCompanyId
        // between companies and statistic.
        SpringAndroidSpiceRequest<CollectionInfo> request = new SpringAndroidSpiceRequest<CollectionInfo>(
                CollectionInfo.class) {

            @Override
            public CollectionInfo loadDataFromNetwork() throws Exception {
                HttpHeaders headers = Utils.getHeadersWithBearer();
                HttpEntity<?> requestEntity = new HttpEntity<>(headers);

                String url = "https://api.backend.example/api/v1/" +
                        "companies/" +
                        mCompanyId +
                        "/statistic";

                ResponseEntity<CollectionInfo> response = getRestTemplate()
                        .exchange(url, HttpMethod.GET, requestEntity, CollectionInfo.class);

                return response.getBody();
            }
        };
        mParentActivity.getServiceManager().execute(request, new RequestListener<CollectionInfo>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(CollectionInfo collectionInfo) {
                // As with the company info, the response can arrive after the fragment has left
                // its activity, when the tab titles can't read their strings.
                if (!isAdded()) {
                    return;
                }
                mCollectionInfo = collectionInfo;
                // The follow state comes from the server here and overrides any local value.
                mIsFollowing = collectionInfo.isFollowing;

                initFollowButton();
                displayStoriesTab();
                displayCounters();
            }
        });
    }

    private void executeFollowUnfollowRequest() {
        // Read now, on the tap, so a second quick tap can't change what this request sends.
        final boolean isFollow = mIsFollowing;
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpHeaders headers = Utils.getHeadersWithBearer();
                HttpEntity<?> requestEntity = new HttpEntity<>(headers);

                // A POST carrying only the bearer headers and no body.
                ResponseEntity<MessageResponse> response = getRestTemplate()
                        .exchange(buildUrl(isFollow), HttpMethod.POST, requestEntity, MessageResponse.class);
                return response.getBody();
            }

            // true builds the follow path and false the unfollow path; both are followed by the
            // shop id and the same type query.
            private String buildUrl(boolean follow) {
                String action = "follow";
                if (!follow) {
                    action = "unfollow";
                }

                return "https://api.backend.example/api/v1/" +
                        action +
                        "/" +
                        mCompanyId +
                        "/?type=2";
            }
        };

        mParentActivity.getServiceManager().execute(request, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(MessageResponse messageResponse) {
                if (!isAdded()) {
                    return;
                }
                String message;
                // Until the company info has loaded, the name comes from the arguments.
                String name = mCompany != null ? mCompany.name : getCompanyTitle();
                // The message follows mIsFollowing as it stands when the response arrives.
                if (mIsFollowing) {
                    message = getString(R.string._now_you_follow_shop_, name);
                } else {
                    message = getString(R.string._you_unfollow_shop_, name);
                }
                Snackbar.make(mToolbar.getRootView(), message, Snackbar.LENGTH_SHORT).show();
                // Tells other subscribers this shop's new follow state; the first argument is
                // passed as the fixed code 2.
                EventBus.getDefault().post(new FollowerItem(2, mCompanyId, mIsFollowing));
            }
        });
    }

    /**
     * Pages for the shop: products at position 0 and collections at 1, plus stories at 2 once
     * setTabsCount(3) has run.
     */
    private class CompanyTabsAdapter extends FragmentPagerAdapter {

        /**
         * Starts at two pages; displayStoriesTab raises the count to three.
         */
        private int mTabsCount = DEFAULT_TABS_COUNT;
        private static final int DEFAULT_TABS_COUNT = 2;

        public CompanyTabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // Any position other than 1 and 2 gives the products page, so position 0 falls to the
            // default case.
            switch (position) {
                case TAB_COLLECTIONS:
                    fragment = ProfileCollectionFragment.newInstance(mCompanyId);
                    break;
                case TAB_STORIES:
                    // A relative path built from the shop id, handed to the stories fragment.
                    String url = "/api/v1/companies/" + mCompanyId + "/stories";
                    fragment = CompanyStoriesFragment.newInstance(url, null);
                    break;
                default:
                    String productsUrl = ProductsFragment.getCompanyProductsUrl(mCompanyId);
                    fragment = ProductsFragment.newInstance(productsUrl, null);
                    break;
            }
            return fragment;
        }

        void setTabsCount(int count) {
            mTabsCount = count;
            // notifyDataSetChanged makes the pager pick up the new count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabsCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // The case labels reuse DEFAULT_TABS_COUNT: 2 gives stories, 1 gives collections and
            // anything else gives products. displayCounters and displayStoriesTab later overwrite
            // these titles with counted ones.
            switch (position) {
                case DEFAULT_TABS_COUNT:
                    title = getString(R.string._stories);
                    break;
                case DEFAULT_TABS_COUNT - 1:
                    title = getString(R.string._collections);
                    break;
                default:
                    title = getString(R.string._products);
                    break;
            }
            return title;
        }
    }
}
