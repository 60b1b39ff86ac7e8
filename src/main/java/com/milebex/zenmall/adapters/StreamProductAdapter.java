/*
 * Fills a ListView with products, each row showing an image, a title and a styled subtitle of
 * price and company name. getView reuses recycled rows and caches their child views in a tag
 * holder. It then builds the subtitle as a SpannableString, colouring the company part and, for
 * items on sale, striking through the regular price. The list can be replaced with setList or
 * edited by collection or product id, and each change is followed by a full refresh. setList keeps
 * the list object it is given.
 */
package com.milebex.zenmall.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.milebex.zenmall.R;
import com.milebex.zenmall.models.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@Deprecated
public class StreamProductAdapter extends BaseAdapter {


    /**
     * Starts empty, so getCount is 0 until setList is called.
     */
    private List<Product> mList = new ArrayList<>();
    final private ImageLoader mLoader = ImageLoader.getInstance();

    private Context mContext;

    public StreamProductAdapter ( Context ctx) {
        this.mContext = ctx;
    }

    public void setList(List<Product> items){
        this.mList=items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Product getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The product id is used as the row id.
        return mList.get(position). id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Only new rows are inflated and given a holder; recycled rows already keep their holder
        // in the tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_stream_product, null);
            view.setTag(new FeedItemViewHolder((ImageView) view.findViewById(R.id.item_image), (TextView) view.findViewById(R.id.title), (TextView) view.findViewById(R.id.item_subtitle)));
        }
        FeedItemViewHolder holder = (FeedItemViewHolder) view.getTag();
        Product item = getItem(i);
        mLoader.displayImage(item.imageUrl, holder.imageView);
        holder.title.setText(item.title);

        // Groups thousands with the locale's separator, then swaps commas for spaces. For example,
        // 1234567 becomes "1 234 567" under a locale that groups with commas.
        String resultPrice = String.format(Locale.getDefault(), "%,d", item.price).replace(',', ' ');
        String resultSalePrice = String.format(Locale.getDefault(), "%,d", item.salePrice).replace(',', ' ');

        // Without a sale the subtitle is the price and its suffix character, two spaces, a bullet,
        // two spaces, then the company name.
        String subTitle = resultPrice + "\u0420  \u2022  " + item.companyName;
        if (!TextUtils.isEmpty(item.salePercent)) {
            // With a sale percent the sale price comes first, followed by the regular price.
            subTitle = resultSalePrice + "\u0420 " + resultPrice + "\u0420  \u2022  " + item.companyName;
        }
        SpannableString span = new SpannableString(subTitle);
        int newColor = mContext.getResources().getColor(R.color.color_control_normal);

        if (!TextUtils.isEmpty(item.salePercent)) {
            // the regular price follows the sale price and is shown struck through
            int indexSalePrice = resultSalePrice.length() + 2;
            // The offset skips the sale price, its one-character suffix and a space. For a sale
            // price "990" it is 5, the start of the regular price; everything from there to the
            // end gets the control colour.
            span.setSpan(new ForegroundColorSpan(newColor), indexSalePrice,span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The strike ends two characters before the bullet, so it covers the regular price and
            // its suffix but not the two spaces.
            span.setSpan(new StrikethroughSpan(), indexSalePrice, subTitle.indexOf('\u2022') - 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // Without a sale only the text from the bullet onward is coloured, so the price keeps
            // the default colour.
            span.setSpan(new ForegroundColorSpan(newColor), subTitle.indexOf('\u2022'), span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.subTitle.setText(span);
        return view;
    }

    public List<Product> getItemsSource(){
        return mList;
    }
    public void removeAllByCollectionId(long collectionId){

        List<Product> itemsToRemove = new ArrayList<>();

        for (Product product : mList) {

            if (product.collectionId==collectionId) {
                itemsToRemove.add(product);
            }
        }

        // Matches are collected first and removed after the loop, because removing from mList
        // inside its own for-each would break the iteration.
        mList.removeAll(itemsToRemove);
        notifyDataSetChanged();
    }


    public void removeById(long productId) {
        Product itemToRemove = null;
        // Only the first product with the id is removed.
        for (Product product : mList) {
            if (product. id==productId) {
                itemToRemove= product;
                break;
            }
        }
        mList.remove(itemToRemove);
        notifyDataSetChanged();
    }


    /**
     * Caches a row's child views so getView does not look them up again on reuse.
     */
    private static class FeedItemViewHolder {
        public final ImageView imageView;
        public final TextView title;
        public final TextView subTitle;

        public FeedItemViewHolder(ImageView iv, TextView t, TextView subT) {
            imageView = iv;
            title = t;
            subTitle = subT;
        }
    }
}
