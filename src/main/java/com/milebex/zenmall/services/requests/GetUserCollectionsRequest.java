/*
 * Fetches one page of a user's collections: the user id, skip and count are concatenated into the
 * path and query, bearer headers are attached, and the parsed Collection array is returned.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs one page of a user's collections: count entries after skipping the first skip.
 */
public class GetUserCollectionsRequest extends SpringAndroidSpiceRequest<Collection[]> {

    private static final String BASE_URI = "https://api.shop.example/";
    /**
     * The id and paging values are fixed at construction, so each further page needs a new request
     * object.
     */
    private long userId;
    private int skip;
    private int count;

    public GetUserCollectionsRequest(long userId, int skip, int count) {
        super(Collection[].class);
        this.userId = userId;
        this.skip = skip;
        this.count = count;
    }

    @Override
    public Collection[] loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        // For userId 7, skip 20 and count 10 the URL ends in users/7/collections?skip=20&count=10,
        // which is the third page when pages hold 10 entries. Neither value is range-checked
        // before it is sent.
        ResponseEntity<Collection[]> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/" + userId + "/collections?skip=" + skip + "&count=" + count,
                HttpMethod.GET, requestEntity, Collection[].class);
        return response.getBody();
    }
}
