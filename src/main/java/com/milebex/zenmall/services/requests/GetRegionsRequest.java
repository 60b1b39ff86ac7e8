package com.milebex.zenmall.services.requests;

import com.milebex.zenmall.models.Region;

/**
 * Cities whose title matches the typed text, for the city autocomplete. The text is put in the
 * query as typed; the rest template encodes the URL once.
 */
public class GetRegionsRequest extends BaseGetRequest<Region[]> {

    public GetRegionsRequest(String query) {
        super(Region[].class, "api/v1/regions?q=" + query);
    }
}
