package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Saves a product to a collection (POST) or removes it (DELETE); the method is passed in. The
 * removal is sent with collectionId 0, meaning whichever of the user's collections holds it.
 * Returns the server's message, or null when the body is empty.
 */
public class SaveRemoveProductToCollectionRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private long productId;
    private int collectionId;
    private HttpMethod method;

    public SaveRemoveProductToCollectionRequest(long productId, int collectionId, HttpMethod method) {
        super(MessageResponse.class);
        this.productId = productId;
        this.collectionId = collectionId;
        this.method = method;
    }

    @Override
    public MessageResponse loadDataFromNetwork() throws Exception {
        // The request has no body, only the bearer headers from Utils.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        // For example, product 42 saved to collection 7 posts to
        // ".../api/v1/collections/7/products/42".
        ResponseEntity<MessageResponse> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/collections/" + collectionId + "/products/" + productId,
                method, requestEntity, MessageResponse.class);
        return response.getBody();
    }
}
