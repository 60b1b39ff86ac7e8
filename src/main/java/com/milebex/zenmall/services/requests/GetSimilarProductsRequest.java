/*
 * Fetches the products listed under one product id, using bearer headers, and returns them as an
 * array. suffix is appended straight after productId with no separator, so it has to begin with
 * "/": for productId 42 and suffix "/similar/products?skip=0&count=20" the URL ends in
 * products/42/similar/products?skip=0&count=20.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Product;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/**
 * GETs a list of products related to one product. suffix follows the product id directly, e.g.
 * "/similar/products?skip=0&count=20" or "/recommended/products?skip=0&count=20".
 */
public class GetSimilarProductsRequest extends SpringAndroidSpiceRequest<Product[]> {

    private long productId;
    private String suffix;

    public GetSimilarProductsRequest(long productId, String suffix) {
        super(Product[].class);
        this.productId = productId;
        this.suffix = suffix;
    }

    @Override
    public Product[] loadDataFromNetwork() throws Exception {
        HttpEntity<?> headers = new HttpEntity<Object>(
                Utils.getHeadersWithBearer());
        // The whole URL is built by concatenation before the call, and no URI variables are
        // passed.
        ResponseEntity<Product[]> response = getRestTemplate().exchange(
                "https://api.shop.example/api/v1/products/" + productId + suffix,
                HttpMethod.GET, headers, Product[].class);
        // getBody can be null when the reply has no body, so callers may get null instead of an
        // empty array.
        return response.getBody();
    }
}
