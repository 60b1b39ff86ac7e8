/*
 * Holds the widgets of a product detail screen and turns their clicks into calls on the owning
 * StreamDetailFragment. The constructor binds every annotated field through ButterKnife, then
 * keeps the root view and the fragment, and each click method forwards to one fragment method. Two
 * add-to-cart animations fly a thumbnail of the product toward the toolbar's cart icon: one uses
 * property animators, the other legacy view animations. Both change the cart icon when done if the
 * fragment is still added.
 */
package com.milebex.zenmall.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.stream.StreamDetailFragment;

/**
 * The fields cannot be private because the binder assigns and clears them directly.
 */
public class ProductDetailView {
    @Bind(R.id.coordinator)
    public CoordinatorLayout coordinatorLayout;
    @Bind(R.id.item_logo)
    public ImageView companyLogo;
    @Bind(R.id.item_price)
    public TextView priceView;
    @Bind(R.id.item_name)
    public TextView productName;
    @Bind(R.id.item_company_name)
    public TextView companyName;
    @Bind(R.id.collection_name)
    public TextView collectionName;
    @Bind(R.id.item_description)
    public TextView productDescription;
    @Bind(R.id.item_image)
    public ImageView productPhoto;
    @Bind(R.id.toolbar)
    public Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar)
    public CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.new_price)
    public TextView salePrice;
    @Bind(R.id.item_action_buy)
    public Button addToCartButton;
    @Bind(R.id.item_action_save)
    public Button saveButton;
    @Bind(R.id.sale_alert)
    public Button saleAlertButton;
    @Bind(R.id.saves_count)
    public TextView savesCount;
    @Bind(R.id.follow_button)
    public ImageButton followShopButton;
    @Bind(R.id.color_spinner)
    public Spinner colorSpinner;
    @Bind(R.id.size_spinner)
    public Spinner sizeSpinner;
    @Bind(R.id.last_saved_users)
    public RecyclerView lastSavedUsers;
    @Bind(R.id.this_shop_products)
    public RecyclerView collectionProducts;
    @Bind(R.id.similar)
    public RecyclerView similarProducts;
    @Bind(R.id.products_saved_by_users_title)
    public TextView savedByUsersTitle;
    @Bind(R.id.products_saved_by_users)
    public RecyclerView productsSavedByUsers;
    /**
     * Receives every forwarded click and supplies the resources and context used by the
     * animations.
     */
    private final StreamDetailFragment mFragment;
    private final View mView;

    public ProductDetailView(View v, StreamDetailFragment fragment) {
        // Binding runs first so the fields are set before anything else uses them; a missing id
        // makes construction throw.
        ButterKnife.bind(this, v);
        mView = v;
        mFragment = fragment;
    }

    /**
     * Transition names exist only from API 21, so older devices skip this step, and a null name
     * leaves the photo unchanged. A name lets a shared-element transition match the photo with the
     * view of the same name on the other screen.
     */
    public void applyProductImageViewTransition(String transitionName) {
        if (transitionName != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            productPhoto.setTransitionName(transitionName);
        }
    }

    /**
     * Forwards the clicked Button itself; the binder casts it from View before this is called.
     */
    @OnClick(R.id.item_action_save)
    public void onSaveClick(Button button) {
        mFragment.saveButtonClick(button);
    }

    @OnClick(R.id.sale_alert)
    public void onSaleAlertClick(Button button) {
        mFragment.saleAlertButtonClick(button);
    }

    @OnClick(R.id.item_action_buy)
    public void onAddToCartClick(Button button) {
        mFragment.buyButtonClick(button);
    }

    @OnClick(R.id.follow_button)
    public void onFollowShopClick() {
        mFragment.followShopClick();
    }

    @OnClick(R.id.item_image)
    public void onProductImageClick() {
        mFragment.productImageClick();
    }

    @OnClick(R.id.shop_info)
    public void onCompanyInfoClick() {
        mFragment.companyInfoClick();
    }

    @OnClick(R.id.button_more)
    public void onShowMoreClick() {
        mFragment.showFullDescription();
    }

    @OnClick(R.id.collection_name)
    public void onCollectionNameClick() {
        mFragment.onStubClickListener();
    }

    /**
     * Builds a thumbnail card from the product name and photo, then flies it toward the top-right
     * corner of the toolbar's cart icon while shrinking it to 30% and fading it out. The layout
     * under mView must contain animation_view, and the toolbar menu must contain a laid-out cart
     * item, because their sizes and positions are read here.
     */
    public void playAddToCartAnimation() {
        final View animationView =
                mView.findViewById( R.id.animation_view);
        final TextView text = (TextView) animationView.findViewById( R.id.item_title);
        ImageView image = (ImageView) animationView.findViewById(R.id.preview_image);

        // set the data
        text.setText(productName.getText());
        // The cast expects the photo to hold a bitmap drawable; when there is no drawable yet, the
        // preview keeps its current image.
        BitmapDrawable drawable = (BitmapDrawable) productPhoto.getDrawable();
        if(drawable != null) {
            image.setImageBitmap(drawable.getBitmap());
        }

        // make the miniature visible so we can animate the view
        animationView.setVisibility(View.VISIBLE);
        final ActionMenuItemView menuCartItem = (ActionMenuItemView)
                toolbar.findViewById(R.id.cart);

        // Final scale for both axes; the same factors also shift the translation target below.
        float finalXDest = 0.3f;
        float finalYDest = 0.3f;

        // The cart icon's bounds in the coordinator, where the thumbnail is laid out.
        final Rect cartBounds = new Rect(0, 0, menuCartItem.getWidth(), menuCartItem.getHeight());
        // Converts the icon rectangle from the menu item's own coordinates into the coordinator's
        // coordinates.
        coordinatorLayout.offsetDescendantRectToMyCoords(menuCartItem, cartBounds);
        final float targetX = cartBounds.right;
        final float targetY = cartBounds.top;

        // Example: a cart right edge of 1000 with animationView at x 100 and width 400 gives 1000
        // - 100 - 400 * 0.3 = 780 px of translation; translateY is derived the same way from the
        // icon's top.
        final float translateX = targetX - animationView.getX() - animationView.getWidth() * finalXDest;
        final float translateY = targetY - animationView.getY() - animationView.getHeight() * finalYDest;

        final ObjectAnimator translationX =
                ObjectAnimator.ofFloat(animationView, "translationX", translateX);
        final ObjectAnimator translationY =
                ObjectAnimator.ofFloat(animationView, "translationY", translateY);
        final ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(animationView, "scaleX", finalXDest);
        final ObjectAnimator scaleY =
                ObjectAnimator.ofFloat(animationView, "scaleY", finalYDest);
        // Opacity falls by 0.05 per step over the first seven of eight equal slices of the run,
        // then drops from 0.65 to 0 in the last slice.
        final ObjectAnimator alpha =
                ObjectAnimator.ofFloat(animationView, "alpha", 1f, 0.95f, 0.9f, 0.85f, 0.8f, 0.75f, 0.70f, 0.65f, 0f);

          final AnimatorSet set = new AnimatorSet();
          set.setInterpolator(new FastOutSlowInInterpolator());
          // A duration set on the AnimatorSet overrides each child's own duration, so all five
          // animators run for 700 ms after a 500 ms delay.
          set.setDuration(700);
          set.setStartDelay(500);
          set.addListener(new Animator.AnimatorListener() {
              @Override
              public void onAnimationStart(Animator animation) {
              }

              @Override
              public void onAnimationEnd(Animator animation) {
                  // The fragment may be detached by the time the animation ends, so getResources
                  // and getContext are used only while it is added. The reset restores the card's
                  // place, size and opacity so a later run starts from the same state.
                  if(mFragment.isAdded()) {
                      animationView.setVisibility(View.GONE);
                      animationView.setTranslationX(0);
                      animationView.setTranslationY(0);
                      animationView.setScaleX(1f);
                      animationView.setScaleY(1f);
                      animationView.setAlpha(1f);
                      // Swaps the cart icon, then plays the shake animation on it.
                      menuCartItem.setIcon(mFragment.getResources().getDrawable(R.drawable.ic_shopping_cart_circle));
                      menuCartItem.startAnimation(AnimationUtils.loadAnimation(mFragment.getContext(), R.anim.shake));
                  }
              }

              @Override public void onAnimationCancel(Animator animation) {  }

              @Override public void onAnimationRepeat(Animator animation) {  }
          });

        set.playTogether(translationX, translationY, scaleX, scaleY, alpha);
        set.start();
    }

    /**
     * Variant built on view animations: the card shrinks to a third of its size while it is
     * translated. Because fill-after is off, it returns to its layout position when done and is
     * then hidden. It has the same requirements on animation_view and the cart item as
     * playAddToCartAnimation.
     */
    public void playAddToCartAnimationByViewAnimation() {
        final View animationView =
                mView.findViewById( R.id.animation_view);
        final TextView text = (TextView) animationView.findViewById( R.id.item_title);
        ImageView image = (ImageView) animationView.findViewById(R.id.preview_image);

        // set the data
        text.setText(productName.getText());
        BitmapDrawable drawable = (BitmapDrawable) productPhoto.getDrawable();
        if (drawable != null) {
            image.setImageBitmap(drawable.getBitmap());
        }

        // make the miniature visible so we can animate the view
        animationView.setVisibility(View.VISIBLE);
        final ActionMenuItemView menuCartItem = (ActionMenuItemView)
                toolbar.findViewById(R.id.cart);
        final float SCALE = 1f / 3f;

        int finalIconCenter = menuCartItem.getWidth() / 2;
        float targetX = menuCartItem.getX() - 3 * finalIconCenter;
        float targetY = menuCartItem.getY();

        float startingX = animationView.getX();
        float startingY = animationView.getY();

        Animation translateAnimation = new TranslateAnimation(0, -(targetX - startingX) * 3,
                0, (targetY - startingY) * 3);

        Animation scaleAnimation = new ScaleAnimation(1, SCALE,
                    1, SCALE);

        // Passing true makes both children share the set's FastOutSlowIn interpolator; the 1000 ms
        // duration and 250 ms start offset apply to the translate and the scale alike.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setInterpolator(new FastOutSlowInInterpolator());
        animationSet.setFillAfter(false);
        animationSet.setDuration(1000);
        animationSet.setStartOffset(250);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The card is hidden whether or not the fragment is added; only the icon change
                // needs the fragment's resources.
                animationView.setVisibility(View.GONE);
                if (mFragment.isAdded()) {
                    menuCartItem.setIcon(mFragment.getResources().getDrawable(R.drawable.ic_shopping_cart_circle));
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(scaleAnimation);

        // Attaches the set to the view and starts it; the animation begins when the view is next
        // drawn.
        animationView.setAnimation(animationSet);
        animationSet.start();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void applyFadeTransition() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        }
    }

    /**
     * Looks up similar_layout anywhere under the coordinator and shows it; if that id is absent,
     * findViewById returns null and this line throws.
     */
    public void showSimilarLayout() {
        coordinatorLayout.findViewById(R.id.similar_layout).setVisibility(View.VISIBLE);
    }
}
