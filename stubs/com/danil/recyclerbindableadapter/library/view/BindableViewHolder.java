/*
 * Small working replacement for BindableViewHolder of RecyclerBindableAdapter
 * (com.danil.recyclerbindableadapter), a library not served by any registry here. Written from
 * how the app calls it.
 */
package com.danil.recyclerbindableadapter.library.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Row holder that binds one item. Subclasses call super.bindView and then fill their views.
 */
public class BindableViewHolder<T, L extends BindableViewHolder.ActionListener<T>> extends RecyclerView.ViewHolder {

    /**
     * Told when a row is clicked: the item's position in the item list (headers not counted) and
     * the item.
     */
    public interface ActionListener<T> {
        void OnItemClickListener(int position, T item);
    }

    public BindableViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * With a listener, a click on the row reports this position and item to it. Without one the
     * row's click handling is left as it is.
     */
    public void bindView(final int position, final T item, final L actionListener) {
        if (actionListener != null) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.OnItemClickListener(position, item);
                }
            });
        }
    }
}
