/*
 * RoboSpice GET that fetches one order by its int id, using the headers from
 * Utils.getHeadersWithBearer(), and returns the reply parsed as an Order.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Order;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class GetOrderByIdRequest extends SpringAndroidSpiceRequest<Order> {

    private int orderId;

    public GetOrderByIdRequest(int orderId) {
        super(Order.class);
        this.orderId = orderId;
    }

    @Override
    public Order loadDataFromNetwork() throws Exception {
        HttpEntity<?> headers = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        ResponseEntity<Order> response = getRestTemplate().exchange("https://api.shop.example/api/v1/orders/" + orderId, HttpMethod.GET, headers, Order.class);
        // The parsed body is returned as is, so an empty reply can yield null.
        return response.getBody();
    }
}
