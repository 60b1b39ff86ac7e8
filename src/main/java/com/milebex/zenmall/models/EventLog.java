/*
 * Holds one activity-feed event read from JSON, with type holding an EventLogType value. The other
 * fields combine the ids, names, counts and lists that different kinds of event use, and they keep
 * their defaults when absent from the JSON.
 */
package com.milebex.zenmall.models;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventLog {

    public Date modifyDate;
    public int type;

    public long id;
    public long pubId;
    public long productId;
    public long collectionId;
    public int companyId;
    public long followerId;
    public String companyName;
    public String blogTitle;
    public String blogUrl;
    public String collectionName;
    public String productName;
    public long anotherCount;
    public String avatarUrl;

    @JsonProperty("usersIds")
    public List<Long> usersIds;

    public List<String> imgUrls;

    public List<String> nicknames;

    public EventLog() {

    }

    public EventLog(long id, int type) {
        this.type = type;
        this.id = id;
    }

    public long serviceId;


    public long actionId;
    public String lastMessageText;
    public int socialNet;

}
