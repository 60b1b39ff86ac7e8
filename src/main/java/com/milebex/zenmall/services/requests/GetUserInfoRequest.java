/*
 * The reply is parsed into the same User model that is used for the signed-in account, and that
 * model's annotation makes Jackson ignore unknown JSON fields.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs one user's public profile by id with bearer headers and returns the parsed User.
 */
public class GetUserInfoRequest extends SpringAndroidSpiceRequest<User> {

    private long userId;

    public GetUserInfoRequest(long userId) {
        super(User.class);
        this.userId = userId;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // The entity only carries the bearer headers from Utils and has no body.
        HttpEntity<?> headers = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        // For userId 15 the request is a GET to the path ending in users/15; the id is the only
        // variable part of the URL.
        ResponseEntity<User> response = getRestTemplate().exchange("https://api.shop.example/api/v1/users/" + userId, HttpMethod.GET, headers, User.class);
        return response.getBody();
    }
}
