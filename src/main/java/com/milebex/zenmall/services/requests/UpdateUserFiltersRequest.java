/*
 * Sends the user's Filter object as the JSON body of an authenticated PUT and returns the server's
 * MessageResponse. The filter is held from construction until the spice service runs
 * loadDataFromNetwork.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Filter;
import com.milebex.zenmall.services.models.MessageResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * PUTs the user's trends filter (gender, checked service ids, price range and direction) and
 * returns the server's message.
 */
public class UpdateUserFiltersRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private Filter filter;

    public UpdateUserFiltersRequest(Filter filter) {
        super(MessageResponse.class);
        this.filter = filter;
    }

    @Override
    public MessageResponse loadDataFromNetwork() throws Exception {
        // The RestTemplate's message converters serialize the Filter, so its serialized properties
        // decide the JSON fields; the bearer headers come from Utils.
        HttpEntity<Filter> requestEntity = new HttpEntity<Filter>(filter, Utils.getHeadersWithBearer());
        ResponseEntity<MessageResponse> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/filters", HttpMethod.PUT,
                requestEntity, MessageResponse.class);
        return response.getBody();
    }
}
