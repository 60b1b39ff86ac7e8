/*
 * Copies the fragment's recycler view and progress bar out of an inflated view tree into its
 * package-visible fields, and clears both fields in unbind. ButterKnife.bind in the fragment runs
 * bind with the fragment's root view as source.
 */
package com.milebex.zenmall.fragments.stream;

import android.view.View;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ProfileCollectionFragment$$ViewBinder<T extends ProfileCollectionFragment> implements ButterKnife.ViewBinder<T>
{
    public ProfileCollectionFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails, naming the quoted field, when the layout has no view with this
        // id.
        View view = finder.findRequiredView(source, R.id.recycler_view, "field \'mRecyclerView\'");
        target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field \'mRecyclerView\'");

        view = finder.findRequiredView(source, R.id.progress, "field \'mProgress\'");
        target.mProgress = finder.castView(view, R.id.progress, "field \'mProgress\'");
    }

    @Override
    public void unbind(T target) {
        target.mRecyclerView = null;
        target.mProgress = null;
    }
}
