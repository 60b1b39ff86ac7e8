/*
 * Fetches one collection by id with a GET request whose headers come from
 * Utils.getHeadersWithBearer, and maps the JSON body to a Collection; the spice service calls
 * loadDataFromNetwork on its own worker thread, not the UI thread.
 */
package com.milebex.zenmall.services;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Collection;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;

public class GetCollectionRequest extends SpringAndroidSpiceRequest<Collection> {

    private long mCollectionId;

    public GetCollectionRequest(long collectionId) {
        super(Collection.class);
        this.mCollectionId = collectionId;
    }

    @Override
    public Collection loadDataFromNetwork() throws Exception {
        // The entity has no body; it exists only to carry the headers into exchange.
        HttpEntity<?> entity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        return getRestTemplate().exchange("https://api.shop.example/api/v1/collections/" + mCollectionId,
                HttpMethod.GET, entity, Collection.class).getBody();
    }
}
