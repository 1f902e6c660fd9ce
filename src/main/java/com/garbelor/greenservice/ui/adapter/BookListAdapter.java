/*
 * Shows BookEntity rows, one displayName per row, in a ListView. The constructor attaches the
 * adapter to the given list and sets its divider, so building the adapter is enough to fill the
 * list. Positions double as item ids, and rows are inflated once and then reused through a
 * BookViewHolder kept in the view tag.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.BookListEntity;

import java.util.List;

public class BookListAdapter extends BaseAdapter {

    private Activity activity;
    private ListView listView;
    private List<BookListEntity.BookEntity> books;

    /**
     * The adapter keeps the caller's books list rather than a copy, so changes to that list appear
     * once the ListView refreshes.
     */
    public BookListAdapter(Activity activity, ListView listView,
                           List<BookListEntity.BookEntity> books) {
        this.activity = activity;
        this.listView = listView;
        this.books = books;
        this.listView.setAdapter(this);
        this.listView.setDivider(activity.getResources().getDrawable(R.drawable.ic_driver));
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return this.books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookViewHolder holder;
        // The entity is fetched before the recycle branch; a position outside the list makes
        // getItem throw.
        BookListEntity.BookEntity book = (BookListEntity.BookEntity) getItem(position);

        if (convertView == null) {
            convertView = View.inflate(this.activity, R.layout.item_fuzzy_search_book_lst, null);
            holder = new BookViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BookViewHolder) convertView.getTag();
        }

        holder.getNameView().setText(book.displayName);

        return convertView;
    }

    /**
     * The name TextView is found on first request and cached for as long as the row view is
     * reused.
     */
    class BookViewHolder {
        private TextView nameView;
        private View itemView;

        public BookViewHolder( View itemView){
            this.itemView = itemView;
        }

        public TextView getNameView(){
            if(nameView==null){
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
            return nameView;
        }
    }
}
