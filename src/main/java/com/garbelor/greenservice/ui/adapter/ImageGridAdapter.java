package com.garbelor.greenservice.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.CheckItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class ImageGridAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

    ImageLoader imageLoader;

    private boolean multiSelectMode;

    /**
     * The adapter's own list; setItems replaces its contents instead of swapping in the caller's
     * list.
     */
    private ArrayList<CheckItem> items = new ArrayList<CheckItem>();

	public ImageGridAdapter(Context context, ImageLoader imageLoader) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
		this.imageLoader = imageLoader;
	}

    public CheckItem getImageItem(int position) {
        return items.get(position);
    }

    /**
     * Builds a new list on each call, in grid order; it is empty when nothing is checked.
     */
    public ArrayList<CheckItem> getSelectedItems() {
        ArrayList<CheckItem> selectedImages = new ArrayList<CheckItem>();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).checked) {
                selectedImages.add(items.get(i));
            }
        }

        return selectedImages;
    }

    /**
     * v must be a cell returned by getView, because its tag is read as an ImageViewHolder. The
     * mark on that cell is updated directly, so no full refresh is needed. The position must be
     * within the list.
     */
    public void toggleSelection(View v, int position) {
        if (items.get(position).checked) {
            items.get(position).checked = false;
        } else {
            items.get(position).checked = true;
        }

        // Tell the imageView to change state
        ((ImageViewHolder) v.getTag()).selectedMark
                .setSelected(items.get(position).checked);
    }

	/**
	 * The old items are cleared first, so if addAll fails (for example on null data) the grid is
	 * left empty. notifyDataSetChanged runs in either case.
	 */
	public void setItems(ArrayList<CheckItem> data) {
        try {
            this.items.clear();
            this.items.addAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
	}

    /**
     * Mark visibility follows the mode on each row's next getView, recycled rows included.
     */
    public void setMultiSelectMode(boolean isMultiMode) {
		this.multiSelectMode = isMultiMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
        return getImageItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ImageViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_item, null);
			holder = new ImageViewHolder();
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.imgQueue);

			holder.selectedMark = (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);

			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind, so recycled cells follow the current mode.
		holder.selectedMark.setVisibility(this.multiSelectMode ? View.VISIBLE : View.GONE);

		holder.thumbnail.setTag(position);

		try {
            imageLoader.displayImage("file://" + items.get(position).text,
                    holder.thumbnail, new SimpleImageLoadingListener() {
                        @Override
                        public void a(String imageUrl, View view) {
                            holder.thumbnail.setImageResource(R.drawable.no_media);
                            super.a(imageUrl, view);
                        }
                    });

            // The mark's selected state is refreshed only in multi-select mode; in single mode the
            // mark is hidden anyway.
            if (this.multiSelectMode)
                holder.selectedMark
                        .setSelected(items.get(position).checked);
        } catch (Exception e) {
            // Any exception during loading is printed, and the cell is returned as it stands.
            e.printStackTrace();
        }

		return convertView;
	}

	public class ImageViewHolder {
		ImageView thumbnail;
		ImageView selectedMark;
	}

}
