/*
 * Generic RoboSpice request that sends a DELETE to the API base URL followed by a caller-given
 * path suffix. It uses the headers from Utils.getHeadersWithBearer() and returns the reply body
 * parsed as clazz.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class BaseDELETERequest<T> extends SpringAndroidSpiceRequest<T> {

    private final String url;
    private Class<T> clazz;

    public BaseDELETERequest(Class<T> clazz, String suffix) {
        super(clazz);
        this.clazz = clazz;
        // The suffix is appended directly to the base URL, which ends in "/", so it should not
        // start with a slash.
        this.url = suffix;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<T>(Utils.getHeadersWithBearer());
        ResponseEntity<T> response = getRestTemplate().exchange(
                "https://api.shop.example/" + url, HttpMethod.DELETE,
                requestEntity, clazz);
        // The body is returned as converted, so an empty reply can yield null.
        return response.getBody();
    }
}
