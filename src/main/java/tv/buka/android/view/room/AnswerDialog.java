/*
 * Hosts a WebView page for an in-room answering activity inside a dialog and bridges that page to
 * room RPC traffic. show picks a teacher or student asset page by role and pushes the incoming RPC
 * message into it. The page calls back through the buka object, and on "loaded" the dialog sends
 * an init payload with the local user, then the stored RPC message. Messages the page sends are
 * broadcast to the room, and every call into the page goes through bukaClickerCall on the
 * WebView's queue.
 */
package tv.buka.android.view.room;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.entity.AnswerEntity;
import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.android.util.ConstantUtil;
import tv.buka.android.view.webView.MyWebChromeClient;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.Rpc;

public class AnswerDialog {
    private WebView mWebView;
    private AlertDialog mDialog;
    private Context mContext;
    /**
     * Latest RPC passed to show, replayed to the page once the page reports it has loaded.
     */
    private Rpc mRpc;

    public AnswerDialog(Context context) {
        mContext = context;

        ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.layout_room_answer_dialog, null, false);

        mWebView = (WebView) dialogView.findViewById(R.id.webview_answer);

        ImageView iv_close = (ImageView) dialogView.findViewById(R.id.iv_close);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
         
        // Because it is not cancelable, Back and outside taps leave it open; only the close icon
        // or dismiss() closes it.
        mDialog = new AlertDialog.Builder(context, R.style.DescriptionDialog).setCancelable(false).setView(dialogView).create();

        init();
    }

    @SuppressLint("JavascriptInterface")
    private void init() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With no cache, each show reloads the asset page rather than reusing a cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Page scripts reach JavaScriptObject under the global name buka.
        mWebView.addJavascriptInterface(new JavaScriptObject(), "buka");
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    }

    public void show(int self_role, Rpc rpc) {
        mRpc = rpc;
        if (mDialog != null) {
            if (!mDialog.isShowing()) {

                String url = "file:///android_asset/answer/";

                // Role 2 loads teacher.html; role 3 and any other value load student.html.
                switch (self_role) {
                    case 2:
                        url += "teacher.html";
                        break;

                    case 3:
                        url += "student.html";
                        break;

                    default:
                        url += "student.html";
                        break;
                }

                mWebView.loadUrl(url);
                mDialog.show();
            }
        }
        // This runs even when the dialog is already open, so each new RPC reaches the loaded page.
        // On first show the page may not be ready, which is why the loaded callback replays mRpc.
        sendRpc(rpc);
    }

    public void dismiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mWebView.removeAllViews();
                mDialog.dismiss();
            }
        }
    }

    private void sendRpc(final Rpc rpc) {

        // Posting to the WebView's queue runs loadUrl on the UI thread, after work already queued
        // there.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(bukaClickerCall(rpc.getMessage()));
            }
        });
    }

    private static String bukaClickerCall(String message) {
        String literal = JSONObject.quote(message == null ? "null" : message)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
        return "javascript: bukaClicker(JSON.parse(" + literal + "))";
    }

    /**
     * Sends an init message with the local user's id and nickname, parsed from its user_extend
     * JSON, then the stored RPC message, in that posting order. show must have set mRpc before the
     * page reports loaded.
     */
    private void sendBukaClicker() {
        final AnswerEntity entity = new AnswerEntity();
        entity.setType("init");

        List<AnswerEntity.UsersBean> users = new ArrayList<>();
        RoomUserExtendEntity extendEntity = new Gson().fromJson(BukaSDKManager.getUserManager().getSelfUser().getUser_extend(), RoomUserExtendEntity.class);
        users.add(new AnswerEntity.UsersBean(extendEntity.getUser_id(), extendEntity.getUser_nickname()));
        entity.setUsers(users);

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(bukaClickerCall(new Gson().toJson(entity)));
            }
        });

        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(bukaClickerCall(mRpc.getMessage()));
            }
        });
    }

    /**
     * The page calls buka.clickerAction and buka.clickerSend, and WebView runs these off the UI
     * thread, hence the posts in sendBukaClicker.
     */
    private class JavaScriptObject {
        @JavascriptInterface
        public void clickerAction(String msg) {
            try {
                // Malformed JSON is logged and ignored. A message without a type, or with "height"
                // or any unlisted type, does nothing.
                JSONObject msgObj = new JSONObject(msg);
                if (msgObj.has("type")) {
                    String type = msgObj.getString("type");
                    switch (type) {
                        case "loaded":
                            sendBukaClicker();
                            break;

                        case "height":
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void clickerSend(String msg) {
            // Broadcasts the page's message unchanged to the room under the RPC_ANSWER_DATA_H5
            // key.
            BukaSDKManager.getRpcManager().sendBroadcastRpc(msg, ConstantUtil.RPC_ANSWER_DATA_H5, 0);
        }
    }
}
