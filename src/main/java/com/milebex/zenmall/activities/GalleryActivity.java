/*
 * Opens a full-screen pager of pictures from a list of image URLs, starting on a chosen page. Both
 * startActivity forms put the URLs into the intent as a string array list extra and the start page
 * as an int extra. onCreate reads them back, using an empty list when the URLs are missing. The
 * inner adapter then builds one ImageView per page and fills it through the shared ImageLoader.
 */
package com.milebex.zenmall.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.base.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows pictures full screen, one page each, starting at the given position.
 */
public class GalleryActivity extends BaseActivity {

    public static final String IMAGE_URLS = "image_urls";
    public static final String POSITION = "position";

    private ArrayList<String> mImageUrls;

    /**
     * Copies the list into an ArrayList because putStringArrayListExtra accepts only that type;
     * the caller's list itself is not kept.
     */
    public static void startActivity(Context context, List<String> imageUrls, int position) {
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putStringArrayListExtra(IMAGE_URLS, new ArrayList<>(imageUrls));
        intent.putExtra(POSITION, position);
        context.startActivity(intent);
    }

    /**
     * The array is wrapped with Arrays.asList and passed to the list form; for example, three URLs
     * with position 2 open on the third picture.
     */
    public static void startActivity(Context context, String[] imageUrls, int position) {
        startActivity(context, Arrays.asList(imageUrls), position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        mImageUrls = getIntent().getStringArrayListExtra(IMAGE_URLS);
        // Without the extra the list is empty, so getCount returns 0 and the pager shows no pages
        // instead of failing on null.
        if (mImageUrls == null) {
            mImageUrls = new ArrayList<>();
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new GalleryPagerAdapter());
        // The start page defaults to 0, and ViewPager keeps the requested item inside the range of
        // existing pages.
        pager.setCurrentItem(getIntent().getIntExtra(POSITION, 0));
    }

    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so comparing
            // identities is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new ImageView. It is added to the container before the load starts,
            // so the loader can fill it when the picture arrives.
            ImageView imageView = new ImageView(GalleryActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ImageLoader.getInstance().displayImage(mImageUrls.get(position), imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager drops are removed from the container; their views are not reused.
            container.removeView((View) object);
        }
    }
}
