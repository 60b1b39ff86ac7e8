/*
 * Attaches ShoppingGuideFragment's view fields and its six "show all" click handlers to an
 * inflated layout. bind looks up each view by id in source, casts it to the field's type and
 * assigns it to the target. It then sets a debounced click listener on each "show all" view, which
 * calls the matching target method. unbind clears the thirteen fields that bind assigned and
 * leaves the click listeners on the views.
 */
package com.milebex.zenmall.fragments.stream;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.milebex.zenmall.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * T is bounded by ShoppingGuideFragment so the binder can write the fragment's package-private
 * fields directly, which works because both classes share a package.
 */
public class ShoppingGuideFragment$$ViewBinder<T extends ShoppingGuideFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root view the fragment passes to ButterKnife.bind in onCreateView, and finder
   * resolves every id against it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so a layout
    // missing any of these ids fails here at bind time instead of leaving a null field that
    // crashes later.
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    // castView checks the found view against the field's declared type and names the field in its
    // error when they differ.
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.view_stub, "field 'mEmptyLayoutStub'");
    target.mEmptyLayoutStub = finder.castView(view, R.id.view_stub, "field 'mEmptyLayoutStub'");
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = finder.castView(view, R.id.progress, "field 'mProgress'");
    view = finder.findRequiredView(source, R.id.pager, "field 'mCollectionsPager'");
    target.mCollectionsPager = finder.castView(view, R.id.pager, "field 'mCollectionsPager'");
    view = finder.findRequiredView(source, R.id.shop_pager, "field 'mShopPager'");
    target.mShopPager = finder.castView(view, R.id.shop_pager, "field 'mShopPager'");
    view = finder.findRequiredView(source, R.id.stories_recycler, "field 'mStoriesRecycler'");
    target.mStoriesRecycler = finder.castView(view, R.id.stories_recycler, "field 'mStoriesRecycler'");
    view = finder.findRequiredView(source, R.id.backdrop, "field 'mBackDrop'");
    target.mBackDrop = finder.castView(view, R.id.backdrop, "field 'mBackDrop'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.trends_recycler, "field 'mTrendsRecycler'");
    target.mTrendsRecycler = finder.castView(view, R.id.trends_recycler, "field 'mTrendsRecycler'");
    view = finder.findRequiredView(source, R.id.tags_recycler, "field 'mTagsRecycler'");
    target.mTagsRecycler = finder.castView(view, R.id.tags_recycler, "field 'mTagsRecycler'");
    view = finder.findRequiredView(source, R.id.collections_recycler, "field 'mCollectionsRecycler'");
    target.mCollectionsRecycler = finder.castView(view, R.id.collections_recycler, "field 'mCollectionsRecycler'");
    view = finder.findRequiredView(source, R.id.editor_recycler, "field 'mEditorRecycler'");
    target.mEditorRecycler = finder.castView(view, R.id.editor_recycler, "field 'mEditorRecycler'");
    view = finder.findRequiredView(source, R.id.sale_recycler, "field 'mSaleRecycler'");
    target.mSaleRecycler = finder.castView(view, R.id.sale_recycler, "field 'mSaleRecycler'");
    // Handler views are looked up but not stored; after this method the listener is the only link
    // from the view back to the target.
    view = finder.findRequiredView(source, R.id.show_all_trends, "method 'onShowAllTrendsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is ignored because every handler takes no arguments.
          target.onShowAllTrendsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_all_collections, "method 'onShowAllCollectionsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowAllCollectionsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_all_shops, "method 'onShowAllShopsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowAllShopsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_all_editor_products, "method 'onShowAllEditorProductsClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowAllEditorProductsClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_all_sales, "method 'onShowAllSalesClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowAllSalesClick();
        }
      });
    view = finder.findRequiredView(source, R.id.show_all_stories, "method 'onShowAllStoriesClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowAllStoriesClick();
        }
      });
  }

  /**
   * Only the fields are cleared; fragment code that runs after this sees null, which is why
   * onEventMainThread checks mEmptyLayoutStub before using it.
   */
  @Override public void unbind(T target) {
    target.mScrollView = null;
    target.mEmptyLayoutStub = null;
    target.mProgress = null;
    target.mCollectionsPager = null;
    target.mShopPager = null;
    target.mStoriesRecycler = null;
    target.mBackDrop = null;
    target.mIndicator = null;
    target.mTrendsRecycler = null;
    target.mTagsRecycler = null;
    target.mCollectionsRecycler = null;
    target.mEditorRecycler = null;
    target.mSaleRecycler = null;
  }
}
