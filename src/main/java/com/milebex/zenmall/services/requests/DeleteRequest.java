/*
 * RoboSpice request that sends a DELETE to a path built from a caller prefix and a numeric id. It
 * uses the headers from Utils.getHeadersWithBearer() and yields only the HTTP status code.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

public class DeleteRequest extends SpringAndroidSpiceRequest<HttpStatus> {
    private static final String BASE_URI = "https://api.shop.example/";
    private long id;
    private String urlPath;

    /**
     * urlPath must end in "/" because the id is concatenated with no separator.
     */
    public DeleteRequest(long id, String urlPath) {
        super(HttpStatus.class);
        this.id = id;
        this.urlPath = urlPath;
    }


    public HttpStatus loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<MessageResponse>(Utils.getHeadersWithBearer());
        ResponseEntity<MessageResponse> response =
                getRestTemplate().exchange(
                        BASE_URI + urlPath + id,
                        HttpMethod.DELETE, requestEntity,
                        MessageResponse.class);

        // Any MessageResponse body is dropped. Callers get only the status code.
        return response.getStatusCode();
    }
}
