/*
 * Data holder for a room: its info sits in msg, alongside min_index, max_index and a last_log list
 * of Message entries reused from MessageItem.
 */
package com.youdao.dict.player.model;

import java.util.List;

public class RoomItem extends BastItem {

    public RoomInfo msg;
    public int min_index;
    public int max_index;
    public List<MessageItem.Message> last_log;

    public static class RoomInfo {

        public String topic_id;
        public String room_id;
        public String user_id;
        public String nick_name;
        public int user_count;
        public String avatar;

        /**
         * Leaves out avatar from the printed fields.
         */
        @Override
        public String toString() {
            return "RoomInfo{" +
                    "topic_id='" + topic_id + '\'' +
                    ", room_id='" + room_id + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", nick_name='" + nick_name + '\'' +
                    ", user_count=" + user_count +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "RoomItem{" +
                "msg=" + msg +
                ", min_index=" + min_index +
                ", max_index=" + max_index +
                ", last_log=" + last_log +
                '}';
    }

}
