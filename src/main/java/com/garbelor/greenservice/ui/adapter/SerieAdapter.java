/*
 * Fills a ListView with series for a picker popup and reports the tapped one back. Selection lives
 * in the isSelected flag of each SerieEntity, which getView turns into a highlighted background.
 * The constructor marks the preselected series, attaches the adapter and scrolls to that series. A
 * tap updates the flags, redraws, then hands the series to the popup and closes it.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.SerieListEntity.SerieEntity;
import com.garbelor.greenservice.ui.widget.SeriePopup;

import java.util.List;

public class SerieAdapter extends BaseAdapter implements OnItemClickListener {

    // ==========================================================================
    // Fields
    // ==========================================================================

    private Activity activity;

    private ListView listView;
    /**
     * Shared entities whose isSelected flags this adapter changes in place.
     */
    private List<SerieEntity> series;
    private SerieEntity selectedSerie;

    private SeriePopup popup;

    // ==========================================================================
    // Constructors
    // ==========================================================================

    /**
     * Constructor: set series to adapter
     * 
     * @param listView
     * @param activity
     * @param series
     */
    public SerieAdapter(ListView listView, Activity activity,
            List<SerieEntity> series, SerieEntity selectedSerie,
            SeriePopup popup) {
        this.activity = activity;
        this.series = series;
        this.listView = listView;

        this.selectedSerie = selectedSerie;
        // Runs before setAdapter so the first draw already shows the flag.
        markSelected();

        this.popup = popup;

        // Attached before scrolling, because setSelection applies to the adapter the ListView
        // currently holds.
        this.listView.setAdapter(this);
        this.listView.setOnItemClickListener(this);

        scrollToSerie(selectedSerie);
    }

    // ==========================================================================
    // Private Methods
    // ==========================================================================

    /**
     * scroll to match serie, and mark it as selected
     * 
     * @param serieEntity
     */
    private void scrollToSerie(SerieEntity serieEntity) {
        // Scans all entries. Each one whose id equals the given series is flagged, and the list
        // ends up positioned at the last such index.
        if (serieEntity == null)
            return;

        for (int i = 0; i < series.size(); ++i) {
            SerieEntity e = series.get(i);
            if (e.id.equals(serieEntity.id)) {
                this.listView.setSelection(i);
                e.isSelected = true;
            }
        }
    }

    /**
     * clear the other series's {@code isSelected} field to false
     * 
     * @param except
     */
    private void clearOtherSelections(SerieEntity except) {
        for (SerieEntity serie : series) {
            if (serie.id != except.id) {
                if (serie.isSelected)
                    serie.isSelected = false;
            }
        }
    }

    private void markSelected() {
        if (this.selectedSerie == null)
            return;

        // Only copies a selection the given entity already carries. If its isSelected is false
        // nothing is marked here, though scrollToSerie still flags matches afterwards.
        if (this.selectedSerie.isSelected) {
            for (SerieEntity serieEntity : series) {
                if (serieEntity.id.equals(this.selectedSerie.id))
                    serieEntity.isSelected = true;
            }
        }
    }

    /**
     * operates on serie clicked, such as update UI
     * 
     * @param serieEntity
     */
    private void onSeriePicked(SerieEntity serieEntity) {

        // A null entry is ignored. Otherwise the popup is told first and dismissed after, so its
        // callback runs while it is still showing.
        if (serieEntity != null) {
            popup.onSerieSelected(serieEntity);
            popup.dismiss();
        }
    }

    // ==========================================================================
    // Override Methods
    // ==========================================================================

    @Override
    public int getCount() {
        return series.size();
    }

    @Override
    public Object getItem(int position) {
        return series.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SerieViewHolder holder;

        // Views are inflated only when none is recycled, and the holder is stored as the view's
        // tag.
        if (convertView == null) {
            convertView = View.inflate(activity,
                    R.layout.item_series_books_first_lst, null);
            holder = new SerieViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SerieViewHolder) convertView.getTag();
        }

        SerieEntity item = (SerieEntity) getItem(position);

        holder.getNameView().setText(item.name);
        // The else branch matters for recycled rows, whose background may still show a previous
        // item's highlight.
        if (item.isSelected) {
            holder.getSelectorLayout().setBackgroundResource(
                    R.drawable.ic_first_popup_item_selected_bg);
        } else {
            holder.getSelectorLayout().setBackgroundDrawable(null);
        }

        return convertView;
    }

    // ==========================================================================
    // Implemented Methods
    // ==========================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        SerieEntity serieEntity = (SerieEntity) getItem(position);

        // Flags are updated and the list redrawn before the popup is notified and dismissed.
        clearOtherSelections(serieEntity);
        serieEntity.isSelected = true;

        notifyDataSetChanged();

        onSeriePicked(serieEntity);
    }

    // ==========================================================================
    // Inner Class
    // ==========================================================================

    /**
     * view {@code item_series_books_first_lst} holder
     */
    class SerieViewHolder {

        /**
         * Row view the getters search; each child view is found on first use and then cached.
         */
        private View itemView;

        private LinearLayout selectorLayout;
        private TextView nameView;

        public SerieViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public LinearLayout getSelectorLayout() {
            if (selectorLayout == null) {
                selectorLayout = (LinearLayout) itemView
                        .findViewById(R.id.lyt_selector);
            }
            return selectorLayout;
        }

        public TextView getNameView() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.tv_item_name);
            }
            return nameView;
        }
    }
}
