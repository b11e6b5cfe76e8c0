package tv.buka.sdk.manager.secret;

import java.util.ArrayList;
import java.util.List;

import tv.buka.sdk.listener.ReceiptListener;
import tv.buka.sdk.manager.Manager;

/**
 * 回调管理器：注册，执行回调
 */
public class BaseReceiptManager<T> extends Manager<T> {
    /**
     * 监听器列表
     */
    private List<ReceiptListener> receiptListenerArr = new ArrayList<>();

    /**
     * 添加监听器
     *
     * @param receiptListenerSend 监听器
     */
    public void secretAddReceiptListener(ReceiptListener receiptListenerSend) {
        if (receiptListenerSend == null) {

            return;
        }

        // A listener already in the list is not added a second time.
        synchronized (this) {
            if (!receiptListenerArr.contains(receiptListenerSend))
                receiptListenerArr.add(receiptListenerSend);
        }
    }

    /**
     * 执行回调（成功）
     *
     * @param object 数据
     */
    public void onSecretExecuteReceiptListenerOnSuccess(Object object) {
        // Each registered listener fires at most once: the list is emptied, then all are called.
        // The callbacks run while holding the lock.
        synchronized (this) {
            // Walks a copy, so a callback may register a listener for the next result.
            List<ReceiptListener> listeners = new ArrayList<>(receiptListenerArr);
            receiptListenerArr.clear();
            for (ReceiptListener receiptListener : listeners)
                receiptListener.onSuccess(object);
        }
    }

    /**
     * 执行回调（失败）
     */
    public void onSecretExecuteReceiptListenerOnError() {
        // Same one-shot rule as success: the list is cleared, then every waiting listener gets
        // onError.
        synchronized (this) {
            // Walks a copy, so a callback may register a listener for the next result.
            List<ReceiptListener> listeners = new ArrayList<>(receiptListenerArr);
            receiptListenerArr.clear();
            for (ReceiptListener receiptListener : listeners)
                receiptListener.onError();
        }
    }
}
