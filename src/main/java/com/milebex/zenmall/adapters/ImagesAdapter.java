/*
 * Shows a list of image URLs in a RecyclerView, with each row inflated from horizontal_image_item
 * and filled by the shared ImageLoader into a CircleImageView. The adapter stores the caller's
 * list and edits it in place. addImage, removeImage and getItemsSource therefore all act on the
 * same list object the caller passed in. Every row gets the single click listener given at
 * construction.
 */
package com.milebex.zenmall.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.widget.CircleImageView;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.ImageViewHolder> {

    private final List<String> imagesUrls;
    private final View.OnClickListener onClickListener;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    public ImagesAdapter( List<String> imagesUrls, View.OnClickListener onClickListener) {
        this.imagesUrls = imagesUrls;
        this.onClickListener = onClickListener;
    }


    @Override
    public int getItemCount() {
        return imagesUrls.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are just positions, so a row's id changes whenever addImage shifts every row
        // down by one.
        return position;
    }

    public void addImage( String imageUrl) {

        // New images go to the front, and notifyItemInserted(0) lets RecyclerView animate only
        // that one new row.
        imagesUrls.add(0, imageUrl);
        notifyItemInserted(0);
    }

    public void removeImage( String imageUrl) {

        // List.remove(Object) drops only the first matching URL; the full refresh below runs
        // whether or not anything was removed.
        if (imagesUrls.contains(imageUrl)) {
            imagesUrls.remove(imageUrl);
        }
        notifyDataSetChanged();

    }

    public List<String> getItemsSource(){
        return imagesUrls;
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.horizontal_image_item, viewGroup, false);

        // A null listener leaves rows unclickable. Every row shares the same listener instance, so
        // it has to tell rows apart from the clicked view.
        if(onClickListener!=null) {
            v.setOnClickListener(onClickListener);
        }
        return new ImageViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        String imageUrl = imagesUrls.get(position);
        imageLoader.displayImage(imageUrl, holder.image);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {

        public final CircleImageView image;

        ImageViewHolder(View v) {
            super(v);
            image = (CircleImageView) v.findViewById(R.id.image);
        }
    }
}
