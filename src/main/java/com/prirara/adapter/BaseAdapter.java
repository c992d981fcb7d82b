/*
 * Generic RecyclerView adapter base that keeps its rows in mItems and pairs each change to that
 * list with a notify call so the view redraws. Some changes use range or single-item notifications
 * and others redraw everything with notifyDataSetChanged. Subclasses, being concrete, must supply
 * view-holder creation and binding, and getItemCount reports the list size.
 */
package com.prirara.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BaseAdapter";
    protected List<T> mItems = new ArrayList<>();

    public abstract int getLayoutResource();


    /**
     * 在前面插入新数据
     *
     * @param items
     */
    public void addItemsInFront(List<T> items) {
        // Walking backwards and inserting each item at index 0 keeps the batch in its given order,
        // so [a, b] added in front of [x] gives [a, b, x].
        for (int index = items.size() - 1; index >= 0; index--) {
            T item = items.get(index);
            mItems.add(0, item);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        // A null or empty batch is ignored; the inserted range starts at the old size, so 3 items
        // appended to 5 notify positions 5 to 7.
        if (items != null && items.size() > 0) {
            int size = mItems.size();
            mItems.addAll(items);
            notifyItemRangeInserted(size, items.size());
        }
    }

    public void addItems(int position, List<T> items) {
        if (items != null) {
            // The position must lie from 0 to the current size, or List.addAll throws; an empty
            // batch notifies a zero-length range.
            mItems.addAll(position, items);
            notifyItemRangeInserted(position, items.size());
        }
    }

    public void addItem(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addItem(int position, T item) {
        mItems.add(position, item);
        notifyDataSetChanged();
    }

    public void insertItem(int position, T data) {
        mItems.add(position, data);
        notifyItemInserted(position);
    }

    public void setItems(List<T> items) {
        if (items == null) {
            mItems.clear();
        } else {
            // The caller's list object itself becomes the backing list, so later edits to it by
            // either side are shared; null instead empties the current list in place.
            mItems = items;
        }
        notifyDataSetChanged();
    }

    public void updateItem(T data, int position) {
        // The position must be an existing index, since List.set does not grow the list.
        mItems.set(position, data);
        notifyDataSetChanged();
    }

    public void clearItems() {
        mItems.clear();
        notifyDataSetChanged();
    }


    /**
     * 根据position获取列表实体类。
     *
     * @param position
     * @return
     */
    public T getItem(int position) {
        return mItems.get(position);
    }

    public List<T> getItems() {
        return mItems;
    }


    public void removeItem(int position) {
        // Out-of-range positions are ignored. After the removal, a rebind is requested for a range
        // that starts at position with a count equal to the new list size.
        if (position >= 0 && position < getItemCount()) {
            mItems.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, mItems.size());
        }
    }


    /**
     * 删除指定的item（单个）
     *
     * @param item
     */
    public void removeItem(T item) {
        // Matching uses identity (==), not equals, and the scan does not stop, so if the same
        // object appears twice the last index is removed.
        int position = -1;
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) == (item)) {
                position = i;
            }
        }

        if (position >= 0) {
            removeItem(position);
        }
    }


    /**
     * 删除多个元素
     *
     * @param collection
     */

    public void removeAll(Collection<T> collection) {
        // List.removeAll matches by equals, unlike removeItem(T), and removes every matching
        // occurrence.
        mItems.removeAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }
}
