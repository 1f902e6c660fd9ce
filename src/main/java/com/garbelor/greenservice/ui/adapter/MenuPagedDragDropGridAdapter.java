/*
 * Builds the main screen's paged 3x3 grid of function buttons for a drag-and-drop grid widget, and
 * opens the matching screen when a button is tapped. On construction, the stored order of function
 * ids is read, or a built-in default list is used. The ids are split into pages of nine, and each
 * id is turned into an Item with its icon. The grid widget then calls the interface methods to
 * count pages and items, get views and report drags, and each swap or cross-page move writes the
 * new order back to storage as a "!id!id!" string. Whether a button works is checked against the
 * "!id!" list in the stored login result, both when its view is built and again on tap.
 */
package com.garbelor.greenservice.ui.adapter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;
import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter;

import cn.zalrorix.reader.network.Util;

import com.garbelor.greenservice.CalculatorUtilsMainActivity;
import com.garbelor.greenservice.CaptureActivity;
import com.garbelor.greenservice.CompetingActivity;
import com.garbelor.greenservice.DebugActivity;
import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.FeedbackActivity;
import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SettingActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.TrainActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.garbelor.greenservice.model.Item;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.Page;
import com.garbelor.greenservice.utils.LoginResultStoreUtil;
import com.garbelor.greenservice.utils.MainMenuStoreUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 主界面功能模块列表
 * 
 */
public class MenuPagedDragDropGridAdapter implements PagedDragDropGridAdapter{

	/**
	 * Long presses on every item view are passed to this grid's onLongClick.
	 */
	private PagedDragDropGrid gridview;
	private Activity context;
	/**
	 * Item view whose icon is btn_main_center_1 (function 4), kept so callers can reach it through
	 * getMsgView.
	 */
	private View msgView;
	/**
	 * Item view of the dispatch function (100), kept so setAssignViewLogin can enable it later;
	 * its tag holds the Item.
	 */
	private View assignView;
	/** 页列表 */
	List<Page> pages = new ArrayList<Page>();

	/** 传给启动密码界面的参数 */
	public int pingCount = 0;// 服务器延迟
	/** true: 云平台 false: 服务器 */
	private boolean isCloudServer = false;

	/** 模块全部功能 */
	private String funcsAll[] = { "1", "3", "4", "5", "6", "16", "7", "8", "9",
			"100","101" };
	
	/**
	 * initData reads storage through context, so context must be set before it runs; pingCount and
	 * isCloudServer are only read later, when a button is tapped, so assigning them afterwards is
	 * enough.
	 */
	public MenuPagedDragDropGridAdapter(Activity context, PagedDragDropGrid gridview, int pingCount,boolean isClounServer){
		this.context = context;
		this.gridview = gridview;
		initData();

		this.pingCount = pingCount;
		this.isCloudServer = isClounServer;
	}

	private void initData(){
		// Used only to turn the doubles from Math.ceil and Math.floor back into integer strings
		// for new Integer(...).
		DecimalFormat mFormat = new DecimalFormat("0");
		// 获取本地存储所有功能
		String localFuncs = MainMenuStoreUtil.get(context);
		// 强制显示功能16(培训)
		if(!TextUtils.isEmpty(localFuncs)){
			// Appending to a stored string such as "!1!3!" gives "!1!3!!16!"; the empty piece
			// between the two "!" is dropped by the filter below.
			if(!localFuncs.contains("!16!")){
				localFuncs += "!16!";
			}
		}
		// 模块列表所有功能，字符串数组
		String[] funcs = null;
		// 存储的功能不为空，并且字符串长度大于0时，将所有值赋值给funcs
		if(localFuncs.trim().length() > 0){
			// Stored strings start and end with "!", so split keeps an empty leading piece, e.g.
			// "!1!3!" gives "", "1", "3"; empty pieces are filtered out below.
			funcs = localFuncs.split("!");
		}else{// 否则赋值变量funcsAll
			// With nothing stored, the 11 default ids are used, which fill two pages: nine, then
			// two.
			funcs = funcsAll;
		}
		// 长度大于0
		if(funcs != null && funcs.length > 0){
			// 有效功能列表
			ArrayList<String> fucList = new ArrayList<String>();
			// 去除无效字符串（length=0或者为空）
			for(String string : funcs){
				if(string != null && string.trim().length() > 0)
					// 有效值添加到集合中
					fucList.add(string);
			}
			// 存在有效数据
			if(!fucList.isEmpty()){
				// 总页数
				int pageTotal;
				// 尺寸为9的整数倍时，页数据为总数据除以9
				if(fucList.size() % 9 == 0){
					pageTotal = (int) fucList.size() / 9;
				}else{// 否则页数为总数据/9 ，舍余
					// size / 9 is integer division, so Math.ceil changes nothing and the +1 does
					// the rounding up. For example, 11 items give 11 / 9 = 1, plus 1 = 2 pages,
					// while 18 items take the branch above and also give 2.
					pageTotal = new Integer(mFormat.format(Math.ceil(fucList
							.size() / 9)))
							+ 1;
				}
				
				for(int i = 0; i < pageTotal; i++){
					this.pages.add(new Page());
				}

				// 遍历功能集合，并设置到对应的page中
				for(int i = 0; i < fucList.size(); i++){
					// Item i goes to page i / 9 by integer division: indexes 0-8 land on page 0
					// and index 9 starts page 1. This matches rowCount() * columnCount() = 9.
					Page page = this.pages.get(new Integer(mFormat
							.format(Math.floor(i / 9))));
					page.addItem(changeToItem(fucList.get(i)));
				}
			}
		}
	}

	// 功能跟drawable的对应关系
	private Item changeToItem(String func){

		Item item = null;

		// A non-numeric piece throws NumberFormatException here; a numeric id with no case below,
		// e.g. 11, returns null.
		Integer fun = Integer.parseInt(func);

		switch(fun){
			case 1:
				item = new Item(fun, "", R.drawable.btn_main_top_1);
				break;
			case 2:
				item = new Item(fun, "", R.drawable.btn_main_top_2);
				break;
			case 3:
				item = new Item(fun, "", R.drawable.btn_main_top_3);
				break;
			case 4:
				item = new Item(fun, "", R.drawable.btn_main_center_1);
				break;
			case 5:
				item = new Item(fun, "", R.drawable.btn_main_center_2);
				break;
			case 6:
				item = new Item(fun, "", R.drawable.btn_main_center_3);
				break;
			case 7:
				item = new Item(fun, "", R.drawable.btn_main_bottom_1);
				break;
			case 8:
				item = new Item(fun, "", R.drawable.btn_main_bottom_3);
				break;
			case 9:
				item = new Item(fun, "", R.drawable.btn_main_bottom_2);
				break;
			case 10:
				item = new Item(fun, "", R.drawable.btn_main_news);
				break;
			case 16:
				item = new Item(fun, "", R.drawable.btn_main_train);
				break;
			case 100:
				item = new Item(fun, "", R.drawable.btn_main_dispatch);
				break;
			case 101:
				item = new Item(fun, "", R.drawable.btn_main_calculator_utils);
				break;
		}

		return item;
	}

	// ======================= 重写接口方法 ==============================
	@Override
	public int pageCount(){
		return this.pages.size();
	}

	private List<Item> itemsInPage(int page){
		// A page index past the end yields an empty list instead of throwing, so itemCountInPage
		// reports 0 for it.
		return (this.pages.size() > page) ? this.pages.get(page).getItems() : Collections.<Item> emptyList();
	}

	@Override
	public View view(int page, int index){
		// Read on every call, so each new view sees the current function list; the same string is
		// handed to its click listener.
		LoginResultEntity loginResultEntity = LoginResultStoreUtil.get(context);
		String functions = loginResultEntity.functions;
		Item item = getItem(page, index);
		// 每个布局item
		View view = context.getLayoutInflater().inflate(R.layout.layout_main_menu_item, null);

		ImageView btnMenu = (ImageView) view.findViewById(R.id.btn_main_menu);

		btnMenu.setImageResource(item.getDrawable());

		view.setClickable(true);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				// Returning the grid's result tells Android whether the long press was consumed.
				return gridview.onLongClick(v);
			}
		});

		// 消息入口，保存其视图供外部更新
		if(item.getDrawable() == R.drawable.btn_main_center_1){
			// Matched by icon rather than by id; the btn_main_center_1 icon belongs to function 4.
			setMsgView(view);
		}

		// 判断分配功能是否允许
		if(!functions.contains("!" + item.getId() + "!")){
			// Only the inner image is disabled; the outer view still receives clicks, but
			// MenuClickListener repeats the same "!id!" check, so the tap does nothing. Example:
			// functions "!1!4!" disables id 3.
			btnMenu.setEnabled(false);
			btnMenu.setClickable(false);
		}

		if(item.getDrawable() == R.drawable.btn_main_dispatch){
			assignView = view;
			// setAssignViewLogin reads this tag back to rebuild the click listener.
			assignView.setTag(item);
		}
		// view指定tag
		view.setTag(item);
		// 设置OnClick监听
		view.setOnClickListener(new MenuClickListener(item, functions));

		return view;
	}

	public void setAssignView(){
	};

	/**
	 * Flattens all pages in display order and stores them in the format initData splits, e.g.
	 * pages [1,3,4] and [5] become "!1!3!4!5!". With no pages, nothing is written.
	 */
	private void saveMenus(){
		if(this.pages != null && !this.pages.isEmpty()){
			List<Item> itemz = new ArrayList<Item>();
			for(Page page : this.pages){
				itemz.addAll(page.getItems());
			}
			StringBuilder sb = new StringBuilder();
			for(Item item : itemz){
				sb.append("!").append(item.getId());
			}
			sb.append("!");
			MainMenuStoreUtil.save(context, sb.toString());
		}
	}

	@TargetApi(16)
	private void setViewBackground(LinearLayout layout){
		// setBackground exists only from API 16; on older versions the layout is left unchanged.
		if(Build.VERSION.SDK_INT >= 16){
			layout.setBackground(context.getResources().getDrawable(R.drawable.list_selector_holo_light));
		}
	}

	private Item getItem(int page, int index){
		List<Item> items = itemsInPage(page);
		return items.get(index);
	}

	@Override
	public int rowCount(){
		// Three rows by three columns give the nine items per page that initData assumes.
		return 3;
	}

	@Override
	public int columnCount(){
		return 3;
	}

	@Override
	public int itemCountInPage(int page){
		return itemsInPage(page).size();
	}

	@Override
	public void printLayout(){
		int i = 0;
		// Logs each page number followed by its item ids in order.
		for(Page page : this.pages){
			Log.d("Page", Integer.toString(i++));
			for(Item item : page.getItems()){
				Log.d("Item", Long.toString(item.getId()));
			}
		}
	}

	/**
	 * Unlike itemsInPage, a bad index throws IndexOutOfBoundsException.
	 */
	private Page getPage(int pageIndex){
		return this.pages.get(pageIndex);
	}

	@Override
	public void swapItems(int pageIndex, int itemIndexA, int itemIndexB){
		getPage(pageIndex).swapItems(itemIndexA, itemIndexB);
		// Each change is saved at once so the new order is what initData reads next time.
		saveMenus();
	}

	@Override
	public void moveItemToPreviousPage(int pageIndex, int itemIndex){
		int leftPageIndex = pageIndex - 1;
		// On the first page there is no left page, so nothing moves; the unchanged order is still
		// saved.
		if(leftPageIndex >= 0){
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(leftPageIndex);
			Item item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);

			// The moved item goes to the end of the previous page, and the item that was last
			// there comes back, so both pages keep their item counts.
			startpage.addItem(landingPage.getItems().get(landingPage.getItems().size() - 2));
			landingPage.removeItem(landingPage.getItems().size() - 2);
		}
		saveMenus();
	}

	@Override
	public void moveItemToNextPage(int pageIndex, int itemIndex){
		int rightPageIndex = pageIndex + 1;
		if(rightPageIndex < pageCount()){
			Page startpage = getPage(pageIndex);
			Page landingPage = getPage(rightPageIndex);
			Item item = startpage.removeItem(itemIndex);
			landingPage.addItem(item);

			// Keeps both counts. For example, with page 0 = [a..i] and page 1 = [j,k], moving e
			// gives page 1 [j,k,e]; then j moves to the end of page 0 and page 1 becomes [k,e].
			startpage.addItem(landingPage.getItems().get(0));
			landingPage.removeItem(0);
		}
		saveMenus();
	}

	@Override
	public void deleteItem(int pageIndex, int itemIndex){
		// Changes only the in-memory page; storage is rewritten with the whole order on the next
		// swap or move.
		getPage(pageIndex).deleteItem(itemIndex);
	}

	@Override
	public int deleteDropZoneLocation(){
		return BOTTOM;
	}

	@Override
	public boolean showRemoveDropZone(){
		return true;
	}

	@Override
	public int getPageWidth(int page){
		return 0;
	}

	@Override
	public Object getItemAt(int page, int index){
		return getPage(page).getItems().get(index);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage(){
		return true;
	}

	public View getMsgView(){
		return msgView;
	}

	public void setMsgView(View msgView){
		this.msgView = msgView;
	}

	public int getPageSize(){
		return pages.size();
	}

	/**
	 * 菜单监听
	 */
	class MenuClickListener implements View.OnClickListener{
		private Item item;
		private String functions;

		/**
		 * Holds the item and the login function list captured when the view was built;
		 * setAssignViewLogin creates a new one with a freshly read list.
		 */
		public MenuClickListener(Item item, String functions){
			this.item = item;
			this.functions = functions;
		}

		@Override
		public void onClick(View v){

			// Same "!id!" rule as in view(); the switch then picks the screen by the item's icon,
			// not its id.
			if(functions.contains("!" + item.getId() + "!")){
				switch(item.getDrawable()){
						// 技术支持
					case R.drawable.btn_main_top_1:
						MobclickAgent.onEvent(context, "Account_start_pwd");
						Intent intent2 = new Intent(context, StartPwdActivity.class);
						intent2.putExtra("loc", true);
						// Passes on the server delay and the cloud/server flag given to the
						// constructor.
						intent2.putExtra("PING_COUNT", pingCount);
						intent2.putExtra("WHICH_SERVER", isCloudServer);
						intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent2);
						break;
					case R.drawable.btn_main_top_2:
						MobclickAgent.onEvent(context, "Account_barcode_scan");
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The result returns to the host activity's onActivityResult with request
						// code 3024.
						context.startActivityForResult(intent, 3024);
						break;
					case R.drawable.btn_main_top_3:
						MobclickAgent.onEvent(context, "Account_debug_service");
						Intent intent3 = new Intent(context, DebugActivity.class);// 模拟调试
						intent3.putExtra("params", "");
						intent3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent3);
  					break;
					case R.drawable.btn_main_center_1:
						MobclickAgent.onEvent(context, "Account_notification");
						Intent intent_p1 = new Intent();
						intent_p1.setClass(context, MessageFirstActivityV2.class);//消息
						// The result returns to the host activity's onActivityResult with request
						// code 281.
						context.startActivityForResult(intent_p1, 281);
						break;
					case R.drawable.btn_main_center_2:
						MobclickAgent.onEvent(context, "Account_technical_data");
						Intent intent_p2 = new Intent();
						intent_p2.setClass(context, TechnicalDataActivityV4.class);// 技术资料
						MachineListEntity.MachineEntity entity2 = new MachineListEntity.MachineEntity();
						// A newly constructed MachineEntity is sent, with none of its fields set
						// here.
						intent_p2.putExtra("MachineEntity", entity2);
						context.startActivity(intent_p2);
						break;
					case R.drawable.btn_main_center_3:
						MobclickAgent.onEvent(context, "Account_feadback");
						Intent intent_p3 = new Intent();
						intent_p3.setClass(context, FeedbackActivity.class);// 意见反馈
						context.startActivity(intent_p3);
						break;
					case R.drawable.btn_main_compet:
						Intent intent_compet = new Intent();
						intent_compet.setClass(context, CompetingActivity.class);// 竞品对比
						context.startActivity(intent_compet);
						break;
					// 底部快捷功能模块
					case R.drawable.btn_main_bottom_1:
						MobclickAgent.onEvent(context, "Account_download_management");
						Intent intent_p1_1 = new Intent();
						intent_p1_1.setClass(context, DownloadManagerActivityV2.class);
						context.startActivity(intent_p1_1);
						break;
					case R.drawable.btn_main_bottom_2:
						MobclickAgent.onEvent(context, "Account_software_setting");
						Intent intent_p2_2 = new Intent();
						intent_p2_2.setClass(context, SettingActivity.class);
						context.startActivity(intent_p2_2);
						break;
					case R.drawable.btn_main_bottom_3:
						Intent intent_p3_3 = new Intent();
						intent_p3_3.setClass(context, VideoTypesActivity.class);
						context.startActivity(intent_p3_3);
						break;
					case R.drawable.btn_main_train:
						Intent intent_p4_4 = new Intent();
						intent_p4_4.setClass(context, TrainActivity.class);
						context.startActivity(intent_p4_4);
						break;
					case R.drawable.btn_main_calculator_utils:
						MobclickAgent.onEvent(context, "Account_calculator_utils");
						Intent intent_p5_5 = new Intent();
						intent_p5_5.setClass(context, CalculatorUtilsMainActivity.class);
						context.startActivity(intent_p5_5);
						break;
					case R.drawable.btn_main_dispatch://分配
						// Dispatch may open another installed app or offer its download, instead
						// of a screen of this app.
						startToDispatch();
						break;
				}
			}
		}

	}
	
	/**
	 * If the package named below is not installed, shows a dialog whose neutral button downloads
	 * an APK through Util.dowloadApk. Otherwise, starts that app through a custom intent action
	 * that carries the logged-in phone number.
	 */
	public void startToDispatch(){
		String packageName = "com.gree.GreeAndroidApp.GreeAndroidApp";
		boolean isInstall = isInstalled(context, packageName);
		if(!isInstall){
			new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.dialog_default_title_hint))
					.setMessage(context.getString(R.string.dispath_download_and_install))
					.setNeutralButton(context.getString(R.string.dispath_download_and_install),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String url = "https://mobileapi.vendor.example/dispatch/AttachFiles/dispatch.apk";
									Util.dowloadApk(context, url, "greeDispatch");
								}
							})
					.setNegativeButton(context.getString(R.string.cancel_hint),
							new DialogInterface.OnClickListener() {

								// Empty handler; the dialog closes itself when any of its buttons
								// is pressed.
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();

		}else{
			try {
				String phone = LoginResultStoreUtil.get(context).phone;
				Intent mIntent = new Intent("android.intent.action.GREE");
				mIntent.putExtra("phone", phone);
				// FLAG_ACTIVITY_NEW_TASK starts the target activity in its own task.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(mIntent);
			} catch (Exception e ) {
				// Failures such as no activity matching the action are printed and otherwise
				// ignored.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Scans every installed package for an exact name match; a null list counts as not installed.
	 */
	private boolean isInstalled(Context context, String packageName) {
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	public View getAssignView() {
		return assignView;
	}
	/**
	 * 控制是否允许"分配功能"可点击
	 */
	public void setAssignViewLogin(boolean isLogin) {
		// Acts only once view() has built the dispatch view. The listener goes on the image itself
		// and reads the function list fresh, so a tap still needs "!100!" in that list.
		if(isLogin && assignView!=null) {
			ImageView btnMenu = (ImageView) assignView.findViewById(R.id.btn_main_menu);
			btnMenu.setEnabled(true);
			btnMenu.setClickable(true);
			Item item = (Item) assignView.getTag();
			btnMenu.setOnClickListener(new MenuClickListener(item , LoginResultStoreUtil.get(context).functions));
		}
	}
}
