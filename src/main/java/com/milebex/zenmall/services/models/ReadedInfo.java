package com.milebex.zenmall.services.models;

import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReadedInfo {
    public long[] eventIds;
    public long userId;
    public long[] ids;
    public long pubId;

    public ReadedInfo(){}

    /**
    * @param id - userId or pubId
    * @param isUserId - true if id is the userId, otherwise it false
    */
    public ReadedInfo(long id, boolean isUserId){
        if (isUserId){
            this.userId = id;
        } else {
            this.pubId = id;
        }

        ids = null;
    }

    /**
     * Unboxes the list into ids. A null list or a null element throws NullPointerException.
     */
    public ReadedInfo(List<Long> ids){
        this.ids = ArrayUtils.toPrimitive(ids.toArray(new Long[ids.size()]));
    }
}
