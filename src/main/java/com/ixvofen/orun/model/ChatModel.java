/*
 * Carries one chat message as public fields: sender id, receiver id, text and send time. The
 * no-argument constructor leaves the ids and sendtime at 0 and content null, while the
 * four-argument constructor sets every field.
 */
package com.ixvofen.orun.model;

public class ChatModel {

    public ChatModel() {

    }

    public ChatModel(int from_user,int to_user, String content, long sendtime) {
        this.from_user = from_user;
        this.to_user = to_user;
        this.content = content;
        this.sendtime = sendtime;
    }

    public int from_user;

    public int to_user;

    public String content;

    public long sendtime;

    @Override
    public String toString() {
        return "ChatModel{" +
                "from_user=" + from_user +
                ", to_user=" + to_user +
                ", content='" + content + '\'' +
                ", sendtime=" + sendtime +
                '}';
    }
}
