/*
 * Lists MachineEntity rows, each showing a name and a barcode, in a ListView. The constructor
 * attaches the adapter to the given list and sets its divider, so no separate setAdapter call is
 * needed. Rows are inflated once and reused through a MachineViewHolder that finds its two
 * TextViews lazily.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.MachineListEntity;

import java.util.List;

public class MachineListAdapter extends BaseAdapter {

	private Activity activity;
	private ListView listView;
	private List<MachineListEntity.MachineEntity> machines;

	/**
	 * The caller's machines list is kept by reference, so later changes to it show after the
	 * ListView refreshes.
	 */
	public MachineListAdapter(Activity activity, ListView listView,
			List<MachineListEntity.MachineEntity> machines) {
		this.activity = activity;
		this.listView = listView;
		this.machines = machines;
		this.listView.setAdapter(this);
		this.listView.setDivider(activity.getResources().getDrawable(R.drawable.ic_driver));
	}

	@Override
	public int getCount() {
		return machines.size();
	}

	@Override
	public Object getItem(int position) {
		return this.machines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MachineViewHolder holder;
		// serie holds the machine entity for this position and is fetched before the recycle
		// branch; an out-of-range position throws here.
		MachineListEntity.MachineEntity serie = (MachineListEntity.MachineEntity) getItem(position);

		if (convertView == null) {
			convertView = View.inflate(this.activity, R.layout.item_fuzzy_search_lst, null);
			holder = new MachineViewHolder(convertView);
			convertView.setTag(holder);
		} else {
            holder = (MachineViewHolder) convertView.getTag();
		}

		holder.getNameView().setText(serie.name);
		holder.getBarcodeView().setText(serie.barcode);

		return convertView;
	}

	/**
	 * Each TextView is found on first request and cached for the life of the recycled row.
	 */
	class MachineViewHolder {
        private TextView nameView;
		private TextView barcodeView;
        private View itemView;

        public MachineViewHolder( View itemView){
            this.itemView = itemView;
        }

        public TextView getNameView(){
            if(nameView==null){
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
            }
            return nameView;
        }

		public TextView getBarcodeView(){
			if(barcodeView==null){
				barcodeView = (TextView) itemView.findViewById(R.id.tv_barcode);
			}
			return barcodeView;
		}
	}
}
