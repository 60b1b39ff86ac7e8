/*
 * Replaces the server's copy of the user with an authenticated PUT of the User object and returns
 * the User decoded from the response.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * PUTs the whole current user (profile fields and notification settings) and returns the User the
 * server stored.
 */
public class UpdateUserProfileRequest extends SpringAndroidSpiceRequest<User> {

    private static final String BASE_URI = "https://api.shop.example/";
    private User user;

    public UpdateUserProfileRequest(User user) {
        super(User.class);
        // Only the reference is stored, so any changes made to this User before the request runs
        // are what gets sent.
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        // This is the same URL as RegistrationRequest's POST; only the HTTP method and the bearer
        // headers differ.
        HttpEntity<User> requestEntity = new HttpEntity<User>(user, Utils.getHeadersWithBearer());
        ResponseEntity<User> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users", HttpMethod.PUT,
                requestEntity, User.class);
        return response.getBody();
    }
}
