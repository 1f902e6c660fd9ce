/*
 * Static helpers used across the app's activities: bitmap subsampling, toasts and alert dialogs,
 * time strings, storage directory discovery, network and GPS checks, points submission and dp/px
 * conversion. The storage helpers share the static fields below: sdCard is captured once when the
 * class loads, and getExternalPath parses the output of cmd, which getSDCardPathEx then uses.
 * submitPoints makes its network call on a new thread and hands the UI work back through
 * runOnUiThread. noticeAndSelect looks a book up through LibraryDao only when its button is
 * tapped, then opens the catalog through EntryCatalogUtil.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.TechnicalDataActivityV4;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.BookListEntity;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.PersonPotinsEntity;
import com.garbelor.greenservice.model.SerieListEntity;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Utils {

	private static String packageName = "com.garbelor.greenservice";
	/**
	 * Each line of this command's output is space-separated, with the mount point in the second
	 * field.
	 */
	private static String cmd = "cat /proc/mounts";
	/**
	 * getExternalPath matches lowercased mount lines against this substring.
	 */
	private static String format = "sdcard";
	/**
	 * getExternalPath and getSDCardPathEx compare candidates against this path so that the primary
	 * storage is not reported as a second card.
	 */
	private static String sdCard = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * Returns the smaller of the two rounded ratios, and 1 when both dimensions already fit; e.g.
	 * width 4000 and height 3000 with a request of 1280x427 give heightRatio round(7.03)=7 and
	 * widthRatio round(3.125)=3, so 3 is returned.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) { 
	    final int height = options.outHeight; 
	    final int width = options.outWidth; 
	    int inSampleSize = 1; 
	    if (height > reqHeight || width > reqWidth) { 
	        final int heightRatio = Math.round((float) height / (float) reqHeight); 
	        final int widthRatio = Math.round((float) width / (float) reqWidth); 
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio; 
	    } 
	    return inSampleSize; 
	} 
	/**
	 * Decodes in two passes: the first, with inJustDecodeBounds set, only fills outWidth and
	 * outHeight; the second decodes pixels at the sample size computed for 1280x427.
	 */
	private static Bitmap loadBitmap(String filePath) { 
	    final BitmapFactory.Options options = new BitmapFactory.Options(); 
	    options.inJustDecodeBounds = true; 
	    BitmapFactory.decodeFile(filePath, options);
	    options.inSampleSize = calculateInSampleSize(options, 1280, 427); 
	    options.inJustDecodeBounds = false; 
	    return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Gives the field focus and moves the cursor after its last character.
	 */
	public static void setLastSelection(EditText editText) {
		Editable ea = editText.getText();
		editText.requestFocus();
		editText.setSelection(ea.length());
	}
	/**
	 * No gravity is set, so the toast appears at the system's default position.
	 */
	public static void showToastCenter(Activity act, String msg) {
		Toast toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void showToastTop(Activity act, String msg) {
		Toast toast = Toast.makeText(act, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP, 0, 0);
		toast.show();
	}

	/**
	 * Only the message is placed on the dialog; OK is the positive button and cancel the negative
	 * one, both labelled from string resources.
	 */
	public static void notice(Activity act, String title, String msg,
			DialogInterface.OnClickListener click,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(act).setMessage(msg)
				.setPositiveButton(R.string.dlg_ok, click)
				.setNegativeButton(R.string.dlg_cancel, cancel).show();
	}

	/**
	 * Button labels are string resource ids, and the title is set only when it is non-null and
	 * non-empty.
	 */
	public static void notice(Activity act, String title, String msg,
			int buttonName_1, int buttonName_2,
			DialogInterface.OnClickListener click_1,
			DialogInterface.OnClickListener click_2) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(act)
				.setMessage(msg)
				.setPositiveButton(buttonName_1, click_1)
				.setNegativeButton(buttonName_2, click_2);
		if (title != null && !title.equals("")) {
			dialog.setTitle(title);
		}
		dialog.show();
	}

	/**
	 * Shows a single neutral OK button that runs the given listener.
	 */
	public static void notice(Activity act, String title, String msg,
			DialogInterface.OnClickListener click) {
		new AlertDialog.Builder(act).setMessage(msg)
				.setNeutralButton(R.string.dlg_ok, click).show();
	}

	/**
	 * A null listener means tapping OK just dismisses the dialog.
	 */
	public static void noticeTips(Activity act, String msg) {
		new AlertDialog.Builder(act).setTitle("温馨提示:").setMessage(msg)
				.setNeutralButton(R.string.dlg_ok, null).show();
	}

	public static void noticeAndSelect(final Activity act, String msg,final String bookId) {
		new AlertDialog.Builder(act)
				.setTitle("温馨提示:")
				.setMessage(msg)
				.setPositiveButton("查看资料", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The lookup runs when the button is tapped, so it sees the library as it
						// is at that moment.
						LibraryDao controller = new LibraryDao(act);
						BookListEntity.BookEntity entity = controller.findBookById(bookId);
						// The catalog opens only for an entity with a non-empty id; otherwise a
						// long toast is shown, and any exception from starting the catalog is
						// printed and swallowed.
						if(entity!=null && !TextUtils.isEmpty(entity.id)){
							EntryCatalogUtil entryCatalogUtil =new EntryCatalogUtil();
							try {
								entryCatalogUtil.startEntryCatalogActivity(act, entity, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							Toast.makeText(act, "抱歉，找不到该资料，请先去刷新资料！", Toast.LENGTH_LONG).show();
						}
					}
				}).setNeutralButton(R.string.dlg_cancel, null).create()
				.show();
	}

	@SuppressWarnings("unused")
	private static void startTechDataActivity(Activity mActivity,
			MachineListEntity.MachineEntity mMachineEntity, SerieListEntity.SerieEntity serieEntity,
			SerieListEntity.ChildSerieEntity childSerieEntity) {
		// The extras are keyed "MachineEntity", "SerieEntity" and "ChildSerieEntity", which the
		// target activity must read under the same names.
		Intent intent = new Intent();
		intent.setClass(mActivity, TechnicalDataActivityV4.class);
		intent.putExtra("MachineEntity",
				mMachineEntity);
		intent.putExtra("SerieEntity", serieEntity);
		intent.putExtra("ChildSerieEntity",
				childSerieEntity);
		mActivity.startActivity(intent);
	}

	@SuppressWarnings("unused")
	private static SerieListEntity.ChildSerieEntity initChildSerieEntity(
			MachineListEntity.MachineEntity machineEntity, SerieListEntity.SerieEntity serieEntity) {
		SerieListEntity.ChildSerieEntity childSerieEntity = null;
		if (serieEntity != null && serieEntity.childList != null) {
			// The loop does not break, so when several children share the machine's childSeriesId
			// the last one wins; machineEntity must be non-null once a child list is present.
			for (SerieListEntity.ChildSerieEntity cEntity : serieEntity.childList) {
				if (machineEntity.childSeriesId.equals(cEntity.childSeriesId)) {
					childSerieEntity = cEntity;
				}
			}
			return childSerieEntity;
		}
		return null;
	}

	public static String getNowTime() {
		Date now = new Date(System.currentTimeMillis());
		// Formats in the default time zone; java.sql.Date extends java.util.Date, so
		// SimpleDateFormat accepts it.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String da = dateFormat.format(now);
		return da;
	}

	public static String getNowDate() {
		Date now = new Date(System.currentTimeMillis());
		// Uses the same pattern as getNowTime, so this also returns both date and time.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String da = dateFormat.format(now);
		return da;
	}

	public static String getNowTimeHM() {

		Date now = new Date(System.currentTimeMillis());
		// Hours run 00 to 23.
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String da = dateFormat.format(now);
		return da;

	}

	public static String getTempDir(Application app){
		// The result ends with a slash, so callers can append a file name directly.
		String tempPath=getDir(app)+"/Android/data/"+app.getPackageName()+"/temp/";
		mkdir(tempPath);
		return tempPath;
	}
	public static String getDir(Application app){
		String sdcard=getSDRoot();
		// Falls back to the app's internal files directory when the external root is null.
		if(sdcard==null){
			sdcard=getInternalDirectory(app);
		}
		return sdcard;
	}

	public static void mkdir(String path){
		File f=new File(path);
		// A plain file sitting at the path is deleted first so that mkdirs can create a directory
		// there; the results of both calls are ignored.
		if(f.isFile()){
			f.delete();
		}
		if(!f.exists()){
			f.mkdirs();
		}
	}
	public static String getInternalDirectory(Application app){
		return app.getFilesDir().getAbsolutePath();
	}

	public static String getSDRoot() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// true if any character is encoded with a leading byte above 128
	public static boolean chineseValid(String s) {
		boolean flag = false;
		// An empty string skips the loop and returns false.
		for (int i = 0, l = s.length(); i < l; i++) {
			// Encodes with the platform default charset and looks only at the first byte, which
			// belongs to the character at i; a byte of exactly 0x80 does not count.
			byte[] b = s.substring(i).getBytes();
			if ((b[0] & 0xff) > 128) {
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * Returns false for a null context or when there is no active network.
	 */
	public static boolean isNetworkConnected(Context context) { 
        if (context != null) { 
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
                    .getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
            if (mNetworkInfo != null) { 
                return mNetworkInfo.isAvailable(); 
            } 
        } 
        return false; 
    } 
	/**
	 * Queries the Wi-Fi network specifically and requires it to be connected, not merely
	 * available.
	 */
	public static boolean isWifiNetworkConnected(Context context) { 
        if (context != null) { 
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
                    .getSystemService(Context.CONNECTIVITY_SERVICE); 
            NetworkInfo mNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
            if (mNetworkInfo != null) { 
                return mNetworkInfo.isConnected(); 
            } 
        } 
        return false; 
    } 
	/**
	 * Checks only the GPS provider, not network location; pcontext must be non-null.
	 */
	public static boolean isGpsValid(Context pcontext) {
		LocationManager locationManager = (LocationManager) pcontext.getSystemService(Context.LOCATION_SERVICE);

		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Logs every mount line and returns the mount point of the first line containing both "sdcard"
	 * and ".android_secure", with that suffix stripped; e.g. a second field of
	 * /mnt/sdcard/.android_secure yields /mnt/sdcard. When no line matches or an exception occurs,
	 * the primary external storage path is returned.
	 */
	public static String getSDCardPath() {
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		BufferedInputStream in = null;
		BufferedReader inBr = null;
		try {
			Process p = run.exec(cmd);
			in = new BufferedInputStream(p.getInputStream());
			inBr = new BufferedReader(new InputStreamReader(in));

			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				Log.i("CommonUtil:getSDCardPath", lineStr);
				if (lineStr.contains("sdcard") && lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 5) {
						String result = strArray[1].replace("/.android_secure", "");
						return result;
					}
				}
				if (p.waitFor() != 0 && p.exitValue() == 1) {
					Log.e("CommonUtil:getSDCardPath", "命令执行失败!");
				}
			}
		} catch (Exception e) {
			Log.e("CommonUtil:getSDCardPath", e.toString());
		} finally {
			// Both readers wrap the same process stream, and each close failure is caught
			// separately so that the other close still runs.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (inBr != null) {
				try {
					inBr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	public static String[] getSDCardPathEx(Context activity) {
		String[] sds;
		String exSd = getExternalPath();

		// Two entries are returned only when a non-blank secondary path differs from the primary
		// one and primary storage is mounted; otherwise the array holds just sdCard.
		if (!sdCard.equals(exSd) && exSd != null && exSd.trim().length() > 0 && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			sds = new String[2];
			sds[0] = sdCard;
			// From API 19 the second entry is the app's files directory on that card, e.g.
			// /storage/sdcard1 becomes
			// /storage/sdcard1/Android/data/com.garbelor.greenservice/files.
			if (Build.VERSION.SDK_INT >= 19) {
				activity.getExternalFilesDir(null).getAbsolutePath();
				sds[1] = exSd + "/Android/data/" + packageName + "/files";
			} else {
				sds[1] = exSd;
			}
		} else {
			sds = new String[1];
			sds[0] = sdCard;
		}
		
		return sds;
	}
	
	// scans /proc/mounts for a secondary sdcard mount under "storage"
	public static String getExternalPath() {
		// An empty result means no secondary card was found.
		String external_SDCard = "";
		BufferedReader read = null;
		Runtime runtime = Runtime.getRuntime();
		try {
			Process process = runtime.exec(cmd);
			read = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = read.readLine()) != null) {
				if (line.toLowerCase().contains(format)) {
					String[] array = line.split(" ");
					if (array != null && array.length >= 5) {
						String temp = array[1].replace("/.android_secure", "");
						// Scanning stops when the primary path itself is reached on API 19+ or on
						// devices whose manufacturer contains "samsung", keeping whatever
						// candidate was found earlier.
						if (sdCard.equals(temp) && (Build.VERSION.SDK_INT >= 19 || Build.MANUFACTURER.toLowerCase().contains("samsung"))) {
							break;
						}
						// Otherwise each later matching line overwrites the candidate, and a path
						// without "storage" clears it again.
						external_SDCard = temp;
						if(!external_SDCard.contains("storage") )
						{
							external_SDCard = "";
						}
					}
				}
			}
		} catch (Exception e) {
			// On failure the primary path is returned, which getSDCardPathEx treats as having no
			// second card.
			external_SDCard = sdCard;
			e.printStackTrace();
		} finally {
			try {
				if (read != null) read.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return external_SDCard;
	}
	
	public static void submitPoints(final Activity activity,final int points,final String operName,final boolean showToast){
		 // personId is read on the calling thread before the background thread starts.
		 final String personId = LoginResultStoreUtil.get(activity).personId;
		 new Thread(){
				public void run() {
					HctController controller = new HctController(activity);
					try {
						ResultHolder hctResult = controller.submitPoints(activity, personId,points+"");
						// Only status 2 with a non-null PersonPotinsEntity in extra leads to any
						// UI work.
						if (hctResult.status == 2) {
							final PersonPotinsEntity entity = (PersonPotinsEntity) hctResult.extra;
							if (entity != null) {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										// Storing, broadcasting and the toast happen only when
										// addPoints parses to a positive number; receivers must
										// listen for the exact action string used below.
										if (entity.addPoints != null && entity.addPoints.trim().length() > 0) {
											Integer addPoint = Integer.parseInt(entity.addPoints);
											if (addPoint > 0) {
												PersonPointsStoreUtil.save(activity, entity);
												Intent intent = new Intent("upadte_person_points_action_name");
												activity.sendBroadcast(intent);
												if(showToast){
													// The toast shows the points requested by the
													// caller, not the entity's addPoints.
													showAddPointsToast(activity,points,operName);
												}
											}
										}
									}
								});
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				};
			}.start();

	}
	
	public static void showAddPointsToast(Activity activity,int points,String operName){
    Toast toast = new Toast(activity);
    View layout = LayoutInflater.from(activity).inflate(R.layout.add_points_toast, null);
    toast.setGravity(Gravity.CENTER,0, 0);
    toast.setDuration(Toast.LENGTH_LONG);
    TextView tv = (TextView)layout.findViewById(R.id.oper_name);
    TextView tv_points = (TextView)layout.findViewById(R.id.tv_points);
    tv.setText(operName);
    // e.g. points 5 displays "+5" next to operName, centred, for the long duration.
    tv_points.setText("+"+points);
    toast.setView(layout);
    toast.show();

	}
	
	public static void showImgCount(RadioGroup radioGroup,int numberCount,Activity act){
		// One LayoutParams object of 10x10 px is shared by every button, and its margins are reset
		// to the same values on each pass.
		RadioGroup.LayoutParams layoutPramas = new RadioGroup.LayoutParams(10,10);
		// Clears old indicators first, so a count of 0 leaves an empty group and repeated calls do
		// not pile up buttons.
		radioGroup.removeAllViews();
		for(int i = 0 ; i < numberCount ; i++ ){
			RadioButton button = new RadioButton(act);
			button.setButtonDrawable(R.drawable.gei);
			button.setBackgroundResource(R.drawable.radio_selector);
			button.setText("");
			button.setGravity(Gravity.CENTER);
			layoutPramas.setMargins(5, 2, 5, 2);
			button.setLayoutParams(layoutPramas);
			radioGroup.addView(button);
			// Only the first button starts checked.
			if(i == 0){
				button.setChecked(true);
			}
		}
	}
	
	public static int dipToPx(int dip,Context context){
		float scale=context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest; e.g. 3 dip at density 1.5 gives 4.5+0.5=5.0, so 5 px.
		return (int)(dip*scale+0.5f);
	}
	
	public static int pxToDip(int px,Context context ){
		float scale=context.getResources().getDisplayMetrics().density;
		// e.g. 5 px at density 1.5 gives 3.33+0.5=3.83, which truncates to 3 dip.
		return(int)(px/scale+0.5f);
	}
}
