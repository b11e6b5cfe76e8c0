/*
 * Renders each chat message as one coloured line of text in a list. For a user message, the sender
 * is found in the SDK user list by session id, and their nickname is read from that user's JSON
 * extend string. The nickname is coloured blue when the sender's session id equals the session id
 * given to the constructor, and orange otherwise. A message whose sender id is "-1" is shown in
 * red with a system prefix. If the sender can't be found or has no extend data, the row is left
 * blank.
 */
package tv.buka.android.ui.interaction;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Chat;
import tv.buka.sdk.entity.User;

/**
 * 聊天区adapter
 */
public class ChatAdapter extends BaseQuickAdapter<Chat, BaseViewHolder> {

    /**
     * Session id of the local user, compared with each message's sender id to pick the nickname
     * colour.
     */
    private String mSessionId;
    /**
     * Reused for every bind to parse the sender's extend JSON into a RoomUserExtendEntity.
     */
    private Gson mGson;

    public ChatAdapter(List<Chat> data, String sessionId) {
        super(R.layout.layout_chat_item, data);
        mSessionId = sessionId;
        mGson = new Gson();
    }

    @Override
    protected void convert(BaseViewHolder helper, Chat item) {
        SpannableString spannableString;
        // A recycled row must not keep an earlier message when this one is not shown.
        helper.setText(R.id.tv_chat, "");
        if (!item.getSend_session_id().equals("-1")) { // -1系统消息
            User user = null;
            // Linear scan of the SDK's current user list, stopping at the first user whose session
            // id matches the sender.
            List<User> users = BukaSDKManager.getUserManager().getUserArr();
            for (User u : users) {
                if (u.getSession_id().equals(item.getSend_session_id())) {
                    user = u;
                    break;
                }
            }
            // Sender not in the room list: return, leaving the row blank because its text was
            // cleared above.
            if (user == null) return;
            String extend = user.getUser_extend();
            // An empty extend string has no nickname to show, so the row stays blank as well.
            if (extend.isEmpty()) return;
            RoomUserExtendEntity entity = mGson.fromJson(extend, RoomUserExtendEntity.class);
            String content = entity.getUser_nickname() + ": " + item.getMessage();
            spannableString = new SpannableString(content);
            // Span end is nickname length + 1, so it covers the nickname and the colon: for "Amy:
            // hi" the span is 0..4, colouring "Amy:" and leaving the space and message in default
            // colour.
            if (item.getSend_session_id().equals(mSessionId)) {
                //自己
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#00bcf6")),
                        0,
                        entity.getUser_nickname().length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            } else {
                spannableString.setSpan(
                        new ForegroundColorSpan(Color.parseColor("#ff9000")),
                        0,
                        entity.getUser_nickname().length() + 1,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        } else {
            // For a system message the span runs over the whole content, so the prefix and the
            // message are both red.
            String content = "系统提醒：" + item.getMessage();
            spannableString = new SpannableString(content);
            spannableString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#cd3131")),
                    0,
                    content.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Runs only when one of the two branches built spannableString; the early returns above
        // skip it.
        helper.setText(R.id.tv_chat, spannableString);
    }
}
