/*
 * Drives the category list inside MessageTopFirstPopup: it shows each MessageTopFirstEntity's
 * name, highlights entries whose isSelected flag is set, and reports a tap back to the popup. The
 * constructor binds the adapter to the ListView as both adapter and click listener, then marks the
 * entry passed in as selected and scrolls to it. A tap clears other highlights, marks the tapped
 * entry, redraws the list, then calls popup.onTypeSelected and dismisses the popup. Selection
 * state lives in the entities' isSelected fields, so it is shared with whoever owns the list.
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
import com.garbelor.greenservice.model.MessageTopFirstEntity;
import com.garbelor.greenservice.ui.widget.MessageTopFirstPopup;

import java.util.List;

/**
 * 类别选择下拉框相关适配
 */
public class MessageTopAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * The caller's list; the adapter writes isSelected directly on these objects.
     */
    private List<MessageTopFirstEntity> entries;
    private Activity activity;
    private ListView listView;
    private MessageTopFirstEntity selected;// 选择
    private MessageTopFirstPopup popup;

    /**
     * 构造方法
     * 
     * @param listView
     * @param activity
     * @param titles
     * @param entry
     * @param popup
     */
    public MessageTopAdapter(ListView listView, Activity activity, List<MessageTopFirstEntity> titles, MessageTopFirstEntity entry,
            MessageTopFirstPopup popup) {
        super();
        this.activity = activity;
        this.entries = titles;
        this.listView = listView;
        this.selected = entry;
        // restoreSelection reads entries, so entries must be assigned first. popup is set before
        // the click listener is registered, because onItemClick uses it.
        restoreSelection();
        this.popup = popup;
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(this);
        selectEntry(entry);
    }

    /**
     * Does nothing for a null selection. When the passed entry is flagged as selected, flags every
     * entry whose type equals its type.
     */
    private void restoreSelection() {
        if (selected == null) {
            return;
        }
        if (selected.isSelected) {
            for (MessageTopFirstEntity entry : entries) {
                if (entry.type.equals(selected.type)) {
                    entry.isSelected = true;
                }
            }
        }
    }

    /**
     * Unlike restoreSelection, this marks matching entries whatever the passed entry's own flag
     * is, and it scrolls to each matching row, so the last match decides the final scroll
     * position.
     */
    private void selectEntry(MessageTopFirstEntity entry) {
        if (entry == null) {
            return;
        }
        for (int i = 0; i < entries.size(); i++) {
            MessageTopFirstEntity menulstEntry = entries.get(i);
            if (menulstEntry.type.equals(entry.type)) {
                listView.setSelection(i);
                menulstEntry.isSelected = true;
            }
        }
    }

    /**
     * Clears isSelected on every entry whose type field is not the same object as the clicked
     * entry's type.
     */
    private void deselectOthers(MessageTopFirstEntity entry) {
        for (MessageTopFirstEntity e : entries) {
            if (e.type != entry.type && e.isSelected) {
                e.isSelected = false;
            }
        }
    }

    private void confirmEntry(MessageTopFirstEntity entry) {
        if (entry != null) {
            popup.onTypeSelected(entry);
            popup.dismiss();
        }
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id does not stay with its entry if the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.item_series_books_first_lst, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        MessageTopFirstEntity item = (MessageTopFirstEntity) getItem(position);
        holder.getNameView().setText(item.name);
        if (item.isSelected) {
            holder.getSelectorLayout().setBackgroundResource(R.drawable.ic_first_popup_item_selected_bg);
        } else {
            // The background must be cleared here because a reused row may still carry the
            // highlight from another position.
            holder.getSelectorLayout().setBackgroundDrawable(null);
        }
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MessageTopFirstEntity cate = (MessageTopFirstEntity) getItem(position);
        deselectOthers(cate);
        cate.isSelected = true;
        // Redraws the rows so the new highlight is applied before the popup is told and closed.
        notifyDataSetChanged();
        confirmEntry(cate);
    }

    /**
     * Caches a row's views, looking each one up only on first use.
     */
    class ItemHolder {

        private TextView nameView;
        private LinearLayout selectorLayout;
        private View rootView;

        public ItemHolder(View rootView) {
            this.rootView = rootView;
        }

        public LinearLayout getSelectorLayout() {
            if (selectorLayout == null) {
                selectorLayout = (LinearLayout) rootView.findViewById(R.id.lyt_selector);
            }
            return selectorLayout;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) rootView.findViewById(R.id.tv_item_name);
            }
            return nameView;
        }
    }
}
