/*
 * Carries an integer result code plus optional payload between screens. Each constructor fills
 * only the fields its case needs and leaves the rest at zero or null: a product id with a code, or
 * a collection id and title with a code.
 */
package com.milebex.zenmall.models;

public class ResultMessage {

    public static final int REQUEST_CODE_DELETE_PRODUCT = 0x75;

    public static final int RESULT_COLLECTION_DELETED = 0x16;
    public static final int RESULT_COLLECTION_RENAMED = 0x17;
    public static final int RESULT_PRODUCT_DELETED = 0x18;
    public static final int RESULT_FILTERS_UPDATED = 0x1b;
    public static final int RESULT_FEED_CONFIGURED = 0x1c;
    public static final int RESULT_PAYMENT_SUCCESS = 0x1d;
    public static final int RESULT_PAYMENT_FAILED = 0x1e;
    public static final int RESULT_PAYMENT_UNKNOWN_PROTOCOL = 0x1f;

    public static final String PRODUCT_ID = "product_id";

    public int resultCode;
    public String title;
    public String image;
    public long myCollectionId;
    public long productId;

    /**
     * Used when only the code matters; every payload field keeps its default.
     */
    public ResultMessage(int code) {
        resultCode = code;
    }

    public ResultMessage(long productId, int code) {
        this.productId = productId;
        this.resultCode = code;
    }

    public ResultMessage(long colId, String title, int code) {
        this.myCollectionId = colId;
        this.title = title;
        this.resultCode = code;
    }

}
