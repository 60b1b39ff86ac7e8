package com.milebex.zenmall.services.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Reply of the token call. expiresIn is the token's lifetime in seconds.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenResponse {

    public String accessToken;
    public long expiresIn;

}
