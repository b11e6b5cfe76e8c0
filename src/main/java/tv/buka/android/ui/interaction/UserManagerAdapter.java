/*
 * Binds the room member list shown in a popup, one row per RoomUserEntity, using cached view
 * holders. Each row shows the nickname parsed from the user's JSON extend string, a client-type
 * icon, and voice/permission icons or all-mute/all-gag labels driven by the entity's boolean
 * flags. When the adapter is built for a teacher, tapping a control flips the matching flag on
 * that row's entity, passes the entity to UserItemCallback, then calls notifyDataSetChanged so
 * every row re-binds from the changed flags. The list is held by reference, and setUserArr swaps
 * it.
 */
package tv.buka.android.ui.interaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import tv.buka.android.R;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.entity.RoomUserEntity;
import tv.buka.android.entity.RoomUserExtendEntity;
import tv.buka.android.util.ConstantUtil;

/**
 * 人员管理类adapter
 */
public class UserManagerAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and load drawables.
     */
    private Context context;
    /**
     * Held by reference, so the click handlers change the caller's entities in place.
     */
    private ArrayList<RoomUserEntity> userArrValue;
    /**
     * Decides whether control listeners are attached and whether control panels are visible.
     */
    private boolean isTeacher;// 是否是老师

    /**
     * Receives the entity after its flag has been flipped; it is called on click only, never
     * during binding.
     */
    private UserItemCallback callback;
    private Gson mGson;

    /**
     * @param isTeacher 是否是老师
     */
    public UserManagerAdapter(Context context, ArrayList<RoomUserEntity> userArr, boolean isTeacher, UserItemCallback callback) {
        this.context = context;
        this.userArrValue = userArr;
        this.isTeacher = isTeacher;
        this.callback = callback;

        mGson = new Gson();
    }

    /**
     * 定义接口
     */
    public interface UserItemCallback {
        /**
         * Called after the row's audio flag is toggled.
         */
        void voice(RoomUserEntity entity);

        void auth(RoomUserEntity entity);

        void speak(RoomUserEntity entity);

        void mute(RoomUserEntity entity);
    }


    /**
     * Replaces the backing list and redraws; passing null is allowed and gives an empty list
     * through getCount.
     */
    public void setUserArr(ArrayList<RoomUserEntity> data) {
        this.userArrValue = data;
        notifyDataSetChanged();
    }

    /**
     * A null or empty list both count as 0 rows.
     */
    @Override
    public int getCount() {
        return (userArrValue == null || userArrValue.size() == 0 ? 0 : userArrValue.size());

    }

    /**
     * Reads the list directly; the position comes from the list view within getCount.
     */
    @Override
    public Object getItem(int position) {
        return userArrValue.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a row and its ViewHolder only when no recycled view is given, then rebinds every
     * field each call so recycled rows don't keep old state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_pop_user, null);
            holder = new ViewHolder();
            holder.iv_type = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            // 学生部分
            holder.ll_student = (LinearLayout) convertView.findViewById(R.id.ll_student);
            holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
            holder.iv_auth = (ImageView) convertView.findViewById(R.id.iv_auth);
            // 老师部分
            holder.ll_teacher = (LinearLayout) convertView.findViewById(R.id.ll_teacher);
            holder.tv_no_speak = (TextView) convertView.findViewById(R.id.tv_no_speak);
            holder.tv_no_mute = (TextView) convertView.findViewById(R.id.tv_no_mute);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row entity captured by the click handlers below; they read its current flag and
        // write the flipped value to the same list slot.
        final RoomUserEntity entity = userArrValue.get(position);
        // Parsed on every bind; the nickname, role and client type all come from this JSON.
        RoomUserExtendEntity extend = mGson.fromJson(entity.getUser().getUser_extend(), RoomUserExtendEntity.class);
        holder.tv_name.setText(extend.getUser_nickname());
        // Listeners are attached only for a teacher, so a student's taps do nothing.
        if (isTeacher) {
            holder.iv_voice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips audio: if isAudioStatus was true it becomes false, and the redraw then
                    // shows pop_user_voice_no.
                    userArrValue.get(position).setAudioStatus(!entity.isAudioStatus());
                    callback.voice(userArrValue.get(position));
                    notifyDataSetChanged();
                }
            });
            holder.iv_voice.setTag(position);
            holder.iv_auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    userArrValue.get(position).setGrantStatus(!entity.isGrantStatus());
                    callback.auth(userArrValue.get(position));
                    notifyDataSetChanged();
                }
            });
            holder.iv_auth.setTag(position);
            holder.tv_no_speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the all-gag flag on this row; the label text below follows the new
                    // value.
                    userArrValue.get(position).setAllGagStatus(!entity.isAllGagStatus());
                    callback.speak(userArrValue.get(position));
                    notifyDataSetChanged();
                }
            });
            holder.tv_no_speak.setTag(position);
            holder.tv_no_mute.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Flips the all-mute flag on this row.
                    userArrValue.get(position).setAllMuteStatus(!entity.isAllMuteStatus());
                    // Then copies that new value into every user's audio flag: if all-mute becomes
                    // true, every row's audio flag becomes true and all voice icons show
                    // pop_user_voice after the redraw.
                    for (RoomUserEntity user : userArrValue) {
                        user.setAudioStatus(entity.isAllMuteStatus());
                    }
                    callback.mute(userArrValue.get(position));
                    notifyDataSetChanged();
                }
            });
            holder.tv_no_mute.setTag(position);
        }

        // A row whose role equals ROOM_ROLE_MY gets the all-mute/all-gag panel, and other rows get
        // the per-user voice/permission panel. A non-teacher sees neither: the panel is INVISIBLE
        // (still taking space) rather than GONE.
        if (extend.getRole() == RoomInfoEntity.ROOM_ROLE_MY) {
            holder.ll_student.setVisibility(View.GONE);
            holder.ll_teacher.setVisibility(isTeacher ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.ll_student.setVisibility(isTeacher ? View.VISIBLE : View.INVISIBLE);
            holder.ll_teacher.setVisibility(View.GONE);
        }

        // 人员类型
        int type;
        // Maps the client type to an icon: Mac and unknown types share the PC icon, and mobile web
        // shares the web icon.
        switch (extend.getSdk()) {
            case ConstantUtil.BKClient_Type_PCWEB: // WEB
                type = R.drawable.pop_user_web;
                break;
            case ConstantUtil.BKClient_Type_PCWIN: // 客户端
                type = R.drawable.pop_user_pc;
                break;
            case ConstantUtil.BKClient_Type_ANDROID: //安卓
                type = R.drawable.pop_user_android;
                break;
            case ConstantUtil.BKClient_Type_IOS: //ios
                type = R.drawable.pop_user_ios;
                break;
            case ConstantUtil.BKClient_Type_PCMAC:
                type = R.drawable.pop_user_pc;
                break;
            case ConstantUtil.BKClient_Type_MOBILEWEB:
                type = R.drawable.pop_user_web;
                break;
            default:
                type = R.drawable.pop_user_pc;
        }
        // Context.getDrawable(int) needs API level 21 or higher.
        holder.iv_type.setImageDrawable(context.getDrawable(type));
        // The icons and labels are set on every bind, even for non-teachers, so a redraw reflects
        // flags flipped by a click.
        holder.iv_voice.setImageDrawable(entity.isAudioStatus() ? context.getDrawable(R.drawable.pop_user_voice) : context.getDrawable(R.drawable.pop_user_voice_no));
        holder.iv_auth.setImageDrawable(entity.isGrantStatus() ? context.getDrawable(R.drawable.pop_user_auth) : context.getDrawable(R.drawable.pop_user_auth_no));
        // The label follows the flag: true shows the all-gag text, false shows the lift text. The
        // mute label works the same way.
        holder.tv_no_speak.setText(entity.isAllGagStatus() ? "全体禁言" : "解除禁言");
        holder.tv_no_mute.setText(entity.isAllMuteStatus() ? "全体静音" : "解除静音");

        return convertView;
    }

    /**
     * Holds the row's view references, stored as the row's tag so findViewById runs only on
     * inflate.
     */
    public class ViewHolder {

        ImageView iv_type;// 人员类型
        TextView tv_name;// 名称
        // 老师部分
        LinearLayout ll_teacher;
        TextView tv_no_speak;
        TextView tv_no_mute;
        // 学生部分
        LinearLayout ll_student;
        ImageView iv_voice;
        ImageView iv_auth;
    }

}
