/*
 * Manages the form section for one machine type inside a host activity, using MachineBase's view
 * lookup, resources and controller. The constructor binds the views once. showView reveals the
 * section and rebuilds each spinner; their listeners copy the chosen string into a String field,
 * or null when the prompt row is chosen. validateView copies the two text fields into fields and
 * checks that every value is present, and getPwdResult sends all of them, with location and
 * PwdEntity data, through controller.getBootPassword. addCoolantWeight and diameter are only set
 * in validateView, so it must run before getPwdResult for those values to be current.
 */
package com.garbelor.greenservice.machineManager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.garbelor.greenservice.R;
import com.garbelor.greenservice.RefrigerantCalculatorActivity;
import com.garbelor.greenservice.machineManager.MachineBase;
import com.garbelor.greenservice.model.LocationEntity;
import com.garbelor.greenservice.model.PwdEntity;
import com.garbelor.greenservice.ui.adapter.SpinnerStringsAdapter;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class MutipleMachine extends MachineBase {

    /**
     * Root container of this section. showView and hideView only toggle its visibility, so the
     * text views keep their content across toggles, while the spinners are rebuilt by showView.
     */
    private View Layout_MutipleMachine;
    private TextView edit_lengmei_add;
    private Button button_lengmei_add;
    private TextView edit_out_totle_line;
    private Spinner spinner_installation_site;
    private Spinner spinner_construction_area;
    private Spinner spinner_in_out_length;
    private Spinner spinner_in_out_lc_type;
    private Spinner spinner_in_out_value;
    private Spinner spinner_in_in_lc;
    private Spinner spinner_out_max_length_type;
    private Spinner spinner_out_max_length_value;
    /**
     * Selections are held as strings, and null means nothing chosen, which makes validateView
     * fail. dropHeight and tubeLength can also hold the last entry of their type array instead of
     * an entry from the value array.
     */
    private String dropHeight;
    private String tubeLength;
    private String addCoolantWeight;
    private String diameter;
    private String installationSite;
    private String constructionArea;
    private String inDropHeight;
    private String ioConnectionLength;
    /**
     * Same object as the Activity passed to the constructor, kept as a Context for the analytics
     * call.
     */
    private Context context = null;

    /**
     * Views are bound and the button wired once here, but the spinners get no adapters until
     * showView runs.
     */
    public MutipleMachine(Activity activitytmp) {
        super(activitytmp);
        context = activitytmp;
        this.initView();
    }

    /**
     * Binds every view by id through MachineBase's findViewById; note that spinner_in_out_value is
     * bound to the id spinner_in_out_lc_value.
     */
    @Override
    public void initView() {
        Layout_MutipleMachine = findViewById(R.id.Layout_MutipleMachine);
        edit_lengmei_add = (TextView) findViewById(R.id.edit_lengmei_add);
        button_lengmei_add = (Button) findViewById(R.id.button_lengmei_add);
        edit_out_totle_line = (TextView) findViewById(R.id.edit_out_totle_line);
        spinner_installation_site = (Spinner) findViewById(R.id.spinner_installation_site);
        spinner_construction_area = (Spinner) findViewById(R.id.spinner_construction_area);
        spinner_in_out_length = (Spinner) findViewById(R.id.spinner_in_out_length);
        spinner_in_out_lc_type = (Spinner) findViewById(R.id.spinner_in_out_lc_type);
        spinner_in_out_value = (Spinner) findViewById(R.id.spinner_in_out_lc_value);
        spinner_in_in_lc = (Spinner) findViewById(R.id.spinner_in_in_lc);
        spinner_out_max_length_type = (Spinner) findViewById(R.id.spinner_out_max_length_type);
        spinner_out_max_length_value = (Spinner) findViewById(R.id.spinner_out_max_length_value);
        // The button computes nothing locally; it opens RefrigerantCalculatorActivity and waits
        // for a result.
        button_lengmei_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Records a Umeng analytics event before the activity is launched.
                MobclickAgent.onEvent(context, "Account_calculator_utils");

                Intent intent = new Intent();
                intent.setClass(activity, RefrigerantCalculatorActivity.class);
                // The barcode is read at click time from the code_edit view, so the calculator
                // receives whatever text is there then, possibly an empty string.
                String barcode = ((TextView) findViewById(R.id.code_edit)).getText().toString();
                intent.putExtra("barcode", barcode);
                // Request code 3099 identifies this launch when the result returns to the host
                // activity's onActivityResult.
                activity.startActivityForResult(intent, 3099);


            }
        });
    }

    /**
     * Each call creates fresh adapters for all spinners and resets the selection fields to null,
     * so showing the section again discards earlier spinner choices.
     */
    @Override
    public void showView() {
        Layout_MutipleMachine.setVisibility(View.VISIBLE);
        this.initInOutMaxLength();
        this.initInOutLc();
        this.initInInLc();
        this.initFengGuanCD();
        this.initInstallation();
        this.initConstructionArea();
    }

    @Override
    public void hideView() {
        Layout_MutipleMachine.setVisibility(View.GONE);
    }

    @Override
    public boolean validateView() {
        // 必填项
        addCoolantWeight = edit_lengmei_add.getText().toString();
        // The text views are read here rather than in listeners, so these two fields hold current
        // text only after this method has run.
        diameter = edit_out_totle_line.getText().toString();

        // Passes only if both texts are non-empty and all six spinner-driven fields are non-null.
        // Any single missing value shows the incomplete-info toast and returns false.
        if (addCoolantWeight != null && !addCoolantWeight.isEmpty()
                && diameter != null && !diameter.isEmpty()
                && inDropHeight != null
                && tubeLength != null
                && dropHeight != null
                && ioConnectionLength != null
                && installationSite != null
                && constructionArea != null) {
            return true;
        } else {
            AppUtil.showShortToast(activity, this.getString(R.string.barcode_info_is_incomplete));
            return false;
        }

    }

    /**
     * Passes the collected values to controller.getBootPassword by position, with empty strings in
     * three slots and the coordinates converted by String.valueOf. Almost every argument is a
     * String, so a swapped position would still compile but would send the wrong data.
     */
    @Override
    public ResultHolder getPwdResult(PwdEntity paramEntity,
                                  LocationEntity locationEntity, boolean isClounServer) throws Exception {
        // This initial object is discarded and replaced by the controller's return value.
        ResultHolder result = new ResultHolder();

        result = controller.getBootPassword(paramEntity.phone,
                paramEntity.stripeCode, locationEntity.getmGpsLocation(),
                locationEntity.getmBaseLocation(),
                locationEntity.getmWifiLocation(),
                locationEntity.getProvince_loc(), locationEntity.getCity_loc(),
                locationEntity.getProvince(), locationEntity.getCity(),
                locationEntity.getDistrict(), paramEntity.street,
                paramEntity.projectName, paramEntity.ownerName,
                paramEntity.ownerPhone, paramEntity.remark,
                paramEntity.industry, ioConnectionLength, inDropHeight,
                dropHeight, tubeLength, addCoolantWeight, diameter, "",
                installationSite, constructionArea, "", String.valueOf(locationEntity.getmLatitude()), String.valueOf(locationEntity.getmLongitude()), "", isClounServer);
        return result;
    }

    /**
     * Fills the installation-site spinner from R.array.installation_site, treating entry 0 as the
     * prompt row.
     */
    private void initInstallation() {
        spinner_installation_site.setVisibility(View.VISIBLE);
        spinner_installation_site.setPrompt(this.getString(R.string.tag_select_hint));
        final String[] items = this.getResources().getStringArray(
                R.array.installation_site);

        // Cleared before the new adapter is set, so a choice from an earlier showView cannot
        // satisfy validateView.
        installationSite = null;
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_installation_site.setAdapter(adapter);
        spinner_installation_site
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // Position 0 maps to null and any other position to its own string. For
                        // example, choosing position 2 stores items[2].
                        if (arg2 == 0) {
                            installationSite = null;
                        } else {
                            installationSite = items[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Same pattern as initInstallation for the construction-area spinner, but it sets no prompt
     * and does not change the spinner's visibility.
     */
    private void initConstructionArea() {
        final String[] items = this.getResources().getStringArray(
                R.array.construction_area);
        constructionArea = null;
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_construction_area.setAdapter(adapter);
        spinner_construction_area
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        if (arg2 == 0) {
                            constructionArea = null;
                        } else {
                            constructionArea = items[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Fills the spinner that drives ioConnectionLength, using entry 0 of R.array.in_out_length as
     * the "not chosen" row.
     */
    private void initInOutMaxLength() {
        final String[] items = this.getResources().getStringArray(
                R.array.in_out_length);

        ioConnectionLength = null;
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_in_out_length.setAdapter(adapter);
        spinner_in_out_length
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        if (arg2 == 0) {
                            ioConnectionLength = null;

                        } else {
                            ioConnectionLength = items[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Two linked spinners feed the single field dropHeight. The type spinner decides whether the
     * value spinner is shown and whether its selection counts.
     */
    private void initInOutLc() {
        final String[] items = this.getResources().getStringArray(
                R.array.in_out_lc_tag);
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_in_out_lc_type.setAdapter(adapter);
        spinner_in_out_value.setPrompt(this.getString(R.string.tag_select_hint));
        final String[] values = this.getResources().getStringArray(
                R.array.in_out_lc_value);
        // Reset here, while the type spinner has just received a new adapter and so falls back to
        // its prompt row.
        dropHeight = null;
        SpinnerStringsAdapter vAdapter = new SpinnerStringsAdapter(
                activity, values);
        spinner_in_out_value.setAdapter(vAdapter);
        spinner_in_out_value
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // This listener only matters while the value spinner is visible, because
                        // the type listener hides and disables it in the other two cases.
                        if (arg2 == 0) {
                            dropHeight = null;

                        } else {
                            dropHeight = values[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        spinner_in_out_lc_type
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // The last type entry stands on its own. Its text becomes dropHeight, and
                        // the value spinner is hidden and disabled. For example, with a four-entry
                        // type array, choosing index 3 stores items[3].
                        if (arg2 == items.length - 1) {
                            //请填写距离
                            dropHeight = items[arg2];
                            spinner_in_out_value.setEnabled(false);
                            spinner_in_out_value.setVisibility(View.INVISIBLE);

                        } else if (arg2 == 0) {
                            // 请选择提示
                            dropHeight = null;
                            spinner_in_out_value.setEnabled(false);
                            spinner_in_out_value.setVisibility(View.INVISIBLE);
                        } else {
                            //请选择项目
                            int pos = spinner_in_out_value.getSelectedItemPosition();
                            // Changing only the type does not re-fire the value spinner's
                            // listener, so its current position is read here. If it is at position
                            // 2, dropHeight becomes values[2]; at position 0 it stays null.
                            dropHeight = pos > 0 ? values[pos] : null;
                            spinner_in_out_value.setEnabled(true);
                            spinner_in_out_value.setVisibility(View.VISIBLE);

                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Single-spinner pattern for inDropHeight from R.array.in_in_lc_value, with entry 0 treated as
     * the prompt.
     */
    private void initInInLc() {
        final String[] items = this.getResources().getStringArray(
                R.array.in_in_lc_value);
        inDropHeight = null;
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_in_in_lc.setAdapter(adapter);
        spinner_in_in_lc
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        if (arg2 == 0) {
                            inDropHeight = null;
                        } else {
                            inDropHeight = items[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }

    /**
     * Same linked-spinner arrangement as initInOutLc, applied to tubeLength with the
     * out_max_length type and value arrays.
     */
    private void initFengGuanCD() {
        final String[] items = this.getResources().getStringArray(
                R.array.out_max_length_tag);
        SpinnerStringsAdapter adapter = new SpinnerStringsAdapter(
                activity, items);
        spinner_out_max_length_type.setAdapter(adapter);
        spinner_out_max_length_value.setPrompt(this.getString(R.string.tag_select_hint));
        final String[] values = this.getResources().getStringArray(
                R.array.out_max_length_value);
        // Cleared so the field cannot keep a value from before the adapters were replaced.
        tubeLength = null;
        SpinnerStringsAdapter vAdapter = new SpinnerStringsAdapter(
                activity, values);
        spinner_out_max_length_value.setAdapter(vAdapter);
        spinner_out_max_length_value
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        if (arg2 == 0) {
                            tubeLength = null;

                        } else {
                            tubeLength = values[arg2];
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
        spinner_out_max_length_type
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int arg2, long arg3) {
                        // The last type entry becomes tubeLength directly, and the value spinner
                        // is hidden so it cannot overwrite it.
                        if (arg2 == items.length - 1) {
                            //请填写距离
                            tubeLength = items[arg2];
                            spinner_out_max_length_value.setEnabled(false);
                            spinner_out_max_length_value.setVisibility(View.INVISIBLE);

                        } else if (arg2 == 0) {
                            // 请选择提示
                            tubeLength = null;
                            spinner_out_max_length_value.setEnabled(false);
                            spinner_out_max_length_value.setVisibility(View.INVISIBLE);
                        } else {
                            //请选择项目
                            int pos = spinner_out_max_length_value.getSelectedItemPosition();
                            // The value spinner's listener did not fire for this type change, so
                            // its current position is read here: position 0 gives null, and
                            // position n gives values[n].
                            tubeLength = pos > 0 ? values[pos] : null;
                            spinner_out_max_length_value.setEnabled(true);
                            spinner_out_max_length_value.setVisibility(View.VISIBLE);

                        }


                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
    }
}
