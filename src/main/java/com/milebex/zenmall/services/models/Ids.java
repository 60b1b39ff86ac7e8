/*
 * Wraps an array of long identifiers that Jackson reads and writes under the "ids" key. Unknown
 * JSON keys are skipped rather than failing the read.
 */
package com.milebex.zenmall.services.models;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Ids {

    @JsonProperty
    private long[] ids;

    public Ids() {
    }

    public Ids(long[] ids) {
        this.ids = ids;
    }

    public long[] getIds() {
        return ids;
    }
}
