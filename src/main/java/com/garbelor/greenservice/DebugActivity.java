/*
 * Lets a user find a machine by barcode and open its books. The search box is filled by typing, by
 * the scan button (CustomActivity2, request 3024), by a picked image whose path goes through
 * com.king.zxing.a.a.a, or by the first five characters of a barcode extra. Each text change runs
 * fuzzySearch, which queries local machines on a worker thread and shows matches in a drop-down
 * panel through a Handler on the main thread. openBooks looks up the exact barcode with LibraryDao
 * and opens DebugBooksActivity. Both openBooks and checkAndUpdateData stop with a dialog while the
 * BookStateStore update flag is on.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.ui.adapter.MachineListAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.BookStateStore;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.PictureUtils;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.UpdateChecker;
import com.luck.picture.lib.k.i;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class DebugActivity extends BaseActivity {

	private Button scanBtn;
	private Button picBtn;
	private ImageButton searchBtn;
	private EditText searchEdit;
	/**
	 * Request code for the crop branch of onActivityResult; 3023 and 3024 appear there as
	 * literals.
	 */
	private final int requestCode = 3025;
	private Activity activity;
	/**
	 * Cleared when a drop-down item is chosen, so the text change that choice causes does not
	 * reopen the panel; fuzzySearch sets it back on during that same change.
	 */
	private boolean fuzzySearchEnabled = true;
	/**
	 * Latest trimmed search text; the Handler checks it so a result arriving after the box was
	 * emptied is dropped.
	 */
	private String keyword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debug);
		this.activity=this;
		initViews();
		
		bindParentClick();
		
		checkAndUpdateData();
	}
	
	private void addSearchWatcher(EditText input){
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {	}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs on every edit, including text set by code, such as a scan result or the
				// barcode prefill.
				fuzzySearch(s.toString().trim());
			}
		});
	}
	
	private void fuzzySearch(String keyword){
		this.keyword = keyword;
		final LinearLayout container = (LinearLayout)findViewById(R.id.lyt_fuzzy_search);
		// Empty text only hides the panel; no query is started.
		if(keyword.equals("")){
			container.setVisibility(View.GONE);
			return;
		}
		if(!fuzzySearchEnabled){
			fuzzySearchEnabled = true;
			container.setVisibility(View.GONE);
			return;
		}
		// Created on the main thread during a text change, so handleMessage runs on the main
		// thread while the query runs on t.
		final Handler h = new Handler(){
			private void showResults(LinearLayout container, final List<MachineListEntity.MachineEntity> machines) {
				ListView listView = (ListView) container.findViewById(R.id.lst_default_list);
				MachineListAdapter adapter = new MachineListAdapter(DebugActivity.this, listView, machines);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Clearing the flag before setText makes the next fuzzySearch call hide
						// the panel instead of searching for the chosen name. openBooks then runs
						// with that name in the box.
						fuzzySearchEnabled = false;
						MachineListEntity.MachineEntity machine = machines.get(position);
						EditText sInput = (EditText) findViewById(R.id.search_edit);
						sInput.setText(machine.name);
						AppUtil.moveCursorToEnd(sInput);
						openBooks();
					}
				});
			}
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2:
					// Compares against the field, which holds the newest text, not the keyword
					// this query started with.
					if(DebugActivity.this.keyword.equals(""))
						break;
					container.setVisibility(View.VISIBLE);
					result = (ResultHolder)msg.obj;
					@SuppressWarnings("unchecked")
					List<MachineListEntity.MachineEntity> machines = (List<MachineListEntity.MachineEntity>)result.extra;
					showResults(container, machines);
					break;
				case 0:
					container.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		};
		Thread t = new Thread(){
			public void run(){
				// If the query throws, m keeps its default what of 0 and the handler hides the
				// panel, just as for a status other than 2.
				Message m = new Message();
				try{
					HctController ctrl = new HctController(DebugActivity.this);
					ResultHolder result = ctrl.getLocalMachines(keyword);
					if(result.status == 2){
						m.what = result.status;
						m.obj = result;
					}else{
						m.what = 0;
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				h.sendMessage(m);
			}
		};
		t.start();
	}
	
	private void bindParentClick() {
	
		LinearLayout container = (LinearLayout) findViewById(R.id.lyt_parent);
		container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideFuzzyPanel();
				new KeyboardUtils().hideSoftInput(v);
			}
		});
	}
	
	/**
	 * Passes the path to com.king.zxing.a.a.a and puts the returned string in the box with the
	 * cursor at the end, which also starts fuzzySearch.
	 */
	private void showScanResult(String path) {
		Log.d("sssss", "" + com.king.zxing.a.a.a(path));
		String bid = com.king.zxing.a.a.a(path);
		searchEdit.setText(bid);
		AppUtil.moveCursorToEnd(searchEdit);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.scan_btn:
				Intent i=new Intent(activity,CustomActivity2.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(i, 3024);
				break;
			case R.id.pic_btn:
				// The picker callback takes the first chosen item's c() value as the path; the
				// other a() overload does nothing.
				PictureUtils.getPictureSelector(activity).a(new i<com.luck.picture.lib.h.a>() {

					@Override
					public void a() {
						
					}

					@Override
					public void a(List<com.luck.picture.lib.h.a> medias) {
						showScanResult(medias.get(0).c());
					}
				});
				break;
			case R.id.btn_back:
				new KeyboardUtils().hideSoftInput(v);
				DebugActivity.this.finish();
				break;
			case R.id.search_btn:
				MobclickAgent.onEvent(DebugActivity.this, "Search_debug_service");
				openBooks();
				break;
			}
		}
	};
	
	private void initViews() {
		TextView tv = (TextView) findViewById(R.id.tv_title);
		tv.setText(getString(R.string.title_debug));
		ImageButton btn_back = (ImageButton) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(clickListener);
		
		scanBtn = (Button) findViewById(R.id.scan_btn);
		scanBtn.setOnClickListener(clickListener);
		picBtn = (Button) findViewById(R.id.pic_btn);
		picBtn.setOnClickListener(clickListener);
		
		searchEdit = (EditText) findViewById(R.id.search_edit);
		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(clickListener);
		
		addSearchWatcher(searchEdit);
		
		// A barcode extra longer than five characters is cut to its first five, e.g. ABC123456
		// becomes ABC12. A null, empty or shorter extra leaves the box empty. The watcher is added
		// earlier, so this prefill starts a fuzzy search.
		String barcode = getIntent().getStringExtra("barcode");
		if(TextUtils.isEmpty(barcode)){
		}else{
			if(barcode.length() > 5){
				String temp = barcode.substring(0, 5);
				searchEdit.setText(temp);
			}
		}
	}
	
	/**
	 * Checks in order. If the update flag is on, a dialog is shown and nothing else happens. Empty
	 * trimmed text gives a toast. No machine for that exact barcode gives another toast. Otherwise
	 * DebugBooksActivity opens with the machine under the MachineEntity extra, which that screen
	 * reads back as a Serializable.
	 */
	private void openBooks() {
		// 判断是否正在更新数据
		if (BookStateStore.isUpdateBookOpen(activity)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(R.string.update_now1)
					.setPositiveButton(R.string.dialog_confirm_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			// 打开对应的书本
			String barcode = searchEdit.getText().toString().trim();
			
			if (barcode.equals("")) {
				Toast.makeText(this, R.string.edit_input_can_not_null,
						Toast.LENGTH_SHORT).show();
				return;
			}
			LibraryDao dao = new LibraryDao(this);
			MachineListEntity.MachineEntity machine = dao.findMachineByBarcode(barcode);
			if (machine == null) {
				Toast.makeText(this, R.string.edit_input_select_is_null,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				Intent intent = new Intent();
				intent.setClass(this, DebugBooksActivity.class);
				intent.putExtra("MachineEntity", machine);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Returns whether the panel was open, so onKeyDown knows whether the back press was used.
	 */
	private boolean hideFuzzyPanel(){
		View container = (View)findViewById(R.id.lyt_fuzzy_search);
		if(container.getVisibility() == View.VISIBLE){
			container.setVisibility(View.GONE);
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Runs from onCreate. While the update flag is on, it shows the same dialog as openBooks and
	 * skips the CheckUpdateTask.
	 */
	public void checkAndUpdateData() {
		boolean isUpdating = BookStateStore.isUpdateBookOpen(activity);
		UpdateChecker updateChecker = new UpdateChecker();
		if (isUpdating) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					activity, R.style.Theme_AppCompat_Light_Dialog_Alert);
			builder.setTitle(R.string.dialog_default_title_hint)
					.setMessage(R.string.update_now1)
					.setPositiveButton(R.string.dialog_confirm_hint,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			updateChecker.new CheckUpdateTask(R.string.debug_activity_update_data_content,
					R.string.terminal_update_data_title_2, activity, true, null, null, null,
					null, null).execute(activity);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch below needs RESULT_OK, which is -1, so their resultCode == -1 tests always
		// hold once this check passes.
		if (resultCode != Activity.RESULT_OK)
			return;
		String imgPath = null;
		// For 3023, the returned content Uri is queried for its MediaStore DATA column to get a
		// file path.
		if(requestCode == 3023 && resultCode == -1 && data != null){
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			imgPath = cursor.getString(columnIndex);
			cursor.close();
		}else if(requestCode == this.requestCode && resultCode == -1 && data != null){
			PictureUtils imageUtils = new PictureUtils();
			imgPath = imageUtils.getCropCachePath();
		}else if(requestCode == 3024 && resultCode == -1){
			String barcode = data.getStringExtra("SCAN_RESULT");
			searchEdit.setText(barcode);
			AppUtil.moveCursorToEnd(searchEdit);
			return;
		}else{
			return;
		}
		
		showScanResult(imgPath);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press closes an open drop-down panel and is consumed; with the panel
		// closed, the press goes to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(hideFuzzyPanel()){
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		applyBackground();
	}
	
}
