// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: one row layout per item, an alpha-in
// animation and a load-more footer that asks for the next page when it is bound.
package com.chad.library.adapter.base;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    public static final int ALPHAIN = 0x00000001;
    public static final int LOADING_VIEW = 0x7ffff001;
    private static final String LOADING_TAG = "load_more";
    private static final int STATUS_DEFAULT = 1, STATUS_LOADING = 2, STATUS_END = 3;

    private final int mLayoutResId;
    private final List<T> mData;
    private boolean mAnimate;
    private int mLastAnimatedPosition = -1;
    private RequestLoadMoreListener mLoadMoreListener;
    private RecyclerView mRecyclerView;
    private int mLoadMoreStatus = STATUS_DEFAULT;

    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public void openLoadAnimation(int animationType) {
        // Here only ALPHAIN turns the fade-in on, and any other type turns animation off. The
        // library also plays scale and slide-in animations for its other type constants.
        mAnimate = animationType == ALPHAIN;
    }

    public void setOnLoadMoreListener(RequestLoadMoreListener listener, RecyclerView recyclerView) {
        mLoadMoreListener = listener;
        mRecyclerView = recyclerView;
        mLoadMoreStatus = STATUS_DEFAULT;
        notifyDataSetChanged();
    }

    public void loadMoreComplete() {
        setLoadMoreStatus(STATUS_DEFAULT);
    }

    public void loadMoreEnd() {
        setLoadMoreStatus(STATUS_END);
    }

    private void setLoadMoreStatus(int status) {
        mLoadMoreStatus = status;
        if (hasFooter()) notifyItemChanged(mData.size());
    }

    public void addData(T data) {
        mData.add(data);
        notifyItemInserted(mData.size() - 1);
    }

    public void addData(Collection<? extends T> newData) {
        mData.addAll(newData);
        notifyItemRangeInserted(mData.size() - newData.size(), newData.size());
    }

    private boolean hasFooter() {
        return mLoadMoreListener != null && !mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mData.size() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mData.size() ? 0 : LOADING_VIEW;
    }

    @SuppressWarnings("unchecked")
    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LOADING_VIEW) {
            TextView footer = new TextView(parent.getContext());
            footer.setTag(LOADING_TAG);
            footer.setGravity(Gravity.CENTER);
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return (K) new BaseViewHolder(footer);
        }
        // This stub always builds a plain BaseViewHolder and casts it to K. The library instead
        // creates an instance of the adapter's own K class by reflection.
        return (K) new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(mLayoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == LOADING_VIEW) {
            // The swipe list wraps item views, so the footer text is looked up by its tag.
            ((TextView) holder.itemView.findViewWithTag(LOADING_TAG)).setText(mLoadMoreStatus == STATUS_END ? "没有更多数据" : "加载中...");
            if (mLoadMoreStatus == STATUS_DEFAULT) {
                mLoadMoreStatus = STATUS_LOADING;
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoadMoreListener.onLoadMoreRequested();
                    }
                });
            }
            return;
        }
        convert(holder, mData.get(position));
        if (mAnimate && position > mLastAnimatedPosition) {
            mLastAnimatedPosition = position;
            ObjectAnimator.ofFloat(holder.itemView, "alpha", 0f, 1f).setDuration(300).start();
        }
    }
}
