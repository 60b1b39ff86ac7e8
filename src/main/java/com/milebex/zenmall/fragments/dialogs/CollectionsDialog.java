/*
 * Lets the user save a product into one of their own collections or into a new one named in a text
 * field. Collections are fetched in pages of COLLECTIONS_PATH through the activity's request
 * manager. A placeholder Collection with id -1 sits at the end of the list as a loading row while
 * a page is pending. The save button stays hidden until a row is checked or a name is typed, so
 * the two choices exclude each other. Saving either posts the product to the chosen collection, or
 * first creates the named collection and then posts the product into it. In both cases the id and
 * title go to the parent fragment through onActivityResult before the dialog dismisses.
 * mCollections backs the adapter and is changed by the click handlers, the loader helpers and the
 * request callbacks.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;
import com.milebex.zenmall.helpers.RecyclerPagingScrollListener;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.requests.GetUserCollectionsRequest;
import com.milebex.zenmall.services.requests.SaveRemoveProductToCollectionRequest;
import com.milebex.zenmall.viewholders.CollectionDialogViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class CollectionsDialog extends DialogFragment implements TextWatcher, View.OnFocusChangeListener,
        View.OnClickListener, RecyclerPagingScrollListener.OnScrollEndingListener
{
    /**
     * Extra keys under which notifyParentFragment passes the chosen collection to the parent
     * fragment.
     */
    public static final String COLLECTION_ID = "collection_id";
    public static final String COLLECTION_TITLE = "collection_title";

    /**
     * Page size for collection requests; a reply shorter than this marks the end of the list.
     */
    private static final int COLLECTIONS_PATH = 20;

    private RecyclerView mRecyclerView;
    private Button mSaveButton;
    private EditText mCollectionNameInput;
    private BaseActivity mActivity;
    private long mProductId;

    /**
     * Set once a short page arrives; after that onScrollEnd requests nothing more.
     */
    private boolean mCollectionsIsOver;
    /**
     * Real collections in server order, possibly followed by a single loader entry with id -1.
     */
    private List<Collection> mCollections = new ArrayList<>();

    public static CollectionsDialog newInstance(long productId)
    {
        CollectionsDialog dialogFragment = new CollectionsDialog();
        Bundle args = new Bundle();
        args.putLong("product_id", productId);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Requires the bundle from newInstance; the product id is used by every save request.
        mProductId = getArguments().getLong("product_id");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = View.inflate(getActivity(), R.layout.dialog_collections, null);

        mCollectionNameInput = (EditText) view.findViewById(R.id.collection_name_input);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(layoutManager);
        // The paging listener calls onScrollEnd when the list is scrolled to its end, which loads
        // the next page.
        mRecyclerView.addOnScrollListener(new RecyclerPagingScrollListener(false, false, layoutManager, this));
        mRecyclerView.setAdapter(new CollectionAdapter());

        // The positive button gets no listener here; initSaveButton sets one on the button
        // directly, so a click can validate and start a request without the dialog closing by
        // itself.
        AlertDialog.Builder builder = createBuilderAndSetButtons(view);

        // Shows the loading row before the first page arrives.
        addLoader();

        getUserCollections(0, COLLECTIONS_PATH);

        return builder.create();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // super.onStart shows the dialog, and only after that does getButton return the positive
        // button, so this call must stay after it.
        initSaveButton();
        mCollectionNameInput.setOnFocusChangeListener(this);
    }

    private void initSaveButton()
    {
        AlertDialog d = (AlertDialog) getDialog();
        mSaveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        mSaveButton.setVisibility(View.GONE);

        mSaveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (TextUtils.isEmpty(mCollectionNameInput.getText()))
                {
                    // With no checked row, the first list entry and the generic collection title
                    // are used.
                    long collectionId = mCollections.get(0).id;
                    String collectionTitle = getString(R.string._collection);

                    for (Collection collection : mCollections)
                    {
                        if (collection.isChecked)
                        {
                            collectionId = collection.id;
                            collectionTitle = collection.title;
                            break;
                        }
                    }

                    // The save runs in the background; the parent is notified and the dialog
                    // dismissed without waiting for its result.
                    saveProductToCollection(collectionId);
                    notifyParentFragment(collectionId, collectionTitle);
                    dismiss();
                } else
                {
                    // Typed name: the list is reduced to the loading row while the collection is
                    // created. The dialog stays open until creation succeeds. Hiding the button
                    // stops a second create request from the same click path.
                    mCollections.clear();
                    addLoader();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                    createNewCollectionAndSaveProduct();
                    mSaveButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The host must be a BaseActivity, which supplies the request manager, the current user,
        // analytics and failure handling.
        mActivity = (BaseActivity) activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Focusing the name field clears any checked row, so a typed name and a selected
        // collection never both apply.
        if (v.getId() == R.id.collection_name_input && hasFocus)
        {
            makeCheckboxesUnchecked();

            if (TextUtils.isEmpty(mCollectionNameInput.getText()))
            {
                mSaveButton.setVisibility(View.GONE);
            }

            // From now on typing shows or hides the save button through afterTextChanged; onClick
            // removes this watcher again.
            mCollectionNameInput.addTextChangedListener(this);
        }
    }

    private void makeCheckboxesUnchecked()
    {
        for (int i = 0; i < mCollections.size(); i++)
            mCollections.get(i).isChecked = false;

        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // The button is visible exactly while the field holds text.
        if (s.length() > 0)
        {
            if (mSaveButton.getVisibility() == View.GONE)
                mSaveButton.setVisibility(View.VISIBLE);
        } else
        {
            mSaveButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View itemView)
    {
        // The layout position of the clicked row is its index in mCollections.
        int itemPosition = mRecyclerView.getChildLayoutPosition(itemView);

        for (int i = 0; i < mCollections.size(); i++) // Uncheck all checkboxes
            mCollections.get(i).isChecked = false;
        mRecyclerView.getAdapter().notifyDataSetChanged(); // Update RecyclerView

        RadioButton checkbox = (RadioButton) itemView.findViewById(R.id.radio_button);
        checkbox.setChecked(!checkbox.isChecked());
        // Only the model flag decides what later binds show. The rebind triggered above draws each
        // row from these flags.
        mCollections.get(itemPosition).isChecked = true;

        if (mSaveButton.getVisibility() == View.GONE)
            mSaveButton.setVisibility(View.VISIBLE);

        // Focus leaves the name field, and the watcher is removed before the text is cleared.
        // Otherwise afterTextChanged would see empty text and hide the save button just shown.
        mRecyclerView.requestFocus();
        mCollectionNameInput.removeTextChangedListener(this);
        mCollectionNameInput.setText("");
    }

    /**
     * Draws mCollections; entries with id -1 get the loader layout and all other entries a radio
     * button row.
     */
    private class CollectionAdapter extends RecyclerView.Adapter<CollectionDialogViewHolder>
    {
        private static final int ITEM_TYPE_COLLECTION = 0;
        private static final int ITEM_TYPE_LOADER = 1;

        @Override
        public int getItemViewType(int position)
        {
            return mCollections.get(position).id == -1 ? ITEM_TYPE_LOADER : ITEM_TYPE_COLLECTION;
        }

        @Override
        public CollectionDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View view;
            if (viewType == ITEM_TYPE_COLLECTION)
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_radio_button, parent, false);
                // Only collection rows get the click listener; the dialog's onClick handles the
                // selection.
                view.setOnClickListener(CollectionsDialog.this);
            } else
            {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream_loader, parent, false);
            }
            return new CollectionDialogViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CollectionDialogViewHolder holder, int position)
        {
            // Loader rows have nothing to bind.
            if (mCollections.get(position).id != -1)
            {
                Collection collection = mCollections.get(position);
                holder.radioButton.setText(collection.title);
                holder.radioButton.setChecked(collection.isChecked);
            }
        }

        @Override
        public long getItemId(int position)
        {
            return mCollections.get(position).id;
        }

        @Override
        public int getItemCount()
        {
            return mCollections.size();
        }
    }


    private AlertDialog.Builder createBuilderAndSetButtons(View view)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);

        builder.setView(view)
                .setPositiveButton(R.string._save, null)
                .setNegativeButton(R.string._cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

        View customTitle = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_title, null, false);
        ((TextView) customTitle.findViewById(R.id.item_title)).setText(R.string._collections);
        builder.setCustomTitle(customTitle);

        return builder;
    }


    private SpiceManager getServiceManager()
    {
        return mActivity.getServiceManager();
    }

    private void addLoader()
    {
        // Appends a loader only when the list is empty or does not already end in one, so there is
        // at most one trailing loader. Example: [A, B] becomes [A, B, loader], and a second call
        // leaves it unchanged.
        if (mCollections.size() <= 0 || mCollections.get(mCollections.size() - 1).id != -1)
        {
            Collection c = new Collection();
            c.id = -1;
            mCollections.add(c);
            mRecyclerView.getAdapter().notifyItemInserted(mCollections.size() - 1);
        }
    }

    /**
     * Drops the trailing entry only if it is the loader, so real collections are never removed
     * here.
     */
    private void removeLoader()
    {
        int index = mCollections.size() - 1;
        if (index < mCollections.size() && mCollections.get(index).id == -1)
            mCollections.remove(index);
    }

    @Override
    public void onScrollEnd(int skip)
    {
        if (!mCollectionsIsOver)
        {
            // The loader appears at once and is replaced when the page arrives; skip comes from
            // the paging listener.
            addLoader();
            getUserCollections(skip, COLLECTIONS_PATH);
        }
    }

    public void getUserCollections(int skip, int count)
    {
        // Requests up to count collections of the signed-in user, starting after skip.
        getServiceManager().execute(new GetUserCollectionsRequest(mActivity.getCurrentUser().getId(), skip, count),
                new RequestListener<Collection[]>()
                {
                    @Override
                    public void onRequestFailure(SpiceException spiceException)
                    {
                        removeLoader();
                        mActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(Collection[] collections)
                    {
                        // The loader is removed before appending, so new collections follow the
                        // real ones instead of the loader.
                        removeLoader();

                        // Example: pages of 20 and then 7 items set the flag after the second
                        // page, leaving 27 collections and no further requests.
                        if (collections.length < COLLECTIONS_PATH)
                            mCollectionsIsOver = true;

                        mCollections.addAll(Arrays.asList(collections));
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
    }

    private void saveProductToCollection(long collectionId)
    {
        // The collection id is narrowed to int for the request constructor; a successful reply
        // needs no handling.
        getServiceManager().execute(
                new SaveRemoveProductToCollectionRequest(mProductId, (int) collectionId, HttpMethod.POST),
                new RequestListener<MessageResponse>()
                {
                    @Override
                    public void onRequestFailure(SpiceException spiceException)
                    {
                        mActivity.handleOnRequestFailure(spiceException);
                    }

                    @Override
                    public void onRequestSuccess(MessageResponse mr)
                    {}
                });
    }

    private void createNewCollectionAndSaveProduct()
    {
        // Posts a Collection with only its title set, using bearer-token headers, and returns the
        // created collection with its server id.
        SpiceRequest<Collection> request = new SpringAndroidSpiceRequest<Collection>(Collection.class)
        {
            @Override
            public Collection loadDataFromNetwork() throws Exception
            {
                Collection collection = new Collection();
                collection.title = mCollectionNameInput.getText().toString();

                HttpEntity<Collection> entity = new HttpEntity<>(collection, Utils.getHeadersWithBearer());

                return getRestTemplate().exchange(
                        "https://api.shop.example/api/v1/collections",
                        HttpMethod.POST,
                        entity,
                        Collection.class)
                        .getBody();
            }
        };

        getServiceManager().execute(request, new RequestListener<Collection>()
        {
            @Override
            public void onRequestFailure(SpiceException spiceException)
            {
                mActivity.handleOnRequestFailure(spiceException);
            }

            @Override
            public void onRequestSuccess(Collection collection)
            {
                // The id from the server is used for the product save and the parent notification.
                // An analytics event is recorded before the dialog closes.
                saveProductToCollection(collection.id);
                notifyParentFragment(collection.id, collection.title);
                mActivity.getGoogleTracker().send(new HitBuilders.EventBuilder()
                        .setCategory(getString(R.string.ga_category_stream))
                        .setAction("collection_added")
                        .build());

                CollectionsDialog.this.dismiss();
            }
        });
    }

    private void notifyParentFragment(long collectionId, String collectionTitle)
    {
        Intent intent = new Intent();
        intent.putExtra(COLLECTION_ID, collectionId);
        intent.putExtra(COLLECTION_TITLE, collectionTitle);

        // The result goes straight to the parent fragment's onActivityResult with request code 0.
        // The dialog therefore has to be shown as a child fragment; otherwise getParentFragment
        // gives no fragment.
        getParentFragment().onActivityResult(0, Activity.RESULT_OK, intent);
    }

}
