/*
 * Collects static helpers for Android screens: dp and pixel conversion, clock strings, toasts and
 * alert dialogs, radio-button page indicators, network checks, and lookup of storage paths.
 * fetchAddPoints is the one multi-step flow. It submits points on a worker thread, then returns to
 * the UI thread to store the returned totals, broadcast an update and optionally call
 * showPointsToast. getStoragePaths depends on findExternalSdcardPath, which scans the mount table
 * and compares each mount with the primary storage path. That path is captured once, when the
 * class loads, in a static field. Apart from those static fields, no method keeps state between
 * calls.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.PersonPotinsEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class AppUtil {

	/**
	 * A fixed package string, not read from any context, used only to build the app's files folder
	 * on a removable card in getStoragePaths.
	 */
	private static String packageName = "com.garbelor.greenservice";
	// 返回各个存储路径的命令
	private static String mountsCommand = "cat /proc/mounts";
	// 判断是否是外置卡关键字
	private static String sdcardKeyword = "sdcard";

	// 获取到主存储的路径，也就是入住卡路径
	private static String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	
    /**
     * <p>
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     * </p>
     * 
     * @return
     */

    public static int dpToPx(int dp, Context context) {
        // Multiplies by the display density factor and adds 0.5 before truncating, so the result
        // rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5, where plain
        // truncation would give 4.
        float densityDpi = context.getResources().getDisplayMetrics().density;
        return (int) (dp * densityDpi + 0.5f);
    }

    /**
     * 获取系统时间
     * 
     * @return
     */
    public static String getFullDateTime() {
        // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
        // threads. The result is 19 characters in the default time zone: year-month-day, then
        // 24-hour time with seconds.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = mSimpleDateFormat.format(date);// 当前时间
        return str;
    }

    public static void showPointsToast(final Activity activity, final int points, final String operName) {
        Toast t = new Toast(activity);
        // The add_points_toast layout is inflated with no parent, so its root's own layout
        // parameters are not applied; the toast is then centered and shown for the long duration.
        View v = LayoutInflater.from(activity).inflate(R.layout.add_points_toast, null);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.setDuration(Toast.LENGTH_LONG);
        TextView name = (TextView) v.findViewById(R.id.oper_name);
        TextView point = (TextView) v.findViewById(R.id.tv_points);
        name.setText(operName);
        // The sign is added as text, so 5 is shown as +5.
        point.setText("+" + points);
        t.setView(v);
        t.show();
    }
    
    public static void fetchAddPoints(final Activity activity, final int points, final String operName,final boolean showToast) {

        // The person id is read on the calling thread before the worker starts; if getLoginResult
        // returns null, the field access throws here and no request is sent.
        final String personId = LoginResultStore.getLoginResult(activity).personId;
        new Thread() {
            @Override
            public void run() {
                HctController hctController = new HctController(activity);
                try {
                    // The submission runs off the UI thread and sends the points as a decimal
                    // string. Only status 2 is acted on; any other status is ignored without
                    // notice.
                    final ResultHolder ret = hctController.submitPoints(activity,personId, "" + points);
                    if (ret.status == 2) {
                        final PersonPotinsEntity potins = (PersonPotinsEntity) ret.extra;
                        if (potins != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Work happens only when the server's addPoints text is
                                    // non-blank and parses to a positive integer; a null or blank
                                    // value skips saving, broadcasting and the toast. The toast
                                    // shows the requested points, not addPoints.
                                    if (potins.addPoints != null && potins.addPoints.trim().length() > 0 && Integer.valueOf(Integer.parseInt(potins.addPoints)) > 0) {
                                        // The store is written before the broadcast, so a receiver
                                        // that reads PersonPointsStore on this action sees the new
                                        // totals.
                                        PersonPointsStore.savePersonPoints(activity, potins);
                                        Intent i = new Intent("upadte_person_points_action_name");
                                        activity.sendBroadcast(i);
                                        if(showToast){
                                            showPointsToast(activity, points, operName);
                                        }
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // Any failure in the request or the cast is only printed; the caller gets no
                    // signal.
                    e.printStackTrace();
                }

            }
        }.start();
    }

    public static void showShortToast(Activity activity, String str) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    public static void showTwoButtonDialog(Activity activity, String title, String msg, int okStr, int cancelStr, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener calneListener) {
        // Both button labels are string resource ids. A title is set only when it is non-null and
        // non-empty, so otherwise the dialog has no title.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setMessage(msg).setPositiveButton(okStr, okListener).setNegativeButton(cancelStr, calneListener);
        if (title != null && !title.equals("")) {
            builder.setTitle(title);
        }
        builder.show();
    }

    public static void showOkDialog(Activity activity, String title, String msg, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder2 = new AlertDialog.Builder(activity,R.style.Theme_AppCompat_Light_Dialog_Alert);
        // A single neutral button labelled with dlg_ok; with a null listener the button simply
        // dismisses the dialog.
        builder2.setMessage(msg).setNeutralButton(R.string.dlg_ok, okListener).show();
    }

    public static void moveCursorToEnd(EditText et) {
        Editable mEditable = et.getText();
        // Focus is requested before the selection is moved, so the cursor lands in the focused
        // field; an empty text puts it at position 0.
        et.requestFocus();
        et.setSelection(mEditable.length());
    }

    /**
     * 创建指示器的单选按钮
     * 
     * @param radioGroup
     * @param mCurrentPosition 按钮数量
     */
    public static void buildRadioButtons(RadioGroup radioGroup, int mCurrentPosition, Activity mActivity) {
        final int PAGER_COUNT = mCurrentPosition;
        // One LayoutParams of 10 by 10 raw pixels is shared by every button, so all indicators get
        // the same size and margins.
        final RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10, 10);
        // Clearing first lets the method run again when the page count changes without stacking
        // old buttons; a count of zero or less leaves the group empty.
        radioGroup.removeAllViews();
        for (int i = 0; i < PAGER_COUNT; i++) {
            RadioButton radioButton = new RadioButton(mActivity);
            radioButton.setButtonDrawable(R.drawable.gei);
            radioButton.setBackgroundResource(R.drawable.radio_selector);
            radioButton.setText("");
            radioButton.setGravity(Gravity.CENTER);
            params.setMargins(5, 2, 5, 2);
            radioButton.setLayoutParams(params);
            radioGroup.addView(radioButton);
            if (i == 0) {
                // Only the first button starts checked, marking page 0 as current.
                radioButton.setChecked(true);
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        boolean avilable = false;
        // A null context or no active network gives false; otherwise the result is the active
        // network's availability.
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                avilable = info.isAvailable();
            }
        }
        return avilable;
    }

    // 返回当前是否是wifi的网络环境
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Looks up Wi-Fi by network type instead of taking the active network; a null context
            // or missing Wi-Fi info returns false.
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    // 判断字符串是否含有中文等非ASCII字符
    public static boolean containsNonAscii(String str) {
        int length = str.length();
        for (int i = 0; i < length; i++) {
            // The remaining substring at each position is encoded with the default charset and
            // only its first byte is tested, masked to 0..255. An ASCII letter such as a (0x61)
            // stays below the threshold, while a multi-byte character begins with a byte above it.
            // A null string throws on length().
            if ((str.substring(i).getBytes()[0] & 0xFF) > 0x80)
                return true;
        }
        return false;
    }

    /**
     * 将px值转换为dip或dp值，保证尺寸大小不变
     * 
     * @param pxValue
     * @param context
     * @return
     */
    public static int pxToDp(int pxValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Divides by the density factor and rounds half up: 30 px at density 2.0 gives 15.0 + 0.5,
        // so 15, and 31 px gives 15.5 + 0.5, so 16.
        return (int) (pxValue / scale + 0.5f);
    }

    // 获取当前时间
    public static String getDateTimeStamp() {
        // Same pattern and output as getFullDateTime, again with a new formatter on each call.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str = mSimpleDateFormat.format(date);// 当前时间
        return str;
    }

    // 获取当前时间
    public static String getTimeOfDay() {
        Date date = new Date(System.currentTimeMillis());
        // Hours and minutes only, on a 24-hour clock, such as 14:05.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");
        String str = mSimpleDateFormat.format(date);// 当前时间
        return str;
    }
    
    /**
     * 获取系统存在的存储器空间路径
     * 
     * @return
     */
    public static String[] getStoragePaths(Context context) {
        // The result always has the primary storage path at index 0. A second entry is added only
        // when the card path is non-blank, differs from primary storage, and primary storage is
        // mounted.
        String[] storagePaths = null;
        // if the external storage path obtained from system does not equal to the path from Environment.getExternalStorageDirectory().getPath()
        String sdcardPath = findExternalSdcardPath();
        /**
         * 在一些android系统中使用：Environment.getExternalStorageDirectory().getPath()
         * 得到的路径是android特有的内存卡路径而不是实际外置
         */
        if (!externalStoragePath.equals(sdcardPath) && sdcardPath != null && sdcardPath.trim().length() > 0) {
            // 如果存在外置卡，判读外置卡的路径是否存在
            if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                storagePaths = new String[2];
                storagePaths[0] = externalStoragePath;

                // Below API 19 the card root itself is returned. From 19 on, the entry is this
                // package's files folder on the card, built from the fixed packageName.
                if (android.os.Build.VERSION.SDK_INT >= 19) {
                    String externalData = context.getExternalFilesDir(null).getAbsolutePath();
                    storagePaths[1] = sdcardPath+"/Android/data/"+packageName+"/files";
                } else {
                    storagePaths[1] = sdcardPath;
                }

            } else {
                // only the following path is available in android.
                storagePaths = new String[1];
                storagePaths[0] = externalStoragePath;
            }
        } else {
            // only the following path is available in android.
            storagePaths = new String[1];
            // Reached when the card path is empty or null, or equals primary storage, which
            // includes the fallback findExternalSdcardPath returns after an error.
            storagePaths[0] = externalStoragePath;
        }
        return storagePaths;
    }

    /**
     * 获取实际外置卡的路径
     * 
     * @return
     */
    public static String findExternalSdcardPath() {
        // Starts empty, so when no mount qualifies the method returns an empty string, which
        // getStoragePaths treats as no card.
        String path = "";
        BufferedReader bufferedReader = null;
        try {
            // 获取到运行时的指针
            Runtime runtime = Runtime.getRuntime();
            // 返回各个存储路径的命令
            Process proc = runtime.exec(mountsCommand);

            // Reads the command output line by line; in each mount-table line the second
            // space-separated field is the mount point.
            bufferedReader = new BufferedReader(new InputStreamReader(proc.getInputStream()));

            String line;

            while ((line = bufferedReader.readLine()) != null) {
                
                // Only lines that contain sdcard, in any letter case, and have at least five
                // fields are considered.
                if (line.toLowerCase().contains(sdcardKeyword)) {
                    String[] tokens = line.split(" ");
                    if (tokens != null && tokens.length >= 5) {
                        // Strips the /.android_secure suffix so that a secure-container mount maps
                        // to its card path.
                        String mount = (tokens[1]).replace("/.android_secure", "");
                        // 如果得到的系统存储路径等于Environment.getExternalStorageDirectory()得到的路径
                        if (externalStoragePath.equals(mount)) {
                            // When the mount is primary storage and the device is on API 19+ or is
                            // a Samsung device, scanning stops and the path found on earlier lines
                            // is returned.
                            if (android.os.Build.VERSION.SDK_INT >= 19 || android.os.Build.MANUFACTURER.toLowerCase().contains("samsung")) {
                                break;
                            }
                        }
                        // 這個路徑不包含外置卡路径，清空已找到的路径
                        if (!mount.contains("storage")) {
                            // A qualifying mount outside any storage directory clears earlier
                            // findings, so only a storage mount seen after it can be returned.
                            path = "";
                            continue;
                        }
                        // Later qualifying lines overwrite earlier ones, so the last storage mount
                        // before any break wins; for example /dev/fuse /storage/sdcard1 fuse rw 0
                        // 0 yields /storage/sdcard1.
                        path = mount;
                    }
                }
            }
        } catch (Exception e) {
            // On any failure the primary path is returned, which getStoragePaths reads as no
            // separate card.
            path = externalStoragePath;
            e.printStackTrace();
        } finally {
            // The reader is closed in finally, whether or not the scan succeeded.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }
}
