/*
 * Base activity that tags its logs with the concrete subclass's simple name and logs create, stop
 * and destroy through BuglyLog. It owns one message AlertView and one LoadingDialog, which
 * subclasses open and close through the protected helpers. The back key closes a showing alert
 * first, and onDestroy closes both dialogs before handing off to the framework.
 */
package tv.buka.android.base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.BuglyLog;

import tv.buka.android.view.alertview.AlertView;
import tv.buka.android.view.loadingview.LoadingDialog;

public class BaseActivity extends AppCompatActivity {

    //TAG
    protected String TAG;
    //Gson
    protected Gson mGson;
    //MessageDialog
    protected AlertView mAlertView;
    //LoadingDialog
    protected LoadingDialog mLoadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the runtime class, so each subclass logs under its own simple name; TAG is null
        // until onCreate runs.
        TAG = getClass().getSimpleName();
        BuglyLog.d(TAG, "onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        BuglyLog.d(TAG, "onStop");
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed and their references dropped before super.onDestroy, so
        // neither is left showing on a destroyed activity.
        BuglyLog.d(TAG, "onDestroy");
        closeDialog();
        mAlertView = null;
        closeLoadingDialog();
        mLoadingDialog = null;
        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) with an alert showing is intercepted. The
        // alert closes and super is skipped, so default back handling does not run; repeats and
        // other keys fall through.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mAlertView != null && mAlertView.isShowing()) {
                mAlertView.dismiss();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出 MessageDialog
     *
     * @param msg MSG
     */
    protected void showDialog(String msg) {
        // Each call builds a new AlertView and overwrites mAlertView, so closeDialog and the back
        // key act only on the most recent one.
        mAlertView = new AlertView.Builder()
                .setContext(this)
                .setDestructive("确定")
                .setTitle(msg)
                .setStyle(AlertView.Style.Alert)
                .setOthers(null)
                .build();
        mAlertView.show();
    }

    /**
     * 弹出 MessageDialog 只用于全屏时使用
     *
     * @param msg MSG
     */
    protected void showDialogCrossScreen(String msg) {
        mAlertView = new AlertView.Builder()
                .setContext(this)
                .setDestructive("确定")
                .setTitle(msg)
                .setStyle(AlertView.Style.Alert_Cross)
                .setOthers(null)
                .build();
        mAlertView.show();
    }

    /**
     * 关闭 MessageDialog
     */
    protected void closeDialog() {
        if (mAlertView != null && mAlertView.isShowing()) {
            mAlertView.dismiss();
        }
    }

    /**
     * 显示 LoadingDialog
     *
     * @param msg MSG
     */
    protected void showLoadingDialog(String msg) {
        // Created once on first use and then reused; later calls only replace the message before
        // showing.
        if (null == mLoadingDialog) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setMessage(msg).show();
    }


    /**
     * 关闭 LoadingDialog
     */
    protected void closeLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

    }
}
