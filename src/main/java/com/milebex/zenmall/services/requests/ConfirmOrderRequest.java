/*
 * RoboSpice request that confirms an order. It flattens selected Params fields into a JSON object,
 * POSTs it to the order's confirm endpoint with the headers from Utils.getHeadersWithBearer(), and
 * returns the reply as a ShopItem array. The order id is used twice, in the path and in the body.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.ShopItem;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ObjectNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class ConfirmOrderRequest extends SpringAndroidSpiceRequest<ShopItem[]> {

    private Params params;

    public ConfirmOrderRequest(Params params) {
        super(ShopItem[].class);
        this.params = params;
    }

    @Override
    public ShopItem[] loadDataFromNetwork() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        // The body is built field by field, so only the five keys written below reach the server.
        // deliveryPrice is not among them.
        ObjectNode body = mapper.createObjectNode();
        body.put("orderId", params.orderId);
        body.put("comment", params.comment);
        body.put("addressId", params.addressId);
        body.put("paymentMethod", params.paymentMethod);
        body.put("deliveryVariantId", params.deliveryVariantId);

        HttpEntity<?> requestEntity = new HttpEntity<JsonNode>(body, Utils.getHeadersWithBearer());
        // The Jackson converter lets the ObjectNode be written and the ShopItem array be read.
        getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        // For example, orderId 12 posts to "api/v1/orders/12/confirm" under the base URL.
        ResponseEntity<ShopItem[]> result = getRestTemplate().exchange("https://api.shop.example/api/v1/orders/" + params.orderId + "/confirm", HttpMethod.POST, requestEntity, ShopItem[].class);
        return result.getBody();
    }

    /**
     * Mutable holder the caller fills before building the request. The int fields default to 0 and
     * comment to null when left unset.
     */
    public static class Params {
        public int orderId;
        public int paymentMethod;
        public int deliveryPrice;
        public int deliveryVariantId;
        public int addressId;
        public String comment;
    }
}
