/*
 * Runs the teacher's side of a classroom vote inside an AlertDialog: the teacher picks how many
 * lettered options to offer (2 to 6), ticks some of them, and confirms. Confirming posts the
 * options through ApiClient. The returned vote id is kept in currentId, the dialog switches to a
 * summary panel with one progress, percent and count view per option, and the vote is broadcast to
 * the room over the SDK's RPC channel. addVoteCall then tallies each student reply carrying that
 * same id into the summary views, so it only has an effect after a successful voteCall has built
 * those rows. selectNum, boxs, currentId and allVotes are shared between these steps.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.crashreport.BuglyLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.buka.android.R;
import tv.buka.android.net.ApiClient;
import tv.buka.android.util.UIUtil;
import tv.buka.sdk.BukaSDKManager;

/**
 * 教师端发起投票
 */

public class VoteCallDialog {
    /**
     * RPC message type sent with the vote broadcast at the end of a successful voteCall.
     */
    public static final int RPC_Teacher_Vote_RQ      = 0x404;

    private        AlertDialog mAlertDialog;
    private TextView  tv_cancel;
    private TextView  tv_certain;
    private LinearLayout ll_select;
    private ImageView iv_add;
    private ImageView iv_minus;
    /**
     * Number of option boxes currently offered; starts at 4 and is kept between minNum and maxNum
     * by the plus and minus buttons. It also decides how many options are posted, broadcast and
     * shown in the summary.
     */
    private int       selectNum = 4;
    private final int maxNum    = 6;
    private final int minNum    = 2;

    /**
     * Option boxes in the same order as the children of ll_select, so boxs.get(i) is the box
     * labelled selectKey[i].
     */
    private List<CheckedTextView> boxs;
    private Context context;

    private LinearLayout   ll_select_summary;
    private LinearLayout   ll_percent_summary;
    private LinearLayout   ll_count_summary;
    private RelativeLayout rl_vote_start;
    private RelativeLayout rl_vote_summary;
    private TextView tv_all_count_summary;
    /**
     * Running total of options marked '1' across every reply to the current vote, not the number
     * of students; it is the denominator of each option's percentage.
     */
    private int      allVotes = 0;
    private NumberFormat nf;
    private int          roomId;
    /**
     * Option letters by index; its six entries match maxNum, so getBox and the summary views never
     * index past it.
     */
    private String[] selectKey  = new String[]{"A", "B", "C", "D", "E", "F",};

    private Map<String, String> seletMap;
    private int currentId;

    public VoteCallDialog(Context context, int roomId) {
        this.context = context;
        this.roomId = roomId;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.dialog_vote_call, null);
        tv_certain = ButterKnife.findById(contentView, R.id.tv_certain);
        tv_cancel = ButterKnife.findById(contentView, R.id.tv_cancel);
        ll_select = ButterKnife.findById(contentView, R.id.ll_select);
        iv_add = ButterKnife.findById(contentView, R.id.iv_add);
        iv_minus = ButterKnife.findById(contentView, R.id.iv_minus);

        // Must be set before init() runs, because the initial boxes built there read it in getBox.
        curApiVersion = Build.VERSION.SDK_INT;

        ll_select_summary = ButterKnife.findById(contentView, R.id.ll_select_summary);
        ll_percent_summary = ButterKnife.findById(contentView, R.id.ll_percent_summary);
        ll_count_summary = ButterKnife.findById(contentView, R.id.ll_count_summary);
        rl_vote_start = ButterKnife.findById(contentView, R.id.rl_vote_start);
        rl_vote_summary = ButterKnife.findById(contentView, R.id.rl_vote_summary);
        tv_all_count_summary = ButterKnife.findById(contentView, R.id.tv_all_count_summary);

        nf = NumberFormat.getPercentInstance();
        nf.setMinimumFractionDigits(1);

        mAlertDialog = new AlertDialog.Builder(context, R.style.DescriptionDialog)
                .setCancelable(true)
                .setView(contentView)
                .create();
        // Called last because getBox builds its views from mAlertDialog.getContext(), so the
        // dialog must already exist.
        init();
    }

    private void init() {
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_certain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm button has two roles: in the start panel it posts a new vote, and in
                // the summary panel it only switches back to the start panel for another round.
                if (rl_vote_start.getVisibility() == View.VISIBLE) {
                    JSONArray jsonArray = new JSONArray();
                    // Builds one entry per offered option, for example with 4 options and A and C
                    // ticked:
                    // [{"index":0,"true":true},{"index":1,"true":false},{"index":2,"true":true},{"index":3,"true":false}].
                    for (int i = 0; i<selectNum; ++i) {
                        JSONObject indexJSONObject = new JSONObject();
                        try {
                            indexJSONObject.put("index", i);
                            indexJSONObject.put("true", boxs.get(i).isChecked());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jsonArray.put(indexJSONObject);
                    }

                    voteCall(roomId, "", jsonArray.toString());
                } else {
                    rl_vote_start.setVisibility(View.VISIBLE);
                    rl_vote_summary.setVisibility(View.GONE);
                    tv_certain.setText("发起投票");
                }
            }
        });
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectNum<maxNum) {
                    // The new box takes the letter at the old count, so going from 4 to 5 options
                    // adds box "E".
                    CheckedTextView box = getBox(selectNum);
                    ++selectNum;
                    boxs.add(box);
                    ll_select.addView(box);
                }
            }
        });
        iv_minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectNum>minNum) {
                    // Decrementing first makes selectNum the index of the last box, which is
                    // removed from both the list and the layout so they stay in step.
                    --selectNum;
                    CheckedTextView remove = boxs.get(selectNum);
                    boxs.remove(selectNum);
                    ll_select.removeView(remove);
                }
            }
        });

        // Builds the starting boxes A to D once, after the listeners are set.
        boxs = new ArrayList<>();
        for (int i=0; i<selectNum; ++i) {
            CheckedTextView box = getBox(i);
            boxs.add(box);
            ll_select.addView(box);
        }
    }

    private void voteCall(int room_id, String title, String items) {
        // The request runs on the io scheduler and the result is delivered on the main thread,
        // because the success handler rebuilds and shows views.
        ApiClient.voteCall(room_id, title, items)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(@NonNull String json) throws Exception {
                        // The server's room_test_id becomes this vote's id; replies are later
                        // matched against it in addVoteCall.
                        int voteCount = new JSONObject(json).getInt("room_test_id");
                        JSONObject seletsJSONObject = new JSONObject();
                        JSONObject indexsJSONObject = new JSONObject();
                        try {
                            // selectNum is read when the response arrives, so the broadcast and
                            // summary use the option count at that moment.
                            for (int i=0; i<selectNum; ++i) {
                                seletsJSONObject.put(selectKey[i], "");
                                indexsJSONObject.put(String.valueOf(i), "");
                            }
                            seletsJSONObject.put("indexs", indexsJSONObject);
                            seletsJSONObject.put("topic", "");
                            seletsJSONObject.put("topicNum", selectNum);
                            // Example payload for 4 options and id 17:
                            // {"A":"","B":"","C":"","D":"","indexs":{"0":"","1":"","2":"","3":""},"topic":"","topicNum":4,"voteCount":"17"}.
                            seletsJSONObject.put("voteCount", String.valueOf(voteCount));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e("VoteCallProtocol", seletsJSONObject.toString());

                        currentId = voteCount;

                        // Clears the previous round's rows so the summary has exactly selectNum
                        // children; addVoteCall loops over that child count.
                        ll_select_summary.removeAllViews();
                        ll_percent_summary.removeAllViews();
                        ll_count_summary.removeAllViews();

                        // The participant label and the selection total restart at zero;
                        // addVoteCall increments the label by parsing its text.
                        tv_all_count_summary.setText(String.valueOf(0));
                        allVotes = 0;

                        for (int i = 0; i<selectNum; ++i) {
                            ll_select_summary.addView(getProgressView(i));
                            ll_percent_summary.addView(getPercentView(i));
                            ll_count_summary.addView(getCountView(i));
                        }

                        rl_vote_start.setVisibility(View.GONE);
                        rl_vote_summary.setVisibility(View.VISIBLE);
                        tv_certain.setText("再次发起");

                        BukaSDKManager.getRpcManager().sendBroadcastRpc(seletsJSONObject.toString(), RPC_Teacher_Vote_RQ, 0);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // On failure the error is only logged, and the dialog stays on the start
                        // panel.
                        BuglyLog.e("VoteCallDialog", "voteCall error \n "+throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * 投票结果中某一选项的圆形进度视图
     */
    public CircleProgressView getProgressView(int i) {
        // One row per option, built fresh for each round in voteCall; addVoteCall later changes
        // its max and progress.
        CircleProgressView progressView = new CircleProgressView(mAlertDialog.getContext());
        progressView.setText(selectKey[i]);
        progressView.setTextSize(UIUtil.dip2px(context, 24));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtil.dip2px(context,35), UIUtil.dip2px(context,35));
        int margin = UIUtil.dip2px(context,10);
        layoutParams.setMargins(margin, 0, margin, 0);
        progressView.setLayoutParams(layoutParams);
        return progressView;
    }

    public TextView getPercentView(int i) {
        TextView percentView = new TextView(mAlertDialog.getContext());
        // Starts at "0.0%", the same one-decimal form nf produces, so the text does not change
        // shape after the first reply.
        percentView.setText("0.0%");
        percentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        percentView.setTextColor(Color.parseColor("#3691e3"));
        percentView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtil.dip2px(context,55), UIUtil.dip2px(context,35));
        percentView.setLayoutParams(layoutParams);
        return percentView;
    }

    public TextView getCountView(int i) {
        TextView countView = new TextView(mAlertDialog.getContext());
        // Starts at zero; addVoteCall replaces it with the option's progress followed by 人.
        countView.setText("0人");
        countView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        countView.setTextColor(Color.parseColor("#3691e3"));
        countView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtil.dip2px(context,55), UIUtil.dip2px(context,35));
        countView.setLayoutParams(layoutParams);
        return countView;
    }

    private int curApiVersion;
    public CheckedTextView getBox(int i) {
        CheckedTextView box = new CheckedTextView(mAlertDialog.getContext());
        box.setBackgroundResource(R.drawable.circular_bg);
        box.setTextColor(Color.parseColor("#5199e0"));
        box.setText(selectKey[i]);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(UIUtil.dip2px(context,35), UIUtil.dip2px(context,35));
        int margin = UIUtil.dip2px(context,10);
        layoutParams.setMargins(margin, 0, margin, 0);
        // setTextAlignment only exists from API 17, so older devices rely on the gravity set
        // below.
        if (curApiVersion >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            box.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        box.setLayoutParams(layoutParams);
        box.setGravity(Gravity.CENTER);
        box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckedTextView box = (CheckedTextView) v;
                // The toggled check state is what the confirm handler reads to mark each option
                // true or false.
                box.toggle();
            }
        });
        box.setFocusable(true);
        box.setClickable(true);
        box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        return box;
    }

    public void show() {
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Widens the dialog window to the full screen width, with height following the content;
        // done after show() on the window the dialog now has.
        params.width=WindowManager.LayoutParams.MATCH_PARENT;
        params.height=WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    /**
     * Counts one student reply. The reply must carry voteCount, plus a non-empty value for every
     * option of the vote it answers (one summary row each), or this throws.
     */
    public void addVoteCall(String jsonObject) {
        Type type = new TypeToken<Map<String, String>>(){}.getType();
        Map<String, Object> map = new Gson().fromJson(jsonObject, type);
        // voteCount arrives as a string, so it is compared with the string form of currentId;
        // replies to any other vote are ignored.
        if (map.get("voteCount").equals(String.valueOf(currentId))) {
            // One more participant per accepted reply, counted by parsing the label that voteCall
            // reset to "0".
            int value = Integer.valueOf(tv_all_count_summary.getText().toString())+1;
            tv_all_count_summary.setText(String.valueOf(value));
            for (int i=0; i<ll_select_summary.getChildCount(); ++i) {
                String myselect = (String) map.get(selectKey[i]);
                // Only the first character is tested; a value starting with '1' counts as a
                // selection of that option.
                if (myselect.charAt(0) == '1') {
                    ++allVotes;
                }
            }

            for (int i=0; i<ll_select_summary.getChildCount(); ++i) {
                String myselect = (String) map.get(selectKey[i]);
                if (allVotes > 0) {
                    CircleProgressView childProgressView = (CircleProgressView) ll_select_summary.getChildAt(i);
                    // Max progress is the total number of selections, so each option shows its
                    // share of all selections. For example, with 4 selections in total, an
                    // option's second vote shows 2/4 = "50.0%". Every option is recomputed on
                    // each reply, so all shares are of the same total.
                    childProgressView.setMaxProgress(allVotes);
                    // Each option's own tally is kept in its progress view. For example, reply one
                    // marks A and C, so allVotes is 2 and both show 1/2 = "50.0%". Reply two marks
                    // only A, so allVotes is 3, A shows 2/3 = "66.7%" and C shows 1/3 = "33.3%".
                    int progress = childProgressView.getProgress() + (myselect.charAt(0) == '1' ? 1 : 0);
                    childProgressView.setProgress(progress);

                    TextView childPercentView = (TextView) ll_percent_summary.getChildAt(i);
                    double percent = ((double)progress)/allVotes;
                    childPercentView.setText(nf.format(percent));

                    TextView childCountView = (TextView) ll_count_summary.getChildAt(i);
                    childCountView.setText(String.valueOf(progress)+"人");
                }
            }
        }
    }
}
