/*
 * Fills each row of a password-history list from a PwdEntity and decides which buttons, links and
 * texts the row shows. Every clickable view in a row shares the one listener passed in and carries
 * its row index as its tag, so that listener can tell which entry was tapped. isBigUnit looks up
 * the barcode's machine series in the local library. Rows whose series type is "largeUnit_machine"
 * are laid out by their verifyStatus, and all other rows get a fixed layout. The send-password
 * button appears only when the device's Build.MODEL equals one of four listed model strings.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.SerieListEntity;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询历史记录的适配器
 * 
 */

@SuppressLint("ResourceAsColor")
public class HisPwdListAdapter extends BaseAdapter {
	public boolean isEdit = false;

	private LayoutInflater mInflater;
	/**
	 * The constructor replaces this initial list with the caller's list, so entries the caller
	 * adds or removes appear after notifyDataSetChanged.
	 */
	private List<PwdEntity> pwd_list = new ArrayList<PwdEntity>();
	private OnClickListener click;
	private PasswordDao mgr;
	StartPwdActivity mStartPwdActivity;
	/**
	 * Read once from Build.MODEL in the constructor and compared on every bind to decide whether
	 * the send-password button and its remark show.
	 */
	private String MachineModel;

	private Context context;

	/**
	 * The context must be an Activity, because isBigUnit casts it to Activity for every row it
	 * checks.
	 */
	public HisPwdListAdapter(Context context, List<PwdEntity> pwd_list, OnClickListener click, PasswordDao mgr) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.pwd_list = pwd_list;
		this.click = click;
		this.mgr = mgr;
		this.mStartPwdActivity = new StartPwdActivity();
		this.MachineModel = Build.MODEL;
	}

	/**
	 * Holds a row's child views so findViewById runs only when a row is first inflated and is
	 * skipped when the row is recycled.
	 */
	static class ViewHolder {
		TextView date_txt, mark_txt, pro_name_txt, owner_name_txt, qr_code_txt, pwd_txt, backuppwd_txt, owner_phone_txt, industry_txt;
		TextView bigUnit_refuseReson_txt;
		Button del_btn, bigUnit_complete_btn, button_sentPassword;
		TextView link_backuppwd,text_sentRemark;
		LinearLayout lyt_bigUnit_refuseReson;

		ProgressBar loadPb;
	}

	public int getCount() {

		return pwd_list.size();
	}

	public Object getItem(int position) {
		// Returns the boxed position, not the PwdEntity, so code that needs the entity must index
		// the list itself.
		return position;
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_his_list_view, null);
			holder.date_txt = ((TextView) convertView.findViewById(R.id.date_txt));
			holder.link_backuppwd = ((TextView) convertView.findViewById(R.id.link_backuppwd));
			// Listeners are attached only at inflation and stay on recycled rows, so which entry
			// they act on comes from the tags refreshed on every bind below.
			holder.link_backuppwd.setOnClickListener(click);
			holder.del_btn = (Button) convertView.findViewById(R.id.del_btn);
			holder.del_btn.setOnClickListener(click);

			holder.bigUnit_complete_btn = (Button) convertView.findViewById(R.id.bigUnit_complete_btn);
			holder.bigUnit_complete_btn.setOnClickListener(click);

			holder.mark_txt = (TextView) convertView.findViewById(R.id.mark_txt);
			holder.pro_name_txt = (TextView) convertView.findViewById(R.id.pro_name_txt);
			holder.owner_name_txt = (TextView) convertView.findViewById(R.id.owner_name_txt);
			holder.qr_code_txt = (TextView) convertView.findViewById(R.id.qr_code_txt);

			holder.pwd_txt = (TextView) convertView.findViewById(R.id.pwd_txt);
			holder.owner_phone_txt = (TextView) convertView.findViewById(R.id.tv_owner_phone);
			holder.industry_txt = (TextView) convertView.findViewById(R.id.tv_industry);

			holder.backuppwd_txt = (TextView) convertView.findViewById(R.id.backuppwd_txt);

			holder.bigUnit_refuseReson_txt = (TextView) convertView.findViewById(R.id.bigUnit_refuseReson_txt);
			holder.lyt_bigUnit_refuseReson = (LinearLayout) convertView.findViewById(R.id.lyt_bigUnit_refuseReson);

			holder.loadPb = (ProgressBar) convertView.findViewById(R.id.pb_loading);

			holder.button_sentPassword = (Button) convertView.findViewById(R.id.button_sentPassword);
			holder.button_sentPassword.setOnClickListener(click);
			holder.text_sentRemark = (TextView) convertView.findViewById(R.id.text_sentRemark);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tags are reset on every bind because a recycled view may last have shown another
		// position, and the shared listener reads this Integer to find the entry.
		holder.del_btn.setTag(Integer.valueOf(position));
		holder.bigUnit_complete_btn.setTag(Integer.valueOf(position));
		holder.link_backuppwd.setTag(Integer.valueOf(position));
		holder.button_sentPassword.setTag(Integer.valueOf(position));
		PwdEntity entity = pwd_list.get(position);
		// 使用当前登录用户的手机号
		String phoneNum = LoginResultStoreUtil.get(context).phone;
		entity.phone = phoneNum;

		holder.date_txt.setText(entity.date);

		holder.mark_txt.setText("备注：" + entity.note);
		holder.pro_name_txt.setText("工程名：" + entity.projectName);
		holder.owner_name_txt.setText("业主姓名：" + entity.ownerName);
		holder.qr_code_txt.setText("条码：" + entity.stripeCode);
		holder.owner_phone_txt.setText("联系电话：" + entity.ownerPhone);
		holder.industry_txt.setText("安装行业：" + entity.industry);
		String backUpPwdStr = entity.sparebootPwd;

		// isBigUnit runs two library lookups on every bind of this row.
		if (isBigUnit(entity.stripeCode)) {
			// Everything optional is hidden first so a recycled row keeps no visibility from its
			// earlier status, and each status branch turns on only what it needs. A verifyStatus
			// other than "0" to "3" leaves all of them hidden, and verifyStatus must not be null
			// because equals is called on it.
			holder.link_backuppwd.setVisibility(View.GONE);
			holder.bigUnit_complete_btn.setVisibility(View.GONE);
			holder.lyt_bigUnit_refuseReson.setVisibility(View.GONE);
			holder.button_sentPassword.setVisibility(View.GONE);
			holder.text_sentRemark.setVisibility(View.GONE);

			// Status "0" shows the bigunit_password_appling string in place of a password, and no
			// buttons.
			if (entity.verifyStatus.equals("0")) {
				holder.backuppwd_txt.setText("");
				holder.pwd_txt.setText("密码：" + context.getResources().getString(R.string.bigunit_password_appling));
			} else if (entity.verifyStatus.equals("1")) {
				// Status "1" makes the complete button clickable with the orange background.
				// Status "3" shows the same views but the button is gray and not clickable.
				holder.bigUnit_complete_btn.setVisibility(View.VISIBLE);
				holder.link_backuppwd.setVisibility(View.VISIBLE);

				// 仅 G0111/G01111/G0215D/G0235D 机型显示发送密码按钮
				if (MachineModel.equals("G0111") || MachineModel.equals("G01111") || MachineModel.equals("G0215D") || MachineModel.equals("G0235D")) {
					holder.button_sentPassword.setVisibility(View.VISIBLE);
					holder.text_sentRemark.setVisibility(View.VISIBLE);
				} else {
					holder.button_sentPassword.setVisibility(View.GONE);
					holder.text_sentRemark.setVisibility(View.GONE);
				}

				holder.pwd_txt.setText("密码：" + entity.openPassword);
				holder.backuppwd_txt.setText("");
				holder.link_backuppwd.setClickable(true);
				holder.bigUnit_complete_btn.setClickable(true);
				holder.bigUnit_complete_btn.setText("调试报完成");
				holder.bigUnit_complete_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange));
			} else if (entity.verifyStatus.equals("2")) {

				// Status "2" shows the password and the refusal reason in red, and no buttons.
				holder.lyt_bigUnit_refuseReson.setVisibility(View.VISIBLE);
				holder.pwd_txt.setText("密码：" + entity.openPassword);
				holder.backuppwd_txt.setText("");
				holder.bigUnit_refuseReson_txt.setText("拒绝理由：" + entity.refuseReason);
				holder.bigUnit_refuseReson_txt.setTextColor(context.getResources().getColor(R.color.red));
			} else if (entity.verifyStatus.equals("3")) {
				holder.bigUnit_complete_btn.setVisibility(View.VISIBLE);
				holder.link_backuppwd.setVisibility(View.VISIBLE);

				// 仅 G0111/G01111/G0215D/G0235D 机型显示发送密码按钮
				if (MachineModel.equals("G0111") || MachineModel.equals("G01111") || MachineModel.equals("G0215D") || MachineModel.equals("G0235D")) {
					holder.button_sentPassword.setVisibility(View.VISIBLE);
					holder.text_sentRemark.setVisibility(View.VISIBLE);
				} else {
					holder.button_sentPassword.setVisibility(View.GONE);
					holder.text_sentRemark.setVisibility(View.GONE);
				}

				holder.pwd_txt.setText("密码：" + entity.openPassword);
				holder.bigUnit_complete_btn.setClickable(false);
				holder.link_backuppwd.setClickable(true);
				holder.backuppwd_txt.setText("");

				holder.bigUnit_complete_btn.setText("调试已完成");
				holder.bigUnit_complete_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gray_rect_bg));
			}
			// This block runs after every status branch and overrides the backup text those
			// branches cleared. For example, with status "3" and sparebootPwd "123" the row ends
			// with the backup line showing 123 and an empty, unclickable link. sparebootPwd must
			// not be null.
			if (!backUpPwdStr.equals("")) {
				holder.backuppwd_txt.setText("备用密码：" + backUpPwdStr);
				holder.link_backuppwd.setText("");
				holder.link_backuppwd.setClickable(false);
			} else {
				holder.backuppwd_txt.setText("");
				holder.link_backuppwd.setText(R.string.backuppwd);
				holder.link_backuppwd.setClickable(true);
			}

		}

		// 小机
		else {

			// 仅 G0111/G01111/G0215D/G0235D 机型显示发送密码按钮
			if (MachineModel.equals("G0111") || MachineModel.equals("G01111") || MachineModel.equals("G0215D") || MachineModel.equals("G0235D")) {
				holder.button_sentPassword.setVisibility(View.VISIBLE);
				holder.text_sentRemark.setVisibility(View.VISIBLE);
			} else {
				holder.button_sentPassword.setVisibility(View.GONE);
				holder.text_sentRemark.setVisibility(View.GONE);
			}

			holder.lyt_bigUnit_refuseReson.setVisibility(View.GONE);
			holder.bigUnit_complete_btn.setVisibility(View.GONE);
			holder.pwd_txt.setText("密码：" + entity.openPassword);
			holder.link_backuppwd.setVisibility(View.VISIBLE);

			if (!backUpPwdStr.equals("")) {
				holder.backuppwd_txt.setText("备用密码：" + backUpPwdStr);
				holder.link_backuppwd.setText("");
				holder.link_backuppwd.setClickable(false);
			} else {
				holder.backuppwd_txt.setText("");
				holder.link_backuppwd.setText(R.string.backuppwd);
				holder.link_backuppwd.setClickable(true);
			}
		}

		return convertView;
	}

	/**
	 * Looks up the machine by the first five barcode characters and then that machine's series.
	 * The result is true only when the series type name equals "largeUnit_machine". A null barcode
	 * or one shorter than five characters returns false without any lookup.
	 */
	public boolean isBigUnit(String lBarcode) {
		boolean isBigUnit = false;
		if (lBarcode != null && lBarcode.length() >= 5) {
			// 通过条码前五位查找机型，判断是否为大机
			LibraryDao controller = new LibraryDao((Activity) context);
			MachineListEntity.MachineEntity lEntity = controller.findMachineByBarcode(lBarcode.substring(0, 5));

			// A seriesId made only of spaces counts as empty, so the series is not looked up and
			// the result stays false. seriesId itself must not be null here.
			if (lEntity != null && lEntity.seriesId.replace(" ", "").length() >= 1) {
				SerieListEntity.SerieEntity serieEntity = controller.findSerie(lEntity.seriesId);
				if (serieEntity != null && serieEntity.seriesTypeName != null) {
					if (serieEntity.seriesTypeName.equals("largeUnit_machine"))
						isBigUnit = true;
				}
			}
		}
		return isBigUnit;
	}
}
