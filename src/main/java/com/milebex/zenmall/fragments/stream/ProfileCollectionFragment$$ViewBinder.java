package com.milebex.zenmall.fragments.stream;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.milebex.zenmall.R;

public class ProfileCollectionFragment$$ViewBinder<T extends ProfileCollectionFragment> implements ButterKnife.ViewBinder<T>
{
    public ProfileCollectionFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails if the layout lacks this id, so the layout must contain both
        // recycler_view and progress.
        View view = (View) finder.findRequiredView(source, R.id.recycler_view, "field \'mRecyclerView\'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recycler_view, "field \'mRecyclerView\'");

        view = (View) finder.findRequiredView(source, R.id.progress, "field \'mProgress\'");
        target.mProgress = (ProgressBar) finder.castView(view, R.id.progress, "field \'mProgress\'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the references to the views.
        target.mRecyclerView = null;
        target.mProgress = null;
    }
}
