/*
 * Carries a notification whose payload is an EventLog, adding the expert subscription id as a
 * long.
 */
package com.milebex.zenmall.services.models;

import com.milebex.zenmall.models.EventLog;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EventLogNotification extends Notification<EventLog> {
    public long expertSubId;
}
