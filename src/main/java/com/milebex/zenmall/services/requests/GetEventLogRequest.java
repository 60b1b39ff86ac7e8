/*
 * RoboSpice GET that pages through event logs using count and skip query parameters and returns
 * them as an EventLog array. It builds its own JSON headers, with an Authorization value of
 * "Bearer " plus Utils.getAccessToken().
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.EventLog;

import org.springframework.http.HttpAuthentication;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

public class GetEventLogRequest extends SpringAndroidSpiceRequest<EventLog[]> {

	private static final String BASE_URI = "https://api.shop.example/";
	private int skip;
	private int count;

    /**
     * The arguments come in the order count, then skip, while the fields are declared the other
     * way round, so callers must match this order.
     */
    public GetEventLogRequest(int count, int skip) {
        super(EventLog[].class);
		this.count = count;
		this.skip = skip;
    }


    public EventLog[] loadDataFromNetwork() throws Exception {

        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // The header value joins "Bearer " with the current access token.
        headers.setAuthorization(new HttpAuthentication() {
            @Override
            public String getHeaderValue() {
                return "Bearer " + Utils.getAccessToken();
            }
        });
        HttpEntity<?> requestEntity = new HttpEntity<Object>(headers);

        // For example, count 20 and skip 40 request "api/v1/eventlogs/v2?count=20&skip=40", which
        // is the third page of 20.
        ResponseEntity<EventLog[]> response = getRestTemplate().exchange(
                BASE_URI + "api/v1/eventlogs/v2" + "?count="+count+"&skip="+skip, HttpMethod.GET,
                requestEntity, EventLog[].class);

        return response.getBody();
    }
}
