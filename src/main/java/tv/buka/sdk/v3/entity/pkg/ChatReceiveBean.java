/*
 * Holds a chat record and converts it to a new Chat; toChat copies only send_session_id and
 * message into it.
 */
package tv.buka.sdk.v3.entity.pkg;

import tv.buka.sdk.entity.Chat;

public class ChatReceiveBean {
    private String send_session_id;
    private String receive_session_id;
    private String message;
    private long add_time;
    private int send_type;

    public Chat toChat() {
        Chat chat = new Chat();
        chat.setSend_session_id(send_session_id);
        chat.setMessage(message);
        return chat;
    }
}
