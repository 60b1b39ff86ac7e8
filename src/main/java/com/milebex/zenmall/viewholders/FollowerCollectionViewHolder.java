/*
 * Renders a collection row: a heading, a "from" line naming the source, an avatar, a backdrop
 * image and a follow toggle. bindView fills these from a FollowerItem, then configureFollowButton
 * draws the button state. Follow clicks go to the FollowerActionListener with the row position and
 * item. Avatars of shop collections load with the loader's default options, and other avatars load
 * with the options passed to the constructor. The button is hidden for items flagged isOwn.
 */
package com.milebex.zenmall.viewholders;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.danil.recyclerbindableadapter.library.view.BindableViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.FollowerItem;

public class FollowerCollectionViewHolder extends BindableViewHolder<FollowerItem, FollowerViewHolder.FollowerActionListener> {

    @Bind(R.id.item_title)
    TextView title;
    @Bind(R.id.item_subtitle)
    TextView subTitle;
    @Bind(R.id.avatar)
    ImageView avatar;
    @Bind(R.id.backdrop)
    ImageView backdrop;
    @Bind(R.id.follow_button)
    Button followButton;

    /**
     * Held from the constructor and used only for avatars of items that are not shop collections.
     */
    private DisplayImageOptions loaderOptions;

    public FollowerCollectionViewHolder(View itemView, DisplayImageOptions loaderOptions) {
        super(itemView);
        this.loaderOptions = loaderOptions;
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindView(int position, FollowerItem item, FollowerViewHolder.FollowerActionListener actionListener) {
        super.bindView(position, item, actionListener);
        // The heading shows item.subTitle, and the line below shows the from label, a space, then
        // item.title. For example, a title of "Ann" gives "<from> Ann".
        title.setText(item.subTitle);
        subTitle.setText(subTitle.getContext().getString(R.string.from) + " " + item.title);
        // Shop collections load the avatar with the loader's defaults, and all other items use
        // loaderOptions.
        if (item.isShopCollection) {
            ImageLoader.getInstance().displayImage(item.imgUrl, avatar);
        } else {
            ImageLoader.getInstance().displayImage(item.imgUrl, avatar, loaderOptions);
        }
        // The backdrop prefers the cover URL, then the first recent product image. With neither,
        // the backdrop shows the no-photo image.
        if (!TextUtils.isEmpty(item.coverUrl)) {
            ImageLoader.getInstance().displayImage(item.coverUrl, backdrop);
        } else if (item.lastProductsImgUrls != null && item.lastProductsImgUrls.size() > 0) {
            String url = item.lastProductsImgUrls.get(0);
            ImageLoader.getInstance().displayImage(url, backdrop);
        } else {
            backdrop.setImageResource(R.drawable.ic_product_nophoto);
        }

        configureFollowButton(position, item, actionListener);
    }

    /**
     * Items flagged isOwn only get the button hidden. For all other items, drawButton sets the
     * button's look and visibility, and a new listener captures this bind's position and item.
     */
    private void configureFollowButton(final int position, final FollowerItem follower, final FollowerViewHolder.FollowerActionListener actionListener) {
        if (follower.isOwn) {
            followButton.setVisibility(View.GONE);
        } else {
            drawButton(follower);
            followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the position and item captured when this row was last bound.
                    actionListener.onFollowButtonClick(position, follower);
                }
            });
        }
    }

    /**
     * A followed item gets the unfollow label, the check icon at the start and the control-normal
     * colour. Any other item gets the follow label, the plus icon and the accent colour. Colours
     * are read from the button's context on each call.
     */
    private void drawButton(FollowerItem follower) {
        if (follower.isFollowing) {
            followButton.setText(R.string._unfollow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfollow_check, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_control_normal));
        } else {
            followButton.setText(R.string._follow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_plus, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_accent));
        }
        // Visibility is restored here because a recycled row may have been hidden for an own item
        // on an earlier bind.
        followButton.setVisibility(View.VISIBLE);
    }
}
