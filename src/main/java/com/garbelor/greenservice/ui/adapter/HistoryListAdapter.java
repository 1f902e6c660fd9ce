/*
 * Renders password-request history entries (PwdEntity) as list rows showing date, remark, project,
 * owner, barcode, phone, industry and password lines, plus action controls. The delete, complete,
 * backup-password link and send-password controls all share the one click listener passed in. On
 * every bind they get the row position as their tag, so that listener can tell which entry was
 * hit. Each bind calls isLargeUnitMachine, which looks up the barcode's machine and series through
 * LibraryDao. Large-unit rows switch on verifyStatus to choose which controls and texts appear;
 * other rows always show the open password. The send-password button and its remark appear only
 * when Build.MODEL is one of four listed values, read once at construction.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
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
import com.garbelor.greenservice.utils.LoginResultStore;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class HistoryListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PwdEntity> items = new ArrayList<PwdEntity>();
    private View.OnClickListener clickListener;
    private PasswordDao callback;
    public boolean pwdVisible = false;
    /**
     * Cached device model compared in getView to decide whether the send-password controls are
     * shown.
     */
    private String deviceModel;

    StartPwdActivity pwdActivity;

    /**
     * The context must be an Activity, because isLargeUnitMachine casts it. The items list is kept
     * as given, not copied.
     */
    public HistoryListAdapter(Context c, List<PwdEntity> items, View.OnClickListener clickListener, PasswordDao callback) {
        this.context = c;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;

        this.callback = callback;

        this.pwdActivity = new StartPwdActivity();
        this.deviceModel = android.os.Build.MODEL;
    }
    /**
     * 返回值表示是否为大机种
     */
    public boolean isLargeUnitMachine(String bar) {
        // A null barcode or one shorter than five characters is never a large unit. The first five
        // characters key the machine lookup, for example "ABCDE1234" gives "ABCDE". The machine's
        // seriesId must contain at least one non-space character, and then the series' type name
        // must equal "largeUnit_machine" exactly. Any missing record gives false.
        if (bar == null || bar.length() < 5)
            return false;

        // A new LibraryDao is built on each call, and getView calls this once per bind. The cast
        // throws ClassCastException if the context is not an Activity.
        LibraryDao libraryDao = new LibraryDao((Activity)context);

        String prefix = bar.substring(0, 5);
        MachineListEntity.MachineEntity me = libraryDao.findMachineByBarcode(prefix);
        // A seriesId of only spaces, such as "  ", becomes "" after the replace, with length 0, so
        // the series lookup is skipped.
        if (me != null && me.seriesId.replace(" ", "").length() >= 1) {

            String seriesId = me.seriesId;

            SerieListEntity.SerieEntity serieEntity = libraryDao.findSerie(seriesId);

            if (serieEntity != null && serieEntity.seriesTypeName != null) {
                return serieEntity.seriesTypeName
                        .equals("largeUnit_machine");
            }
        }

        return false;
    }

    /**
     * Holds every view of one inflated row so that binding a recycled row needs no further
     * lookups.
     */
    static class ViewHolder {
        TextView dateView;
        TextView qrCodeView;
        TextView markView;
        TextView pwdView;
        TextView ownerNameView;
        TextView ownerPhoneView;
        TextView industryView;
        TextView proNameView;
        TextView backupPwdView;
        TextView backupPwdLink;
        Button deleteButton;
        LinearLayout refuseLayout;
        TextView refuseView;
        Button completeButton;
        Button sentPwdButton;
        ProgressBar progressBar;
        TextView sentRemarkView;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int arg0) {
        // Returns the position boxed as an Integer, not the PwdEntity at that position.
        return arg0;
    }
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The shared listener is attached only when a row is first inflated; recycled rows keep
        // it.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_his_list_view, null);
            holder.dateView = (TextView) convertView.findViewById(R.id.date_txt);
            holder.backupPwdLink = (TextView)convertView.findViewById(R.id.link_backuppwd);
            holder.backupPwdLink.setOnClickListener(clickListener);
            holder.deleteButton = (Button)convertView.findViewById(R.id.del_btn);
            holder.deleteButton.setOnClickListener(clickListener);
            holder.completeButton = (Button)convertView.findViewById(R.id.bigUnit_complete_btn);
            holder.completeButton.setOnClickListener(clickListener);
            holder.markView = (TextView) convertView.findViewById(R.id.mark_txt);
            holder.proNameView = (TextView) convertView.findViewById(R.id.pro_name_txt);
            holder.ownerNameView = (TextView) convertView.findViewById(R.id.owner_name_txt);
            holder.qrCodeView = (TextView) convertView.findViewById(R.id.qr_code_txt);
            holder.pwdView = (TextView) convertView.findViewById(R.id.pwd_txt);
            holder.ownerPhoneView = (TextView) convertView.findViewById(R.id.tv_owner_phone);
            holder.industryView = (TextView) convertView.findViewById(R.id.tv_industry);
            holder.backupPwdView = (TextView) convertView.findViewById(R.id.backuppwd_txt);
            holder.refuseView = (TextView)convertView.findViewById(R.id.bigUnit_refuseReson_txt);
            holder.refuseLayout = (LinearLayout)convertView.findViewById(R.id.lyt_bigUnit_refuseReson);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
            holder.sentPwdButton = (Button) convertView.findViewById(R.id.button_sentPassword);
            holder.sentPwdButton.setOnClickListener(clickListener);
            holder.sentRemarkView = (TextView) convertView.findViewById(R.id.text_sentRemark);

            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Tags are rewritten on every bind, because a recycled row's controls would otherwise
        // still carry the position of the entry they showed before.
        holder.deleteButton.setTag(position);
        holder.completeButton.setTag(position);
        holder.backupPwdLink.setTag(position);
        holder.sentPwdButton.setTag(position);

        PwdEntity pe = items.get(position);

        // Each bind overwrites the entry's phone with the phone from the current login result,
        // so this changes the item in the list.
        pe.phone = LoginResultStore.getLoginResult(context).phone;

        holder.dateView.setText(pe.date);
        holder.markView.setText("备注：" + pe.remark);
        holder.proNameView.setText("工程名：" + pe.projectName);
        holder.ownerNameView.setText("业主姓名：" + pe.ownerName);
        holder.qrCodeView.setText("条码：" + pe.stripeCode);
        holder.ownerPhoneView.setText("联系电话：" + pe.ownerPhone);
        holder.industryView.setText("安装行业：" + pe.industry);

        // sparebootPwd must be non-null, since equals is called on it further down in both
        // branches.
        String backupPwd = pe.sparebootPwd;

        // Large-unit rows first hide all five optional controls, then each status turns on only
        // what it needs. This reset keeps a recycled row from showing another entry's controls.
        // verifyStatus must be non-null, since equals is called on it. Values outside "0" to "4"
        // match no branch, so only the reset and the spare-password block below apply.
        if(isLargeUnitMachine(pe.stripeCode)) {
            holder.backupPwdLink.setVisibility(View.GONE);
            holder.completeButton.setVisibility(View.GONE);
            holder.refuseLayout.setVisibility(View.GONE);
            holder.sentPwdButton.setVisibility(View.GONE);
            holder.sentRemarkView.setVisibility(View.GONE);

            // Status "0" shows only the password line with the in-progress string resource and
            // blanks the backup line.
            if(pe.verifyStatus.equals("0")) {
                holder.backupPwdView.setText("");
                holder.pwdView.setText("密码：" + context.getResources().getString(R.string.bigunit_password_appling));
            } else if(pe.verifyStatus.equals("1")) {
                // 大机种已取得密码
                holder.completeButton.setVisibility(View.VISIBLE);
                holder.backupPwdLink.setVisibility(View.VISIBLE);
                // The send-password button and remark show only for these four Build.MODEL values.
                // The same check repeats for statuses "1", "3" and "4" and for non-large-unit
                // rows.
                if (deviceModel.equals("G0111") || deviceModel.equals("G01111") || deviceModel.equals("G0215D") || deviceModel.equals("G0235D")) {
                    holder.sentPwdButton.setVisibility(View.VISIBLE);
                    holder.sentRemarkView.setVisibility(View.VISIBLE);
                }else {
                    holder.sentPwdButton.setVisibility(View.GONE);
                    holder.sentRemarkView.setVisibility(View.GONE);
                }
                // Status "1" shows the open password and makes the complete button active, with an
                // orange background and its label.
                holder.pwdView.setText("密码：" + pe.openPassword);
                holder.backupPwdView.setText("");
                holder.backupPwdLink.setClickable(true);

                holder.completeButton.setClickable(true);
                holder.completeButton.setText("调试报完成");
                holder.completeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_orange));
            } else if(pe.verifyStatus.equals("2")) {
                // Status "2" shows the refusal reason in red under the password. The complete
                // button, link and send controls stay hidden from the reset above.
                holder.refuseLayout.setVisibility(View.VISIBLE);

                holder.pwdView.setText("密码：" + pe.openPassword);
                holder.backupPwdView.setText("");
                holder.refuseView.setText("拒绝理由：" + pe.refuseReason);
                holder.refuseView.setTextColor(context.getResources().getColor(R.color.red));
            } else if(pe.verifyStatus.equals("3")) {
                // 调试已完成
                holder.completeButton.setVisibility(View.VISIBLE);
                holder.backupPwdLink.setVisibility(View.VISIBLE);
                if (deviceModel.equals("G0111") || deviceModel.equals("G01111") || deviceModel.equals("G0215D") || deviceModel.equals("G0235D")) {
                    holder.sentPwdButton.setVisibility(View.VISIBLE);
                    holder.sentRemarkView.setVisibility(View.VISIBLE);
                }else {
                    holder.sentPwdButton.setVisibility(View.GONE);
                    holder.sentRemarkView.setVisibility(View.GONE);
                }
                holder.pwdView.setText("密码：" + pe.openPassword);

                // Status "3" keeps the complete button visible but not clickable, with a grey
                // background and a finished label, while the backup link stays usable.
                holder.completeButton.setClickable(false);
                holder.backupPwdLink.setClickable(true);
                holder.backupPwdView.setText("");
                holder.completeButton.setText("调试已完成");
                holder.completeButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_gray_rect_bg));

            } else if(pe.verifyStatus.equals("4")) {
                // Status "4" shows the password and the backup link but no complete button. The
                // two GONE calls repeat what the reset already did.
                holder.refuseLayout.setVisibility(View.GONE);
                holder.completeButton.setVisibility(View.GONE);
                holder.backupPwdLink.setVisibility(View.VISIBLE);
                if (deviceModel.equals("G0111") || deviceModel.equals("G01111") || deviceModel.equals("G0215D") || deviceModel.equals("G0235D")) {
                    holder.sentPwdButton.setVisibility(View.VISIBLE);
                    holder.sentRemarkView.setVisibility(View.VISIBLE);
                }else {
                    holder.sentPwdButton.setVisibility(View.GONE);
                    holder.sentRemarkView.setVisibility(View.GONE);
                }

                holder.pwdView.setText("密码：" + pe.openPassword);
            }

            //如果备用密码不为空，显示备用密码
            if (!backupPwd.equals("")) {
                holder.backupPwdView.setText("备用密码：" + backupPwd);
                holder.backupPwdLink.setText("");
                holder.backupPwdLink.setClickable(false);
            } else {
                holder.backupPwdView.setText("");
                holder.backupPwdLink.setText(R.string.backuppwd);
                holder.backupPwdLink.setClickable(true);
            }
        } else {
            // Non-large-unit rows have no status handling: the refuse and complete controls are
            // hidden, the open password and the link are always shown, and the same spare-password
            // rule follows.
            if (deviceModel.equals("G0111") || deviceModel.equals("G01111") || deviceModel.equals("G0215D") || deviceModel.equals("G0235D")) {
                holder.sentPwdButton.setVisibility(View.VISIBLE);
                holder.sentRemarkView.setVisibility(View.VISIBLE);
            }else {
                holder.sentPwdButton.setVisibility(View.GONE);
                holder.sentRemarkView.setVisibility(View.GONE);
            }
            holder.refuseLayout.setVisibility(View.GONE);
            holder.completeButton.setVisibility(View.GONE);

            holder.pwdView.setText("密码：" + pe.openPassword);
            holder.backupPwdLink.setVisibility(View.VISIBLE);

            //如果备用密码不为空，显示备用密码
            if (!backupPwd.equals("")) {
                holder.backupPwdView.setText("备用密码：" + backupPwd);
                holder.backupPwdLink.setText("");
                holder.backupPwdLink.setClickable(false);
            } else {
                holder.backupPwdView.setText("");
                holder.backupPwdLink.setText(R.string.backuppwd);
                holder.backupPwdLink.setClickable(true);
            }

        }

        return convertView;
    }
}
