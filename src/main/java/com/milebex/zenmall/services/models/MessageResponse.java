/*
 * Holds the single "message" string from a server reply, ignoring any other keys.
 */
package com.milebex.zenmall.services.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageResponse {

    public String message;

}
