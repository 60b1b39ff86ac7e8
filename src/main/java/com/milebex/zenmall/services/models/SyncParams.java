/*
 * Plain bean pairing the caller's own pub id with the date of the last subscriber message. It has
 * no JSON annotations, so Jackson's defaults apply if it is ever serialized.
 */
package com.milebex.zenmall.services.models;

import java.util.Date;

public class SyncParams {
    private long ownPubId;
    private Date lastSubscriberMessageDate;

    public long getOwnPubId() {
        return ownPubId;
    }

    public void setOwnPubId(long ownPubId) {
        this.ownPubId = ownPubId;
    }

    public Date getLastSubscriberMessageDate() {
        return lastSubscriberMessageDate;
    }

    public void setLastSubscriberMessageDate(Date lastSubscriberMessageDate) {
        this.lastSubscriberMessageDate = lastSubscriberMessageDate;
    }
}
