/*
 * Holds one notification as read-only strings. date is plain text and type is a free string, so
 * any sorting or filtering on them depends on the text the server sends, since nothing checks it
 * here.
 */
package com.garlevio.darmoresidence.model.notification;

/**
 * One notification or message of the notifications screen.
 */
public class NotificationResponse {

    private String id;
    private String type;
    private String title;
    private String message;
    private String date;

    public NotificationResponse() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
