/*
 * Base RecyclerView adapter: a subclass supplies the item layout per view type and fills each row
 * in convert. The adapter owns the backing list that getItemCount and onBindViewHolder read. VH
 * caches child views by id, so repeated binds of a recycled row skip findViewById.
 */
package com.velrotor.album.component;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list that its owner fills: each item is inflated from getLayoutId and bound by
 * convert.
 */
public abstract class DataAdapter<T> extends RecyclerView.Adapter<DataAdapter.VH> {

    /**
     * getDatas returns this list live; after changing it the owner must call one of the notify
     * methods, since RecyclerView only learns of changes that way.
     */
    private final List<T> mDatas = new ArrayList<>();
    /**
     * Only stored and returned here; it stays 20 until setPageSize changes it.
     */
    private int mPageSize = 20;

    public List<T> getDatas() {
        return mDatas;
    }

    public int getPageSize() {
        return mPageSize;
    }

    public void setPageSize(int pageSize) {
        mPageSize = pageSize;
    }

    /**
     * Unless a subclass overrides getItemViewType, RecyclerView passes 0 here for every row.
     */
    public abstract int getLayoutId(int viewType);

    public abstract void convert(VH holder, T item, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent so the item keeps its layout params.
        return new VH(LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public static class VH extends RecyclerView.ViewHolder {
        private final SparseArray<View> mViews = new SparseArray<>();

        public VH(@NonNull View itemView) {
            super(itemView);
        }

        public View getView(int id) {
            // A hit returns the cached view; a miss looks the view up once and caches it under its
            // id.
            View view = mViews.get(id);
            if (view == null) {
                view = itemView.findViewById(id);
                mViews.put(id, view);
            }
            return view;
        }

        /**
         * The view under id must be a TextView, or the cast throws ClassCastException.
         */
        public void setText(int id, CharSequence text) {
            ((TextView) getView(id)).setText(text);
        }
    }
}
