package tv.buka.sdk.listener;

/**
 * 回执
 *
 * 作用：
 * 1.知道结果是否传输成功/失败
 * 2.作为执行结束的标志，自动执行之后的逻辑
 */
public interface ReceiptListener<T> {
    /**
     * 成功
     *
     * @param data 返回数据
     */
    void onSuccess(T data);

    /**
     * 失败
     */
    void onError();
}
