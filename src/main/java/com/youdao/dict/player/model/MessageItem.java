/*
 * Data holder for a list of messages with a user count; each Message may nest another Message as
 * its quote, so quotes can chain.
 */
package com.youdao.dict.player.model;

import java.util.List;

public class MessageItem extends BastItem{

    public int user_count;
    public List<Message> msg;

    public static class Message {

        public String nick_name;
        public String avatar;
        public String user_id;
        public String msg;
        public String msg_id;
        public int type;
        public long time;
        public String audio;
        public String images;
        public String video;
        public String thumb_image;
        public Message quote;
    }
}
