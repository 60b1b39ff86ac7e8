package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.SocialAccount;
import com.milebex.zenmall.models.User;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * Links a social network account to the signed-in user, or unlinks it, and returns the updated
 * User. action is the last path segment: "merge" or "unmerge".
 */
public class MergeAccountRequest extends SpringAndroidSpiceRequest<User> {

    private static final String BASE_URI = "https://api.shop.example/";
    private SocialAccount account;
    private String action;

    public MergeAccountRequest(SocialAccount account, String action) {
        super(User.class);
        this.account = account;
        this.action = action;
    }

    @Override
    public User loadDataFromNetwork() throws Exception {
        HttpEntity<SocialAccount> requestEntity = new HttpEntity<SocialAccount>(account, Utils.getHeadersWithBearer());
        // For example, "unmerge" posts to ".../api/v1/users/unmerge".
        ResponseEntity<User> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/" + action, HttpMethod.POST,
                requestEntity, User.class);
        return response.getBody();
    }
}
