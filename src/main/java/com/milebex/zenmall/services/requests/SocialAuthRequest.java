package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * POSTs the social network account and returns the signed-in User. The server answers 409 when it
 * needs an email and 410 when it needs the password of an existing account; the caller then sends
 * the same account again with that field set. No bearer header is sent.
 */
public class SocialAuthRequest extends SpringAndroidSpiceRequest<User> {

    private static final String BASE_URI = "https://api.shop.example/";
    private SocialAccount account;

    public SocialAuthRequest(SocialAccount account) {
        super(User.class);
        this.account = account;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<SocialAccount> requestEntity = new HttpEntity<SocialAccount>(account, headers);
        ResponseEntity<User> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/social", HttpMethod.POST,
                requestEntity, User.class);
        return response.getBody();
    }
}
