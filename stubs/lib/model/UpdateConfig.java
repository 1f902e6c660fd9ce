/*
 * Stands in for the update settings of the in-app update library (packages update and model), which is not
 * served at the API the app calls. Written from its caller (utils/UpdateUtil); update.UpdateAppUtils honours
 * every setting.
 */
package model;

/**
 * 下载和安装的设置
 */
public class UpdateConfig {
	private boolean checkWifi;
	private boolean needCheckMd5;
	private boolean force;
	private int notifyImgRes;
	private String apkSaveName;

	/** 不在 Wi-Fi 下时在更新说明后提醒会用流量 */
	public void setCheckWifi(boolean checkWifi) {
		this.checkWifi = checkWifi;
	}

	/** 安装前比对下载的安装包和本应用的签名摘要（MD5），不一致就不安装 */
	public void setNeedCheckMd5(boolean needCheckMd5) {
		this.needCheckMd5 = needCheckMd5;
	}

	/** 强制更新：对话框不能取消 */
	public void setForce(boolean force) {
		this.force = force;
	}

	/** 下载进度通知的小图标 */
	public void setNotifyImgRes(int notifyImgRes) {
		this.notifyImgRes = notifyImgRes;
	}

	/** 安装包的文件名（不含 .apk） */
	public void setApkSaveName(String apkSaveName) {
		this.apkSaveName = apkSaveName;
	}

	public boolean isCheckWifi() {
		return checkWifi;
	}

	public boolean isNeedCheckMd5() {
		return needCheckMd5;
	}

	public boolean isForce() {
		return force;
	}

	public int getNotifyImgRes() {
		return notifyImgRes;
	}

	public String getApkSaveName() {
		return apkSaveName;
	}
}
