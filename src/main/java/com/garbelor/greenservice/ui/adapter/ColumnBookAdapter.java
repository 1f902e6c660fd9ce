/*
 * Shows a list of columns, each an expandable row with an icon, a name and a nested list of book
 * rows, and opens a book or the technical data screen on click. The constructor copies click
 * counts onto each column's books and sorts them most-clicked first, then attaches the adapter to
 * the ListView. getView binds each row through the lazily filled ColumnViewHolder. The isOff flags
 * on the shared ColumnEntity objects act as expansion state, which the row click listener flips
 * before calling notifyDataSetChanged. The last column is handled apart: it shows a fixed icon,
 * and its click loads the machine's series on a worker thread, then starts TechnicalDataActivityV4
 * from a Handler.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookClickListEntity;
import com.garbelor.greenservice.model.BookClickListEntity.BookClickEntity;
import com.garbelor.greenservice.model.BookListEntity.BookEntity;
import com.garbelor.greenservice.model.ColumnListEntity.ColumnEntity;
import com.garbelor.greenservice.model.MachineListEntity.MachineEntity;
import com.garbelor.greenservice.model.SerieListEntity.ChildSerieEntity;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.utils.BookOpenHelper;
import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.ResultHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColumnBookAdapter extends BaseAdapter implements
        OnItemClickListener {

    // ==========================================================================
    // Fields
    // ==========================================================================

    private Activity activity;
    private View anchorView;
    private ListView listView;
    /**
     * Shared with the caller. getView reads each entry's isOff flag and the click listener
     * rewrites it, so these entities decide which rows are expanded. The last entry never loads a
     * remote icon and opens technical data instead of expanding.
     */
    private ArrayList<ColumnEntity> columns;
    /**
     * Supplies seriesId for the worker-thread lookup and childSeriesId for picking the child
     * series, and is passed whole to TechnicalDataActivityV4.
     */
    private MachineEntity machine;

    // ==========================================================================
    // Constructors
    // ==========================================================================

    public ColumnBookAdapter(Activity activity, View anchorView,
            ListView listView, ArrayList<ColumnEntity> columns,
            MachineEntity machine, BookClickListEntity clickListEntity) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.listView = listView;
        this.columns = columns;
        this.machine = machine;

        // Runs before setAdapter so the first layout already shows the counts and the sorted
        // order; it changes the BookEntity objects the caller passed in.
        applyClickCounts(this.columns, clickListEntity);

        // The adapter binds itself, so constructing it is enough to populate the ListView.
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(this);
    }

    // ==========================================================================
    // Private Methods
    // ==========================================================================

    /**
     * load child series
     * 
     * @param clickedView
     * @param loadingBar
     */
    private void loadChildSeries(final View clickedView,
            final ProgressBar loadingBar) {
        // Created on the calling thread, which is the click listener's UI thread, so handleMessage
        // runs there and may touch the views and start the activity.
        final Handler handler = new Handler() {

            /**
             * find {@code ChildSerieEntity} in serie
             * 
             * @param serie
             * @return match <code>machine.childSeriesId</code> entity or
             *         {@code null}
             */
            private ChildSerieEntity findChildSerie(SerieEntity serie) {
                // Scans the whole list, so when several children share the id the last one wins.
                // With no match, or a null serie or childList, null is passed on to the activity.
                ChildSerieEntity childSerie = null;
                if (serie != null && serie.childList != null) {
                    for (ChildSerieEntity entity : serie.childList) {
                        if (machine.childSeriesId.equals(entity.childSeriesId))
                            childSerie = entity;
                    }
                }
                return childSerie;
            }

            /**
             * open technical data activity
             * 
             * @param serie
             * @param childSerie
             */
            private void openTechnicalData(SerieEntity serie,
                    ChildSerieEntity childSerie) {
                Intent intent = new Intent();
                intent.setClass(activity, TechnicalDataActivityV4.class);
                intent.putExtra("MachineEntity", machine);
                intent.putExtra("SerieEntity", serie);
                intent.putExtra("ChildSerieEntity", childSerie);
                activity.startActivity(intent);
            }

            @Override
            public void handleMessage(Message msg) {
                ResultHolder resultHolder = new ResultHolder();
                // A what of 2 means the lookup succeeded and carries the ResultHolder; 0 covers
                // any other status and a thrown exception. Both paths hide the bar and re-enable
                // the clicked view.
                switch (msg.what) {
                case 2:
                    loadingBar.setVisibility(View.GONE);
                    clickedView.setClickable(true);
                    resultHolder = (ResultHolder) msg.obj;
                    SerieEntity serie = (SerieEntity) resultHolder.extra;
                    ChildSerieEntity childSerie = findChildSerie(serie);
                    openTechnicalData(serie, childSerie);
                    break;
                case 0:
                    loadingBar.setVisibility(View.GONE);
                    clickedView.setClickable(true);
                    break;
                }
            }
        };

        // Disabling the view stops repeated clicks from starting more threads until the handler
        // answers.
        clickedView.setClickable(false);
        loadingBar.setVisibility(View.VISIBLE);

        new Thread() {

            @Override
            public void run() {
                ResultHolder resultHolder;
                // A new Message has what 0, so if the controller throws, the message sent below
                // still lands in case 0 and the UI is restored.
                Message msg = new Message();
                try {
                    HctController controller = new HctController(activity);
                    // Runs off the UI thread; only status 2 is passed on together with its holder.
                    resultHolder = controller.getSerieWithChildren(machine.seriesId);
                    if (resultHolder.status == 2) {
                        msg.what = resultHolder.status;
                        msg.obj = resultHolder;
                    } else {
                        msg.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }

        }.start();
    }

    /**
     * update {@code R.id.iv_off} icon, and {@code R.id.lyt_child_container}
     * visibility
     * 
     * @param holder
     * @param entity
     */
    private void updateOffIcon(final ColumnViewHolder holder,
            ColumnEntity entity) {
        // A column without a book list gets no toggle icon, and INVISIBLE rather than GONE keeps
        // the row's layout the same. With a list, isOff true collapses the child container and
        // shows the off icon, while false expands it and shows the on icon.
        if (entity.dataList != null) {
            holder.getOffIcon().setVisibility(View.VISIBLE);
            if (entity.isOff) {
                holder.getChildContainer().setVisibility(View.GONE);
                holder.getOffIcon().setImageResource(R.drawable.ic_off_normal);
            } else {
                if (!entity.isOff) {
                    holder.getChildContainer().setVisibility(View.VISIBLE);
                    holder.getOffIcon().setImageResource(R.drawable.ic_on_normal);
                }
            }
        } else {
            holder.getOffIcon().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * bind icon
     * 
     * @param holder {@code ColumnViewHolder}
     * @param position
     */
    private void bindIcon(final ColumnViewHolder holder,
            final ColumnEntity entity, final int position) {
        // The last column always shows the built-in icon and never starts a load.
        if (position == columns.size() - 1)
            holder.getColumnIcon().setImageResource(
                    R.drawable.ic_default_book_icon);
        else {
            // The tag marks which icon this row now expects. The load callback looks up the
            // ImageView by the tag value it receives, so if the row was recycled for another
            // column its tag no longer matches and the late image is not applied to it.
            holder.getColumnIcon().setTag(HashUtil.hash(entity.icon));

            ImageLoader imageLoader = new ImageLoader();
            Drawable bmp = imageLoader.loadImage(entity.icon, activity, true,
                    new ImageLoader.ImageCallback() {

                        @Override
                        public void onImageLoaded(Drawable drawable,
                                String imgIconUrl) {
                            ImageView imageView = (ImageView) listView
                                    .findViewWithTag(imgIconUrl);
                            if (imageView != null && drawable != null) {
                                imageView.setImageDrawable(drawable);
                            }
                        }
                    });

            // A non-null return is shown at once. Otherwise the default icon is shown until the
            // callback sets one.
            if (null != bmp)
                holder.getColumnIcon().setImageDrawable(bmp);
            else
                holder.getColumnIcon().setImageResource(
                        R.drawable.ic_default_book_icon);
        }
    }

    /**
     * bind detail information, show only once, so check child count first
     * 
     * @param holder
     * @param dataList
     */
    private void bindBookList(ColumnViewHolder holder, List<BookEntity> dataList) {

        // Builds the book rows only once per bound list, so repeated getView calls do not add
        // duplicates.
        if (holder.getChildContainer().getTag() == dataList
                && holder.getChildContainer().getChildCount() != 0)
            return;

        // Reached on first bind or when the row is reused for a column with a different list. Old
        // book rows are dropped, and the tag records the list by identity for the check above.
        holder.getChildContainer().removeAllViews();
        holder.getChildContainer().setTag(dataList);

        // A null list leaves the container empty with a null tag, so the check above never returns
        // early and each bind clears it again.
        if (dataList == null)
            return;

        for (int i = 0; i < dataList.size(); ++i) {
            LinearLayout linearLayout = (LinearLayout) activity
                    .getLayoutInflater().inflate(
                            R.layout.item_debug_book_column_child_lst, null);

            final BookEntity book = dataList.get(i);

            // Each book row's id is its index, and it is added at that index, so the rows follow
            // the sorted list order.
            linearLayout.setId(i);

            TextView name = (TextView) linearLayout.findViewById(R.id.tv_name);
            name.setText(book.displayName);

            // Each row opens the book captured at bind time. Any exception from BookOpenHelper is
            // printed, and the click does nothing else.
            linearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    BookOpenHelper bookOpenHelper = new BookOpenHelper();
                    try {
                        bookOpenHelper.openBook(activity, book, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.getChildContainer().addView(linearLayout, i);
        }
    }

    /**
     * 根据排行榜信息，设置显示click次数
     * 
     * @param columns
     * @param clickListEntity
     */
    private void applyClickCounts(ArrayList<ColumnEntity> columns,
            BookClickListEntity clickListEntity) {
        // With no click data at all, nothing is changed and the book lists keep their given order.
        if (null == clickListEntity || null == clickListEntity.dataList
                || clickListEntity.dataList.size() == 0) {
            return;
        }
        for (ColumnEntity columnEntity : columns) {
            if (null == columnEntity.dataList
                    || columnEntity.dataList.size() <= 0) {
                continue;
            }
            // Each book is compared with every click entry, so the cost is books times entries. If
            // several entries share a bookId the last one sets the count, and books with no entry
            // keep their current clickCount.
            for (BookEntity bookEntity : columnEntity.dataList) {
                for (BookClickEntity clickEntity : clickListEntity.dataList) {
                    if (bookEntity.id.equals(clickEntity.bookId))
                        bookEntity.clickCount = clickEntity.clickCount;
                }
            }
            // Collections.sort is stable, so books with equal counts keep their relative order.
            // Null or empty lists are skipped above and stay untouched.
            Collections.sort(columnEntity.dataList, clickCountComparator);
        }
    }

    /**
     * Orders books by clickCount, highest first. For counts 3 and 7, compareByClicks(3, 7) returns
     * 1, so the book with 7 sorts ahead.
     */
    private static Comparator<BookEntity> clickCountComparator = new Comparator() {

        public int compareByClicks(BookEntity lhs, BookEntity rhs) {
            if (Integer.valueOf(lhs.clickCount) < Integer
                    .valueOf(rhs.clickCount)) {
                return 1;
            } else if (Integer.valueOf(lhs.clickCount).equals(Integer
                    .valueOf(rhs.clickCount))) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            // This is the raw Comparator entry point, so every element passed in must be a
            // BookEntity or the cast throws ClassCastException.
            return compareByClicks((BookEntity) lhs, (BookEntity) rhs);
        };
    };

    // ==========================================================================
    // Override Methods
    // ==========================================================================

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ColumnViewHolder holder;

        // Fetched before the view is reused so the listener below can capture this position's
        // column.
        final ColumnEntity column = (ColumnEntity) getItem(position);

        // Inflates only when no view is recycled; the holder rides along as the view's tag and
        // caches its child lookups.
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.item_debug_book_column_lst, null);
            holder = new ColumnViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ColumnViewHolder) convertView.getTag();
        }

        holder.getColumnName().setText(column.name);

        updateOffIcon(holder, column);

        bindIcon(holder, column, position);

        // Runs after updateOffIcon, which only sets visibility; the book rows are built whatever
        // the column's isOff value.
        bindBookList(holder, column.dataList);

        final ColumnViewHolder boundHolder = holder;

        // Set on every bind so a recycled row's listener refers to the current position and column
        // rather than the one it first showed.
        holder.getColumnLayout().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                // The last column loads technical data instead of toggling.
                if (position == columns.size() - 1) {
                    loadChildSeries(v, boundHolder.getLoadingBar());
                } else {

                    // Accordion behaviour: opening a collapsed column collapses every column,
                    // reopens this one, redraws and scrolls it into view with setSelection.
                    // Clicking an open column only collapses it.
                    if (column.isOff == true) {
                        for (ColumnEntity c : columns) {
                            c.isOff = true;
                        }
                        column.isOff = false;
                        notifyDataSetChanged();
                        // move the item to top
                        if (column.isOff == false) {
                            listView.setSelection(position);
                        }
                    } else if (column.isOff == false) {
                        column.isOff = true;
                        notifyDataSetChanged();
                    }
                }
            }
        });

        return convertView;
    }

    // ==========================================================================
    // Implemented Methods
    // ==========================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    // ==========================================================================
    // Inner Class
    // ==========================================================================

    /**
     * view {@code item_debug_book_column_lst}
     */
    class ColumnViewHolder {

        /**
         * Row view the getters search; each child view is looked up on first request and cached
         * for later binds of the same recycled row.
         */
        private View itemView;

        private TextView columnName;
        private ImageView columnIcon;
        private ImageView offIcon;
        private LinearLayout columnLayout;
        private LinearLayout childContainer;
        private ProgressBar loadingBar;

        public ColumnViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public TextView getColumnName() {
            if (columnName == null) {
                columnName = (TextView) itemView
                        .findViewById(R.id.tv_column_name);
            }
            return columnName;
        }

        public ImageView getColumnIcon() {
            if (columnIcon == null) {
                columnIcon = (ImageView) itemView
                        .findViewById(R.id.iv_column_icon);
            }
            return columnIcon;
        }

        public ImageView getOffIcon() {
            if (offIcon == null) {
                offIcon = (ImageView) itemView.findViewById(R.id.iv_off);
            }
            return offIcon;
        }

        public LinearLayout getColumnLayout() {
            if (columnLayout == null) {
                columnLayout = (LinearLayout) itemView
                        .findViewById(R.id.lyt_column);
            }
            return columnLayout;
        }

        public LinearLayout getChildContainer() {
            if (childContainer == null) {
                childContainer = (LinearLayout) itemView
                        .findViewById(R.id.lyt_child_container);
            }
            return childContainer;
        }

        public ProgressBar getLoadingBar() {
            if (loadingBar == null) {
                loadingBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            }
            return loadingBar;
        }
    }
}
