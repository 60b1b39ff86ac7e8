/*
 * RoboSpice GET that lists the delivery options for an order and a chosen address. It passes the
 * address as a query parameter, sends the headers from Utils.getHeadersWithBearer(), and returns a
 * DeliveryVariant array.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.DeliveryVariant;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class GetDeliveryVariantsRequest extends SpringAndroidSpiceRequest<DeliveryVariant[]> {
    private final int orderId;
    private final int checkedAddressId;

    public GetDeliveryVariantsRequest(int orderId, int checkedAddressId) {
        super(DeliveryVariant[].class);
        this.orderId = orderId;
        this.checkedAddressId = checkedAddressId;
    }

    @Override
    public DeliveryVariant[] loadDataFromNetwork() throws Exception {
        // For example, orderId 7 and checkedAddressId 3 give
        // "api/v1/orders/7/delivery_variants?addressId=3".
        String url = "api/v1/orders/" + orderId + "/delivery_variants?addressId=" + checkedAddressId;
        HttpEntity<?> requestEntity = new HttpEntity<DeliveryVariant[]>(Utils.getHeadersWithBearer());
        // The Jackson converter is added so the JSON array reply can be parsed into
        // DeliveryVariant objects.
        getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        ResponseEntity<DeliveryVariant[]> response = getRestTemplate().exchange("https://api.shop.example/" + url, HttpMethod.GET, requestEntity, DeliveryVariant[].class);
        // The parsed body is returned as is, so an empty reply can yield null.
        return response.getBody();
    }
}
