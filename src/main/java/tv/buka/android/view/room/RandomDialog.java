/*
 * Shows a random-pick result in a dialog that only its close icon or dissmiss can close.
 * startRandom parses a JSON payload holding a name list and a chosen name, flashes random names
 * from the list for three seconds, then settles on the chosen one. show instead displays one name
 * read from a JSON "name" field. getOtherUser gathers the extended profiles of room users whose
 * role is not 1.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.entity.RoomRandomEntity;
import tv.buka.android.entity.RoomUserEntity;
import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.sdk.BukaSDKManager;
import tv.buka.sdk.entity.User;

public class RandomDialog {

    private Context mContext;
    private TextView mTvTitle;
    private TextView mTvContent;
    private ImageView mIvClose;
    private AlertDialog mDialog;

    public RandomDialog(Context context) {
        mContext = context;

        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_random, null);
        mTvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        mTvContent = (TextView) contentView.findViewById(R.id.tv_content);
        mIvClose = (ImageView) contentView.findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dissmiss();
            }
        });

        mDialog = new AlertDialog.Builder(context, R.style.DescriptionDialog).setCancelable(false).setView(contentView).create();
    }

    /**
     * msg must match RoomRandomEntity, and nameList must be non-empty because Random.nextInt needs
     * a positive bound.
     */
    public void startRandom(String msg) {
            final RoomRandomEntity roomRandomEntity = new Gson().fromJson(msg, RoomRandomEntity.class);

            final List<String> nameList = roomRandomEntity.getNameList();
            final String selectName = roomRandomEntity.getSelectName();

            // Each call starts its own timer, whether or not the dialog was already showing.
            if (mDialog != null) {
                if (!mDialog.isShowing()) {
                    mDialog.show();
                }
                // Ticks every 100 ms for 3000 ms, about 30 random names drawn uniformly. onFinish
                // always ends on selectName, whatever the last tick showed.
                CountDownTimer countDownTimer = new CountDownTimer(3000, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        Random random = new Random();
                        int index = random.nextInt(nameList.size());
                        mTvContent.setText(nameList.get(index));
                    }

                    @Override
                    public void onFinish() {
                        mTvContent.setText(selectName);
                    }
                };
                countDownTimer.start();
            }

    }

    private List<RoomUserExtendEntity> getOtherUser() {
        List<User> userList = BukaSDKManager.getUserManager().getUserArr();
        List<RoomUserExtendEntity> extendEntityList = new ArrayList<>();

        // Parses each user's user_extend string as JSON and drops role 1 entries; the rest keep
        // the user list's order.
        for (User user : userList) {
            RoomUserEntity userEntity = new RoomUserEntity(user);
            String extend = userEntity.getUser().getUser_extend();
            RoomUserExtendEntity extendEntity = new Gson().fromJson(extend, RoomUserExtendEntity.class);
            if (extendEntity.getRole() != 1) {
                extendEntityList.add(extendEntity);
            }
        }
        return extendEntityList;
    }

    /**
     * Does nothing while the dialog is already showing, so a second result that arrives while it
     * is open is not displayed.
     */
    public void show(String msg) {
        if (mDialog != null) {
            if (!mDialog.isShowing()) {

                String resultName = null;
                try {
                    // If msg is not JSON or lacks "name", the error is logged and the text is set
                    // to null.
                    resultName = new JSONObject(msg).getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mTvContent.setText(resultName);

                mDialog.show();
            }
        }
    }

    /**
     * Does nothing when the dialog is not showing.
     */
    public void dissmiss() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }
}
