/*
 * Extends the raw ActionListener with edit and delete callbacks, each given an adapter position.
 */
package com.milebex.zenmall.viewholders;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;

public interface ItemActionListener extends BindableViewHolder.ActionListener {

    void onEditClick(int adapterPosition);

    void onDeleteClick(int adapterPosition);

}
