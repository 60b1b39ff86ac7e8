/*
 * RoboSpice GET that fetches one company by id from the companies endpoint. It sends the headers
 * from Utils.getHeadersWithBearer() and returns the reply parsed as a Company.
 */
package com.milebex.zenmall.services.requests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.milebex.zenmall.helpers.Utils;
import com.milebex.zenmall.models.Company;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

public class GetCompanyInfoRequest extends SpringAndroidSpiceRequest<Company> {
    private static final String BASE_URI = "https://api.shop.example/";
    private long companyId;

    public GetCompanyInfoRequest(long companyId) {
        super(Company.class);
        this.companyId = companyId;
    }

    public Company loadDataFromNetwork() throws Exception {
        HttpEntity<?> entity = new HttpEntity<Object>(Utils.getHeadersWithBearer());
        ResponseEntity<Company> myEntity = getRestTemplate().exchange(
                BASE_URI + "api/v1/companies/" + companyId,
                HttpMethod.GET, entity, Company.class);
        // The parsed body is returned as is, so an empty reply can yield null.
        return myEntity.getBody();
    }
}
