package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Order;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs the current user's orders. filter is the whole query string, e.g. "eqStatus=0" for the
 * cart or "notEqStatus=0" for the order history.
 */
public class GetUserOrdersRequest extends SpringAndroidSpiceRequest<Order[]> {

    private String filter;

    public GetUserOrdersRequest(String filter) {
        super(Order[].class);
        this.filter = filter;
    }

    @Override
    public Order[] loadDataFromNetwork() throws Exception {
        HttpEntity<?> headers = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        ResponseEntity<Order[]> response = getRestTemplate().exchange("https://api.shop.example/api/v1/orders?" + filter, HttpMethod.GET, headers, Order[].class);
        return response.getBody();
    }
}
