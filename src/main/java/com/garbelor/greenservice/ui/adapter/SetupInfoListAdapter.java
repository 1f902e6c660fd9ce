/*
 * Renders SetupInfoEntity records as rows showing date, remark, project name, owner, machine and
 * installation industry, with each text placed after a fixed label. Row views are reused through a
 * ViewHolder stored as the view's tag. Each bind hides the delete button, the password text and
 * the owner phone text, which the shared item layout contains.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.SetupInfoEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class SetupInfoListAdapter extends BaseAdapter{
	private List<SetupInfoEntity> pwd_list =  new ArrayList<SetupInfoEntity>();
	public boolean isEdit =false;
	 private Context context;
	 private LayoutInflater mInflater;
	 /**
	  * The list is kept by reference, so changes the caller makes appear after
	  * notifyDataSetChanged.
	  */
	 public SetupInfoListAdapter (Context context ,List<SetupInfoEntity> pwd_list ){
			this.context=context;
			this.mInflater = LayoutInflater.from(context);
			this.pwd_list= pwd_list;
	}
	@Override
	public int getCount() {
		return pwd_list.size();
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The lookups run once per inflated row. A recycled row takes its holder from the tag and
		// skips findViewById while scrolling.
		if (convertView == null) {
			holder=new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_his_list_view, null);
			holder.date_txt=(TextView) convertView.findViewById(R.id.date_txt);
			holder.del_btn=(Button) convertView.findViewById(R.id.del_btn);
			holder.mark_txt=(TextView) convertView.findViewById(R.id.mark_txt);
			holder.pro_name_txt=(TextView) convertView.findViewById(R.id.pro_name_txt);
			holder.owner_name_txt=(TextView) convertView.findViewById(R.id.owner_name_txt);
			holder.qr_code_txt=(TextView) convertView.findViewById(R.id.qr_code_txt);
			holder.pwd_txt=(TextView) convertView.findViewById(R.id.pwd_txt);
			holder.owner_phone_txt=(TextView) convertView.findViewById(R.id.tv_owner_phone);
			holder.industry_txt=(TextView) convertView.findViewById(R.id.tv_industry);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set on every bind, together with pwd_txt and owner_phone_txt below. A
		// recycled row therefore never shows these views, whatever state it held before.
		holder.del_btn.setVisibility(View.GONE);
		SetupInfoEntity  pwdEntity =pwd_list.get(position);
		holder.date_txt.setText(pwdEntity.searchDate);
		holder.mark_txt.setText("备注："+pwdEntity.remark);
		holder.pro_name_txt.setText("工程名："+pwdEntity.projectName);
		holder.owner_name_txt.setText("业主姓名："+pwdEntity.owner);
		holder.qr_code_txt.setText("机型："+pwdEntity.machine);
		holder.pwd_txt.setVisibility(View.GONE);
		holder.owner_phone_txt.setVisibility(View.GONE);
		// The machine value goes into qr_code_txt, and the industry goes into the view with id
		// tv_industry.
		holder.industry_txt.setText("安装行业："+pwdEntity.industry);
		return convertView;
	}
static class ViewHolder {
		TextView date_txt,mark_txt, pro_name_txt,owner_name_txt,pwd_txt,owner_phone_txt,industry_txt,qr_code_txt;
		Button del_btn;
	}
}
