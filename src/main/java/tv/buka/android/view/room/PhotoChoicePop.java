/*
 * Builds the popup once, in the constructor. Each showPop queries MediaStore again and rebuilds
 * two parallel lists: mPaths gets the DATA column and the adapter gets DISPLAY_NAME. Because both
 * are filled in one loop, a row position indexes both lists; a tap turns that position into a path
 * for the callback.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tv.buka.android.R;

/**
 * Popup listing the device's images (newest first) from MediaStore. A tap dismisses it and hands
 * the image's absolute file path to the callback.
 */
public class PhotoChoicePop {
    /**
     * Kept for the content resolver that showPop queries.
     */
    private Context mContext;
    private PopupWindow mPopupWindow;
    private ArrayAdapter<String> mAdapter;
    /**
     * Parallel to the adapter; it must grow and clear together with it, or taps map to the wrong
     * path.
     */
    private List<String> mPaths = new ArrayList<>();

    public PhotoChoicePop(Context context, final CallBackPop callBack) {
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.pop_list, null);
        ((TextView) view.findViewById(R.id.tv_pop_title)).setText("选择图片");
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_pop);
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        mAdapter = new ArrayAdapter<>(context, R.layout.item_pop_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismissing before the callback means the caller gets the path with the popup
                // already closed.
                mPopupWindow.dismiss();
                callBack.close(mPaths.get(position));
            }
        });
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public void showPop(View anchor) {
        // Both lists are cleared together so their sizes stay equal.
        mPaths.clear();
        mAdapter.clear();
        // The projection order fixes the column indexes read below: 0 is DATA (the path) and 1 is
        // the display name. A null selection takes every external image, and DATE_ADDED DESC puts
        // the newest first.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves both lists empty, and the empty view is shown.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                mPaths.add(cursor.getString(0));
                mAdapter.add(cursor.getString(1));
            }
            // Closed once all rows are copied out; nothing keeps the cursor.
            cursor.close();
        }
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public interface CallBackPop {
        void close(String path);
    }
}
