/*
 * Holds a product search filter that Jackson maps with unknown properties ignored, that Android
 * components pass as a Parcelable, and that buildUrl turns into query parameters. A zero in any
 * numeric field means "not set", so buildUrl leaves such fields out. The three attribute arrays
 * add only their checked entries.
 */
package com.milebex.zenmall.models;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchFilter implements Parcelable {

    public static final int SORT_BY_PRICE = 0x01;

    public static final int SORT_DIRECTION_ASC = 0x01;
    public static final int SORT_DIRECTION_DESC = 0x02;

    public enum Source {
        MY_SHOPS(0x01),
        MY_SAVES(0x02),
        MY_FEED(0x04);

        public int value;

        Source(int val) {
            this.value = val;
        }
    }

    public boolean isDiscount;
    public int priceFrom;
    public int priceTo;

    public int sortBy;
    public int sortDirection;

    public SearchFilterAttribute[] colors;
    public SearchFilterAttribute[] sizes;
    public SearchFilterAttribute[] vendors;


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    private SearchFilter(Parcel source) {
        isDiscount = source.readByte() != 0;
        priceFrom = source.readInt();
        priceTo = source.readInt();
        sortBy = source.readInt();
        sortDirection = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (isDiscount ? 1 : 0));
        dest.writeInt(priceFrom);
        dest.writeInt(priceTo);
        dest.writeInt(sortBy);
        dest.writeInt(sortDirection);
    }

    public static final Creator<SearchFilter> CREATOR
            = new Creator<SearchFilter>() {
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in);
        }

        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };

    /**
     * Jackson needs this public no-arg constructor. Every scalar starts at zero or false, which
     * buildUrl treats as unset.
     */
    public SearchFilter() {
        priceFrom = 0;
        priceTo = 0;
        isDiscount = false;
        sortBy = 0;
        sortDirection = 0;
    }

    /**
     * Keeps the Uri's existing path and query, then appends one parameter per set field and one
     * per checked attribute. For example, priceFrom 100, sortBy SORT_BY_PRICE and one checked
     * color "red" give ?priceFrom=100&sortBy=1&searchFilter.colors=red. A price of 0 can never be
     * sent.
     */
    public String buildUrl(Uri uri) {
        Uri.Builder builder = uri.buildUpon();
        if (isDiscount)
            builder.appendQueryParameter("isDiscount", String.valueOf(true));

        if (priceFrom != 0)
            builder.appendQueryParameter("priceFrom", String.valueOf(priceFrom));
        if (priceTo != 0)
            builder.appendQueryParameter("priceTo", String.valueOf(priceTo));

        if (sortBy != 0)
            builder.appendQueryParameter("sortBy", String.valueOf(sortBy));

        if (sortDirection != 0)
            builder.appendQueryParameter("sortDirection", String.valueOf(sortDirection));

        // Null arrays are skipped. Each checked entry adds the same key again, so several colors
        // become repeated searchFilter.colors parameters.
        if (colors != null) {
            for (SearchFilterAttribute attr : colors) {
                if (attr.isChecked)
                    builder.appendQueryParameter("searchFilter.colors", attr.name);
            }
        }

        if (vendors != null) {
            for (SearchFilterAttribute attr : vendors) {
                if (attr.isChecked)
                    builder.appendQueryParameter("searchFilter.vendors", attr.name);
            }
        }

        if (sizes != null) {
            for (SearchFilterAttribute attr : sizes) {
                if (attr.isChecked)
                    builder.appendQueryParameter("searchFilter.sizes", attr.name);
            }
        }

        Uri builtUri = builder.build();
        return builtUri.toString();
    }

}
