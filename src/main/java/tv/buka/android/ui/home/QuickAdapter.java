/*
 * Binds each RoomInfoEntity of the course list to one row inflated from fragment_live_item,
 * filling the host's nickname, room name, alias ID, a type label with coloured icon, a lock icon
 * and a round avatar. The base adapter calls convert for each row it shows and reuses the holder's
 * views, so every branch here sets text, colour and icon again rather than relying on what a
 * reused row last held.
 */
package tv.buka.android.ui.home;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.entity.RoomInfoEntity;
import tv.buka.android.util.GlideApp;

/**
 * 描述:课程列表的适配器
 */
public class QuickAdapter extends BaseQuickAdapter<RoomInfoEntity, BaseViewHolder> {

    /**
     * Used in convert to look up colours and drawables and to start the Glide avatar load.
     */
    private Context mContext;

    public QuickAdapter(Context context, List<RoomInfoEntity> data) {
        // The layout id given to the base class is the one inflated for every row; data is the
        // list the rows are built from.
        super(R.layout.fragment_live_item, data);
        mContext = context;
    }

    /**
     * Runs once for each row being shown, with the holder's views already found by id through
     * helper.getView.
     */
    @Override
    protected void convert(BaseViewHolder helper, RoomInfoEntity item) {

        helper.setText(R.id.tv_name, item.user_nickname)
                .setText(R.id.tv_content, item.room_name)
                .setText(R.id.tv_time, "ID: " + item.room_alias);

        TextView tvRoomType = helper.getView(R.id.tv_type);
        int room_type = item.room_type;
        // room_type picks the label, text colour and left icon; any value other than the two
        // constants, for example an unexpected 0 or 99, falls to the last branch with black text
        // and the name_clear_icon drawable.
        if (room_type == RoomInfoEntity.ROOM_TYPE_INRERACTION) {
            tvRoomType.setText("互动");
            tvRoomType.setTextColor(mContext.getResources().getColor(R.color.type_interaction));
            Drawable drawable = mContext.getDrawable(R.drawable.item_icon_interaction);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum width and height first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRoomType.setCompoundDrawables(drawable, null, null, null);
        } else if (room_type == RoomInfoEntity.ROOM_TYPE_LIVE) {
            tvRoomType.setText("直播");
            tvRoomType.setTextColor(mContext.getResources().getColor(R.color.type_live));
            Drawable drawable = mContext.getDrawable(R.drawable.item_icon_live);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRoomType.setCompoundDrawables(drawable, null, null, null);
        } else {
            tvRoomType.setText("未知");
            tvRoomType.setTextColor(mContext.getResources().getColor(R.color.black));
            Drawable drawable = mContext.getDrawable(R.drawable.name_clear_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvRoomType.setCompoundDrawables(drawable, null, null, null);
        }

        ImageView ivJiami = helper.getView(R.id.iv_jiami);
        // Only the verification-password value shows jiama_true; every other encryption value
        // shows jiama_false.
        if (item.room_encryption == RoomInfoEntity.ROOM_ENCRYPTION_VERIFICATION_PASSWORD) {
            ivJiami.setImageResource(R.drawable.jiama_true);
        } else {
            ivJiami.setImageResource(R.drawable.jiama_false);
        }

        //使用了Glide加载圆形图片
        GlideApp.with(mContext)
                .load(item.user_avatar_url)
                .circleCrop()
                .priority(Priority.HIGH)//优先级
                .placeholder(R.drawable.default_avatar)//占位图
                .error(R.drawable.default_avatar)//失败显示显示
                .into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
