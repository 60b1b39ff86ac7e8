/*
 * One row of search results or suggestions, read from JSON or built locally from a Service. The
 * type field picks which of the other fields matter. The two JsonIgnore fields hold client-side
 * state only.
 */
package com.milebex.zenmall.services.models;

import com.milebex.zenmall.models.Service;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchItem {
    /**
     * Codes for the type field. The divider code is negative, which keeps it apart from the
     * positive content kinds 1 to 6.
     */
    public static final int TYPE_DIVIDER = -1;
    public static final int TYPE_PRODUCT = 1;
    public static final int TYPE_CATEGORY = 2;
    public static final int TYPE_SHOP = 3;
    public static final int TYPE_USER = 4;
    public static final int TYPE_SEARCH_REQUEST = 5;
    public static final int TYPE_COLLECTION = 6;
    /**
     * Values intended for gaTag, naming where a suggestion came from: a trend, autocomplete or the
     * search history.
     */
    public static final String GA_TREND = "trend";
    public static final String GA_AUTOCOMPLETE = "autocomplete";
    public static final String GA_HISTORY = "history";

    public long id;
    public String text;
    public long userId;
    public String title;
    public String previewUrl;
    public int type;
    public int count;
    public long productId;
    public long collectionId;
    public int companyId;
    public long serviceId;
    /**
     * hasChild and gaTag are JsonIgnore, so Jackson neither fills them from a response nor writes
     * them out. They are set only in code, as the Service constructor does for hasChild.
     */
    @JsonIgnore
    public boolean hasChild;
    @JsonIgnore
    public String gaTag;

    public SearchItem() {
    }

    /**
     * Turns a category Service into a row of TYPE_CATEGORY. id and serviceId both take the service
     * id, and the icon URL becomes the preview. Text, counts and the product, collection, user and
     * company ids keep their defaults of null or 0.
     */
    public SearchItem(Service service){
        this.id = service.getId();
        this.serviceId = service.getId();
        this.title = service.getTitle();
        this.type = TYPE_CATEGORY;
        this.previewUrl = service.iconImgUrl;
        this.hasChild = service.isHasChild();
    }
}
