/*
 * Fetches the trends Filter for one gender code, attaching bearer headers, and returns the Filter
 * parsed from the reply body.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Filter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs the trends filter for a gender: 1 male, 2 female, 3 any, or 0 for the user's saved filter.
 */
public class GetUserFiltersRequest extends SpringAndroidSpiceRequest<Filter> {

    private static final String BASE_URI = "https://api.shop.example/";
    /**
     * Sent as given with no range check, so a code outside 0 to 3 reaches the server unchanged.
     */
    private int gender;

    public GetUserFiltersRequest(int gender) {
        super(Filter.class);
        this.gender = gender;
    }

    @Override
    public Filter loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        // For gender 2 the request is a GET to the path ending in users/filters?gender=2.
        ResponseEntity<Filter> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/filters?gender=" + gender,
                HttpMethod.GET, requestEntity, Filter.class);
        return response.getBody();
    }
}
