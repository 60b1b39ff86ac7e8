package com.milebex.zenmall.services.models;

/**
 * Base of the push notification models; T is the model the notification is about (e.g.
 * EventLogNotification extends Notification&lt;EventLog&gt;).
 */
public class Notification<T> {

}
