/*
 * A generic list adapter that leaves row binding to subclasses. getView asks ViewHolder.create for
 * a holder built from layoutId, passes it with the item to convert, and returns the holder's root
 * view as the row.
 */
package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器 
 * 
 * @param <T>
 */
public abstract class CommonAdapter<T> extends BaseAdapter  {

	/**
	 * The list is read on every call, so it must not be null.
	 */
	protected List<T> items;
	protected Context context;
	protected LayoutInflater inflater;
	protected final int layoutId;

	public CommonAdapter(Context context, List<T> items,
			int layoutId) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.items = items;
		this.layoutId = layoutId;
	}

	private ViewHolder createHolder(int position, View convertView,
			ViewGroup parent) {
		return ViewHolder
				.create(context, convertView, parent, layoutId, position);
	}
	/**
	 * 子类实现方法，用于holder绑定数据
	 * 
	 * @param holder
	 * @param t
	 * @param position
	 */
	public abstract void convert(ViewHolder holder, T t, int position);

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids change when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = createHolder(position, convertView, parent);
		convert(holder, getItem(position), position);
		
		return holder.getRootView();
	}
}
