/*
 * Shows a list of saved unlock-password records and lets the user either send a password over
 * infrared or fetch a spare password from the network. getView binds each PwdEntity to a recycled
 * row. For ordinary codes on a fixed set of device models it shows a send button: the button
 * gathers the main password and up to two spare passwords, lets the user pick one when there are
 * several, and passes it to sendIrCode. The spare-password link runs HctController on a worker
 * thread, and a Handler created on the UI thread updates the row and saves the result through
 * PasswordDao.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.model.SpareBootPasswordEntity;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.irremote.GoogleIrDevice;
import com.garbelor.greenservice.utils.irremote.GreeIrFcode;

import java.util.ArrayList;

/**
 * Each row is built from the entity at the same index in pwdlist; getItem and getItemId both
 * return the position itself.
 */
@SuppressLint("ResourceAsColor")
public class PwdListAdapter extends BaseAdapter {

    /**
     * Kept by reference from the constructor, so changes the caller makes to this list appear
     * after notifyDataSetChanged.
     */
    private ArrayList<PwdEntity> pwdlist;
	private LayoutInflater mInflater;
	private Context context;
	private View.OnClickListener click;
	private boolean isCloudServer;
	/**
	 * Replaced with new instances on every sendIrCode call; being static, the instances are shared
	 * by all adapters.
	 */
	public static GoogleIrDevice googleIrDev;
	public static GreeIrFcode greeFcode;
	private Vibrator vibrator;
	private PasswordDao mgr;
	public boolean isEdit = false;
	private String MachineModel;
	private int times = 60000;
	private String[] passwordList =new String[3];

	public PwdListAdapter(Activity context, ArrayList<PwdEntity> pwdlist,
						  View.OnClickListener click, PasswordDao mgr ,
						  boolean isCloudServer) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.pwdlist = pwdlist;
		this.click = click;
		this.mgr = mgr;
		// Read once here; getView compares it against five fixed model names to decide whether the
		// infrared send button is shown.
		MachineModel = android.os.Build.MODEL;
		this.isCloudServer = isCloudServer;
		Log.d("MODEL", MachineModel);
	}

	@Override
	public int getCount() {
		return pwdlist.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated and its views are looked up only once; recycled rows reuse the
		// holder stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.item_pwd_list_view, null);
			holder.date_txt = (TextView) convertView.findViewById(R.id.date_txt);
			holder.qr_code_txt = (TextView) convertView.findViewById(R.id.qr_code_txt);
			holder.pwd_txt = (TextView) convertView.findViewById(R.id.pwd_txt);
			holder.backuppwd_txt = (TextView) convertView.findViewById(R.id.backuppwd_txt);
			holder.link_backuppwd = (TextView) convertView.findViewById(R.id.link_backuppwd);
			holder.loadPb = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			holder.button_sentPassword = (Button) convertView.findViewById(R.id.button_sentPassword);
			holder.text_sentRemark = (TextView) convertView.findViewById(R.id.text_sentRemark);
			// The layout's own texts are saved so that a recycled row whose entity has no spare
			// password can get them back (see the else branch below).
			holder.backuppwdDefault = holder.backuppwd_txt.getText();
			holder.linkDefault = holder.link_backuppwd.getText();
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		

		final PwdEntity entity = (PwdEntity) pwdlist.get(position);
		
		
       // Rebinding any row overwrites slot 0 of the shared array.
       passwordList[0]=entity.openPassword;


		holder.qr_code_txt.setText("条码：" + entity.stripeCode);
		holder.pwd_txt.setText("密码：" + entity.openPassword);
		holder.date_txt.setText(entity.date);
		// A non-null, non-empty spare password replaces the link text with the value; otherwise
		// both views return to the layout defaults, so a recycled row keeps no stale spare
		// password.
		if (entity.sparebootPwd != null && !entity.sparebootPwd.equals("")) {
			holder.backuppwd_txt.setText("备用密码：" + entity.sparebootPwd);
			holder.link_backuppwd.setText("");
		} else {
			holder.backuppwd_txt.setText(holder.backuppwdDefault);
			holder.link_backuppwd.setText(holder.linkDefault);
		}
		final ProgressBar final_loadPb = holder.loadPb;
		final TextView final_link_backuppwd = holder.link_backuppwd;
		final TextView final_backuppwd_txt = holder.backuppwd_txt;
		
		// "1" hides the link and send controls, and shows an "applying" text when no password
		// exists yet; "0" shows them. Any other value leaves the visibility the recycled view
		// already had.
		if (entity.isBigUnit.equals("1")) // 是大机主巡检码
		{
			if(entity.openPassword.equals(""))
			{
				holder.pwd_txt.setText("密码："+context.getResources().getString(R.string.bigunit_password_appling));
			}
			holder.link_backuppwd.setVisibility(View.GONE);
			holder.text_sentRemark.setVisibility(View.GONE);
			holder.button_sentPassword.setVisibility(View.GONE);
		}else if(entity.isBigUnit.equals("0")) // 是普通开机码
		{
			holder.pwd_txt.setText("密码：" + entity.openPassword);
			holder.link_backuppwd.setVisibility(View.VISIBLE);

			// Only these models show the send button and its remark; on every other model both are
			// hidden.
			if(MachineModel.equals("G0111") || MachineModel.equals("G01111")
					|| MachineModel.equals("G0128") || MachineModel.equals("G0215D") || MachineModel.equals("G0235D"))
			{
				holder.button_sentPassword.setVisibility(View.VISIBLE);
				holder.text_sentRemark.setVisibility(View.VISIBLE);
			}else
			{
				holder.button_sentPassword.setVisibility(View.GONE);
				holder.text_sentRemark.setVisibility(View.GONE);
			}

		}

        // The listener is set again on every bind so that it captures this row's entity rather
        // than the entity of a row the view showed before.
        holder.button_sentPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// The array has three slots, with nulls for missing spare passwords; they are
            	// counted and then packed into ItemList. For example, main "1234" with spare
            	// "5678或9012" gives three items, and main only gives one.
            	String[] passwordList = rowPasswords(entity);
            	int num = 0;
            	for (int i = 0; i < passwordList.length; i++) {
    				if (passwordList[i]!=null) {
						num++;
					}
				}

            	final String[] ItemList = new String[num];

            	int j=0;
				for (int i = 0; i < passwordList.length; i++) {
					if (passwordList[i]!=null) {
						ItemList[j] = passwordList[i];
						j++;
					}
				}

				// With more than one password the user picks one in a dialog; tapping an item
				// sends it at once and closes the dialog, and cancel sends nothing. With one
				// password it is sent directly.
				if (ItemList.length>1) {

					new AlertDialog.Builder(context)
							.setTitle("单选框")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(
									ItemList,
									0,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											Log.d("ItemList[which]",""+ItemList[which]);
											sendIrCode(ItemList[which]);
											dialog.dismiss();
										}
									}
							)
							.setNegativeButton("取消", null)
							.show();



				}else {

					sendIrCode(ItemList[0]);

				}
				
				
            }
        });


		holder.link_backuppwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				
				// The link is disabled and the progress bar shown until the handler gets its
				// single reply, which stops repeated requests for the same row.
				final_link_backuppwd.setClickable(false);
				final_loadPb.setVisibility(View.VISIBLE);
				
				// Created on the UI thread inside the click, so handleMessage runs there and can
				// touch the views; it always restores the progress bar and the link before looking
				// at the result.
				final Handler handler = new Handler() {
					public void handleMessage(Message msg) {
						
						final_loadPb.setVisibility(View.GONE);
						final_link_backuppwd.setClickable(true);
						
						ResultHolder hctResult = new ResultHolder();
						switch (msg.what) {
						case 0:
							Toast.makeText(context, context.getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
							break;
						case 2://成功获取备用密码
							hctResult = (ResultHolder) msg.obj;
							SpareBootPasswordEntity bean = (SpareBootPasswordEntity) hctResult.extra;

							// statusCode "0" means success. Brackets and double quotes are
							// stripped from bootPwd, so ["5678或9012"] becomes 5678或9012.
							if (bean.statusCode.equals("0")) {
								String sparebootPwd = bean.bootPwd.replace("[", "")
										.replace("]", "").replace("\"", "");
								final_backuppwd_txt.setText("备用密码：" + sparebootPwd);
								final_link_backuppwd.setText("");
								final_link_backuppwd.setClickable(false);
								PwdEntity updateEntity = new PwdEntity();
								// The row's own entity is changed in place, so later binds and
								// rowPasswords see the new spare password, and then it is saved
								// through PasswordDao.
								updateEntity = entity;
								updateEntity.sparebootPwd = sparebootPwd;
								mgr.updatePassword(updateEntity);
								
								// Splits on 或 and stores the first two trimmed parts in slots 1
								// and 2; any further parts are ignored.
								String[] backuppwdList = sparebootPwd.split("或");
								
								for (int i = 0; i < backuppwdList.length; i++) {
									if (i<2) {
										passwordList[i+1]= backuppwdList[i].trim();
									}
								}
								
								
							}else {
								// On failure, the server's bootMsg is shown if it is non-empty;
								// otherwise a generic network error is shown.
								if (!bean.statusCode.equals("0")) {

									if (!bean.bootMsg.equals("")) {
										Toast.makeText(context, bean.bootMsg, Toast.LENGTH_SHORT).show();
									} else if (bean.bootMsg.equals("")) {
										Toast.makeText(context, context.getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
									}

								}
							}
							
							break;

						default:
							break;
						}
					}

				};

				// Every outcome sends exactly one message: status 2 carries the result, while any
				// other status or an exception becomes what 0. This makes sure the link is always
				// re-enabled.
				new Thread() {
					public void run() {
						Message message = new Message();
						try {
							HctController controller = new HctController(context);
							ResultHolder result = controller.getSpareBootPassword(entity, isCloudServer);// 访问网络获取备用密码
							if (result.status == 2) {
								message.what = result.status;
								message.obj = result;
							} else {
								message.what = 0;
							}
						} catch (Exception e) {
							message.what = 0;
							e.printStackTrace();
						}
						handler.sendMessage(message);
					}
				}.start();
			}
		});

		return convertView;
	}

	
	/**
	 * Holds the looked-up row views, plus the layout's default spare-password and link texts used
	 * to reset recycled rows.
	 */
	static class ViewHolder {
		TextView date_txt;// 获取码的时间
		TextView qr_code_txt;// 扫描码 的内容
		TextView pwd_txt;// 开机密码
		TextView backuppwd_txt;// 备用开机密码
		TextView link_backuppwd;// 获取备用密码按钮
		ProgressBar loadPb;
		Button button_sentPassword;
		TextView text_sentRemark;
		CharSequence backuppwdDefault;
		CharSequence linkDefault;
	}

	/**
	 * Slot 0 is the main password, and slots 1 and 2 are the first two trimmed parts of
	 * sparebootPwd split on 或. For example, "a或b或c" gives [main, a, b]. Slots with no spare
	 * password stay null.
	 */
	private String[] rowPasswords(PwdEntity entity) {
		String[] list = new String[3];
		list[0] = entity.openPassword;
		if (entity.sparebootPwd != null && !entity.sparebootPwd.equals("")) {
			String[] spare = entity.sparebootPwd.split("或");
			for (int i = 0; i < spare.length && i < 2; i++) {
				list[i + 1] = spare[i].trim();
			}
		}
		return list;
	}

	
	/**
	 * Must be called on the UI thread, because the Handler built here posts its toasts to the
	 * calling thread's looper.
	 */
	private void sendIrCode(final String password){

		greeFcode = new GreeIrFcode();
		googleIrDev = new GoogleIrDevice(context);
		// A 50 ms vibration gives feedback on the tap; the worker's finally block cancels the
		// vibrator whether the send succeeds or fails.
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50L);
		// what 1 shows a toast saying the password was sent, and what 2 shows a failure toast;
		// both carry the password text in obj.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
					case 1:
						Toast.makeText(context, "已发送密码：" + msg.obj.toString(),
								Toast.LENGTH_SHORT).show();
						break;
					case 2:
						Toast.makeText(context,
								"红外发送密码：" + msg.obj.toString() + "异常",
								Toast.LENGTH_SHORT).show();

						break;
				}
			}
		};

		new Thread() {
			public void run() {

				Message message = new Message();
				try{

					//密码数转换成密码指令数
					final String passwordCode=greeFcode.getRateFcodeStr(
							greeFcode.getPassCodeBytes(password));

					// The password is first turned into bytes, then into a code string, and is
					// only then transmitted; an exception at any of these steps is reported as
					// what 2.
					googleIrDev.sendIrCode(passwordCode);
					message.what = 1;
					message.obj = password;
					handler.sendMessage(message);

				} catch (Exception e)
				{
					Message message1 = new Message();
					message1.what = 2;
					message1.obj = password;
					handler.sendMessage(message1);
					e.printStackTrace();
				}finally {
					vibrator.cancel();
				}



			}
		}.start();


		
	
	}

}
