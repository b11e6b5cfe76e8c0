/*
 * Builds the popup once, in the constructor. showPop refills the adapter from the list it is given
 * before showing the popup at the bottom of the anchor's window. The callback reports only an
 * index into that latest list, so the caller must keep the list it passed to map a tap back to a
 * document.
 */
package tv.buka.android.view.room;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import tv.buka.android.R;
import tv.buka.android.entity.DocImageEntity;

/**
 * Popup listing the room's documents and images in list order. A tap reports the position and
 * leaves the popup open; the caller dismisses it.
 */
public class FolderPop {
    private PopupWindow mPopupWindow;
    /**
     * Holds only display strings, one per document, in the same order as the list, so adapter
     * position equals list index.
     */
    private ArrayAdapter<String> mAdapter;

    public FolderPop(Context context, List<DocImageEntity> docs, final FolderItemClickCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_list, null);
        ((TextView) view.findViewById(R.id.tv_pop_title)).setText("文档");
        view.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disMissPop();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.lv_pop);
        // The empty view replaces the list when no documents are given.
        listView.setEmptyView(view.findViewById(R.id.tv_empty));
        mAdapter = new ArrayAdapter<>(context, R.layout.item_pop_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Only the position is reported; the popup stays open.
                callback.click(position);
            }
        });
        setDocs(docs);
        // Focusable (the last argument). The background drawable together with outside-touchable
        // lets a touch outside dismiss the popup.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setAnimationStyle(R.style.MyPopupWindow_anim_style);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    private void setDocs(List<DocImageEntity> docs) {
        // Clearing first keeps repeated showPop calls from stacking duplicate rows.
        mAdapter.clear();
        for (DocImageEntity doc : docs) {
            // Row text is the file name, two spaces, then the type in square brackets.
            mAdapter.add(doc.getFileName() + "  [" + doc.getType() + "]");
        }
    }

    public void showPop(View anchor, List<DocImageEntity> docs) {
        setDocs(docs);
        // The anchor only supplies the window; the popup sits at the bottom with zero offsets.
        mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    public void disMissPop() {
        mPopupWindow.dismiss();
    }

    public interface FolderItemClickCallback {
        void click(int position);
    }
}
