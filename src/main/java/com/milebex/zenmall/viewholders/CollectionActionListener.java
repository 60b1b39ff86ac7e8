/*
 * Extends the generic collection item listener with a create-collection action and a follow toggle
 * that receives both the row position and the collection.
 */
package com.milebex.zenmall.viewholders;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.milebex.zenmall.models.Collection;

public interface CollectionActionListener extends BindableViewHolder.ActionListener<Collection> {
    void onCreateCollectionClick();

    void onFollowCollection(int position, Collection collection);
}
