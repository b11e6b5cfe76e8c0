/*
 * Stores received chats in arrival order and notifies each listener in registration order. Storing
 * (addChat) and notifying (onChatReceive) are separate calls, so a subclass does both.
 */
package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.listener.ChatListener;
import tv.buka.sdk.manager.Manager;

/**
 * 聊天管理器
 */
public class BaseChatManager extends Manager<ChatListener> {
    private List<Chat> chatArr = new ArrayList<>();

    protected void onChatReceive(Chat chat) {
        // Size is read again on every pass, so a listener added during dispatch is also called in
        // that pass.
        for (int i = 0; i < getListenerArr().size(); i++) {
            getListenerArr().get(i).onChatReceive(chat);
        }
    }

    protected void addChat(Chat chat) {
        chatArr.add(chat);
    }

    protected List<Chat> getChatArr() {
        return chatArr;
    }
}
