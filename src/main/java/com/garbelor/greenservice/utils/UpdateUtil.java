/*
 * Starts the UpdateAppUtils update flow. startUpdate initialises the library with the activity,
 * builds the download and dialog settings, then shows the update dialog for a fixed download
 * address. checkUpdate and forceUpdate differ only in whether the update is forced.
 */
package com.garbelor.greenservice.utils;

import android.app.Activity;
import android.util.Log;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.model.CheckVersionEntity;

import model.UiConfig;
import model.UpdateConfig;

import update.UpdateAppUtils;

public class UpdateUtil {
	public static int updateMagic = 68686866;

    private void startUpdate(Activity activity,boolean isForceUpdate){
        UpdateAppUtils.init(activity);
        Log.i("DATA","APP版本下载=="+"http://updates.example:7002/service/version-mobile!getNewApp.do?type=0&appKind=saleApp");
        UpdateConfig updateConfig = new UpdateConfig();
        // The download proceeds without a Wi-Fi check or an MD5 comparison.
        updateConfig.setCheckWifi(false);
        updateConfig.setNeedCheckMd5(false);
        // isForceUpdate：是否强制更新
        updateConfig.setForce(isForceUpdate);
        updateConfig.setNotifyImgRes(R.drawable.ic_launcher);
        // The current millisecond time is appended, so each download gets its own file name.
        updateConfig.setApkSaveName("服务助手"+System.currentTimeMillis());

        UiConfig uiConfig = new UiConfig();
        uiConfig.setUpdateLogoImgRes(R.drawable.ic_launcher);
        uiConfig.setUiType("PLENTIFUL");
        System.out.println("到达这里了。");
        // init is called first with the activity; the shared instance is then given the address,
        // texts and both configs, and update() shows the dialog.
        UpdateAppUtils
                .getInstance()
                .apkUrl("http://updates.example:7002/service/version-mobile!getNewApp.do?type=0&appKind=saleApp")
                .updateTitle(activity.getString(R.string.dialog_default_title_hint))
                .updateContent(activity.getString(R.string.has_new_version_recommend_dialog_content_hint))
                .uiConfig(uiConfig)
                .updateConfig(updateConfig)
                .update();
    }

    public void checkUpdate(Activity mActivity,CheckVersionEntity checkResultsEntity) {
        // 显示出来提示信息，建议用户进行更新，但是这时候可以取消操作
        startUpdate(mActivity,false);
    }

    public void forceUpdate(Activity mActivity,CheckVersionEntity checkResultsEntity) {
        // 显示出去提示，强制用户进行更新
        startUpdate(mActivity,true);
    }
}
