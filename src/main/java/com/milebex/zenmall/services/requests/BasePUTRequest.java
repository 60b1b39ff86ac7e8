/*
 * RoboSpice PUT that sends body, with the headers from Utils.getHeadersWithBearer(), to the API
 * base URL plus a suffix. Its result is the HTTP status code rather than a parsed object.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class BasePUTRequest<T> extends SpringAndroidSpiceRequest<HttpStatus> {

    private final String url;
    private Class<T> clazz;
    T body;

    public BasePUTRequest(T body, String suffix) {
        super(HttpStatus.class);
        this.clazz = clazz;
        this.body = body;
        this.url = suffix;
    }

    @Override
    public HttpStatus loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<T>(body, Utils.getHeadersWithBearer());
        ResponseEntity<T> response = getRestTemplate().exchange(
                "https://api.shop.example/" + url, HttpMethod.PUT,
                requestEntity, clazz);
        // Only the status code is passed back, so callers judge success from values such as 200 or
        // 204.
        return response.getStatusCode();
    }
}
