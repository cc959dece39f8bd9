/*
 * Carries one push notification: fastjson fills a new instance through the no-arg constructor and
 * setters, and receivers switch on type to decide how to treat it. The second constructor builds
 * type-only events, leaving id and timestamp 0 and msg and title null.
 */
package com.ixvofen.orun.model;

/**
 * A push message, parsed by fastjson from the payload's "orun" value. It is also posted on the
 * EventBus by itself, with only a type, to tell the home screen to hide the chat badge.
 */
public class PushMessageModel {

    public enum MESSAGE_TYPE {
        NEW_LETTER, ACHIEVEMENT, FRIEND_ADD, FRIEND_CONFIRM, FRIEND_REJECT, FRIEND_START, FRIEND_FINISH, DISMISS_CHAT_BADGE
    }

    /**
     * Null until set; a Java switch on a null enum value throws NullPointerException.
     */
    private MESSAGE_TYPE type;

    /**
     * The user the message comes from.
     */
    private int id;

    private String msg;

    private String title;

    /**
     * In seconds.
     */
    private long timestamp;

    public PushMessageModel() {
    }

    public PushMessageModel(MESSAGE_TYPE type) {
        this.type = type;
    }

    public MESSAGE_TYPE getType() {
        return type;
    }

    public void setType(MESSAGE_TYPE type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Used for logging; prints every field, with a null msg or title shown as the word null.
        return "PushMessageModel{" +
                "type=" + type +
                ", id=" + id +
                ", msg='" + msg + '\'' +
                ", title='" + title + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
