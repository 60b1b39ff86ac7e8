/*
 * Wraps the email and language code given at construction in a RecoveryMessage, posts it as JSON,
 * and returns the MessageResponse parsed from the reply. Neither value is checked on the client
 * before it is sent.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.services.models.MessageResponse;
import com.milebex.zenmall.services.models.RecoveryMessage;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * POSTs the email and language code to the password-recovery endpoint and returns the server's
 * message. The user is not signed in, so no bearer header is sent.
 */
public class RecoveryPasswordRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private String email;
    private String lang;

    public RecoveryPasswordRequest(String email, String lang) {
        super(MessageResponse.class);
        this.email = email;
        this.lang = lang;
    }

    @Override
    public MessageResponse loadDataFromNetwork() throws Exception {
        HttpHeaders headers = new HttpHeaders();
        // Marks the body as JSON, so the rest template serialises the RecoveryMessage with its
        // JSON converter.
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<RecoveryMessage> entity = new HttpEntity<RecoveryMessage>(
                new RecoveryMessage(email, lang), headers);
        // With Spring's default error handler, a 4xx or 5xx reply makes exchange throw instead of
        // returning a body, so the request fails rather than yielding an empty message.
        ResponseEntity<MessageResponse> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/recoverypassword", HttpMethod.POST,
                entity, MessageResponse.class);
        return response.getBody();
    }
}
