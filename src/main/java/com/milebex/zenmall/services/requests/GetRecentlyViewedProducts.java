/*
 * RoboSpice GET with no parameters that fetches the current user's recently viewed products from
 * the myviews endpoint. It uses the headers from Utils.getHeadersWithBearer() and returns them as
 * a Product array.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Product;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class GetRecentlyViewedProducts extends SpringAndroidSpiceRequest<Product[]> {

    public GetRecentlyViewedProducts() {
        super(Product[].class);
    }

    @Override
    public Product[] loadDataFromNetwork() throws Exception {
        HttpEntity<?> headers = new HttpEntity<Object>(
                Utils.getHeadersWithBearer());
        ResponseEntity<Product[]> response = getRestTemplate().exchange(
                "https://api.shop.example/api/v1/products/myviews",
                HttpMethod.GET, headers, Product[].class);
        // The parsed array is returned as is, so an empty reply can yield null rather than an
        // empty array.
        return response.getBody();
    }
}
