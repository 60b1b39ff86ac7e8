/*
 * Shows a paged grid of collections for a user or a company, depending on which factory built it,
 * and appends each page of up to COLLECTIONS_PATH items to one adapter. The pages are fetched over
 * REST through the host DrawerActivity's service manager. The paging scroll listener calls
 * onScrollEnd, which requests the next page until a short page sets mFeedIsOver. On the signed-in
 * user's own profile, an item with id -1 sits at index 0 as a create-collection tile, and its
 * dialog POSTs a new collection that is inserted at index 1. ResultMessage events from the
 * EventBus rename or remove items, and creating or deleting a collection adjusts the parent
 * ProfileFragment's counter. Because the instance is retained, the adapter survives view rebuilds,
 * and onStop and onStart restore the scroll position.
 */
package com.milebex.zenmall.fragments.stream;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseFragment;
import com.milebex.zenmall.base.DrawerActivity;
import com.milebex.zenmall.fragments.ProfileFragment;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.models.ResultMessage;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.BasePOSTRequest;
import com.milebex.zenmall.viewholders.CollectionActionListener;
import com.milebex.zenmall.viewholders.ProfileCollectionViewHolder;
import com.milebex.zenmall.widget.ItemDecorationAlbumColumns;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

/**
 * The Collection Fragment for ProfileFragment.
 *
 */
public class ProfileCollectionFragment extends BaseFragment implements RecyclerPagingScrollListener.OnScrollEndingListener
{
    /**
     * Page size: each request asks for this many collections, and a reply with fewer items marks
     * the feed as finished.
     */
    private static final int COLLECTIONS_PATH = 50;

    @Bind(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @Bind(R.id.progress)
    ProgressBar mProgress;

    /**
     * Host activity, cast in onAttach; it supplies the request service manager, failure handling
     * and the current user.
     */
    private DrawerActivity mActivity;

    GridLayoutManager mLayoutManager;
    /**
     * Created once and reused whenever the view is rebuilt; its item list is what paging, skip
     * counts and event handling all work on.
     */
    ProfileCollectionAdapter mCollectionsAdapter;

    /**
     * Set once a page comes back shorter than COLLECTIONS_PATH, after which onScrollEnd requests
     * nothing; nothing in this class clears it.
     */
    private boolean mFeedIsOver;
    /**
     * Written by onStop, then read and cleared by onStart.
     */
    private int mScrollPosition;

    /**
     * Only user_id is set, so the fetch reads company_id as -1 and asks for the user's
     * collections, and the own-profile checks can match the current user.
     */
    public static Fragment newInstance(long userId)
    {
        Fragment fragment = new ProfileCollectionFragment();
        Bundle args = new Bundle();

        args.putLong("user_id", userId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Java picks this overload for an int argument and the other one for a long. With only
     * company_id set, the own-profile checks read user_id as -1 and compare that with the current
     * user's id.
     */
    public static Fragment newInstance(int companyId)
    {
        Fragment fragment = new ProfileCollectionFragment();
        Bundle args = new Bundle();

        args.putInt("company_id", companyId);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_items, container, false);
        ButterKnife.bind(this, view);
        // Retaining the instance keeps mCollectionsAdapter and mFeedIsOver when the activity is
        // recreated, even though this view is inflated again.
        setRetainInstance(true);

        // The column count comes from resources, and the spacing decoration receives the same
        // count so that it spaces the same number of columns.
        int spanCount = getResources().getInteger(R.integer.stream_fragment_num_columns);

        mLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new ItemDecorationAlbumColumns(
                getResources().getDimensionPixelSize(R.dimen.stream_fragment_spacing), spanCount));
        // Registers this fragment as the helper's OnScrollEndingListener, so its onScrollEnd
        // triggers further page loads.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, true, mLayoutManager, this));

        setAdapter();
        // Must follow setAdapter, which creates mCollectionsAdapter; loadItems reads its item
        // count.
        loadItems();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The position saved in onStop is reapplied as the list shows again, with the items kept,
        // and then reset. A value of 0 means there is nothing to restore.
        if (mScrollPosition != 0) {
            mRecyclerView.scrollToPosition(mScrollPosition);
            mScrollPosition = 0;
        }
    }

    @Override
    public void onStop() {
        // Captured on every stop; because the instance and adapter are retained, the same index
        // still refers to the same item when onStart scrolls back to it.
        mScrollPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();

        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Throws ClassCastException if the host is not a DrawerActivity; every request and every
        // current-user lookup goes through this field.
        mActivity = (DrawerActivity) activity;
        // Stays registered from attach to detach, so ResultMessage posts arrive even while the
        // fragment is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);

        super.onDetach();
    }

    private void setAdapter()
    {
        // Created only when missing, so a rebuilt RecyclerView is rebound to the items already
        // loaded.
        if (mCollectionsAdapter == null) {
            mCollectionsAdapter = new ProfileCollectionAdapter();
        }

        mRecyclerView.setAdapter(mCollectionsAdapter);
    }

    private void loadItems()
    {
        // Loads the first page only while the adapter holds nothing; after a rebuild with kept
        // items, no request is sent.
        if (mCollectionsAdapter.getRealItemCount() == 0) {
            loadCollections(0, COLLECTIONS_PATH);
        }
    }

    /**
     * Fetches one page starting at skip and appends it on success; the progress bar stays visible
     * until either callback hides it.
     */
    private void loadCollections(final int skip, final int count)
    {
        mProgress.setVisibility(View.VISIBLE);

        SpringAndroidSpiceRequest<Collection[]> request;
        request = new SpringAndroidSpiceRequest<Collection[]>(Collection[].class) {
            @Override
            public Collection[] loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());

                // The -1 default applies to instances built with a user id, since that factory
                // never sets company_id.
                int companyId = getArguments().getInt("company_id", -1);

                String url = "api/v1/companies/" + companyId + "/collections";

                // no company id means this fragment shows a user's collections
                if (companyId == -1) {
                    url = "api/v1/users/" + getArguments().getLong("user_id") + "/collections";
                }

                // Paging goes out as the skip and count query parameters; for example, skip 50 and
                // count 50 ask the server to pass over 50 items and return up to 50.
                return getRestTemplate()
                        .exchange("https://api.backend-host.example/" + url + "?skip=" + skip + "&count=" + count,
                                HttpMethod.GET, entity, Collection[].class).getBody();
            }
        };

        // Both callbacks hide the progress bar before doing anything else.
        mActivity.getServiceManager().execute(request, new RequestListener<Collection[]>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mProgress.setVisibility(View.GONE);
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Collection[] collections) {
                mProgress.setVisibility(View.GONE);

                // Runs before the page is appended, so on the own profile with an empty adapter
                // the placeholder lands at index 0, ahead of the first page.
                addCreateCollectionItemIfNeeded();

                // Any shorter page, an empty one included, ends paging; for example, 37 items
                // against 50 sets mFeedIsOver.
                if (collections.length < COLLECTIONS_PATH) {
                    mFeedIsOver = true;
                }

                // The page lands after everything already held, the placeholder included.
                Collections.addAll(mCollectionsAdapter.getItems(), collections);
                // The start index is the new size minus the page length. With the placeholder and
                // 50 items held, adding 50 more gives a size of 101, so the inserted range starts
                // at 51.
                mCollectionsAdapter.notifyItemRangeInserted(mCollectionsAdapter.getItems().size() - collections.length,
                        collections.length);
            }

            private void addCreateCollectionItemIfNeeded()
            {
                // Own profile means the user_id argument equals the signed-in user's id; company
                // instances compare their -1 default instead.
                boolean isMyTabProfile = getArguments().getLong("user_id", -1L)
                                       == mActivity.getCurrentUser().getId();

                // Requiring an empty adapter means the placeholder is added only with the first
                // page that arrives, never with later ones.
                if (isMyTabProfile && mCollectionsAdapter.getRealItemCount() == 0) {
                    // Id -1 is the marker that getItemType and onScrollEnd use to recognise the
                    // create-collection placeholder.
                    mCollectionsAdapter.add(new Collection(-1L));
                }
            }
        });
    }

    /**
     * Called by EventBus on the main thread, and ignored unless this instance shows the signed-in
     * user's own collections.
     */
    public void onEventMainThread(ResultMessage m)
    {
        boolean isMyTabProfile = getArguments().getLong("user_id", -1L)
                               == mActivity.getCurrentUser().getId();

        if (isMyTabProfile == false) {
            return;
        }

        // Result codes other than these two match no case and are ignored.
        switch (m.resultCode) {
            case ResultMessage.RESULT_COLLECTION_DELETED: {
                long collectionId = m.myCollectionId;

                // The collection screen has sent the delete request; the item and the parent's
                // counter are updated here.
                removeCollectionById(collectionId);
                ((ProfileFragment) getParentFragment()).decrementCollectionsCount();
                break;
            }
            case ResultMessage.RESULT_COLLECTION_RENAMED: {
                long collectionId = m.myCollectionId;
                String newTitle = m.title;

                renameCollection(collectionId, newTitle);
                break;
            }
        }
    }

    /**
     * Linear search by id: only the first matching item is retitled and redrawn, and an unknown id
     * changes nothing.
     */
    private void renameCollection(long collectionId, String newTitle)
    {
        for (Collection collection : mCollectionsAdapter.getItems()) {
            if (collection.id == collectionId) {
                collection.title = newTitle;
                mCollectionsAdapter.notifyItemChanged(mCollectionsAdapter.indexOf(collection));
                break;
            }
        }
    }

    /**
     * Finds the first item with the id and removes it through removeChild; if no item matches,
     * index stays -1 and the list is left unchanged.
     */
    private void removeCollectionById(long collectionId)
    {
        int index = -1;

        for (Collection collection : mCollectionsAdapter.getItems()) {
            if (collection.id == collectionId) {
                index = mCollectionsAdapter.indexOf(collection);
                break;
            }
        }

        if (index != -1) {
            mCollectionsAdapter.removeChild(index);
        }
    }

    /**
     * Sends a DELETE for the collection with no listener, so its response is not read; it is
     * static and package-visible, and takes the activity whose service manager runs it.
     */
    static void executeDeleteCollectionRequest(DrawerActivity activity, final long collectionId)
    {
        SpringAndroidSpiceRequest<MessageResponse> request = new SpringAndroidSpiceRequest<MessageResponse>(MessageResponse.class) {
            @Override
            public MessageResponse loadDataFromNetwork() throws Exception {
                HttpEntity<?> entity = new HttpEntity<>(Utils.getHeadersWithBearer());

                return getRestTemplate()
                        .exchange("https://api.backend-host.example/" + "api/v1/collections/" + collectionId,
                                HttpMethod.DELETE, entity, MessageResponse.class).getBody();
            }
        };

        activity.getServiceManager().execute(request, null);
    }

    @Override
    public void onScrollEnd(int skip)
    {
        // Once mFeedIsOver is set, scrolling to the end loads nothing more.
        if (mFeedIsOver == false) {
            // the "add collection" placeholder item is not counted as loaded data
            skip = (mCollectionsAdapter.getItem(0).id == -1L) ? skip - 1 : skip;
            // If skip counts every adapter item, the placeholder plus 50 collections gives 51, and
            // the request then skips 50.
            loadCollections(skip, COLLECTIONS_PATH);
        }
    }

    /**
     * Draws the id -1 item with the create-collection layout and every other item as a product
     * tile, and receives the view holders' click callbacks.
     */
    private class ProfileCollectionAdapter extends RecyclerBindableAdapter<Collection, ProfileCollectionViewHolder>
                                           implements CollectionActionListener
    {
        @Override
        protected int getItemType(int position)
        {
            // Any item with id -1 gets the create-collection type; every other item keeps the base
            // type, which layoutId maps to the product layout.
            return getItem(position).id == -1L ? ProfileCollectionViewHolder.CREATE_COLLECTION_ITEM_TYPE
                                                              : super.getItemType(position);
        }

        @Override
        protected void onBindItemViewHolder(ProfileCollectionViewHolder prof, int position, int itemType) {
            if (itemType == ProfileCollectionViewHolder.CREATE_COLLECTION_ITEM_TYPE) {
                // The placeholder binds no item; it only gets this adapter as listener for
                // onCreateCollectionClick.
                prof.bindAddNewCollectionItem(this);
            } else {
                prof.bindView(position, getItem(position), this);
            }
        }

        @Override
        protected ProfileCollectionViewHolder viewHolder(View view, int itemType) {
            return new ProfileCollectionViewHolder(view, itemType);
        }

        @Override
        protected int layoutId(int itemType) {
            return itemType == ProfileCollectionViewHolder.CREATE_COLLECTION_ITEM_TYPE ? R.layout.item_stream_add_collection
                                 : R.layout.item_stream_product;
        }

        /**
         * Opens the collection's detail screen and puts it on the back stack so that Back returns
         * here, then reports the click with the collection id as label.
         */
        @Override
        public void OnItemClickListener(int position, Collection collection)
        {
            Bundle args = new Bundle();

            args.putLong("collection_id", collection.id);
            args.putString("collection_owner", getString(R.string._shop));

            Fragment frag = CollectionDetailFragment.newInstance(args);

            // Uses the parent fragment's manager, so the detail screen replaces the content_frame
            // container held by that manager.
            getParentFragment().getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, frag)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .addToBackStack(null)
                    .commit();

            mGoogleTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.ga_category_stream))
                    .setAction("collection click")
                    .setLabel(String.valueOf(collection.id))
                    .build());
        }

        /**
         * Follow actions are not handled in this list.
         */
        @Override
        public void onFollowCollection(int position, Collection collection) {}

        @Override
        public void onCreateCollectionClick()
        {
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_collection, null, false);
            final TextInputLayout inputLayout = (TextInputLayout) dialogView.findViewById(R.id.item_title);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
            builder.setView(dialogView);
            builder.setTitle(R.string._input_collection_name);
            // A null listener still makes the builder create the OK button, which getButton
            // returns after show().
            builder.setPositiveButton(android.R.string.ok, null);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            final AlertDialog dialog = builder.show();
            // set after show() so an empty name keeps the dialog open
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Editable value = inputLayout.getEditText().getText();

                    // Only a zero-length name is rejected; a name made of spaces passes, because
                    // isEmpty checks length alone.
                    if (TextUtils.isEmpty(value.toString()) == false) {
                        createCollection(value.toString());
                        dialog.dismiss();
                    } else {
                        // Reuses the prompt text as the error message and leaves the dialog open.
                        inputLayout.setError(getString(R.string._input_collection_name));
                    }
                }
            });

        }

        /**
         * POSTs a new collection carrying only its title; the copy the server returns is the one
         * that goes into the list.
         */
        private void createCollection(final String collectionName)
        {
            Collection collection = new Collection();
            collection.title = collectionName;

            SpiceRequest<Collection> request =
                    new BasePOSTRequest<>(Collection.class, collection, "api/v1/collections");

            mActivity.getServiceManager().execute(request, new RequestListener<Collection>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    mActivity.handleOnRequestFailure(spiceException);
                }

                @Override
                public void onRequestSuccess(Collection collection) {
                    // Gives the server's copy an empty lastProductsImgUrls list before it is
                    // shown.
                    collection.lastProductsImgUrls = new ArrayList<>();

                    // Index 1 places the new collection right after the placeholder at index 0,
                    // the tile from which creation is started.
                    mCollectionsAdapter.add(1, collection);

                    ((ProfileFragment) getParentFragment()).incrementCollectionsCount();
                }
            });
        }
    }
}
