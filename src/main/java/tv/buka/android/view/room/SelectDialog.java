/*
 * Shows a set of lettered options, A to F, as toggle boxes; the number of boxes comes from the
 * topicNum entry of the given map. On submit it builds a map with voteCount copied from the input
 * and a 1 or 0 for each letter by its checked state. That map is broadcast as JSON through the
 * SDK's RPC manager, and then the dialog is dismissed. The constructor shows the dialog before
 * wiring views, because init finds them through the window.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.buka.android.R;
import tv.buka.android.util.UIUtil;
import tv.buka.sdk.BukaSDKManager;

public class SelectDialog {
	/**
	 * Message type code sent with the JSON answer map.
	 */
	public static final int RPC_Teacher_Vote_RS = 1029;
	private AlertDialog mAlertDialog;
	private LinearLayout ll_select;
	private List<CheckedTextView> boxs;
	/**
	 * Option letters. Box i in boxs is always labelled and reported as selectKey[i].
	 */
	private String[] selectKey={"A","B","C","D","E","F"};
	private int selectNum=2;
	private Map<String,String> seletMap;
	private int roomid;
	private Context mContext;

	public SelectDialog(final Context context,Map<String,String> seletMap,int roomid) {
		this.seletMap=seletMap;
		this.roomid=roomid;
		mContext = context;
		mAlertDialog=new AlertDialog.Builder(context,
				R.style.DescriptionDialog).setCancelable(true).setView(R.layout.select_dialog_layout)
				.create();
		// The dialog is shown before init so that the layout given to setView is already in the
		// window when init looks up views by id.
		mAlertDialog.show();
		mAlertDialog.setCanceledOnTouchOutside(true);
		init();
	}

	private void init() {
		// topicNum must be a number from 0 to 6. A missing or non-numeric value throws, and a
		// value above 6 runs past selectKey in initSelect.
		selectNum=Integer.valueOf(seletMap.get("topicNum"));
		final Window window = mAlertDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Widens the window to the full screen width while the height follows the content.
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height= ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		ll_select=(LinearLayout)window.findViewById(R.id.ll_select);
		ImageView back=(ImageView)window.findViewById(R.id.iv_close);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAlertDialog.dismiss();
			}
		});
		TextView submit=(TextView)window.findViewById(R.id.tv_submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every box gets an entry. With topicNum 3 and only B ticked, the map is voteCount
				// plus A "0", B "1", C "0"; indexs, here [1], is only logged.
				List<Integer> indexs=new ArrayList<>();
				Map<String,String> backMap = new HashMap<>();
				backMap.put("voteCount",seletMap.get("voteCount"));
				for (int i=0;i<boxs.size();i++) {
					boolean isChecked=boxs.get(i).isChecked();
					if(isChecked){
						indexs.add(i);
						backMap.put(selectKey[i],"1");
					}else{
						backMap.put(selectKey[i],"0");
					}
				}
				String select=new Gson().toJson(indexs);
				Log.e("SelectDialog", "select : "+select);
				
				BukaSDKManager.getRpcManager().sendBroadcastRpc(new Gson().toJson(backMap), RPC_Teacher_Vote_RS, 0);
				mAlertDialog.dismiss();
			}
		});
		initSelect();
	}

	/**
	 * Adds one 44dp square box per option with 10dp side margins, each toggled by a tap. Text
	 * alignment is set only on API 17 and up, where that call exists, and gravity centres the text
	 * on all versions.
	 */
	private void initSelect() {
		boxs=new ArrayList<>();
		int curApiVersion = Build.VERSION.SDK_INT;
		for(int i=0;i<selectNum;i++) {
			final CheckedTextView box = new CheckedTextView(mAlertDialog.getContext());
			box.setBackgroundResource(R.drawable.default_avatar);
			box.setTextColor(mContext.getResources().getColor(R.color.black));
			box.setText(selectKey[i]);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtil.dip2px(mContext, 44), UIUtil.dip2px(mContext, 44));
			int margin = UIUtil.dip2px(mContext, 10);
			params.setMargins(margin, 0,margin,0);
			if (curApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				box.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			}
			box.setLayoutParams(params);
			box.setGravity(Gravity.CENTER);
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckedTextView checktext = (CheckedTextView)v;
					checktext.toggle();
				}
			});
			box.setFocusable(true);
			box.setClickable(true);
			box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			boxs.add(box);
			ll_select.addView(box);
		}
	}
	private void initContent() {
		Map<String,Boolean> contentMap = new HashMap<>();
		for(int i=0;i<selectNum;i++) {
			String value=seletMap.get(selectKey[i]);
			if(value.charAt(0)=='1'){
				contentMap.put(selectKey[i],true);
			}else{
				contentMap.put(selectKey[i],false);
			}
		}
	}
}
