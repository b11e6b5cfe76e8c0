/*
 * Runs a teacher's roll call in a dialog. The caller writes the online head count through
 * setCount. Pressing confirm parses that count, asks ApiClient.rollCall for a roll-call id,
 * switches to the summary panel and broadcasts the id over the SDK's RPC channel. A 30-second
 * countdown then locks the confirm button. Each incoming response is reported through addRollCall,
 * which updates the shared rollcallCount, the percentage and the progress bar against the count
 * saved at confirm time. cancleTimer stops the lockout, for example when the room closes.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.NumberFormat;

import tv.buka.android.R;
import tv.buka.android.entity.QianDaoInfo;
import tv.buka.android.entity.RollCallEntity;
import tv.buka.android.net.ApiClient;
import tv.buka.sdk.BukaSDKManager;

public class RollCallDialog {


	/**
	 * Message type code passed to sendBroadcastRpc when the server has returned a roll-call id.
	 */
	public static final int RPC_Teacher_Call_RQ=1030;
	private AlertDialog mAlertDialog;
	private Context context;
	private LinearLayout ll_rollcall_check;
	private LinearLayout ll_rollcall_summary;
	private TextView tv_count;
	private TextView tv_certain;
	private TextView tv_cancel;
	private TextView tv_count_summary;
	private TextView tv_count_rollcall;
	private TextView tv_percent;
	private ProgressBar progress_bar;
	private CountDownTimer mCountDownTimer;
	private NumberFormat nf;
	/**
	 * Head count parsed from tv_count when confirm is pressed. addRollCall divides by it, and a
	 * failed parse keeps the previous value.
	 */
	private int count=0;
	/**
	 * Responses counted since the last successful request. It is reset to 0 each time the summary
	 * panel opens.
	 */
	private int rollcallCount=0;
	private int roomId;
	private int currentId;

	public RollCallDialog(final Context context,int roomId) {
		this.context=context;
		this.roomId=roomId;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view= inflater.inflate(R.layout.dialog_roll_call, null);
		ll_rollcall_check = ButterKnife.findById(view,R.id.ll_rollcall_check);
		ll_rollcall_summary=ButterKnife.findById(view,R.id.ll_rollcall_summary);

		tv_count = ButterKnife.findById(view,R.id.tv_count);
		tv_certain = ButterKnife.findById(view,R.id.tv_certain);
		tv_cancel = ButterKnife.findById(view,R.id.tv_cancel);
		tv_count_summary = ButterKnife.findById(view,R.id.tv_count_summary);
		tv_count_rollcall = ButterKnife.findById(view,R.id.tv_count_rollcall);
		tv_percent=ButterKnife.findById(view,R.id.tv_percent);
		progress_bar=ButterKnife.findById(view,R.id.progress_bar);
		// Percent format with at least one decimal, so 0.5 is shown as 50.0% in addRollCall.
		nf= NumberFormat.getPercentInstance();
		nf.setMinimumFractionDigits(1);
		mAlertDialog=new AlertDialog.Builder(context, R.style.DescriptionDialog).
				setCancelable(true).
				setView(view).create();
		init();
	}

	private void init() {
		mAlertDialog.getWindow();
		// A 30-second lockout that ticks every second. While it runs the confirm button is grey
		// and not clickable, and onFinish restores the label, colour and clickability.
		mCountDownTimer=new CountDownTimer(30000,1000) {
			@Override public void onTick(long millisUntilFinished) {
				// Whole seconds left, truncated: 12400 ms shows (12).
				int time=(int)(millisUntilFinished/1000);
				tv_certain.setText("发起点名("+time+")");
				tv_certain.setClickable(false);
				tv_certain.setTextColor(Color.parseColor("#999999"));
			}
			@Override public void onFinish() {
				tv_certain.setText("发起点名");
				tv_certain.setClickable(true);
				tv_certain.setTextColor(Color.parseColor("#3691e3"));
			}
		};
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});

		tv_certain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Text that is not a number leaves count at its old value, which is 0 until a
					// parse succeeds, so the check below rejects it.
					count=Integer.parseInt(tv_count.getText().toString());
				}catch(NumberFormatException e){
				}
				if (count<=0){
					Toast.makeText(context, "在线人数异常，请稍后再试", Toast.LENGTH_SHORT).show();
					return ;
				}
				rollCall(roomId,count);

			}
		});
	}
	private void rollCall(int room_id,int size){
		// The request runs on the io scheduler and both consumers run on the main thread, because
		// they touch views and show toasts.
		ApiClient.rollCall(room_id,size).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
			@Override public void accept(@NonNull String s) throws Exception {
				Gson gson = new Gson();
				RollCallEntity rollCallInfo = gson.fromJson(s,RollCallEntity.class);
				ll_rollcall_check.setVisibility(View.GONE);
				ll_rollcall_summary.setVisibility(View.VISIBLE);
				tv_count_summary.setText(String.valueOf(count));
				// The bar's maximum is count-1, the same base that addRollCall divides by: a count
				// of 11 gives a bar of 10 steps.
				progress_bar.setMax(count-1);
				progress_bar.setProgress(0);
				rollcallCount=0;
				tv_percent.setText("0.0%");
				tv_count_rollcall.setText(String.valueOf(rollcallCount));
				QianDaoInfo qiandaoinfo=new QianDaoInfo();
				qiandaoinfo.setId(rollCallInfo.room_rollcall_id);
				currentId = rollCallInfo.room_rollcall_id;
				// Only the returned id is broadcast, as QianDaoInfo JSON. The timer starts
				// afterwards, so a failed request never locks the button.
				BukaSDKManager.getRpcManager().sendBroadcastRpc(gson.toJson(qiandaoinfo),RPC_Teacher_Call_RQ,0);
				mCountDownTimer.start();
			}
		}, new Consumer<Throwable>() {
			@Override public void accept(@NonNull Throwable throwable) throws Exception {
				Toast.makeText(context, "点名失败，请稍后再试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Stops the lockout countdown. onFinish is not run on cancel, so the button keeps the state
	 * the last tick gave it.
	 */
	public void cancleTimer(){
		if (mCountDownTimer!=null) {
			mCountDownTimer.cancel();
		}
	}
	public void show(){
		mAlertDialog.show();
	}
	/**
	 * Must be called before confirm is pressed, because the confirm handler reads the count back
	 * from this text, not from a field.
	 */
	public void setCount(int count){
		tv_count.setText(String.valueOf(count));
	}
	/**
	 * Called once per response. With count 11 and five calls, the percent is 5/10, shown as 50.0%,
	 * and the bar sits at 5 of 10.
	 */
	public void addRollCall(){
		rollcallCount++;
        double percent= rollcallCount/((double)(count)-1);
		tv_percent.setText(nf.format(percent));
		progress_bar.setProgress(rollcallCount);
		tv_count_rollcall.setText(String.valueOf(rollcallCount));
	}
}
