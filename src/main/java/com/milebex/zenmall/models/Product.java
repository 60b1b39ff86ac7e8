/*
 * Holds a product read from JSON and adds display helpers. It gives string forms of the price and
 * save count, prices with spaces between thousands, a large image URL, and a grid span for the
 * bindable adapter.
 */
package com.milebex.zenmall.models;

import android.text.TextUtils;

import com.danil.recyclerbindableadapter.library.RecyclerBindableAdapter;
import com.milebex.zenmall.services.models.SavedUser;

import java.util.Locale;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements RecyclerBindableAdapter.SpanItemInterface {

    public long id;
    public String title;
    public String description;
    public String currency;
    public int price;
    public String salePercent;
    public int salePrice;
    public String[] imagesUrls;
    public String imageUrl;
    public String companyName;
    public String collectionName;
    public String userCollectionName;
    public boolean isDiscount;
    public boolean isAvailable;
    public String productUrl;
    public long collectionId;
    public int companyId;
    public String companyAvatarUrl;
    public boolean isFollowCompany;
    public boolean isCartEnabled;
    public Product[] otherShopProducts;
    public SavedUser[] lastSavedUsers;
    public int savesCount;
    public boolean inSelectMode;
    public boolean isSaved;
    public ProductType[] clones;

    public Product() {

    }

    public Product(long id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return String.valueOf(price);
    }

    public String getBigImageUrl() {
        // Returns a null or empty URL as it is. Otherwise every "m_", anywhere in the URL, becomes
        // "l_", so "x/m_a.jpg" gives "x/l_a.jpg".
        return TextUtils.isEmpty(imageUrl) ? imageUrl : imageUrl.replace("m_", "l_");
    }

    public boolean isClonesEmpty() {
        return this.clones == null || this.clones.length == 0;
    }

    /**
     * The number of grid columns this item spans; it is 1 unless set.
     */
    private int gridSpan = 1;

    @Override
    public int getGridSpan() {
        return gridSpan;
    }

    public void setGridSpan(int gridSpan) {
        this.gridSpan = gridSpan;
    }

    public String getSavesCount() {
        return String.valueOf(savesCount);
    }

    public String getFormattedPrice() {
        // Groups digits with the default locale's separator, then turns commas into spaces. Where
        // the locale uses commas, 1234567 gives "1 234 567"; a locale with another separator keeps
        // it.
        String formattedPriceWithSpace = String.format(Locale.getDefault(), "%,d", price).replace(',', ' ');
        return formattedPriceWithSpace;
    }

    public String getFormattedSalePrice() {
        String formattedPriceWithSpace = String.format(Locale.getDefault(), "%,d", salePrice).replace(',', ' ');
        return formattedPriceWithSpace;
    }
}
