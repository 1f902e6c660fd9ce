/*
 * Backs a ListView of AttrEntity options shown inside a LearningSeriesPopup. The constructor
 * attaches this adapter and its click listener to the given ListView, then marks the entry whose
 * id matches the default item. A tap clears the other entries' isSelected flags, flags the tapped
 * entry and redraws the rows so the highlighted background follows the flags. It then passes the
 * entry to the popup's onSeriesSelected and dismisses the popup. Selection state lives on the
 * AttrEntity objects themselves, so anyone else holding the same list sees the flags change.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.AttrEntity;
import com.garbelor.greenservice.ui.widget.LearningSeriesPopup;

import java.util.List;

public class AttrListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Activity activity;
    private ListView listView;
    private List<AttrEntity> attrs;
    private LearningSeriesPopup picker;
    private int defaultIndex;

    public AttrListAdapter(ListView listView, Activity activity,
            List<AttrEntity> attrs, AttrEntity defaultItem,
            LearningSeriesPopup picker, int defaultIndex) {
        this.activity = activity;
        this.attrs = attrs;
        this.listView = listView;
        this.defaultIndex = defaultIndex;
        this.picker = picker;

        // The adapter and listener are set before the default is marked, so selectInitial's
        // setSelection works on rows this adapter supplies.
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(this);

        this.selectInitial(defaultItem);
    }

    /**
     * A null default leaves every flag as it was. Ids are compared with equals, and every matching
     * entry is flagged and scrolled to, so with duplicate ids the last match sets the scroll
     * position. Example: ids [a, b, c] with default b gives setSelection(1) and b.isSelected =
     * true. Flags already set on other entries are not cleared here.
     */
    private void selectInitial(AttrEntity book) {
        if (book == null)
            return;
        for (int i = 0; i < attrs.size(); i++) {
            AttrEntity b = (AttrEntity) attrs.get(i);
            if (b.id.equals(book.id)) {
                listView.setSelection(i);
                b.isSelected = true;
            }
        }
    }

    /**
     * Deselects every other flagged entry. The tapped entry ends up selected whatever this loop
     * does to it, because onItemClick sets its flag right after this call.
     */
    private void clearOtherSelections(AttrEntity current) {
        for (AttrEntity b : this.attrs) {
            if (b.id == current.id) {
                continue; //when user select the same option, continue the operation
            } else {
                if (b.isSelected)
                    b.isSelected = false;
            }
        }
    }

    /**
     * A null entry is ignored. Otherwise the popup receives the choice and then closes, so the
     * picker passed to the constructor must be non-null.
     */
    private void onItemPicked(AttrEntity attr) {
        if (attr != null) {
            picker.onSeriesSelected(attr);
            picker.dismiss();
        }
    }

    @Override
    public int getCount() {
        return attrs.size();
    }

    @Override
    public Object getItem(int position) {
        return attrs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AttrViewHolder holder;

        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.item_series_books_first_lst, null);
            holder = new AttrViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AttrViewHolder) convertView.getTag();
        }

        AttrEntity attr = (AttrEntity) getItem(position);
        holder.getNameView().setText(attr.name);

        if (attr.isSelected) {
            holder.getContainer().setBackgroundResource(
                    R.drawable.ic_first_popup_item_selected_bg);
        } else {
            holder.getContainer().setBackgroundDrawable(null);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Flags are updated before notifyDataSetChanged so the redraw shows the new highlight, and
        // the popup is told last, after the list state is settled.
        AttrEntity attr = (AttrEntity) getItem(position);

        clearOtherSelections(attr);
        attr.isSelected = true;
        notifyDataSetChanged();

        onItemPicked(attr);
    }

    /**
     * Looks up the row's views on first use and caches them, so a recycled row calls findViewById
     * at most once per view.
     */
    class AttrViewHolder {
        private TextView nameView;
        private View itemView;
        private LinearLayout container;

        public AttrViewHolder(View itemView) {
            this.itemView = itemView;
        }
        public LinearLayout getContainer() {
            if (container == null) {
                container = (LinearLayout) itemView
                        .findViewById(R.id.lyt_selector);
            }
            return container;
        }
        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            }
            return nameView;
        }
    }
}
