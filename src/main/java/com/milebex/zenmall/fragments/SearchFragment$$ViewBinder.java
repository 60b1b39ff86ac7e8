/*
 * Copies the search screen's list and progress views from a root view into the fragment's fields
 * when bound, and sets both fields back to null when unbound.
 */
package com.milebex.zenmall.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class SearchFragment$$ViewBinder<T extends SearchFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'mProgressBar'");
        target.mProgressBar = finder.castView(view, R.id.progress, "field 'mProgressBar'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields on unbind keeps the fragment from holding views that belong to a
        // destroyed layout.
        target.mRecyclerView = null;
        target.mProgressBar = null;
    }
}
