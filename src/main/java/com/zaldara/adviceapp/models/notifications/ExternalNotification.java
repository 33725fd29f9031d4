/*
 * Plain data holder for an external notification with an id, title and link.
 */
package com.zaldara.adviceapp.models.notifications;

public class ExternalNotification {
    public int id;
    public String title;
    public String link;
}
