/*
 * RoboSpice request that POSTs the given password as a one-key JSON object to the delete/me user
 * endpoint. It sends the headers from Utils.getHeadersWithBearer() and returns the server's
 * MessageResponse.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class DeactivateAccountRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private String md5Password;

    public DeactivateAccountRequest(String password){
        super(MessageResponse.class);
        // The string is stored exactly as passed. No hashing happens in this class.
        this.md5Password = password;
    }

    @Override
    public MessageResponse loadDataFromNetwork() throws Exception {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode jsonObject = factory.objectNode();

        // The body has the form {"password": value}, built with Jackson's tree API instead of a
        // model class.
        jsonObject.put("password", md5Password);
        HttpEntity<ObjectNode> entity = new HttpEntity<ObjectNode>(
                jsonObject,
                Utils.getHeadersWithBearer());
        // Without the Jackson converter the RestTemplate could not write the ObjectNode or read
        // the MessageResponse.
        getRestTemplate().getMessageConverters().add(
                new MappingJacksonHttpMessageConverter());
        ResponseEntity<MessageResponse> response =
                getRestTemplate()
                        .exchange(
                        BASE_URI+"api/v1/users/delete/me", HttpMethod.POST, entity, MessageResponse.class);
        // The reply body is returned as parsed, so an empty reply can yield null.
        return response.getBody();
    }
}
