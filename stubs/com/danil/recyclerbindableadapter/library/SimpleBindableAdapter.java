/*
 * Small working replacement for SimpleBindableAdapter of RecyclerBindableAdapter
 * (com.danil.recyclerbindableadapter), a library not served by any registry here. Written from
 * how the app calls it.
 */
package com.danil.recyclerbindableadapter.library;

import android.view.View;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;

import java.lang.reflect.Constructor;

/**
 * Adapter for lists with one row layout: every row is a holder of the given class, made through
 * its (View) constructor, and bound through bindView with the listener set by setActionListener.
 */
public class SimpleBindableAdapter<T> extends RecyclerBindableAdapter<T, BindableViewHolder> {
    private final int mLayoutId;
    private final Class<? extends BindableViewHolder> mHolderClass;
    private BindableViewHolder.ActionListener<T> mActionListener;

    public SimpleBindableAdapter(int layoutId, Class<? extends BindableViewHolder> holderClass) {
        mLayoutId = layoutId;
        mHolderClass = holderClass;
    }

    /**
     * Rows bound from now on report their clicks to this listener.
     */
    public void setActionListener(BindableViewHolder.ActionListener<T> actionListener) {
        mActionListener = actionListener;
    }

    @Override
    protected int layoutId(int type) {
        return mLayoutId;
    }

    @Override
    protected BindableViewHolder viewHolder(View view, int type) {
        try {
            Constructor<? extends BindableViewHolder> constructor = mHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot make " + mHolderClass.getName() + " through its (View) constructor", e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onBindItemViewHolder(BindableViewHolder viewHolder, int position, int type) {
        viewHolder.bindView(position, getItem(position), mActionListener);
    }
}
