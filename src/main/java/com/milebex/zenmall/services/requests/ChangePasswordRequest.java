/*
 * RoboSpice request that PUTs a ChangePassword object holding the old and new passwords to the
 * change-password endpoint and returns the server's MessageResponse. It builds its own JSON
 * headers instead of calling Utils.getHeadersWithBearer(). Its Authorization value is "Bearer "
 * followed by Utils.getAccessToken().
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.ChangePassword;
import com.milebex.zenmall.services.models.MessageResponse;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class ChangePasswordRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private static final String CHANGE_PASS_URI = "api/v1/users/changepassword";
    private String oldPassword;
    private String newPassword;


    public ChangePasswordRequest(String oldPassword, String newPassword) {
        super(MessageResponse.class);
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }


    public MessageResponse loadDataFromNetwork() throws Exception {

        // The JSON content type tells the server, and RestTemplate's converter choice, that the
        // ChangePassword entity is written as JSON.
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The anonymous HttpAuthentication produces the header text by joining "Bearer " and the
        // current access token.
        headers.setAuthorization(new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + Utils.getAccessToken();
            }
        });

        // The passwords are copied from the fields as given, with no hashing or checks here.
        ChangePassword cp = new ChangePassword();
        cp.setOldPassword(this.oldPassword);
        cp.setNewPassword(this.newPassword);

        HttpEntity<ChangePassword> request = new HttpEntity<ChangePassword>(cp, headers);

        ResponseEntity<MessageResponse> response = getRestTemplate().exchange(
                BASE_URI + CHANGE_PASS_URI, HttpMethod.PUT,
                request, MessageResponse.class);

        // The reply body is returned as parsed, so an empty reply can yield null.
        return response.getBody();
    }
}
