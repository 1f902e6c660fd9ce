/*
 * Drives the multi-split machine section of an install form. Spinners capture installation site,
 * construction area, connection length, inner drop, and two type-plus-value pairs; each pair's
 * type spinner decides whether the value spinner supplies the answer. Two text views, coolant
 * weight and total line, are read only when validateView runs, and only then copied into
 * machineEntity. A button opens the refrigerant calculator for the current barcode. getPwdResult
 * sends this view's fields to controller.getBootPassword, and buildRequest sends a given
 * MutipleMachineEntity; initView must come before showView, and validateView before either
 * request.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.RefrigerantCalculatorActivity;
import com.garbelor.greenservice.machineManager.MachineManagerBase;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.MutipleMachineEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.StringListAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.ResultHolder;
import com.umeng.analytics.MobclickAgent;

/**
 * 管理多联机模块类，包括页面的初始化展示和校验、组装请求参数要求信息
 *
 */
public class MutipleMachineView extends MachineManagerBase {

    // 动态显示或隐藏布局
    private android.view.View layoutMutipleMachine;
    // 冷煤加注
    private android.widget.TextView lengmeiAddEdit;
    // 计算器
    private android.widget.Button lengmeiAddButton;

    /**
     * The hosting activity, kept for the analytics event sent when the calculator button is
     * tapped.
     */
    private Context context;

    /**
     * Stays null until validateView reads the coolant weight text, so getPwdResult sends null if
     * validation was skipped.
     */
    private String addCoolantWeight;

    private String inDropHeight;

    /**
     * Set either by the value spinner or by the drop-type spinner's last tag, as decided in
     * setupInOutLcSpinners.
     */
    private String dropHeight;

    /**
     * Set either by the max-length value spinner or by its type spinner's last tag text.
     */
    private String tubeLength;

    // 总管路量
    private android.widget.TextView totalLineEdit;

    /**
     * Filled from the total-line text view in validateView, like addCoolantWeight.
     */
    private String diameter;

    private String installationSite;

    private android.widget.Spinner installationSiteSpinner;

    private String constructionArea;

    private android.widget.Spinner constructionAreaSpinner;

    private String ioConnectionLength;

    private android.widget.Spinner inOutLengthSpinner;

    private android.widget.Spinner inOutLcTypeSpinner;

    private android.widget.Spinner inOutLcValueSpinner;

    private android.widget.Spinner inInLcSpinner;

    private android.widget.Spinner outMaxLengthTypeSpinner;

    private android.widget.Spinner outMaxLengthValueSpinner;

    /**
     * Updated by the spinner listeners and, after validation passes, with coolant weight and
     * diameter; buildRequest can send it instead of the fields.
     */
    public MutipleMachineEntity machineEntity;

    public MutipleMachineView(Activity activity) {
        super(activity);
        context = activity;
        machineEntity = new MutipleMachineEntity();
    }

    /**
     * 安装地点信息
     */
    private void setupInstallationSite() {
        // Unlike the other spinners, this one is forced visible and given a prompt each time the
        // section is shown.
        installationSiteSpinner.setVisibility(View.VISIBLE);
        installationSiteSpinner.setPrompt(getString(R.string.tag_select_hint));
        final String[] temp = getResources().getStringArray(R.array.installation_site);
        installationSite = null;
        StringListAdapter adapter = new StringListAdapter(activity, temp);
        installationSiteSpinner.setAdapter(adapter);
        installationSiteSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and yields null; any other position stores the
                // matching array entry.
                installationSite = position == 0 ? null : temp[position];
                machineEntity.setInstallationSite(installationSite);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 施工面积信息
     */
    private void setupConstructionArea() {
        final String[] temp = getResources().getStringArray(R.array.construction_area);
        constructionArea = null;
        StringListAdapter adapter = new StringListAdapter(activity, temp);
        constructionAreaSpinner.setAdapter(adapter);
        constructionAreaSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                constructionArea = position == 0 ? null : temp[position];
                machineEntity.setConstructionArea(constructionArea);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 室内外连接管长度
     */
    private void setupInOutLength() {
        final String[] temp = getResources().getStringArray(R.array.in_out_length);
        ioConnectionLength = null;
        StringListAdapter adapter = new StringListAdapter(activity, temp);
        inOutLengthSpinner.setAdapter(adapter);
        inOutLengthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ioConnectionLength = position == 0 ? null : temp[position];
                machineEntity.setIoConnectionLength(ioConnectionLength);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 室内外落差
     */
    private void setupInOutLcSpinners() {
        // The type spinner's adapter is bound before the value spinner's listener, and its own
        // listener is attached last, once temp is available for it to read.
        final String[] tagArray = getResources().getStringArray(R.array.in_out_lc_tag);

        StringListAdapter adapter = new StringListAdapter(activity, tagArray);
        inOutLcTypeSpinner.setAdapter(adapter);

        inOutLcValueSpinner.setPrompt(getString(R.string.tag_select_hint));
        final String[] temp = getResources().getStringArray(R.array.in_out_lc_value);
        // Cleared before rebinding, so a previous drop choice does not survive a new showView.
        dropHeight = null;
        StringListAdapter valueAdapter = new StringListAdapter(activity, temp);
        inOutLcValueSpinner.setAdapter(valueAdapter);
        inOutLcValueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Fires only while the value spinner can be used; when the last tag is picked, the
                // spinner is disabled and hidden, so the tag text stays in dropHeight.
                dropHeight = position == 0 ? null : temp[position];
                machineEntity.setDropHeight(dropHeight);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The type spinner decides where dropHeight comes from. Position 0 clears it. The last
        // position stores the tag text itself and hides the value spinner. Any other position
        // shows the value spinner and takes dropHeight from that spinner's selection. With a
        // three-entry tag array, only position 2 takes the tag text and positions 1 and 2 differ.
        inOutLcTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == tagArray.length - 1) {
                    dropHeight = tagArray[position];
                } else if (position == 0) {
                    dropHeight = null;
                } else {
                    // Reads the value spinner's current selection, so switching back from the last
                    // tag restores an earlier pick; for example, a value at position 3 gives
                    // temp[3], while position 0 or no selection gives null.
                    int valuePosition = inOutLcValueSpinner.getSelectedItemPosition();
                    dropHeight = valuePosition <= 0 ? null : temp[valuePosition];
                    machineEntity.setDropHeight(dropHeight);
                    inOutLcValueSpinner.setEnabled(true);
                    inOutLcValueSpinner.setVisibility(View.VISIBLE);
                    // Returning early skips the shared code below that would disable and hide the
                    // value spinner.
                    return;
                }
                machineEntity.setDropHeight(dropHeight);
                // INVISIBLE rather than GONE keeps the spinner's space in the layout, so the row
                // does not shift when it is toggled.
                inOutLcValueSpinner.setEnabled(false);
                inOutLcValueSpinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 室内间落差
     */
    private void setupInInLc() {
        // Inner-unit drop uses a single spinner with the usual rule that position 0 means null.
        final String[] temp = getResources().getStringArray(R.array.in_in_lc_value);
        inDropHeight = null;
        StringListAdapter adapter = new StringListAdapter(activity, temp);
        inInLcSpinner.setAdapter(adapter);
        inInLcSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                inDropHeight = position == 0 ? null : temp[position];
                machineEntity.setInDropHeight(inDropHeight);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * 室外机最远离地(海)拔
     */
    private void setupOutMaxLength() {
        // Same two-spinner arrangement as the in/out drop, applied to tubeLength.
        final String[] tagArray = getResources().getStringArray(R.array.out_max_length_tag);
        StringListAdapter adapter = new StringListAdapter(activity, tagArray);
        outMaxLengthTypeSpinner.setAdapter(adapter);
        outMaxLengthValueSpinner.setPrompt(getString(R.string.tag_select_hint));
        final String[] temp = getResources().getStringArray(R.array.out_max_length_value);
        tubeLength = null;
        StringListAdapter valueAdapter = new StringListAdapter(activity, temp);
        outMaxLengthValueSpinner.setAdapter(valueAdapter);
        outMaxLengthValueSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                tubeLength = position == 0 ? null : temp[position];
                machineEntity.setTubeLength(tubeLength);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Mirrors the drop-type logic. The last tag stores its own text, position 0 clears the
        // value, and any other position shows the value spinner and takes its current choice.
        outMaxLengthTypeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == tagArray.length - 1) {
                    tubeLength = tagArray[position];
                } else if (position == 0) {
                    tubeLength = null;
                } else {
                    int valuePosition = outMaxLengthValueSpinner.getSelectedItemPosition();
                    // The check `valuePosition <= 0` also covers Spinner.INVALID_POSITION, which
                    // is -1, when nothing is selected.
                    tubeLength = valuePosition <= 0 ? null : temp[valuePosition];
                    machineEntity.setTubeLength(tubeLength);
                    outMaxLengthValueSpinner.setEnabled(true);
                    outMaxLengthValueSpinner.setVisibility(View.VISIBLE);
                    return;
                }
                machineEntity.setTubeLength(tubeLength);
                outMaxLengthValueSpinner.setEnabled(false);
                outMaxLengthValueSpinner.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * 组装请求参数
     */
    public ResultHolder buildRequest(PwdEntity pwdBean, LocationEntity locData, boolean vIsInstall, MutipleMachineEntity entity) {
        // Returns the controller's result directly. Machine values come from the given entity, so
        // its coolant weight and diameter are only set if validateView passed before this call.
        ResultHolder resultHolder = new ResultHolder();
        resultHolder = controller.getBootPassword(
                pwdBean.phone, // 登录手机号
                pwdBean.stripeCode, // 条码
                locData.getmGpsLocation(),
                locData.getmBaseLocation(),
                locData.getmWifiLocation(),
                locData.getProvince_loc(), // province_loc
                locData.getCity_loc(), // city_loc
                locData.getProvince(), // province
                locData.getCity(), // city
                locData.getDistrict(), // district
                pwdBean.street, // 详细地址
                pwdBean.projectName, // 工程名称
                pwdBean.ownerName, // 联系人
                pwdBean.ownerPhone, // 联系电话
                pwdBean.remark, // 备注
                pwdBean.industry, // 行业
                entity.getIoConnectionLength(), // 室内外连接管长度
                entity.getInDropHeight(), // 室内间落差
                entity.getDropHeight(), // 室内外落差
                entity.getTubeLength(), // 室外机最远离地(海)拔
                entity.getAddCoolantWeight(), // 冷媒添加量
                entity.getDiameter(), // 总管路量
                "",
                entity.getInstallationSite(), // 安装场所
                entity.getConstructionArea(), // 施工面积
                "",
                "" + locData.getmLatitude(), // 坐标 纬度LAT
                "" + locData.getmLongitude(), // 坐标 经度LON
                "", vIsInstall);
        return resultHolder;
    }

    @Override
    public ResultHolder getPwdResult(PwdEntity pwdBean, LocationEntity locData, boolean vIsInstall) {
        ResultHolder resultHolder = new ResultHolder();
        // Sends the same argument order as buildRequest but reads this view's fields;
        // addCoolantWeight and diameter are null unless validateView has run.
        resultHolder = controller.getBootPassword(
                pwdBean.phone, // 登录手机号
                pwdBean.stripeCode, // 条码
                locData.getmGpsLocation(),
                locData.getmBaseLocation(),
                locData.getmWifiLocation(),
                locData.getProvince_loc(), // province_loc
                locData.getCity_loc(), // city_loc
                locData.getProvince(), // province
                locData.getCity(), // city
                locData.getDistrict(), // district
                pwdBean.street, // 详细地址
                pwdBean.projectName, // 工程名称
                pwdBean.ownerName, // 联系人
                pwdBean.ownerPhone, // 联系电话
                pwdBean.remark, // 备注
                pwdBean.industry, // 行业
                ioConnectionLength, // 室内外连接管长度
                inDropHeight, // 室内间落差
                dropHeight, // 室内外落差
                tubeLength, // 室外机最远离地(海)拔
                addCoolantWeight, // 冷媒添加量
                diameter, // 管路量
                "",
                installationSite, // 安装场所
                constructionArea, // 施工面积
                "",
                "" + locData.getmLatitude(), // 坐标 纬度LAT
                "" + locData.getmLongitude(), // 坐标 经度LON
                "", vIsInstall);
        return resultHolder;
    }

    @Override
    public void hideView() {
        // Only hides the section; the selections and entity values stay as they were until
        // showView resets them.
        layoutMutipleMachine.setVisibility(View.GONE);
    }

    @Override
    public void initView() {
        // Binds every view used later; the setup methods and validateView would fail on null
        // references if showView ran first.
        layoutMutipleMachine = findViewById(R.id.Layout_MutipleMachine);
        lengmeiAddEdit = (TextView) findViewById(R.id.edit_lengmei_add);
        lengmeiAddButton = (Button) findViewById(R.id.button_lengmei_add);
        totalLineEdit = (TextView) findViewById(R.id.edit_out_totle_line);
        installationSiteSpinner = (Spinner) findViewById(R.id.spinner_installation_site);
        constructionAreaSpinner = (Spinner) findViewById(R.id.spinner_construction_area);
        inOutLengthSpinner = (Spinner) findViewById(R.id.spinner_in_out_length);
        inOutLcTypeSpinner = (Spinner) findViewById(R.id.spinner_in_out_lc_type);
        inOutLcValueSpinner = (Spinner) findViewById(R.id.spinner_in_out_lc_value);
        inInLcSpinner = (Spinner) findViewById(R.id.spinner_in_in_lc);
        outMaxLengthTypeSpinner = (Spinner) findViewById(R.id.spinner_out_max_length_type);
        outMaxLengthValueSpinner = (Spinner) findViewById(R.id.spinner_out_max_length_value);

        // Each tap records an analytics event, then opens the refrigerant calculator for a result.
        lengmeiAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(context, "Account_calculator_utils");
                Intent i = new Intent();
                i.setClass(activity, RefrigerantCalculatorActivity.class);
                // The barcode is read from the code field when the button is tapped, so the
                // calculator gets whatever text is entered at that moment.
                i.putExtra("barcode", ((TextView) findViewById(R.id.code_edit)).getText().toString());
                // The result is delivered to the hosting activity's onActivityResult under request
                // code 3099, not to this view.
                activity.startActivityForResult(i, 3099);
            }
        });

    }

    @Override
    public void showView() {
        // Each setup call rebinds its adapters and clears its field, so the form starts empty
        // every time it is shown.
        layoutMutipleMachine.setVisibility(View.VISIBLE);
        // 室内外连接管长度
        setupInOutLength();
        // 室内外落差
        setupInOutLcSpinners();
        // 室内间落差
        setupInInLc();
        // 室外机最远离地(海)拔
        setupOutMaxLength();
        // 安装场所
        setupInstallationSite();
        // 施工面积
        setupConstructionArea();
    }

    @Override
    public boolean validateView() {
        // Coolant weight and total line come from text views with no listeners, so they are read
        // here at validation time; an empty one counts as missing.
        addCoolantWeight = lengmeiAddEdit.getText().toString();
        diameter = totalLineEdit.getText().toString();
        if (addCoolantWeight.isEmpty() || diameter.isEmpty() || inDropHeight == null || tubeLength == null || dropHeight == null || ioConnectionLength == null
                || installationSite == null || constructionArea == null) {
            AppUtil.showShortToast(activity, getString(R.string.barcode_info_is_incomplete));
            return false;
        }
        // The text values go into the entity only after every check passes, so a failed validation
        // leaves the entity's earlier coolant weight and diameter unchanged.
        machineEntity.setAddCoolantWeight(addCoolantWeight);
        machineEntity.setDiameter(diameter);
        return true;
    }

}
