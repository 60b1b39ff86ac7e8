/*
 * Reports a new push registration id for this device with an authenticated PUT. The constructor
 * stores the push id and reads the device's ANDROID_ID through the application context.
 * loadDataFromNetwork later sends both in one JSON object with the bearer headers from Utils and
 * returns the decoded MessageResponse.
 */
package com.milebex.zenmall.services.requests;

import android.content.Context;
import android.provider.Settings;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.codehaus.jackson.node.JsonNodeFactory;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * PUTs the new GCM registration id together with this device's ANDROID_ID and returns the
 * server's message.
 */
public class UpdatePushIdRequest extends SpringAndroidSpiceRequest<MessageResponse> {

    private static final String BASE_URI = "https://api.shop.example/";
    private String pushId;
    private String deviceId;

    public UpdatePushIdRequest(String pushId, Context context) {
        super(MessageResponse.class);
        this.pushId = pushId;
        // This is the same lookup SignOutRequest uses, so both requests name the device by the
        // same key.
        this.deviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    @Override
    public MessageResponse loadDataFromNetwork() throws Exception {
        JsonNodeFactory factory = JsonNodeFactory.instance;
        ObjectNode jsonObject = factory.objectNode();
        // The field names pushId and deviceId form the JSON body the endpoint receives, and
        // renaming either changes what is sent.
        jsonObject.put("pushId", pushId);
        jsonObject.put("deviceId", deviceId);

        HttpEntity<ObjectNode> entity = new HttpEntity<ObjectNode>(jsonObject, Utils.getHeadersWithBearer());
        ResponseEntity<MessageResponse> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/users/pushid", HttpMethod.PUT,
                entity, MessageResponse.class);
        return response.getBody();
    }
}
