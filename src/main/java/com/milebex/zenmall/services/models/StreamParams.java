/*
 * Request parameters for a stream: an id, the selected service ids and a modification date, with
 * unknown JSON keys ignored.
 */
package com.milebex.zenmall.services.models;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StreamParams {
    public long id;
    public long[] serviceIds;
    public Date modifyDate;
}
