/*
 * Shows the room's member list in a full-screen popup, with a header that counts the members and a
 * close button. A UserManagerAdapter fed the list, the teacher flag and the item callback supplies
 * the rows. showPop and updateAdapter both hand a new list to that adapter and rewrite the header
 * count.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;

import tv.buka.android.R;
import tv.buka.android.entity.RoomUserEntity;
import tv.buka.android.ui.interaction.UserManagerAdapter;

/**
 * Popup listing room members. The content lives in the inner mPopupWindow built by init(), and
 * showPop, updateAdapter and isShowing act on that one.
 */
public class UserManagerPop extends PopupWindow {
	private Context context;
	private UserManagerAdapter.UserItemCallback callback;
	private PopupWindow mPopupWindow;
	private ArrayList<RoomUserEntity> userArrValue;
	private boolean isTeacher;
	private TextView tv_user_amount;
	private UserManagerAdapter mAdapter;

	/**
	 * Runs no init, so no inner window is built and isShowing returns false for such an instance.
	 */
	public UserManagerPop(Context context) {
		super(context);
	}

	/**
	 * The list, the teacher flag and the callback are stored and then passed to the adapter that
	 * init builds.
	 */
	public UserManagerPop(Context context,ArrayList<RoomUserEntity> userArr,boolean isTeacher,UserManagerAdapter.UserItemCallback callback) {
		this.context=context;
		this.userArrValue=userArr;
		this.isTeacher=isTeacher;
		this.callback=callback;
		init();
	}


	/**
	 * Replaces the adapter's list before showing at the bottom of v's window, then rewrites the
	 * header: 7 users gives "成员  (7)".
	 */
	public void showPop(View v,ArrayList<RoomUserEntity> userArr){
		if (mPopupWindow!=null){
			mAdapter.setUserArr(userArr);
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0,0);
		}
		tv_user_amount.setText("成员  ("+userArr.size()+")");
	}

	private void disMissPop(){
		if(mPopupWindow!=null){
			mPopupWindow.dismiss();
		}
	}

	@Override
	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	/**
	 * Refreshes the rows and the header count without changing whether the popup is visible.
	 */
	public void updateAdapter(ArrayList<RoomUserEntity> userArr){
		mAdapter.setUserArr(userArr);
		tv_user_amount.setText("成员  ("+userArr.size()+")");
	}

	private void init(){
		View convertView= LayoutInflater.from(context).inflate(R.layout.pop_user_manager, null);
		TextView tv_close=(TextView)convertView.findViewById(R.id.tv_close);
		tv_user_amount=(TextView)convertView.findViewById(R.id.tv_user_amount);
		ListView userListView=(ListView) convertView.findViewById(R.id.userListView);
		tv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disMissPop();
			}
		});

		tv_user_amount.setText("成员  ("+userArrValue.size()+")");
		mAdapter=new UserManagerAdapter(context, userArrValue, isTeacher, callback);
		userListView.setAdapter(mAdapter);

		mPopupWindow=new PopupWindow(convertView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
		// A non-null background together with focus and outside touch lets a tap outside or the
		// back key close the popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
	}
}
