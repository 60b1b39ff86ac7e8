package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.services.models.TokenResponse;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * POSTs email and MD5 password to the token endpoint and returns the access token with its
 * lifetime in seconds. No bearer header is sent.
 */
public class TokenRequest extends SpringAndroidSpiceRequest<TokenResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private String email;
    private String md5Password;

    public TokenRequest(String email, String md5Password) {
        super(TokenResponse.class);
        this.email = email;
        this.md5Password = md5Password;
    }

    @Override
    public TokenResponse loadDataFromNetwork() throws Exception {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode jsonObject = factory.objectNode();
        // The password is sent as given, already MD5-hashed by the caller.
        jsonObject.put("email", email);
        jsonObject.put("password", md5Password);

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        HttpEntity<ObjectNode> entity = new HttpEntity<ObjectNode>(jsonObject, headers);
        ResponseEntity<TokenResponse> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/token", HttpMethod.POST,
                entity, TokenResponse.class);
        return response.getBody();
    }
}
