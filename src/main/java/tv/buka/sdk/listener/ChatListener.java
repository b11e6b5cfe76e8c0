/*
 * Callback invoked with each received chat message.
 */
package tv.buka.sdk.listener;

import tv.buka.sdk.entity.Chat;

public interface ChatListener {
    void onChatReceive(Chat chat);
}
