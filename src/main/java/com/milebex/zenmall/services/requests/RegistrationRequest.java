package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * POSTs a new user (email, MD5 password, nickname, sex, push and device ids, language) and returns
 * the created User. Sent before any token exists, so there is no bearer header.
 */
public class RegistrationRequest extends SpringAndroidSpiceRequest<User> {

    private static final String BASE_URI = "https://api.shop.example/";
    private User user;

    public RegistrationRequest(User user) {
        super(User.class);
        this.user = user;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<User> requestEntity = new HttpEntity<User>(user, headers);
        ResponseEntity<User> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users", HttpMethod.POST,
                requestEntity, User.class);
        return response.getBody();
    }
}
