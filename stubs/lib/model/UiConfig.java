/*
 * Stands in for the dialog settings of the in-app update library (packages update and model), which is not
 * served at the API the app calls. Written from its caller (utils/UpdateUtil); update.UpdateAppUtils honours
 * every setting.
 */
package model;

/**
 * 更新对话框的样式
 */
public class UiConfig {
	/** 带顶部图标的样式 */
	public static final String PLENTIFUL = "PLENTIFUL";

	private int updateLogoImgRes;
	private String uiType = PLENTIFUL;

	/** 对话框顶部的图标 */
	public void setUpdateLogoImgRes(int updateLogoImgRes) {
		this.updateLogoImgRes = updateLogoImgRes;
	}

	/** "PLENTIFUL" 显示顶部图标，其他样式只有文字 */
	public void setUiType(String uiType) {
		this.uiType = uiType;
	}

	public int getUpdateLogoImgRes() {
		return updateLogoImgRes;
	}

	public String getUiType() {
		return uiType;
	}
}
