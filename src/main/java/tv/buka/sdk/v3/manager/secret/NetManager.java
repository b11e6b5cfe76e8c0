/*
 * Keeps one shared list of reachable servers and a single chosen address that serves as both the
 * socket host and the HTTP host. loadServer starts one background loop that keeps polling the
 * server-select endpoint. Each good reply sets the ports, splits the returned servers into
 * local-class and other addresses, and starts two probe threads that send HEAD checks. The probe
 * threads never touch the list directly: they post messages to the handler, which changes the list
 * under currentIpSyncObj, tells the secret connect manager when it changes, and picks the first
 * reachable server if no host is chosen yet. removeIp drops a server and picks again or waits for
 * a new one.
 */
package tv.buka.sdk.v3.manager.secret;

import android.os.Handler;
import android.os.Message;

import com.geekbean.android.utils.GB_JsonUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import tv.buka.sdk.BukaSDK;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.utils.HttpUtils;
import tv.buka.sdk.utils.IpUtils;
import tv.buka.sdk.utils.ResponseUtils;
import tv.buka.sdk.v3.config.Url;
import tv.buka.sdk.v3.entity.api.ServerSelectResBean;
import tv.buka.sdk.v3.listener.LoadServerListener;

/**
 * One instance per process, reached through getInstance.
 */
public class NetManager {

    /**
     * httpIp and socketIp are always assigned together, to the same address.
     */
    private String httpIp;
    private String socketIp;
    /**
     * Both ports stay 0 until the first good server-select reply sets them.
     */
    private int httpPort;
    private int socketPort;

    /**
     * loadingSyncObj guards isLoading and the firing of queued listeners, and currentIpSyncObj
     * guards changes to currentIpArr and the host choice.
     */
    private Object loadingSyncObj = new Object();
    private Object currentIpSyncObj = new Object();

    private boolean isLoading;

    /**
     * Ordered so that removeIp falls back to the head; reachable local servers are put at the
     * front and others at the back.
     */
    private LinkedList<String> currentIpArr = new LinkedList<>();

    // msg.what: -1 removes the server, 1 adds a reachable intranet server first, 0 adds a reachable internet server last
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String ip = (String) msg.obj;
            int type = msg.what;

            synchronized (currentIpSyncObj) {
                if (type == -1) {
                    removeIp(ip, null);
                } else {
                    if (type == 1 && !currentIpArr.contains(ip)) {
                        currentIpArr.offerFirst(ip);
                        BukaSDKManager.getSecretConnectManager().onServerArrChanged();
                    }

                    if (type == 0 && !currentIpArr.contains(ip)) {
                        currentIpArr.offerLast(ip);
                        BukaSDKManager.getSecretConnectManager().onServerArrChanged();
                    }

                    // The first reachable server reported while no host is chosen becomes both
                    // hosts, and every listener queued by loadServer is then told of success.
                    if (getSocketIp() == null || getHttpIp() == null) {
                        socketIp = ip;
                        httpIp = ip;

                        synchronized (loadingSyncObj) {
                            // Each wrapper removes itself when it fires, so walk a copy.
                            for (LoadServerListener l : new ArrayList<>(loadServerListenerArr)) {
                                l.onLoadServerSuccess();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The holder class is loaded only on the first getInstance call, and the JVM runs its static
     * initializer once, so exactly one instance is built.
     */
    private static class LazyHolder {
        private static final NetManager INSTANCE = new NetManager();
    }


    public static final NetManager getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Returns the live list rather than a copy; the probe threads copy it under currentIpSyncObj
     * before walking it.
     */
    public LinkedList<String> getCurrentIpArr() {
        return currentIpArr;
    }

    public void setCurrentIpArr(LinkedList<String> currentIpArr) {
        this.currentIpArr = currentIpArr;
    }

    public String getRoadMarkIp() {
        // The debug flag chooses between the test host and the normal host.
        return BukaSDK.debug ? "test.a.common.vendor.example" : "a.common.vendor.example";
    }

    public int getRoadMarkPort() {
        return 80;
    }

    /**
     * Addresses not in the list are ignored, so the chosen host is always one that was listed when
     * this was called.
     */
    public void setIp(String ip) {
        if (currentIpArr.contains(ip)) {
            socketIp = ip;
            httpIp = ip;
        }
    }

    /**
     * Keeps the current selection if it is still listed. Otherwise it falls back to the head of
     * the list, or drops the selection and waits for a reachable server when the list is empty and
     * a listener was given. With an empty list and no listener, the old selection stays set.
     */
    public void removeIp(String ip, LoadServerListener listener) {
        // Set only when the address was really listed, so the connect manager is not told of
        // removals that changed nothing; it is notified after the lock is released.
        boolean shouldOnServerArrChanged = false;
        synchronized (currentIpSyncObj) {
            if (currentIpArr.contains(ip)) {
                shouldOnServerArrChanged = true;
            }

            currentIpArr.remove(ip);

            // Both hosts must still be listed for the current choice to stand.
            if (socketIp != null && currentIpArr.contains(socketIp)
                    && currentIpArr.contains(httpIp)) {
                if (listener != null) {
                    listener.onLoadServerSuccess();
                }
            } else {
                if (currentIpArr.size() > 0) {
                    socketIp = currentIpArr.get(0);
                    httpIp = socketIp;
                    if (listener != null) {
                        listener.onLoadServerSuccess();
                    }
                } else {
                    if (listener != null) {
                        socketIp = null;
                        httpIp = null;
                        // The hosts were just cleared, so loadServer's guard passes and the
                        // listener is queued. If the polling loop is already running, it is not
                        // started again, and the listener waits for the handler's next success.
                        loadServer(listener);
                    }
                }
            }
        }
        if (shouldOnServerArrChanged) {
            BukaSDKManager.getSecretConnectManager().onServerArrChanged();
        }
    }

    /**
     * Wrappers queued by loadServer; each one removes itself when the handler fires it.
     */
    private ArrayList<LoadServerListener> loadServerListenerArr = new ArrayList<>();

    public void loadServer(final LoadServerListener listener) {
        // Only loads while a host or port is unset. Once both are set, the listener is told at once.
        if (httpIp == null || socketIp == null || httpPort <= 0 || socketPort <= 0) {
            if (listener != null) {
                // The wrapper takes itself out of the queue before passing the call on, so each
                // caller is told at most once.
                loadServerListenerArr.add(new LoadServerListener() {
                    @Override
                    public void onLoadServerSuccess() {
                        loadServerListenerArr.remove(this);
                        listener.onLoadServerSuccess();
                    }
                });
            }
            // Checking and setting the flag under the lock means only one polling thread ever
            // starts, because the loop below has no exit and the flag is not cleared here.
            synchronized (loadingSyncObj) {
                if (isLoading)
                    return;
                isLoading = true;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        String res = HttpUtils.getUrl(Url.getInstance().serverSelect(), "UTF-8");

                        // A failed reply retries after one second. After a good reply the loop
                        // waits five seconds, while that round's two probe threads run alongside
                        // it.
                        if (ResponseUtils.isSuccessStr(res)) {
                            ServerSelectResBean bean = GB_JsonUtils.getBean(res,
                                    ServerSelectResBean.class);

                            // The ports are set before any probe posts a message, so once the
                            // handler picks a host, loadServer's guard finds all four values set,
                            // as long as the reply gave positive ports.
                            setHttpPort(bean.getHttp_port());
                            setSocketPort(bean.getSocket_port());

                            final List<String> intranetIpArr = getCurrentIntranetIpArr(
                                    bean.getServer());

                            final List<String> internetIpArr = getCurrentInternetIpArr(
                                    bean.getServer());

                            /** 内网 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Takes a snapshot under the lock so the walk does not race
                                    // the handler's changes.
                                    List<String> currentList = new ArrayList<>();
                                    synchronized (currentIpSyncObj) {
                                        currentList.addAll(getCurrentIpArr());
                                    }
                                    // Listed servers that the latest reply no longer names are
                                    // removed.
                                    for (String ip : currentList) {
                                        if (!intranetIpArr.contains(ip)
                                                && !internetIpArr.contains(ip)) {
                                            Message msg = new Message();
                                            msg.obj = ip;
                                            msg.what = -1;
                                            handler.sendMessage(msg);
                                        }
                                    }

                                    // Local servers get 500 ms timeouts. A 200 puts the server at
                                    // the front, and any other code removes it. An exception is
                                    // only logged and leaves the list as it was.
                                    for (String ip : intranetIpArr) {
                                        try {
                                            URL url = new URL(
                                                    Url.getInstance().assistOk(ip));

                                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                            conn.setConnectTimeout(500);
                                            conn.setReadTimeout(500);
                                            conn.setRequestMethod("HEAD");
                                            int code = conn.getResponseCode();

                                            if (HttpURLConnection.HTTP_OK == code) {
                                                Message msg = new Message();
                                                msg.obj = ip;
                                                msg.what = 1;
                                                handler.sendMessage(msg);
                                            } else {
                                                Message msg = new Message();
                                                msg.obj = ip;
                                                msg.what = -1;
                                                handler.sendMessage(msg);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).start();

                            /** 公网 */
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<String> _currentIpArr = new ArrayList<>();
                                    synchronized (currentIpSyncObj) {
                                        _currentIpArr.addAll(getCurrentIpArr());
                                    }

                                    // Listed addresses that IpUtils.isLocalIp rejects count as the
                                    // current internet servers.
                                    List<String> currentInternetIpArr = new ArrayList<>();
                                    for (String ip : _currentIpArr) {
                                        if (!IpUtils.isLocalIp(ip)) {
                                            currentInternetIpArr.add(ip);
                                        }
                                    }

                                    // With two or more already listed, only those are checked
                                    // again, and any that answer with a non-200 code are dropped;
                                    // exceptions are swallowed, so an unreachable one stays. With
                                    // fewer, the fresh reply is probed instead.
                                    if (currentInternetIpArr.size() >= 2) {
                                        for (String ip : currentInternetIpArr) {
                                            try {
                                                URL url = new URL(
                                                        Url.getInstance().assistOk(ip));

                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setConnectTimeout(1000);
                                                conn.setReadTimeout(1000);
                                                conn.setRequestMethod("HEAD");
                                                int code = conn.getResponseCode();
                                                if (HttpURLConnection.HTTP_OK != code) {
                                                    Message msg = new Message();
                                                    msg.obj = ip;
                                                    msg.what = -1;
                                                    handler.sendMessage(msg);
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        // Probes go in list order and stop after two successes.
                                        // For example, with [A, B, C, D]: A fails and is removed,
                                        // B and C succeed and are appended, and D is never probed.
                                        int count = 0;
                                        for (String ip : internetIpArr) {
                                            if (count < 2) {
                                                try {
                                                    URL url = new URL(
                                                            Url.getInstance().assistOk(
                                                                    ip));

                                                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                    conn.setConnectTimeout(1000);
                                                    conn.setReadTimeout(1000);
                                                    conn.setRequestMethod("HEAD");
                                                    int code = conn.getResponseCode();

                                                    if (HttpURLConnection.HTTP_OK == code) {
                                                        Message msg = new Message();
                                                        msg.obj = ip;
                                                        msg.what = 0;
                                                        handler.sendMessage(msg);

                                                        count++;
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.obj = ip;
                                                        msg.what = -1;
                                                        handler.sendMessage(msg);
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                            }).start();

                            try {
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                Thread.sleep(1000L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }).start();
        } else if (listener != null) {
            listener.onLoadServerSuccess();
        }
    }

    /**
     * Each push goes to the front, so the result is the reverse of the reply's order, for example
     * [x, y] becomes [y, x].
     */
    private List<String> getCurrentInternetIpArr(List<String> allServerArr) {
        LinkedList<String> currentIpArr = new LinkedList<>();

        for (String _ip : allServerArr) {
            if (!IpUtils.isLocalIp(_ip)) {
                currentIpArr.push(_ip);
            }
        }

        return currentIpArr;
    }

    /**
     * Keeps only the servers that pass the same IpUtils class check as the device's own address.
     * The result is empty when that address is null or passes none of the checks. Pushes go to the
     * front, so later matches come first.
     */
    private List<String> getCurrentIntranetIpArr(List<String> allServerArr) {
        String ip = IpUtils.getIp();

        LinkedList<String> currentIpArr = new LinkedList<>();

        if (ip != null) {
            if (IpUtils.isLocalAIp(ip)) {
                for (String _ip : allServerArr) {
                    if (IpUtils.isLocalAIp(_ip)) {
                        currentIpArr.push(_ip);
                    }
                }
            }

            if (IpUtils.isLocalBIp(ip)) {
                for (String _ip : allServerArr) {
                    if (IpUtils.isLocalBIp(_ip)) {
                        currentIpArr.push(_ip);
                    }
                }
            }

            if (IpUtils.isLocalCIp(ip)) {
                for (String _ip : allServerArr) {
                    if (IpUtils.isLocalCIp(_ip)) {
                        currentIpArr.push(_ip);
                    }
                }
            }
        }

        return currentIpArr;
    }

    public int getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(int httpPort) {
        this.httpPort = httpPort;
    }

    public int getSocketPort() {
        return socketPort;
    }

    public void setSocketPort(int socketPort) {
        this.socketPort = socketPort;
    }

    public String getHttpIp() {
        return httpIp;
    }

    public String getSocketIp() {
        return socketIp;
    }
}
