/*
 * Marks or unmarks a product for discount alerts with an authenticated POST and reports only the
 * HTTP status. When isDiscount is true the path is notwantdiscount/{productId}, otherwise
 * wantdiscount/{productId}. The JSON reply is read as a MessageResponse, but its body is
 * discarded.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class WantDiscountRequest extends SpringAndroidSpiceRequest<HttpStatus> {
    private final long productId;
    private final boolean isDiscount;

    public WantDiscountRequest(long productId, boolean isDiscount) {
        super(HttpStatus.class);
        this.productId = productId;
        this.isDiscount = isDiscount;
    }

    @Override
    public HttpStatus loadDataFromNetwork() throws Exception {
        final HttpEntity<?> requestEntity =
                new HttpEntity<>(Utils.getHeadersWithBearer());

        // Jackson is registered so that exchange can read the JSON reply as MessageResponse.
        getRestTemplate().getMessageConverters().add(
                new MappingJacksonHttpMessageConverter());

        // Example: productId 42 with isDiscount false posts to collections/wantdiscount/42; with
        // isDiscount true it posts to collections/notwantdiscount/42.
        String varietyUrl = "wantdiscount/" + productId;
        if (this.isDiscount){
            varietyUrl = "notwantdiscount/" + productId;
        }
        final ResponseEntity<MessageResponse> responseEntity
                = getRestTemplate().exchange(
                "https://api.shop.example//api/v1/collections/" + varietyUrl, HttpMethod.POST, requestEntity,
                        MessageResponse.class);
        return responseEntity.getStatusCode();
    }
}
