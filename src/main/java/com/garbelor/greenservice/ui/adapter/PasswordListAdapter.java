/*
 * Lists unlock passwords, each row showing a barcode, a password, a date, a backup-password area
 * and an optional infrared send button. Rows whose isBigUnit is "1" show a pending text and hide
 * the backup link and the send controls. Rows with "0" show the password and the backup link, and
 * show the send controls only on a fixed set of device models. Sending lets the user pick from the
 * row's password and up to two spares, then transmits over infrared on a worker thread. The backup
 * link fetches a spare password on a worker thread, updates the row if it still shows that entity,
 * and saves it through PasswordDao.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.appcompat.app.AlertDialog;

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
 * 密码列表的适配器
 */
@SuppressLint("ResourceAsColor")
public class PasswordListAdapter extends BaseAdapter {

	private ArrayList<PwdEntity> passwordList;
	private LayoutInflater inflater;
	private Context context;
	private View.OnClickListener clickListener;
	private PasswordDao passwordStore;
	// 发送密钥
	public static GreeIrFcode encoder;
	/**
	 * Both encoder and sender are static and are replaced on every send, so they hold whichever
	 * were created last.
	 */
	public static GoogleIrDevice sender;
	private Vibrator vibrator;
	public boolean enabled = false;
	private int timeoutMillis = 60 * 1000;

	/**
	 * The device model is read once at construction and decides whether rows show the infrared
	 * send button.
	 */
	private String model;
	/**
	 * Filled when a row's send button is pressed: slot 0 takes that row's password, slots 1 and 2
	 * up to two of its backup passwords. Null slots are left out when choices are offered.
	 */
	private String[] extraPasswords = new String[3];
	/**
	 * Passed through to getSpareBootPassword when a backup password is fetched.
	 */
	private boolean useBackup;

	/**
	 * Keeps the default texts of the backup views from the layout, so a recycled row without a
	 * spare password can restore them.
	 */
	static class PasswordViewHolder {
		TextView qrCodeText;

		TextView pwdText;

		TextView backupPwdText;
		TextView linkBackupPwdText;
		CharSequence backupPwdDefaultText;
		CharSequence linkBackupDefaultText;

		TextView dateText;

		ProgressBar loadingBar;

		// 红外发送按钮
		Button sendButton;
		// 提示语
		TextView sentRemarkText;

	}

	public PasswordListAdapter(Activity context, ArrayList<PwdEntity> passwordList, View.OnClickListener clickListener, PasswordDao passwordStore,
			boolean isUseBackup) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.passwordList = passwordList;
		this.clickListener = clickListener;
		this.passwordStore = passwordStore;

		this.model = android.os.Build.MODEL;
		useBackup = isUseBackup;
		Log.d("MODEL", this.model);
	}

	/**
	 * Vibrates for 50 ms and creates a new encoder and sender for each send. A worker thread
	 * encodes the password and transmits it. The Handler is created on the calling thread, which
	 * is the UI thread when a dialog or click triggers it. It shows a toast for success (what 1)
	 * or failure (what 2), and the vibration is cancelled in finally.
	 */
	private void sendPassword(final String password) {

		encoder = new GreeIrFcode();
		sender = new GoogleIrDevice(context);
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					Toast.makeText(context, "已发送密码：" + msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(context, "红外发送密码：" + msg.obj.toString() + "异常", Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		new Thread() {
			@Override
			public void run() {

				Message msg = new Message();

				try {
					sender.sendIrCode(encoder.getRateFcodeStr(encoder.getPassCodeBytes(password)));
					msg.what = 1;
					msg.obj = password;
					handler.sendMessage(msg);
				} catch (Exception e) {
					msg = new Message();
					msg.what = 2;
					msg.obj = password;
					handler.sendMessage(msg);
					e.printStackTrace();
				} finally {
					vibrator.cancel();
				}
			}
		}.start();
	}

	@Override
	public int getCount() {
		return passwordList.size();
	}

	/**
	 * Returns the position itself, not the PwdEntity; getView reads entries straight from
	 * passwordList.
	 */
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

		final PasswordViewHolder viewHolder;

		// A new row looks up its views once and stores the holder in its tag; a recycled row takes
		// the stored holder.
		if (convertView == null) {
			viewHolder = new PasswordViewHolder();
			convertView = inflater.inflate(R.layout.item_pwd_list_view, null);
			viewHolder.dateText = (TextView) convertView.findViewById(R.id.date_txt);
			viewHolder.qrCodeText = (TextView) convertView.findViewById(R.id.qr_code_txt);
			viewHolder.pwdText = (TextView) convertView.findViewById(R.id.pwd_txt);
			viewHolder.backupPwdText = (TextView) convertView.findViewById(R.id.backuppwd_txt);
			viewHolder.linkBackupPwdText = (TextView) convertView.findViewById(R.id.link_backuppwd);
			// The default texts are read right after inflation, before any bind changes them.
			viewHolder.backupPwdDefaultText = viewHolder.backupPwdText.getText();
			viewHolder.linkBackupDefaultText = viewHolder.linkBackupPwdText.getText();
			viewHolder.loadingBar = (ProgressBar) convertView.findViewById(R.id.pb_loading);
			viewHolder.sendButton = (Button) convertView.findViewById(R.id.button_sentPassword);
			viewHolder.sentRemarkText = (TextView) convertView.findViewById(R.id.text_sentRemark);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PasswordViewHolder) convertView.getTag();
		}

		final PwdEntity entity = passwordList.get(position);

		viewHolder.qrCodeText.setText("条码：" + entity.stripeCode);
		// 密码
		viewHolder.pwdText.setText("密码：" + entity.openPassword);

		viewHolder.dateText.setText(entity.date);

		// 将子视图的引用保存为临时变量， 方便互相引用
		final ProgressBar loadingBar = viewHolder.loadingBar;
		final TextView linkBackupText = viewHolder.linkBackupPwdText;
		final TextView backupText = viewHolder.backupPwdText;

		// isBigUnit must not be null, because equals is called on it.
		if (entity.isBigUnit.equals("1")) {// 密码审核中

			if (entity.openPassword.equals("")) {
				viewHolder.pwdText.setText("密码：" + context.getResources().getString(R.string.bigunit_password_appling));
			}
			viewHolder.linkBackupPwdText.setVisibility(View.GONE);
			viewHolder.sentRemarkText.setVisibility(View.GONE);
			viewHolder.sendButton.setVisibility(View.GONE);

		} else if (entity.isBigUnit.equals("0")) {// 密码审核完成

			viewHolder.pwdText.setText("密码：" + entity.openPassword);

			viewHolder.linkBackupPwdText.setVisibility(View.VISIBLE);

			// 需要发送红外的机型
			if (model.equals("G0111") || model.equals("G01111") || model.equals("G0128") || model.equals("G0215D") || model.equals("G0235D")) {

				// The send controls appear only when Build.MODEL exactly matches one of the listed
				// strings; the comparison is case-sensitive.
				viewHolder.sendButton.setVisibility(View.VISIBLE);
				viewHolder.sentRemarkText.setVisibility(View.VISIBLE);
			} else {
				// 隐藏红外按钮
				viewHolder.sendButton.setVisibility(View.GONE);
				viewHolder.sentRemarkText.setVisibility(View.GONE);
			}

		}

		// 点击发送红外密码
		viewHolder.sendButton.setOnClickListener(new View.OnClickListener() {
			// Builds the choices from the row's password plus the first two non-blank spares. For
			// example, openPassword "0000" and sparebootPwd "1234或5678" give
			// {"0000","1234","5678"} and a three-item dialog. An empty sparebootPwd splits to one
			// blank entry, which is skipped. A third spare is ignored.
			@Override
			public void onClick(View v) {

				String it = "";
				int itemCount = 0;

				// The row's own password, then up to two of its spares, e.g. "1234或5678".
				String[] spares = entity.sparebootPwd.split("或");
				// extraPasswords is a field shared by all rows and is rebuilt on each click, so it
				// always holds the last tapped row's choices.
				extraPasswords = new String[] { entity.openPassword, null, null };
				for (int i = 0; i < spares.length && i < 2; i++) {
					if (!spares[i].trim().isEmpty())
						extraPasswords[1 + i] = spares[i].trim();
				}

				for (int i = 0; i < extraPasswords.length; i++) {
					if (extraPasswords[i] != null)
						itemCount++;
				}

				final String[] ItemList = new String[itemCount];
				int j = 0;

				for (int i = 0; i < extraPasswords.length; i++) {
					if (extraPasswords[i] != null) {
						ItemList[j] = extraPasswords[i];
						j++;
					}
				}

				// With more than one choice, a single-choice dialog opens with the first item
				// selected; tapping an item sends it and closes the dialog. With exactly one
				// choice, that password is sent at once.
				if (ItemList.length > 1) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
					alertDialog.setTitle("单选框").setIcon(android.R.drawable.ic_dialog_info)
							.setSingleChoiceItems(ItemList, 0, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

									Log.d("ItemList[which]", "" + which);

									sendPassword(ItemList[which]);

									dialog.dismiss();
								}

							}).setNegativeButton("取消", null).show();
				} else {
					it = ItemList[0];
					sendPassword(it);
				}
			}
		});

		final PwdEntity thisEntity = entity;

		// 点击链接获取备用密码
		viewHolder.linkBackupPwdText.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {
				// The link is disabled and the spinner shown while the fetch runs, so a second tap
				// cannot start another request.
				linkBackupText.setClickable(false);
				loadingBar.setVisibility(View.VISIBLE);

				final Handler handler = new Handler() {

					public void handleMessage(Message msg) {
						// The views may have been reused for another row in the meantime.
						boolean sameRow = linkBackupText.getTag() == thisEntity;
						// The link's tag is set to the bound entity in getView, and it is compared
						// by reference. When the row now shows another entity, its views are left
						// alone, but the toast and the database update still happen.
						if (sameRow) {
							loadingBar.setVisibility(View.GONE);
							linkBackupText.setClickable(true);
						}

						Toast toast = null;

						ResultHolder result = new ResultHolder();
						// what 0 shows the network-error hint, what 1 does nothing, and what 2
						// carries the fetched result.
						switch (msg.what) {
						case 0:
							toast = Toast.makeText(context, context.getString(R.string.net_error_hint), Toast.LENGTH_SHORT);
							toast.show();
							break;
						case 1:
							break;
						case 2:
							result = (ResultHolder) msg.obj;
							SpareBootPasswordEntity spareBootPwdEntity = (SpareBootPasswordEntity) result.extra;
							// A statusCode of "0" means success. The [, ] and " characters are
							// removed from bootPwd, so a value like ["1234"] becomes 1234.
							if (spareBootPwdEntity.statusCode.equals("0")) {
								// 显示备用开机密码

								String bootPwdString = spareBootPwdEntity.bootPwd.replace("[", "").replace("]", "").replace("\"", "");

								if (sameRow) {
									backupText.setText("备用密码：" + bootPwdString);
									linkBackupText.setText("");

									linkBackupText.setClickable(false);
								}

								PwdEntity en = new PwdEntity();
								// en is the row's own entity, so the shown entity also gains
								// sparebootPwd before it is saved.
								en = thisEntity;
								// The entity in passwordList changes here, so later binds of that
								// row take the spare-password branch near the end of getView.
								en.sparebootPwd = bootPwdString;

								// 更新到数据库
								passwordStore.updatePassword(en);

							} else {
								// 出错
								if (spareBootPwdEntity.statusCode.equals("0")) {
									return;
								}
								// Shows bootMsg when it is non-empty, otherwise the network-error
								// hint. bootMsg must not be null.
								if (!spareBootPwdEntity.bootMsg.equals("")) {

									toast = Toast.makeText(context, spareBootPwdEntity.bootMsg, Toast.LENGTH_SHORT);

								} else if (spareBootPwdEntity.bootMsg.equals("")) {
									toast = Toast.makeText(context, context.getString(R.string.net_error_hint), Toast.LENGTH_SHORT);

								}
								toast.show();
							}

							break;
						default:
							break;
						}
					}
				};

				// 开启线程获取密码
				new Thread() {
					@Override
					public void run() {

						// what starts at 0, so an exception or any status other than 2 ends in the
						// network-error toast.
						Message msg = new Message();
						msg.what = 0;
						try {
							HctController controller = new HctController(context);
							ResultHolder result = controller.getSpareBootPassword(thisEntity, useBackup);
							if (result.status == 2) {
								msg.what = result.status;
								msg.obj = result;
							} else {
								msg.what = 0;
							}

						} catch (Exception e) {
							msg.what = 0;
							e.printStackTrace();
						}

						// The handler was created on the UI thread, so handleMessage runs there
						// and can touch the views.
						handler.sendMessage(msg);
					}
				}.start();

			}
		});

		// With a stored spare password the text is shown, the link is blanked and made
		// unclickable. Otherwise the defaults are restored, because a recycled view may still show
		// another row's spare password.
		if (entity.sparebootPwd != null && !entity.sparebootPwd.equals("")) {
			viewHolder.backupPwdText.setText("备用密码：" + entity.sparebootPwd);
			viewHolder.linkBackupPwdText.setText("");
			viewHolder.linkBackupPwdText.setClickable(false);
		} else {
			viewHolder.backupPwdText.setText(viewHolder.backupPwdDefaultText);
			viewHolder.linkBackupPwdText.setText(viewHolder.linkBackupDefaultText);
			viewHolder.linkBackupPwdText.setClickable(true);
		}
		// The spinner is hidden on every bind, so a fetch still running for an earlier row does
		// not show it on the new one.
		viewHolder.loadingBar.setVisibility(View.GONE);
		// Set on every bind; the fetch handler compares against this tag to tell whether the row
		// still shows its entity.
		viewHolder.linkBackupPwdText.setTag(entity);

		return convertView;
	}

}
