/*
 * Renders one collection card: title, owner line, owner avatar, backdrop image, and a follow
 * button whose label, icon and colour show whether the collection is followed. bindView fills the
 * views and picks the backdrop source in a fixed order. It then re-attaches the follow listener,
 * so a tap reports the position and collection of the latest bind. Images load asynchronously
 * through the shared ImageLoader instance.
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
import com.milebex.zenmall.models.Collection;

public class CollectionViewHolder extends BindableViewHolder<Collection, CollectionActionListener> {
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
     * Null when the single-argument constructor is used; applied only to avatars of collections
     * whose userId is non-zero.
     */
    private DisplayImageOptions loaderOptions;

    public CollectionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
    }

    public CollectionViewHolder(View view, DisplayImageOptions loaderOptions) {
        this(view);
        this.loaderOptions = loaderOptions;
    }

    @Override
    public void bindView(int position, Collection collection, CollectionActionListener actionListener) {
        super.bindView(position, collection, actionListener);
        title.setText(collection.title);
        // Builds the subtitle from the localized "from" string, a space and the owner title.
        subTitle.setText(subTitle.getContext().getString(R.string.from) + " " + collection.ownerTitle);
        // A userId of zero loads the avatar with the loader's default options; any other value
        // uses the options passed to the constructor.
        if (collection.userId == 0) {
            ImageLoader.getInstance().displayImage(collection.ownerAvatarUrl, avatar);
        } else {
            ImageLoader.getInstance().displayImage(collection.ownerAvatarUrl, avatar, loaderOptions);
        }
        // The backdrop uses the cover URL first, then the first of the latest product images. When
        // neither exists, the backdrop shows the no-photo image.
        if (!TextUtils.isEmpty(collection.coverUrl)) {
            ImageLoader.getInstance().displayImage(collection.coverUrl, backdrop);
        } else if(collection.lastProductsImgUrls != null && collection.lastProductsImgUrls.size() > 0) {
            String url = collection.lastProductsImgUrls.get(0);
            ImageLoader.getInstance().displayImage(url, backdrop);
        } else {
            backdrop.setImageResource(R.drawable.ic_product_nophoto);
        }
        configureFollowButton(position, collection, actionListener);
    }

    private void configureFollowButton(final int position, final Collection collection, final CollectionActionListener actionListener) {
        drawButton(collection);
        // Each bind replaces the previous listener with one that captures this bind's values. The
        // listener passed in must be non-null, or a tap throws NullPointerException.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onFollowCollection(position, collection);
            }
        });
    }

    private void drawButton(Collection collection) {
        if (collection.isFollowing) {
            followButton.setText(R.string._unfollow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unfollow_check, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_control_normal));
        } else {
            followButton.setText(R.string._follow);
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_follow_plus, 0, 0, 0);
            followButton.setTextColor(ContextCompat.getColor(followButton.getContext(), R.color.color_accent));
        }
        // Each bind shows the button, whatever visibility it had before.
        followButton.setVisibility(View.VISIBLE);
    }
}
