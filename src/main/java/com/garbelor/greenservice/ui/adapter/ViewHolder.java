/*
 * Holds one inflated row view and caches its child views by id, for use by CommonAdapter. When
 * there is no view to reuse, create inflates a new layout and tags its root with the new holder.
 * Otherwise it returns the holder stored in the reused view's tag.
 */
package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * ViewHolder for BaseAdapter
 * 
 */
public class ViewHolder {

	private View convertView;
	@SuppressWarnings("unused")
	private int position;
	private final SparseArray<View> views;

	private ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		this.position = position;
		this.views = new SparseArray<View>();
		// Passing false for attachToRoot applies the parent's layout params without adding the
		// view, since the list adds the row itself.
		convertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		// Storing the holder in the tag is what lets create recover it from a recycled view.
		convertView.setTag(this);
	}
	
	public static ViewHolder create(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		// 如果convertView为空，则创建viewholder,将视图和viewholder对象绑定
		if (convertView == null) {
			ViewHolder holder = new ViewHolder(context, parent, layoutId,
					position);
			return holder;
		}
		// 不为空的话，则直接通过tag取出viewholder对象
		return (ViewHolder) convertView.getTag();
	}

	public View getRootView() { 
		return convertView;
	}

	public View getViewById(int viewId) {

		// A child that is found once is cached, so later calls skip findViewById. An id with no
		// match caches null and is looked up again on the next call.
		View childView = views.get(viewId);
		if (childView == null) {
			childView = convertView.findViewById(viewId);
			views.put(viewId, childView);
		}

		return childView;
	}

	public ViewHolder setText2(int viewId, String text) {
		TextView tv = null;
		if (getViewById(viewId) instanceof TextView) {
			tv = (TextView) getViewById(viewId);
			tv.setText(text);
		}
		// Views that are neither kind are left unchanged, and the holder is returned so calls can
		// be chained.
		if (getViewById(viewId) instanceof Button) {
			Button tv2 = (Button) getViewById(viewId);
			tv2.setText(text);
		}
		return this;
	}
}
