package tv.buka.sdk;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import standin.SignalServer;
import tv.buka.android.Screens;
import tv.buka.sdk.listener.ReceiptListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** What the SDK manager tests share: a receipt that keeps its outcome, frames a stand-in client reads, the SDK's connect. */
final class Receipts {

    /** A receipt that keeps its outcome: null while waiting, then "ok" (with its data) or "error". */
    static final class Outcome<T> implements ReceiptListener<T> {
        String result;
        T data;

        public void onSuccess(T d) { data = d; result = "ok"; }

        public void onError() { result = "error"; }
    }

    static String await(Outcome<?> o) {
        Screens.await(() -> o.result != null);
        return o.result;
    }

    static JsonObject frame(SignalServer.Client c, char type) throws InterruptedException {
        String json = c.await(type, 5000);
        assertNotNull("no '" + type + "' frame", json);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** Connects the SDK as {@code user} and returns its session id. */
    static String connect(String user) {
        Outcome<Object> receipt = new Outcome<>();
        BukaSDKManager.getConnectManager().connect(user, "", receipt);
        assertEquals("ok", await(receipt));
        assertNotNull(BukaSDKManager.getConnectManager().getSession());
        return BukaSDKManager.getConnectManager().getSession().getSession_id();
    }

    /** Connects the SDK as {@code user}, logs it into {@code room} and returns its session id. */
    static String loginSdk(String user, String room) {
        String session = connect(user);
        Outcome<Object> login = new Outcome<>();
        BukaSDKManager.getUserManager().login(room, "{}", login);
        assertEquals("ok", await(login));
        return session;
    }
}
