/*
 * Shows FollowerItem rows in a RecyclerView through RecyclerBindableAdapter. getItemType maps each
 * item to one of five view types. layoutId, viewHolder and onBindItemViewHolder then pick the
 * layout, the FollowerViewHolder and the bind method for that type. The mIsUserSavedProduct flag,
 * fixed by the constructor, decides whether USER items use the subscriber layout or the
 * saved-product layout. A single mLoaderItem can be appended once as a loading row and removed
 * again, with item-level insert and remove notifications.
 */
package com.milebex.zenmall.adapters;

import android.view.View;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.FollowerItem;
import com.milebex.zenmall.models.FollowerType;
import com.milebex.zenmall.viewholders.FollowerViewHolder;

import java.util.Arrays;
import java.util.List;

public class FollowerBindableAdapter extends RecyclerBindableAdapter<FollowerItem, FollowerViewHolder> {
    /**
     * These ids are returned by getItemType and switched on by layoutId and onBindItemViewHolder,
     * so all three must stay in step.
     */
    public static final int VIEW_TYPE_LOADER = 0;
    public static final int VIEW_TYPE_COLLECTION = 1;
    public static final int VIEW_TYPE_RUBRIC = 2;
    public static final int VIEW_TYPE_SUBSCRIBER = 3;
    public static final int VIEW_TYPE_USER_SAVED_PRODUCT = 4;

    private boolean mIsUserSavedProduct = false;

    /**
     * One shared instance, so addLoader and removeLoader find it through contains and indexOf.
     */
    private FollowerItem mLoaderItem = new FollowerItem(FollowerType.LOADER, 0L, false);

    public FollowerBindableAdapter() {}

    public FollowerBindableAdapter(boolean isUserSavedProduct) {
        this();

        this.mIsUserSavedProduct = isUserSavedProduct;
    }

    /**
     * This field is package-private and stays null until setActionListener runs. It is read at
     * bind time, so rows bound earlier get null. Loader rows never receive it.
     */
    FollowerViewHolder.FollowerActionListener actionListener;

    @Override
    protected int layoutId(int type) {
        switch (type) {
            case VIEW_TYPE_RUBRIC:
                return R.layout.item_learning_category;
            case VIEW_TYPE_SUBSCRIBER:
                return R.layout.item_subscriber;
            case VIEW_TYPE_USER_SAVED_PRODUCT:
                return R.layout.item_user_saved_product;
            case VIEW_TYPE_LOADER:
                return R.layout.item_stream_loader;
            case VIEW_TYPE_COLLECTION:
            default:
                return R.layout.item_stream_follower;
        }
    }

    @Override
    protected FollowerViewHolder viewHolder(View view, int type) {
        return new FollowerViewHolder(view, type);
    }

    @Override
    protected int getItemType(int position) {
        FollowerItem item = getItems().get(position);

        switch (item.type) {
            case FollowerType.RUBRIC:
                return VIEW_TYPE_RUBRIC;

            case FollowerType.LOADER:
                return VIEW_TYPE_LOADER;

            case FollowerType.USER:
                // USER is the only type whose view type depends on the constructor flag.
                return mIsUserSavedProduct ? VIEW_TYPE_USER_SAVED_PRODUCT : VIEW_TYPE_SUBSCRIBER;

            // Any other type, including unknown ones, is bound as a collection row.
            default:
                return VIEW_TYPE_COLLECTION;
        }
    }

    @Override
    protected void onBindItemViewHolder(FollowerViewHolder viewHolder, int position, int type) {
        switch (type) {
            case VIEW_TYPE_LOADER:
                viewHolder.bindLoaderItem(getItem(position), position);
                break;
            case VIEW_TYPE_RUBRIC:
                viewHolder.bindRubricItem(getItem(position), position, actionListener);
                break;
            case VIEW_TYPE_SUBSCRIBER:
                viewHolder.bindSubscriberItem(getItem(position), position, actionListener);
                break;
            case VIEW_TYPE_USER_SAVED_PRODUCT:
                viewHolder.bindUserSavedProductItem(getItem(position), position, actionListener);
                break;
            case VIEW_TYPE_COLLECTION:
            default:
                viewHolder.bindRegularItem(getItem(position), position, actionListener);
                break;
        }
    }

    public void setActionListener(FollowerViewHolder.FollowerActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void addLoader() {
        // The contains check keeps at most one loader in the list. lastIndexOf then gives the end
        // position; with 10 items already present it returns 10.
        if (!getItems().contains(mLoaderItem)) {
            getItems().add(mLoaderItem);
            int position = getItems().lastIndexOf(mLoaderItem);
            notifyItemInserted(position);
        }
    }

    public void removeLoader() {
        if (getItems().contains(mLoaderItem)) {
            // The index is taken before removal, because afterwards indexOf would return -1 and
            // the wrong position would be notified.
            int position = getItems().indexOf(mLoaderItem);
            getItems().remove(mLoaderItem);
            notifyItemRemoved(position);
        }
    }

    /**
     * Scans the whole list and returns the first item with a matching id, or null if there is
     * none.
     */
    public FollowerItem getItemById(long id) {
        for (FollowerItem item : getItems()) {
            if (item.id == id) {
                return item;
            }
        }

        return null;
    }

    public void addAll(FollowerItem[] items) {
        addAll(Arrays.asList(items));
    }

    /**
     * Clearing first makes this a full replacement rather than an append to the old rows.
     */
    public void setList(List<FollowerItem> items) {
        clear();
        addAll(items);
    }

}
