/*
 * Builds the home screen's paged, drag-and-drop grid of function buttons and starts the screen
 * each button leads to. loadItems reads the saved order of item ids from MainMenuStore, keeps only
 * ids listed in defaultItems, and splits them into pages of nine TaskInfo items held in pages.
 * view() then inflates each button, greys it out when its id is missing from the login result's
 * functions string, and attaches a MenuClickListener. While the user drags, the grid calls
 * swapItems or a moveItemTo...Page method, and each of these rewrites the stored order through
 * saveItems, so the next loadItems restores the user's layout.
 */
package com.garbelor.greenservice.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import cn.zalrorix.reader.network.DownloadLauncher;

import com.garbelor.greenservice.CalculatorUtilsMainActivity;
import com.garbelor.greenservice.CaptureActivity;
import com.garbelor.greenservice.CompetingActivity;
import com.garbelor.greenservice.DebugActivity;
import com.garbelor.greenservice.DownloadManagerActivityV2;
import com.garbelor.greenservice.FeedbackActivity;
import com.garbelor.greenservice.InternalStartPwdActivity;
import com.garbelor.greenservice.LargeUnitStartPwdActivity;
import com.garbelor.greenservice.MessageFirstActivityV2;
import com.garbelor.greenservice.R;
import com.garbelor.greenservice.SettingActivity;
import com.garbelor.greenservice.StartPwdActivity;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.TerminalTrainActivity;
import com.garbelor.greenservice.VideoTypesActivity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.TaskInfo;
import com.garbelor.greenservice.model.TaskQueue;
import com.garbelor.greenservice.utils.LocationHelper;
import com.garbelor.greenservice.utils.LogUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.MainMenuStore;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 首页功能菜单的分页拖拽适配器
 */
public class MainMenuAdapter implements ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGridAdapter {

    /**
     * One TaskQueue per grid page, filled by loadItems. Each page holds at most nine items on
     * load, and the move methods keep page sizes unchanged.
     */
    List<TaskQueue> pages = new ArrayList<TaskQueue>();
    private PagedDragDropGrid dragGrid;
    private Activity activity;
    /**
     * The view of the notification button (btn_main_center_1). view() stores it through
     * setPageView so callers can reach it with getPageView.
     */
    private View pageView;
    /**派工view*/
    private View dispatchView;

    /**
     * Serves twice: as the menu order when nothing is stored, and as the whitelist that loadItems
     * applies to stored ids. An id must be listed here, and have a case in createMenuItem, before
     * it can appear in the grid.
     */
    private String[] defaultItems = new String[] { "19", "20", "1", "2", "3", "6", "4", "5", "9", "17", "7", "101", "100", "8" };

    /**ping网次数*/
    public int pingCount = 0;
    /**
     * Passed unchanged, together with pingCount, as the WHICH_SERVER and PING_COUNT extras to the
     * three start-password screens.
     */
    private boolean whichServer = false;
    /**
     * 构造方法
     */
    public MainMenuAdapter(Activity activity, PagedDragDropGrid dragGrid, int pingCount, boolean whichServer) {
        this.activity = activity;
        this.dragGrid = dragGrid;
        // loadItems needs activity to be set already, because it reads the stored menu through it.
        // pingCount and whichServer are not used while loading, so assigning them afterwards does
        // no harm.
        loadItems();
        this.pingCount = pingCount;
        this.whichServer = whichServer;
    }

    /**
     * Maps a numeric id string to a TaskInfo that carries the id and its button drawable; view()
     * and MenuClickListener treat getPriority() as that drawable. An id with no case returns null,
     * but every id that passes the defaultItems filter in loadItems has a case, and that filter
     * also keeps non-numeric strings away from parseInt.
     */
    private TaskInfo createMenuItem(String id) {
        TaskInfo menuItem = null;
        Integer drawableId = Integer.parseInt(id);
        switch (drawableId) {
        case 100:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_dispatch);
            break;
        case 101:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_calculator_utils);
            break;
        case 19:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_internal_start_pwd);
            break;
        case 20:       
        	menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_largeunit);
            break;
        case 17:       
        	menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_terminal_train);
            break;
        case 1:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_top_1);
            break;
        case 2:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_top_2);
            break;
        case 3:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_top_3);
            break;
        case 4:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_center_1);
            break;
        case 5:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_center_2);
            break;
        case 6:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_center_3);
            break;
        case 7:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_bottom_1);
            break;
        case 8:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_bottom_2);
            break;
        case 9:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_bottom_3);
            break;
        case 10:
            menuItem = new TaskInfo(drawableId, "", R.drawable.btn_main_news);
            break;
        }
        return menuItem;
    }

    /**
     * Returns an empty list for a page past the end, so itemCountInPage reports 0 instead of
     * throwing; getPage and getItemAt have no such guard.
     */
    private List<TaskInfo> getPageItems(int position) {
        if (pages.size() > position) {
            return pages.get(position).getTasks();
        }
        return Collections.emptyList();
    }
    
    private TaskQueue getPage(int position) {
        return pages.get(position);
    }
    
    private TaskInfo getItem(int page, int index) {
        return getPageItems(page).get(index);
    }

    /**
     * The stored form is ids wrapped in '!' separators, e.g. "!19!20!1!", exactly as saveItems
     * writes it.
     */
    private void loadItems() {
        DecimalFormat df = new DecimalFormat("0");
        String indexs = MainMenuStore.getMainMenu(activity);
     // 添加新增的功能点默认为: 主页显示
		if (!TextUtils.isEmpty(indexs)) {
			// A non-empty stored layout that lacks id 17 gets "!17!" appended so the training
			// entry still shows. An empty one falls back to defaultItems, which already contains
			// 17.
			if (!indexs.contains("!17!")) { // 培训入口
				indexs += "!17!";
			}
		}
        // Splitting "!19!20!" yields "", "19", "20" because split drops only trailing empties. The
        // leading empty piece, and the one left by appending "!17!" to a string that ends in "!",
        // are removed by the blank check below.
        String[] items =indexs.trim().length() > 0 ? indexs.split("!"): defaultItems;
        if (items != null && items.length > 0) {
            List<String> itms = new ArrayList<String>();
            for (String itm : items) {
                // Drops blanks and any id not in defaultItems; duplicate ids are kept and shown
                // twice.
                if (itm != null && itm.trim().length() > 0 && Arrays.asList(defaultItems).contains(itm)) {
                    itms.add(itm);
                }
            }
            if (!itms.isEmpty()) {
                int count;
                // The page count is ceil(size / 9). Because size/9 is integer division, Math.ceil
                // only ever sees a whole number, and the +1 does the rounding up: 14 items give
                // 14/9 = 1, formatted as "1", plus 1 = 2 pages, while 18 items take the exact
                // branch and also give 2.
                if (itms.size() % 9 == 0) {
                    count = itms.size() / 9;
                } else {
                    count = Integer.valueOf(""+df.format(Math.ceil(itms.size()/9)))+1;
                }
                for (int i = 0; i < count; i++) {
                    pages.add(new TaskQueue());
                }

                for (int i = 0; i <itms.size() ; i++) {
                    // Item i goes to page i/9 (integer division), so items 0–8 land on page 0 and
                    // items 9–13 on page 1. Nine per page matches rowCount × columnCount.
                    pages.get(Integer.valueOf(""+df.format(Math.floor(i/9)))).addTask(createMenuItem(itms.get(i)));
                }
            }
        }
    }

    /**
     * Flattens all pages in order and stores their ids as "!id!id!...!", e.g. "!19!20!1!", the
     * same form that loadItems splits and that the '!'-wrapped contains checks expect. Nothing is
     * written when pages is empty.
     */
    private void saveItems() {
        if (pages != null && !pages.isEmpty()) {
            List<TaskInfo> tasks = new ArrayList<TaskInfo>();
            for (TaskQueue taskQueue : pages) {
                tasks.addAll(taskQueue.getTasks());
            }
            StringBuilder sb = new StringBuilder();
            for (TaskInfo task : tasks) {
                sb.append("!");
                sb.append(task.getTaskId());
            }
            sb.append("!");
            MainMenuStore.saveMainMenu(activity, sb.toString());
        }
    }

    @Override
    public int rowCount() {
        // Three rows by three columns gives the nine items per page that loadItems hard-codes;
        // changing the grid size here without changing the 9 there would put items on the wrong
        // pages.
        return 3;
    }

    @Override
    public int itemCountInPage(int page) {
        return getPageItems(page).size();
    }
    
    /**
     * Captures the item and the functions permission string when it is created. A later change to
     * the login result reaches a button only through a new listener, as enableDispatchButton
     * attaches.
     */
    class MenuClickListener implements View.OnClickListener {
        private TaskInfo item;
        private String functions;
        public MenuClickListener(TaskInfo item, String functions) {
            this.item = item;
            this.functions = functions;
        }

        /**
         * A click on an item whose id is not listed in functions does nothing. This matches the
         * disabled image set in view(page, index).
         */
        @Override
        public void onClick(View v) {
            // 判断此按钮是否需要有权限
            if (!functions.contains("!" + item.getTaskId() + "!")) {
                return;
            }
            Intent intent = null;
            // Chooses the screen by drawable rather than by task id. Cases that return early
            // either start their screen for a result or hand off to another method; the rest fall
            // through to startActivity below.
            switch (item.getPriority()) {
            case R.drawable.btn_main_calculator_utils:
                MobclickAgent.onEvent(activity, "Account_calculator_utils");
                intent = new Intent();
                intent.setClass(activity, CalculatorUtilsMainActivity.class);
                break;
            case R.drawable.btn_main_dispatch:
                launchDispatch();
                return;
            case R.drawable.btn_main_top_1:
                // 检查定位是否打开;若未打开，提示并停止操作。若打开，进入操作。
                if (LocationHelper.isLocationEnabled(activity)) {
                    MobclickAgent.onEvent(activity, "Account_start_pwd");
                    intent = new Intent(activity, StartPwdActivity.class);
                    // loc is always true here, because this branch runs only after the location
                    // check passes.
                    intent.putExtra("loc", true);
                    intent.putExtra("PING_COUNT", pingCount);
                    intent.putExtra("WHICH_SERVER", whichServer);
                    // CLEAR_TOP brings an existing instance of the target activity forward and
                    // closes the activities above it in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    LogUtils.log("dddddd", "定位信息通过不通过");
                    // Nothing retries after the settings screen closes; the user has to tap the
                    // button again once location is on.
                    showLocationDialog(activity);
                    return;
                }
                break;
            case R.drawable.btn_main_internal_start_pwd:
                // 检查定位是否打开;若未打开，提示并停止操作。若打开，进入操作。
                if (LocationHelper.isLocationEnabled(activity)) {
                    MobclickAgent.onEvent(activity, "Account_start_pwd");
                    intent = new Intent(activity, InternalStartPwdActivity.class);
                    intent.putExtra("loc", true);
                    intent.putExtra("PING_COUNT", pingCount);
                    intent.putExtra("WHICH_SERVER", whichServer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    LogUtils.log("dddddd", "定位信息通过不通过");
                    showLocationDialog(activity);
                    return;

                }
                break;
            // 大部件开机密码
            case R.drawable.btn_main_largeunit:

                // 检查定位是否打开;若未打开，提示并停止操作。若打开，进入操作。
                if (LocationHelper.isLocationEnabled(activity)) {
                    MobclickAgent.onEvent(activity, "Account_start_pwd");
                    intent = new Intent(activity, LargeUnitStartPwdActivity.class);
                    intent.putExtra("loc", true);
                    intent.putExtra("PING_COUNT", pingCount);
                    intent.putExtra("WHICH_SERVER", whichServer);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    LogUtils.log("dddddd", "定位信息通过不通过");
                    showLocationDialog(activity);
                    return;

                }
                break;
            case R.drawable.btn_main_top_2:
                MobclickAgent.onEvent(activity, "Account_barcode_scan");
                intent = new Intent(activity, CaptureActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result with request code 3024, which the host activity's
                // onActivityResult must recognise. Returning here skips the plain startActivity
                // call.
                activity.startActivityForResult(intent, 3024);
                return;
            case R.drawable.btn_main_top_3:
                MobclickAgent.onEvent(activity, "Account_debug_service");
                intent = new Intent(activity, DebugActivity.class);
                intent.putExtra("params", "");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.drawable.btn_main_center_1:
                MobclickAgent.onEvent(activity, "Account_notification");
                intent = new Intent();
                intent.setClass(activity, MessageFirstActivityV2.class);
                // Request code 0x119 lets the host activity react when the notification screen
                // closes.
                activity.startActivityForResult(intent, 0x119);
                return;
            case R.drawable.btn_main_center_2:
                MobclickAgent.onEvent(activity, "Account_technical_data");
                intent = new Intent();
                intent.setClass(activity, TechnicalDataActivityV4.class);
                intent.putExtra("MachineEntity", new MachineListEntity.MachineEntity());
                break;
            case R.drawable.btn_main_center_3:
                MobclickAgent.onEvent(activity, "Account_feadback");
                intent = new Intent();
                intent.setClass(activity, FeedbackActivity.class);
                break;
            case R.drawable.btn_main_bottom_1:
                MobclickAgent.onEvent(activity, "Account_download_management");
                intent = new Intent();
                intent.setClass(activity, DownloadManagerActivityV2.class);
                break;
            case R.drawable.btn_main_bottom_2:
                MobclickAgent.onEvent(activity, "Account_software_setting");
                intent = new Intent();
                intent.setClass(activity, SettingActivity.class);
                break;
            case R.drawable.btn_main_bottom_3:
                intent = new Intent();
                intent.setClass(activity, VideoTypesActivity.class);
                break;

            // 培训
            case R.drawable.btn_main_terminal_train:
                MobclickAgent.onEvent(activity, "Account_terminal_tran");
                intent = new Intent();
                intent.setClass(activity, TerminalTrainActivity.class);
                break;
            // 竞争力
            case R.drawable.btn_main_compet:
                intent = new Intent();
                intent.setClass(activity, CompetingActivity.class);
                break;
            default:
                // Any drawable without a case here does nothing.
                return;
            }
            // intent is non-null here, because every case that breaks out of the switch has
            // assigned one.
            activity.startActivity(intent);
        }
        
    }
   /**
    * 派工   
    * */
    public void enableDispatchButton(boolean enable) {
        // Only acts when enable is true and the dispatch view has already been built by view(page,
        // index). Passing false changes nothing.
        if (enable && dispatchView != null) {
            ImageView dispatch = (ImageView) dispatchView.findViewById(R.id.btn_main_menu);
            dispatch.setEnabled(true);
            dispatch.setClickable(true);
            TaskInfo dispatchTab = (TaskInfo) dispatchView.getTag();
            // The new listener goes on the inner ImageView and uses the functions string read now,
            // so a permission granted after view() built the button takes effect. The listener
            // still returns early if the dispatch id is absent from that string.
            dispatch.setOnClickListener(new MenuClickListener(dispatchTab, LoginResultStore.getLoginResult(activity).functions));
        }
    }

    @Override
    public View view(int page, int index) {
        // Read on every call, so each button that is built reflects the current login result.
        String functions = LoginResultStore.getLoginResult(activity).functions;
        TaskInfo item = getItem(page, index);
        // Inflates a new view on every call; no view is reused.
        View view = activity.getLayoutInflater().inflate(R.layout.layout_main_menu_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.btn_main_menu);
        imageView.setImageResource(item.getPriority());
        view.setClickable(true);
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Forwards a long press to the grid, which starts the drag that ends in swapItems
                // or one of the move methods.
                return dragGrid.onLongClick(v);
            }
        });
        if (item.getPriority() == R.drawable.btn_main_center_1) {
            setPageView(view);
        }
        // 判断此是否需要有权限
        if (!functions.contains("!" + item.getTaskId() + "!")) {
            // Only the image is disabled. The outer view keeps its click listener, whose onClick
            // returns early for the same missing id.
            imageView.setEnabled(false);
            imageView.setClickable(false);
        }
        if (item.getPriority() == R.drawable.btn_main_dispatch) {
            // Kept so enableDispatchButton can re-enable this button later. Only the most recently
            // built dispatch view is remembered.
            dispatchView = view;
            dispatchView.setTag(item);
        }
        view.setTag(item);
        view.setOnClickListener(new MenuClickListener(item, functions));

        return view;
    }


    @Override
    public int pageCount() {
        return pages.size();
    }

    @Override
    public int getPageWidth(int position) {
        return 0;
    }

    /**
     * Swaps the dragged item with the last item of the previous page, so both pages keep their
     * sizes. Example: previous [a..i], current [j,k], index 1: k is appended to previous
     * ([a..i,k]), the item at size-2 (i) is appended to current ([j,i]) and then removed from
     * previous ([a..h,k]). The previous page must be non-empty for size-2 to be valid, and the
     * order is saved even when page is 0 and nothing moved.
     */
    @Override
    public void moveItemToPreviousPage(int page, int index) {
        if (page - 1 >= 0) {
            TaskQueue currentPageItems = this.getPage(page);
            TaskQueue prePageItems = this.getPage(page - 1);
            prePageItems.addTask(currentPageItems.removeAt(index));
            currentPageItems.addTask(prePageItems.getTasks().get(prePageItems.getTasks().size() - 2));
            prePageItems.removeAt(prePageItems.getTasks().size() - 2);

        }
        saveItems();
    }

    @Override
    public int columnCount() {
        return 3;
    }

    @Override
    public Object getItemAt(int page, int index) {
        return getPage(page).getTasks().get(index);
    }

    @Override
    public boolean disableZoomAnimationsOnChangePage() {
        return true;
    }

    /**
     * Mirrors moveItemToPreviousPage: the dragged item goes to the end of the next page, and that
     * page's first item goes to the end of the current page. Example: current [a..i], next [j,k],
     * index 2: next becomes [j,k,c], j is appended to current, and removing index 0 leaves next as
     * [k,c].
     */
    @Override
    public void moveItemToNextPage(int page, int index) {
        if (page + 1 < pageCount()) {
            TaskQueue currentPageItems = this.getPage(page);
            TaskQueue postPageItems = this.getPage(page + 1);
            postPageItems.addTask(currentPageItems.removeAt(index));
            currentPageItems.addTask(postPageItems.getTasks().get(0));
            postPageItems.removeAt(0);

        }
        saveItems();
    }

    @Override
    public void swapItems(int page, int fromIndex, int toIndex) {
        // Reorders items within a single page, then saves so the new order survives a reload.
        this.getPage(page).swapTasks(fromIndex, toIndex);
        saveItems();

    }

    public void setPageView(View pageView) {
        this.pageView = pageView;
    }

    public View getPageView() {
        return pageView;
    }
    
    /**
     * Returns the same value as pageCount.
     */
    public int getPageCount(){
    	return pages.size();
    }

    /**
     * 启动派工软件
     */
    public void launchDispatch() {
        // If the dispatch app's package is not found, a dialog offers to download it through
        // DownloadLauncher. Otherwise the app is started through its custom action, with the
        // logged-in user's phone number as an extra.
        if (!this.isPackageInstalled(activity, "com.gree.GreeAndroidApp.GreeAndroidApp")) {
            new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert).setTitle(activity.getString(R.string.dialog_default_title_hint))
                    .setMessage(activity.getString(R.string.dispath_download_and_install))
                    .setPositiveButton(activity.getString(R.string.dispath_download_and_install), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            DownloadLauncher.startUpdateDownload(activity, "https://mobileapi.partner.example/dispatch/AttachFiles/dispatch.apk", "partnerDispatch");
                        }
                    }).setNegativeButton(activity.getString(R.string.cancel_hint), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();
        } else {
            try { 
                String phone = LoginResultStore.getLoginResult(activity).phone;
                Intent intent = new Intent("android.intent.action.GREE");
                intent.putExtra("phone", phone);
                // NEW_TASK opens the other app in its own task instead of on this app's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                // A failure to start the activity, such as no app answering the action, is only
                // printed; the user sees nothing.
                e.printStackTrace();
            }
        }

    }


    // 页面呼出定位信息设置对话框
    private void showLocationDialog(final Context context) {
        // Confirming opens the system location settings, and cancelling only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.dialog_default_title_hint);
        builder.setMessage("该功能必须开启位置信息，是否前往开启？");
        builder.setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {
            // 开启定位设置
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Every caller passes the activity as context, so the settings screen starts
                // without a NEW_TASK flag.
                context.startActivity(settingsIntent);
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(R.string.dialog_cancel_hint, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }



    // 判断应用是安装
    private boolean isPackageInstalled(Context context, String packageName) {
        // Scans every installed package for an exact name match. Returns false when the list is
        // null or nothing matches.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                if (packageInfo.packageName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

}
