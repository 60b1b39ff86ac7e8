package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * POSTs the user's credentials (email and MD5 password, plus device, push and social ids) to the
 * login endpoint and returns the signed-in User. No access token exists yet, so no bearer header is
 * sent.
 */
public class AuthRequest extends SpringAndroidSpiceRequest<User> {

    private static final String BASE_URI = "https://api.shop.example/";
    private User user;

    public AuthRequest(User user) {
        super(User.class);
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<User> requestEntity = new HttpEntity<User>(user, headers);
        ResponseEntity<User> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/login", HttpMethod.POST,
                requestEntity, User.class);
        return response.getBody();
    }
}
