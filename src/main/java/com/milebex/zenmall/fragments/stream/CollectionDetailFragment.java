/*
 * Shows one product collection as a paged grid under a collapsing toolbar with a cover image. Any
 * viewer can follow it; its owner can rename it, change its cover or delete it. onCreateView takes
 * the collection id from a deep link or the arguments. requestCollection then loads the
 * collection, displayCollectionInfo fills the header, and pages of 50 products are fetched as the
 * grid nears its end until a short page arrives. Every network call runs through the parent
 * DrawerActivity's service manager, and the listeners update the shared mCollection, adapter and
 * views. The activity's own toolbar is hidden while this view exists and restored in
 * onDestroyView.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.google.android.gms.analytics.HitBuilders;
import com.hokolinks.Hoko;
import com.hokolinks.deeplinking.annotations.DeeplinkRoute;
import com.hokolinks.deeplinking.annotations.DeeplinkRouteParameter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.adapters.ProductAdapter;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.SettingsHelper;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.models.Product;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.services.GetCollectionRequest;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.widget.ItemOffsetDecoration;

import de.greenrobot.event.EventBus;

import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;

@DeeplinkRoute("collection/:collection_id")
public class CollectionDetailFragment extends BaseFragment implements BindableViewHolder.ActionListener<Product>, RecyclerPagingScrollListener.OnScrollEndingListener {

    /**
     * Key for the collection id, both in the deep-link route and in the arguments bundle.
     */
    public static final String COLLECTION_ID = "collection_id";
    /**
     * Filled either by the deep-link injector or from the arguments; it is 0 when the arguments
     * lack the key.
     */
    @DeeplinkRouteParameter(COLLECTION_ID)
    long mCollectionId;

    /**
     * Null until the collection request succeeds. isItShopCollection and isItMyCollection report
     * false while it is null, but the header, follow and rename code dereference it.
     */
    Collection mCollection;
    DrawerActivity mParentActivity;
    /**
     * This field outlives the view, and onCreateView copies its items into a fresh adapter each
     * time the view is rebuilt.
     */
    ProductAdapter mAdapter;
    GridLayoutManager mLayoutManager;
    /**
     * Set once a page returns fewer than STREAM_PATH products; after that, onScrollEnd requests
     * nothing more.
     */
    boolean mFeedIsOver = false;
    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @Bind(R.id.progress)
    ProgressBar mProgress;
    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * Grid position saved in onSaveInstanceState. It is applied after the next product page
     * arrives, then reset to 0.
     */
    int mScrollPosition;
    /**
     * Page size: the count sent with each product request and the threshold for detecting the last
     * page.
     */
    private static final int STREAM_PATH = 50;

    @Bind(R.id.collapsing_toolbar)
    CollapsingToolbarLayout mCollapsingToolbar;
    @Bind(R.id.app_bar)
    AppBarLayout mAppBarLayout;
    @Bind(R.id.backdrop)
    ImageView mBackdropImage;
    /**
     * The follow button and the counter live in the grid header built by
     * inflateCollectionHeaderView, not in the bound layout, so they are looked up by hand.
     */
    Button mFollowButton;
    TextView mProductsAndFollowers;
    public static final String COLLECTION_OWNER = "collection_owner";


    public static CollectionDetailFragment newInstance(Bundle bundle) {
        CollectionDetailFragment frag = new CollectionDetailFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection_detail, container, false);
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        // The deep-link injector returns true when it filled mCollectionId from the route.
        // Otherwise the id comes from the arguments, with 0 as the fallback.
        if (!Hoko.deeplinking().inject(this)) {
            if (getArguments() != null)
                mCollectionId = getArguments().getLong(COLLECTION_ID, 0);
        } else {
            // On a deep-link open, an empty stored user email returns the bare layout: the toolbar
            // is not configured and nothing is loaded. mParentActivity is already set here because
            // onAttach runs before onCreateView.
            SettingsHelper helper = new SettingsHelper(mParentActivity);
            String email = helper.getSetting("userEmail", "");
            if (TextUtils.isEmpty(email)) return view;
        }
        configureToolbar();

        // The fragment's fields outlive its view, for example while it sits on the back stack.
        // Items loaded earlier are therefore copied into the new adapter instead of being fetched
        // again.
        List<Product> list = null;
        if (mAdapter != null) {
            list = mAdapter.getItems();
        }
        mAdapter = new ProductAdapter();
        mAdapter.setActionListener(this);
        int numColumns = getResources().getInteger(R.integer.stream_fragment_num_columns);
        mLayoutManager = new GridLayoutManager(getActivity(), numColumns);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The header is added before any products, so it sits at the top of the grid.
        mAdapter.addHeader(inflateCollectionHeaderView(inflater, container));

        if (list != null) {
            mAdapter.addAll(list);
        }
        int paddingDimens = getResources().getDimensionPixelSize(R.dimen.half_grid_item_spacing);
        mRecyclerView.setPadding(paddingDimens, 0, paddingDimens, 0);
        mRecyclerView.addItemDecoration(new ItemOffsetDecoration(paddingDimens));
        // The listener calls onScrollEnd on this fragment, which drives paging.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, mLayoutManager, this));
        mRecyclerView.setAdapter(mAdapter);

        // Only the position is restored here; requestProducts applies it once products are shown.
        if (savedInstanceState != null) {
            mScrollPosition = savedInstanceState.getInt("grid_state", 0);
        }

        // An empty adapter means a first load: fetch the collection, whose success handler then
        // fetches page one. Otherwise mCollection is still held from the earlier load, so only the
        // header and toolbar are redrawn.
        if (mAdapter.getRealItemCount() == 0) {
            requestCollection();
        } else {
            //restore collection state
            displayCollectionInfo();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes configureToolbar. The activity's own toolbar becomes visible and is the support
        // action bar again, and the drawer toggle is resynced.
        mParentActivity.getToolbar().setVisibility(View.VISIBLE);
        mParentActivity.setSupportActionBar(mParentActivity.getToolbar());
        mParentActivity.syncDrawerToggle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mLayoutManager stays null until onCreateView reaches the grid setup, so nothing is saved
        // before then.
        if (mLayoutManager != null)
            outState.putInt("grid_state", mLayoutManager.findFirstCompletelyVisibleItemPosition());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast makes a host that is not a DrawerActivity fail at attach time. Registering here
        // pairs with the unregister in onDetach, so onEventMainThread receives messages only while
        // attached.
        mParentActivity = (DrawerActivity) activity;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    /**
     * Keeps the follow button and counter in fields so that displayCollectionInfo and the follow
     * listener can update them later.
     */
    private View inflateCollectionHeaderView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.header_collection_detail, container, false);
        mFollowButton = (Button) view.findViewById(R.id.follow_button);
        mProductsAndFollowers = (TextView) view.findViewById(R.id.btn_followers);
        return view;
    }

    private void requestCollection() {
        // The progress bar is hidden only by a failure here or by a product request's result.
        mProgress.setVisibility(View.VISIBLE);
        GetCollectionRequest request = new GetCollectionRequest(mCollectionId);
        mParentActivity.getServiceManager().execute(request, new RequestListener<Collection>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Collection collection) {
                mCollection = collection;
                displayCollectionInfo();
                // Page one is fetched only when the grid has no products yet, with skip=0 and
                // count=50.
                if (mAdapter.getRealItemCount() == 0) {
                    buildUrlAndExecuteProductRequest(0, STREAM_PATH);
                }
            }
        });
    }

    private void displayCollectionInfo() {
        // Title and cover are set before the isAdded check, so they run even after detach. The
        // counter and follow button below need resources, so they run only while attached.
        mToolbar.setTitle(mCollection.title);
        // Rebuilding the menu makes onCreateOptionsMenu check isItMyCollection again, now that
        // mCollection is set.
        mParentActivity.invalidateOptionsMenu();

        mCollapsingToolbar.setTitle(mCollection.title);
        if (mCollection.coverUrl != null)
            ImageLoader.getInstance().displayImage(mCollection.coverUrl, mBackdropImage);

        if (!isAdded()) return;

        mProductsAndFollowers.setText(getString(R.string._products_and_followers, mCollection.productsCount, mCollection.followersCount));

        // The follow button is set up only for a viewer who is not the owner and only when
        // isFollowCompany is false; otherwise it keeps its layout state.
        boolean youAreCreator = (mCollection.userId == mParentActivity.getCurrentUser().getId());
        boolean isFollowShop = mCollection.isFollowCompany;
        //configure follow button for different situation
        if (!youAreCreator && !isFollowShop) {
            drawFollowButton(mCollection.isFollowing);
            mFollowButton.setVisibility(View.VISIBLE);
            mFollowButton.setOnClickListener(mOnFollowButtonsClickListener);
        }
    }

    private void drawFollowButton(boolean following) {
        // The text shows what a tap would do. following true shows unfollow in the normal control
        // colour; anything else, including the detached case, shows follow in the accent colour.
        if (following && isAdded()) {
            //offer to unfollow
            mFollowButton.setText(R.string._unfollow);
            mFollowButton.setTextColor(getResources().getColor(R.color.color_control_normal));
        } else {
            //offer to follow the collection
            mFollowButton.setText(R.string._follow);
            mFollowButton.setTextColor(getResources().getColor(R.color.color_accent));
        }
    }

    /**
     * Called after the flag has flipped, so true records a follow and false records an unfollow,
     * each tagged " shop collection".
     */
    private void trackGAEvent(boolean following) {
        String action = "follow";
        if (!following)
            action = "unfollow";

        mGoogleTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.ga_category_followers))
                .setAction(action + " shop collection").build());
    }

    private View.OnClickListener mOnFollowButtonsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Redraws the button for the opposite state before the request is sent;
            // mCollection.isFollowing itself flips only on success. Example: with isFollowing
            // true, Follow shows at once, buildUrl sends the unfollow action, and success sets the
            // flag to false.
            drawFollowButton(!mCollection.isFollowing);
            SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
                @Override
                public MessageResponse loadDataFromNetwork() throws Exception {
                    HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                    return getRestTemplate().exchange(buildUrl(mCollection.isFollowing), HttpMethod.POST, entity, MessageResponse.class).getBody();
                }

                // Reads the flag when the request runs, before it flips, so a followed collection
                // gets the unfollow action and vice versa.
                private String buildUrl(boolean following) {
                    String action = "follow";
                    if (following) action = "unfollow";
                    String requestUrl = "https://api.store.example/api/v1/" + action + "/" + mCollection.id + "/?type=3";
                    return requestUrl;
                }
            };
            mParentActivity.getServiceManager().execute(request, new RequestListener<MessageResponse>() {

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mParentActivity.handleOnRequestFailure(spiceException);
                    // the state is unchanged, so the button goes back to it
                    if (isAdded()) drawFollowButton(mCollection.isFollowing);
                }

                @Override
                public void onRequestSuccess(MessageResponse result) {
                    // This is the only place the flag changes, so a failed request leaves the
                    // model as it was.
                    mCollection.isFollowing = !mCollection.isFollowing;
                    trackGAEvent(mCollection.isFollowing);
                }
            });
        }
    };

    /**
     * Example: skip=100 and limit=50 give the query skip=100&count=50. It goes under the companies
     * path when the collection has userId 0, and under the plain collections path otherwise.
     */
    private void buildUrlAndExecuteProductRequest(int skip, int limit) {
        String requestUrl = "skip=" + skip + "&count=" + limit;
        String path;
        if (isItShopCollection())
            path = "api/v1/companies/collections/" + mCollectionId + "/products?" + requestUrl;
        else
            path = "api/v1/collections/" + mCollectionId + "/products?" + requestUrl;
        // The path is relative; requestProducts prepends the host.
        requestProducts(path);
    }

    private void requestProducts(final String requestUrl) {
        SpringAndroidSpiceRequest<Product[]> request = new SpringAndroidSpiceRequest<Product[]>(Product[].class) {
            @Override
            public Product[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());
                String url = "https://api.store.example/" + requestUrl;
                return getRestTemplate().exchange(url, HttpMethod.GET, entity, Product[].class).getBody();
            }
        };
        mParentActivity.getServiceManager().execute(request, new RequestListener<Product[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onRequestSuccess(Product[] result) {
                mProgress.setVisibility(View.GONE);
                // A short page marks the end of the feed. For example, 30 products against a page
                // size of 50 sets mFeedIsOver, and onScrollEnd stops.
                if (result.length < STREAM_PATH) {
                    mFeedIsOver = true;
                }
                mAdapter.addAll(Arrays.asList(result));
                mAdapter.notifyDataSetChanged();
                // The saved position is applied once, after the first page that follows
                // re-creation, then cleared so later pages do not jump.
                if (mScrollPosition != 0) {
                    mRecyclerView.scrollToPosition(mScrollPosition);
                    mScrollPosition = 0;
                }
            }
        });
    }


    private void configureToolbar() {
        // Swaps the activity's toolbar for this layout's own toolbar, with an up arrow instead of
        // the drawer indicator; onDestroyView reverses this. The collapsing title stays empty
        // until displayCollectionInfo sets it.
        mParentActivity.getToolbar().setVisibility(View.GONE);
        mParentActivity.setSupportActionBar(mToolbar);
        mParentActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mParentActivity.setDrawerIndicatorEnabled(false);
        mCollapsingToolbar.setTitle("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The owner menu appears only for the owner. Before mCollection loads this is false, and
        // displayCollectionInfo invalidates the menu so this runs again.
        if (isItMyCollection())
            inflater.inflate(R.menu.menu_collection, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                // In cover-select mode, the up button leaves select mode instead of leaving the
                // screen.
                if (mAdapter.selectModeEnable) {
                    switchOffSelectMode();
                    break;
                }
                getFragmentManager().popBackStack();
                break;

            case R.id.change_photo:
                // Starts cover selection: the app bar collapses, the up icon becomes a close icon,
                // and the next product tap in OnItemClickListener sets the cover.
                mAdapter.enableSelectMode(true);
                mAppBarLayout.setExpanded(false, true);
                mToolbar.setNavigationIcon(R.drawable.ic_close_white_24dp);
                break;

            case R.id.action_delete:
                // Sends the delete request, posts RESULT_COLLECTION_DELETED with id and title to the bus (my
                // profile's list drops the item) and leaves.
                ProfileCollectionFragment.executeDeleteCollectionRequest(mParentActivity, mCollectionId);
                EventBus.getDefault().post(new ResultMessage(mCollectionId, mCollection.title, ResultMessage.RESULT_COLLECTION_DELETED));
                getFragmentManager().popBackStack();
                break;

            case R.id.action_rename:
                renameCollectionActions();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void renameCollectionActions() {
        View viewInflated = LayoutInflater.from(getActivity()).inflate(R.layout.edit_text_popup, null, false);
        final EditText input = (EditText) viewInflated.findViewById(R.id.edit_field);
        input.setText(mCollection.title);
        // Puts the cursor after the current title.
        input.setSelection(input.getText().length());
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme)
                .setView(viewInflated)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create();

        // The OK listener is attached in onShow, replacing the dialog's default handling. This
        // lets an empty name show an error while the dialog stays open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button b = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Editable collectionName = input.getText();
                        if (!TextUtils.isEmpty(collectionName.toString())) {
                            // mCollection.title changes before the PUT, while the collapsing
                            // toolbar still holds the old name that the result handlers compare
                            // against.
                            mCollection.title = collectionName.toString();
                            executeUpdateCollectionRequest();
                            dialog.dismiss();
                        } else {
                            input.setError(getString(R.string._input_collection_name));
                        }
                    }
                });
            }
        });
        alertDialog.show();
    }

    private void executeUpdateCollectionRequest() {
        SpringAndroidSpiceRequest<MessageResponse> updateCollectionRequest =
                new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
                    @Override
                    public MessageResponse loadDataFromNetwork() throws Exception {

                        HttpHeaders headers = Utils.getHeadersWithBearer();
                        // Sends the whole collection, so this one PUT serves both renames and
                        // cover changes.
                        HttpEntity<Collection> entity = new HttpEntity<Collection>(mCollection, headers);
                        String url = "https://api.store.example/api/v1/collections/";
                        return getRestTemplate().exchange(url, HttpMethod.PUT, entity, MessageResponse.class).getBody();
                    }
                };

        mParentActivity.getServiceManager().execute(updateCollectionRequest, new RequestListener<MessageResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mParentActivity.handleOnRequestFailure(spiceException);
                // the rejected name gives way to the one still shown
                mCollection.title = mCollapsingToolbar.getTitle().toString();
            }

            @Override
            public void onRequestSuccess(MessageResponse result) {
                // The collapsing toolbar still shows the old title, so the rename event is posted
                // only when the name really changed. A cover change leaves the titles equal and
                // posts nothing.
                if (!mCollapsingToolbar.getTitle().equals(mCollection.title))
                    EventBus.getDefault().post(new ResultMessage(mCollectionId, mCollection.title, ResultMessage.RESULT_COLLECTION_RENAMED));
                if (isAdded())
                    mCollapsingToolbar.setTitle(mCollection.title);
            }
        });
    }


    public void onEventMainThread(ResultMessage message) {
        // Only RESULT_PRODUCT_DELETED is handled here; it removes the product with that id from the grid.
        if (message.resultCode == ResultMessage.RESULT_PRODUCT_DELETED) {
            long productId = message.productId;
            mAdapter.removeById(productId);
        }
    }

    @Override
    public void onScrollEnd(int page) {
        // The skip offset is the adapter's real item count; for example, 50 loaded items request
        // skip=50&count=50. Once mFeedIsOver is set, later scroll ends do nothing.
        if (!mFeedIsOver) {
            buildUrlAndExecuteProductRequest(mAdapter.getRealItemCount(), STREAM_PATH);
        }
    }

    private boolean isItShopCollection() {
        // A userId of 0 marks a shop collection, which uses the companies product path.
        return mCollection != null && mCollection.userId == 0;
    }

    private String getCollectionTitle() {
        // Returns "" while detached, a generic label before the collection loads, and the
        // collection's title after that.
        if (!isAdded()) {
            return "";
        }
        return mCollection == null ? getString(R.string._collection) : mCollection.title;
    }

    private boolean isItMyCollection() {
        return mCollection != null && mCollection.userId == mParentActivity.getCurrentUser().getId();
    }

    public String getOwnerName() {
        // Needs non-null arguments; it returns null when the owner key is absent.
        return getArguments().getString(CollectionDetailFragment.COLLECTION_OWNER);
    }

    private void switchOffSelectMode() {
        // Reverses the change_photo setup: select mode off, app bar expanded, back arrow restored.
        mAdapter.enableSelectMode(false);
        mAppBarLayout.setExpanded(true, true);
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
    }

    @Override
    public void OnItemClickListener(int position, Product product) {
        // In select mode, a tap makes the product's big image the cover. The image is shown at
        // once, stored in mCollection and sent with the update PUT.
        if (mAdapter.selectModeEnable) {
            switchOffSelectMode();
            ImageLoader.getInstance().displayImage(product.getBigImageUrl(), mBackdropImage);
            mCollection.coverUrl = product.getBigImageUrl();
            executeUpdateCollectionRequest();
        } else
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.content_frame, StreamDetailFragment.newInstance(product))
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();
    }
}
