/*
 * Generic RoboSpice POST whose request body and reply share the type T. It sends body as JSON to
 * the API base URL plus a suffix, using the headers from Utils.getHeadersWithBearer(), and returns
 * the reply converted to clazz.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class BasePOSTRequest<T> extends SpringAndroidSpiceRequest<T> {

    private final String url;
    private Class<T> clazz;
    T body;

    /**
     * clazz both tells RoboSpice the result type and drives parsing of the reply, so it must match
     * the class of body.
     */
    public BasePOSTRequest(Class<T> clazz, T body, String suffix) {
        super(clazz);
        this.clazz = clazz;
        this.body = body;
        this.url = suffix;
    }

    @Override
    public T loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<T>(body, Utils.getHeadersWithBearer());
        // The Jackson converter is added so T can be written as JSON and read back. It is appended
        // again on each call.
        getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        ResponseEntity<T> response = getRestTemplate().exchange(
                "https://api.shop.example/" + url, HttpMethod.POST,
                requestEntity, clazz);
        return response.getBody();
    }
}
