package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SearchFilter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs the filter choices (price range, colours, vendors, sizes) for a search query.
 */
public class GetSearchFilterRequest extends SpringAndroidSpiceRequest<SearchFilter> {

    private static final String BASE_URI = "https://api.shop.example/";
    private String query;

    public GetSearchFilterRequest(String query) {
        super(SearchFilter.class);
        this.query = query;
    }

    @Override
    public SearchFilter loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        // The query goes in as a URI variable, so RestTemplate encodes it exactly once, "&" and
        // "#" included.
        ResponseEntity<SearchFilter> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/products/filters/search?q={q}",
                HttpMethod.GET, requestEntity, SearchFilter.class, query);
        return response.getBody();
    }
}
