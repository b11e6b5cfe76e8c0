/*
 * Chat manager contract: broadcast a message or send it to one session id, optionally with a
 * receipt listener, and read the stored chats.
 */
package tv.buka.sdk.listener.manager;

import java.util.List;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.listener.ReceiptListener;

public interface ChatManagerListener extends ManagerListener<ChatListener> {
    void sendBroadcastChat(String message);

    void sendBroadcastChat(String message, ReceiptListener<?> receiptListener);

    void sendUnicastChat(String message, String sessionId);

    void sendUnicastChat(String message, String sessionId, ReceiptListener<?> receiptListener);

    List<Chat> getChatArr();
}
