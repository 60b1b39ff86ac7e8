/*
 * RoboSpice request that POSTs a caller-supplied JSON body to the add_to_cart endpoint of one
 * product. It yields only the HTTP status code. The body is sent as given, with the headers
 * returned by Utils.getHeadersWithBearer(). The product id goes straight into the path.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.services.models.MessageResponse;

import org.codehaus.jackson.JsonNode;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;

public class AddProductToCartRequest extends SpringAndroidSpiceRequest<HttpStatus> {
    private long productId;
    private JsonNode params;

    public AddProductToCartRequest(long productId, JsonNode params) {
        super(HttpStatus.class);
        this.productId = productId;
        this.params = params;
    }

    @Override
    public HttpStatus loadDataFromNetwork() throws Exception {
        HttpEntity<?> requestEntity = new HttpEntity<JsonNode>(params, Utils.getHeadersWithBearer());
        // The Jackson converter is added before exchange so the RestTemplate can write the
        // JsonNode body and read the MessageResponse reply. This runs on every call to
        // loadDataFromNetwork.
        getRestTemplate().getMessageConverters().add(new MappingJacksonHttpMessageConverter());
        ResponseEntity<MessageResponse> response = getRestTemplate().exchange("https://api.shop.example/api/v1/products/" + productId + "/add_to_cart", HttpMethod.POST, requestEntity, MessageResponse.class);
        // The MessageResponse body is parsed but dropped. Callers see only the status, such as 200
        // when the request succeeds.
        return response.getStatusCode();
    }
}
