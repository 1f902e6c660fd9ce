/*
 * Computes a refrigerant addition amount from a chosen module type, capacity selections and
 * numeric field entries, then shows it in a dialog in kg. The code field can be filled from the
 * "barcode" intent extra, a scan result or a picture. Its first five characters are looked up
 * through LibraryDao, and the matched child series selects a position in the module spinner. One
 * selection listener shows or hides layouts and swaps capacity adapters as spinners change. The
 * submit handler picks one of three RatingUtil formulas by module position and capacity position,
 * and the result is returned to the caller only when the activity was started with a "barcode"
 * extra.
 */
package com.garbelor.greenservice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.model.MachineListEntity;
import com.garbelor.greenservice.model.ModuleforRefrigerantEnum;
import com.garbelor.greenservice.ui.adapter.StringListAdapter;
import com.garbelor.greenservice.utils.AppUtil;
import com.garbelor.greenservice.utils.PictureUtils;
import com.garbelor.greenservice.utils.RatingUtil;
import com.luck.picture.lib.k.i;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The module spinner position drives both layout and calculation: 0 means no module, 4 has its own
 * formula, and 1 splits on capacity position 8; every view field is bound once in onCreate.
 */
public class RefrigerantCalculatorActivity extends BaseActivity {

    /**
     * Holds this activity from onCreate on, and is used as the Context for adapters, intents,
     * toasts and the dialog, so none of those may be built before onCreate assigns it.
     */
    private Activity activity;
    private TextView titleView;
    private ImageButton backButton;
    private EditText codeEdit;
    private Button scanButton, picButton, subButton;
    private Spinner moduleNameSpinner, capacitySpinner, capacity1Spinner, capacity2Spinner, capacity3Spinner, capacity4Spinner;
    private EditText innerCountEdit, innerCapacityCountEdit;
    private EditText rowText1, rowText2, rowText3, rowText4, rowText5, rowText6, rowText7, rowText8;

    /**
     * Starts as the raw "barcode" extra, which may be null or of any length; after that the text
     * watcher stores the first five characters of the code field here and uses it to skip lookups
     * when the prefix is unchanged.
     */
    private String barcode;

    private LinearLayout outModuleMessageLayout, moduleCapacity1Layout, moduleCapacity2Layout;
    private LinearLayout innerModuleMessageLayout, innerModuleDetailsLayout, ioConnectionDetailsLayout;
    private TableRow capacityRow;
    private CheckBox isAllInnerCheckBox;
    private StringListAdapter esAdapter, starAdapter, fiveSAdapter, topsAdapter;

    /**
     * onActivityResult never compares against this value: any OK result whose request code is not
     * pictureRequestCode is read as a scan.
     */
    public final int scanRequestCode = 3024;

    /**
     * Matched in onActivityResult to take the picture branch, which reads the crop cache path
     * instead of a "SCAN_RESULT" extra.
     */
    private final int pictureRequestCode = 3025;

    /**
     * Must run after setContentView; btn_right_first is not kept in a field, so bindListeners
     * looks it up again by id.
     */
    private void bindViews() {
        outModuleMessageLayout = findViewById(R.id.layout_out_module_message);
        moduleCapacity1Layout = findViewById(R.id.layout_module_capacity_1);
        moduleCapacity2Layout = findViewById(R.id.layout_module_capacity_2);
        innerModuleMessageLayout = findViewById(R.id.layout_inner_module_message);
        innerModuleDetailsLayout = findViewById(R.id.layout_inner_module_message_details);
        ioConnectionDetailsLayout = findViewById(R.id.layout_ioConnectionLength_details);
        capacityRow = findViewById(R.id.layout_row_text6);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.btn_back);
        codeEdit = findViewById(R.id.code_edit);
        scanButton = findViewById(R.id.scan_btn);
        picButton = findViewById(R.id.pic_btn);
        subButton = findViewById(R.id.sub_btn);
        findViewById(R.id.btn_right_first).setBackgroundResource(R.drawable.btn_common_help_selector);

        moduleNameSpinner = findViewById(R.id.Spinner_module_name);
        capacitySpinner = findViewById(R.id.spinner_module_capacity);
        capacity1Spinner = findViewById(R.id.spinner_module_capacity_1);
        capacity2Spinner = findViewById(R.id.spinner_module_capacity_2);
        capacity3Spinner = findViewById(R.id.spinner_module_capacity_3);
        capacity4Spinner = findViewById(R.id.spinner_module_capacity_4);
        isAllInnerCheckBox = findViewById(R.id.checkbox_isall_inner_module);
        innerCountEdit = findViewById(R.id.editText_inner_count);
        innerCapacityCountEdit = findViewById(R.id.editText_inner_capacityCount);

        rowText1 = findViewById(R.id.row_text1);
        rowText2 = findViewById(R.id.row_text2);
        rowText3 = findViewById(R.id.row_text3);
        rowText4 = findViewById(R.id.row_text4);
        rowText5 = findViewById(R.id.row_text5);
        rowText6 = findViewById(R.id.row_text6);
        rowText7 = findViewById(R.id.row_text7);
        rowText8 = findViewById(R.id.row_text8);
    }

    /**
     * One instance serves all six spinners and dispatches on the spinner's view id; arg3 is the
     * selected row id, and the tests against 0 and 4 read it as a position, with 0 being the
     * placeholder row.
     */
    private AdapterView.OnItemSelectedListener moduleSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {

            int spinnerId = arg0.getId();
            switch (spinnerId) {
                // Choosing the placeholder hides the whole module block; any other choice clears
                // the "all inner" box (which shows the details layout again through its listener),
                // installs the matching capacity adapter, and hides the inner-module and
                // connection sections only for module 4, which is computed from the row fields
                // instead.
                case R.id.Spinner_module_name:
                    if (arg3 == 0) {
                        outModuleMessageLayout.setVisibility(View.GONE);
                    } else {
                        outModuleMessageLayout.setVisibility(View.VISIBLE);
                        isAllInnerCheckBox.setChecked(false);
                        applyCapacityAdapter(Long.valueOf(arg3).intValue());

                        if (arg3 == 4) {
                            innerModuleMessageLayout.setVisibility(View.GONE);
                            innerModuleDetailsLayout.setVisibility(View.GONE);
                            ioConnectionDetailsLayout.setVisibility(View.GONE);
                        } else {
                            innerModuleMessageLayout.setVisibility(View.VISIBLE);
                            innerModuleDetailsLayout.setVisibility(View.VISIBLE);
                            ioConnectionDetailsLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                // For module 1, capacity positions above 8 switch to the row-based ES formula, so
                // the inner-module sections are hidden and the capacity row (row text 6) is shown;
                // the else branch does not hide the capacity row again.
                case R.id.spinner_module_capacity:
                    switch (moduleNameSpinner.getSelectedItemPosition()) {
                        case 1:
                            if (capacitySpinner.getSelectedItemPosition() > 8) {
                                innerModuleMessageLayout.setVisibility(View.GONE);
                                innerModuleDetailsLayout.setVisibility(View.GONE);
                                ioConnectionDetailsLayout.setVisibility(View.GONE);
                                capacityRow.setVisibility(View.VISIBLE);
                            } else {
                                innerModuleMessageLayout.setVisibility(View.VISIBLE);
                                innerModuleDetailsLayout.setVisibility(View.VISIBLE);
                                ioConnectionDetailsLayout.setVisibility(View.VISIBLE);
                            }
                            break;

                        case 4:
                            // The placeholder is read as "0" so it always hides the row; other
                            // items must parse as doubles, and a value such as 25 shows the
                            // capacity row while 12 hides it, the same 20 threshold the submit
                            // handler uses for STAR.
                            String capacityValue = capacitySpinner.getSelectedItemPosition() > 0 ? capacitySpinner.getSelectedItem().toString() : "0";
                            if (Double.valueOf(capacityValue) >= 20) {
                                capacityRow.setVisibility(View.VISIBLE);
                            } else {
                                capacityRow.setVisibility(View.GONE);
                            }
                            break;

                        default:
                            break;
                    }
                    break;

                // The four capacity spinners of module 2 fill in order: picking a real value
                // enables the next one, and picking the placeholder resets and disables every
                // later spinner, so chosen values always form a run from the first spinner.
                case R.id.spinner_module_capacity_1:
                    if (arg3 == 0) {
                        capacity2Spinner.setSelection(0);
                        capacity2Spinner.setEnabled(false);
                        capacity3Spinner.setSelection(0);
                        capacity3Spinner.setEnabled(false);
                        capacity4Spinner.setSelection(0);
                        capacity4Spinner.setEnabled(false);
                    } else {
                        capacity2Spinner.setEnabled(true);
                        capacity2Spinner.setClickable(true);
                    }
                    break;

                case R.id.spinner_module_capacity_2:
                    if (arg3 == 0) {
                        capacity3Spinner.setSelection(0);
                        capacity3Spinner.setEnabled(false);
                        capacity4Spinner.setSelection(0);
                        capacity4Spinner.setEnabled(false);
                    } else {
                        capacity3Spinner.setEnabled(true);
                        capacity3Spinner.setClickable(true);
                    }
                    break;

                case R.id.spinner_module_capacity_3:
                    if (arg3 == 0) {
                        capacity4Spinner.setSelection(0);
                        capacity4Spinner.setEnabled(false);
                    } else {
                        capacity4Spinner.setEnabled(true);
                        capacity4Spinner.setClickable(true);
                    }
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Only positions 1 to 4 change anything; any other index returns early, so the call from
     * initData with 0 leaves every capacity spinner without an adapter until a module is picked.
     * Module 2 shows the four-spinner layout, all sharing fiveSAdapter, and modules 1, 3 and 4 use
     * the single capacitySpinner with their own list. Setting an adapter moves the spinner back to
     * position 0, which fires the selection listener again.
     */
    private void applyCapacityAdapter(int moduleIndex) {
        Spinner target;
        StringListAdapter adapter;
        switch (moduleIndex) {
            case 1:
                moduleCapacity2Layout.setVisibility(View.GONE);
                moduleCapacity1Layout.setVisibility(View.VISIBLE);
                target = capacitySpinner;
                adapter = esAdapter;
                break;

            case 2:
                moduleCapacity2Layout.setVisibility(View.VISIBLE);
                moduleCapacity1Layout.setVisibility(View.GONE);
                capacity1Spinner.setAdapter(fiveSAdapter);
                capacity2Spinner.setAdapter(fiveSAdapter);
                capacity3Spinner.setAdapter(fiveSAdapter);
                target = capacity4Spinner;
                adapter = fiveSAdapter;
                break;

            case 3:
                moduleCapacity2Layout.setVisibility(View.GONE);
                moduleCapacity1Layout.setVisibility(View.VISIBLE);
                target = capacitySpinner;
                adapter = topsAdapter;
                break;

            case 4:
                moduleCapacity2Layout.setVisibility(View.GONE);
                moduleCapacity1Layout.setVisibility(View.VISIBLE);
                target = capacitySpinner;
                adapter = starAdapter;
                break;

            default:
                return;
        }
        target.setAdapter(adapter);
    }

    /**
     * Builds the four capacity adapters from resource arrays, which must exist before the first
     * module selection reaches applyCapacityAdapter.
     */
    private void initData() {
        String[] esArray = getResources().getStringArray(R.array.refrigerant_calculator_module_capacity_value_ES);
        String[] starArray = getResources().getStringArray(R.array.refrigerant_calculator_module_capacity_value_Star);
        String[] fiveSArray = getResources().getStringArray(R.array.refrigerant_calculator_module_capacity_value_5S);
        String[] topsArray = getResources().getStringArray(R.array.refrigerant_calculator_module_capacity_value_Tops);
        esAdapter = new StringListAdapter(activity, esArray);
        starAdapter = new StringListAdapter(activity, starArray);
        fiveSAdapter = new StringListAdapter(activity, fiveSArray);
        topsAdapter = new StringListAdapter(activity, topsArray);

        titleView.setText("计算冷媒追加量");

        // Listeners are already bound, so this setText runs the text watcher; with an extra longer
        // than five characters the prefix differs from barcode and a lookup runs before the module
        // spinner has an adapter.
        if (barcode != null) {
            codeEdit.setText(barcode);
        }

        // Repeats the lookup once the module names adapter exists, so a prefilled code still
        // selects its module.
        loadModuleNames();
        applyCapacityAdapter(0);
    }

    /**
     * Results other than RESULT_OK are ignored; the picture branch still runs a lookup when data
     * is null, while the scan branch reads "SCAN_RESULT" from data and expects it to be non-null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == pictureRequestCode && resultCode == RESULT_OK) {
            if (data != null) {
                String cutPath = new PictureUtils().getCropCachePath();
                fillCode(cutPath);
            }
            // The explicit lookup also covers a code whose first five characters equal the stored
            // prefix, a case the text watcher skips.
            matchModuleFromCode();
            return;
        }
        String capture = data.getStringExtra("SCAN_RESULT");
        codeEdit.setText(capture);
        AppUtil.moveCursorToEnd(codeEdit);
        matchModuleFromCode();
    }

    /**
     * The string returned for the path replaces the code field's text and the cursor moves to the
     * end; the text watcher then decides whether a lookup runs, and for the picture selector
     * callback that watcher is the only trigger.
     */
    private void fillCode(String path) {
        String code = com.king.zxing.a.a.a(path);
        codeEdit.setText(code);
        AppUtil.moveCursorToEnd(codeEdit);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;

                // Opens SupportMidActivity with info_type "Cold_Calculator".
                case R.id.btn_right_first:
                    Intent intent = new Intent(activity, SupportMidActivity.class);
                    intent.putExtra("info_type", "Cold_Calculator");
                    startActivity(intent);
                    break;

                // The scan activity's answer comes back through onActivityResult, which reads it
                // from the "SCAN_RESULT" extra.
                case R.id.scan_btn:
                    Intent scan = new Intent(activity, CustomActivity2.class);
                    scan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(scan, scanRequestCode);
                    break;

                // The second callback reads only index 0 of its list and passes that entry's value
                // to fillCode, so it expects at least one entry.
                case R.id.pic_btn:
                    PictureUtils.getPictureSelector(activity).a(new i<com.luck.picture.lib.h.a>() {
                        @Override
                        public void a() {

                        }

                        @Override
                        public void a(List<com.luck.picture.lib.h.a> list) {
                            fillCode(list.get(0).c());
                        }
                    });
                    break;

                // Picks one of three formulas: a table sum plus weighted rows for modules other
                // than 4 (module 1 only up to capacity position 8), a STAR formula for module 4,
                // and a three-row formula for module 1 above position 8. Each result is formatted
                // with "0.00", so 3.456 is shown as "3.46 kg".
                case R.id.sub_btn:
                    DecimalFormat df = new DecimalFormat("0.00");
                    int indexModuleNameID = moduleNameSpinner.getSelectedItemPosition();
                    // Every parse failure in this handler shows this same message and stops
                    // without a result.
                    int errorResult = R.string.barcode_info_is_incomplete;
                    if (indexModuleNameID == 0) {
                        Toast.makeText(activity, getString(R.string.toast_NotSelectModule), Toast.LENGTH_SHORT).show();
                        return;
                        // ============ ES (capacity index <= 8), 5S, TOPS ============//
                    } else if (indexModuleNameID != 4
                            && (indexModuleNameID != 1 || capacitySpinner.getSelectedItemPosition() <= 8)) {
                        double result = 0;
                        // With the "all inner" box checked the table part is skipped and result
                        // stays 0, so only the eight weighted rows make up the answer.
                        if (!isAllInnerCheckBox.isChecked()) {
                            // 处理用户输入的字符转换数字所可能产生的异常
                            int axNumber;
                            double maxCapacitySum;
                            try {
                                // 钦定类型强转，非数字将引发异常
                                axNumber = Integer.valueOf(innerCountEdit.getText().toString());
                                maxCapacitySum = Double.valueOf(innerCapacityCountEdit.getText().toString());
                            } catch (Exception e) {
                                Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            ArrayList<Double> capacityArray = new ArrayList<Double>();
                            ArrayList<Integer> capacityIndex = new ArrayList<Integer>();

                            // Module 2 collects each non-placeholder spinner in order; the stored
                            // index is position minus 1, so an item at position 3 adds its parsed
                            // value and index 2 of the table.
                            if (indexModuleNameID == 2) {
                                if (capacity1Spinner.getSelectedItemId() != 0) {
                                    // module[i]
                                    capacityArray.add(Double.valueOf(capacity1Spinner.getSelectedItem().toString()));

                                    // index of table[array]
                                    capacityIndex.add(capacity1Spinner.getSelectedItemPosition() - 1);
                                }
                                if (capacity2Spinner.getSelectedItemId() != 0) {
                                    // module[i]
                                    capacityArray.add(Double.valueOf(capacity2Spinner.getSelectedItem().toString()));

                                    // index of table[array]
                                    capacityIndex.add(capacity2Spinner.getSelectedItemPosition() - 1);
                                }
                                if (capacity3Spinner.getSelectedItemId() != 0) {
                                    // module[i]
                                    capacityArray.add(Double.valueOf(capacity3Spinner.getSelectedItem().toString()));

                                    // index of table[array]
                                    capacityIndex.add(capacity3Spinner.getSelectedItemPosition() - 1);
                                }
                                if (capacity4Spinner.getSelectedItemId() != 0) {
                                    // module[i]
                                    capacityArray.add(Double.valueOf(capacity4Spinner.getSelectedItem().toString()));

                                    // index of table[array]
                                    capacityIndex.add(capacity4Spinner.getSelectedItemPosition() - 1);
                                }
                            } else {
                                // If the single spinner is still on its placeholder, both lists
                                // stay empty and classifyRatio receives an empty list.
                                if (capacitySpinner.getSelectedItemId() != 0) {
                                    // module[i]
                                    capacityArray.add(Double.valueOf(capacitySpinner.getSelectedItem().toString()));

                                    // index of table[array]
                                    capacityIndex.add(capacitySpinner.getSelectedItemPosition() - 1);
                                }
                            }

                            // 通过室内机使用容量占比定义“等级变量”
                            int rateIndex = RatingUtil.classifyRatio(maxCapacitySum, capacityArray);
                            // -1 means no ratio class fits the entered capacity sum, so nothing is
                            // computed.
                            if (rateIndex == -1) {
                                // 没能获得有效的容量占比条件
                                Toast.makeText(activity, getString(R.string.erro_RefrigerantCalculator), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Looks up table values from the module position, the collected
                            // capacity indices, the indoor count and the ratio class; the inputs
                            // are logged under "rate" and "refrigerant".
                            result = RatingUtil.sumTableValues(indexModuleNameID, capacityIndex, axNumber, rateIndex);
                            Log.d("rate", String.valueOf(rateIndex));
                            Log.d("refrigerant", String.valueOf(result));
                        }

                        double[] values1;
                        try {
                        // Blank rows count as 0, while any non-numeric row aborts with the
                        // incomplete-info message; the eight values reach weightedScore in row
                        // order 1 to 8.
                        values1 = new double[]{
                                (rowText1.getText() != null && !rowText1.getText().toString().isEmpty()) ? Double.valueOf(rowText1.getText().toString()) : 0,
                                (rowText2.getText() != null && !rowText2.getText().toString().isEmpty()) ? Double.valueOf(rowText2.getText().toString()) : 0,
                                (rowText3.getText() != null && !rowText3.getText().toString().isEmpty()) ? Double.valueOf(rowText3.getText().toString()) : 0,
                                (rowText4.getText() != null && !rowText4.getText().toString().isEmpty()) ? Double.valueOf(rowText4.getText().toString()) : 0,
                                (rowText5.getText() != null && !rowText5.getText().toString().isEmpty()) ? Double.valueOf(rowText5.getText().toString()) : 0,
                                (rowText6.getText() != null && !rowText6.getText().toString().isEmpty()) ? Double.valueOf(rowText6.getText().toString()) : 0,
                                (rowText7.getText() != null && !rowText7.getText().toString().isEmpty()) ? Double.valueOf(rowText7.getText().toString()) : 0,
                                (rowText8.getText() != null && !rowText8.getText().toString().isEmpty()) ? Double.valueOf(rowText8.getText().toString()) : 0
                        };
                        } catch (Exception e) {
                            Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The weighted row score is added to the table result, or to 0 when the
                        // "all inner" box is checked.
                        result += RatingUtil.weightedScore(values1);
                        showResultDialog(df.format(result).toString());
                        return;
                        // ====================== STAR ===========//
                    } else if (indexModuleNameID == 4) {
                        // A placeholder capacity skips this block and falls through to the error
                        // toast at the end of the case.
                        if (capacitySpinner.getSelectedItemPosition() != 0) {
                            double capacity;
                            double axNumber;
                            double maxCapacitySum;
                            double result;

                            // Parsed outside the try, so every STAR capacity item must be numeric
                            // text.
                            capacity = Double.valueOf(capacitySpinner.getSelectedItem().toString());
                            try {
                            // In this branch row 7 is the count and row 8 the capacity sum; blank
                            // fields count as 0.
                            axNumber = (rowText7.getText() != null && !rowText7.getText().toString().isEmpty()) ? Double.valueOf(rowText7.getText().toString()) : 0;
                            maxCapacitySum = (rowText8.getText() != null && !rowText8.getText().toString().isEmpty()) ? Double.valueOf(rowText8.getText().toString()) : 0;
                            } catch (Exception e) {
                                Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Same 20 threshold the selection listener uses to show row 6, so row
                            // 6 is only read when it is visible.
                            if (capacity >= 20) {
                                double aCapacitySum;
                                try {
                                aCapacitySum = (rowText6.getText() != null && !rowText6.getText().toString().isEmpty()) ? Double.valueOf(rowText6.getText().toString()) : 0;
                                } catch (Exception e) {
                                    Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // Arguments arrive in row order 8, 7, 6.
                                result = RatingUtil.weightedTotal(maxCapacitySum, axNumber, aCapacitySum);
                            } else {
                                // Below 20 only rows 7 and 8 are used, passed as count then
                                // capacity sum.
                                result = RatingUtil.tieredCharge(axNumber, maxCapacitySum);
                            }

                            showResultDialog(df.format(result).toString());
                            return;
                        }
                        errorResult = R.string.barcode_info_is_incomplete;
                        // ============ ES (capacity index > 8) ============//
                    } else {
                        // Module 1 with capacity position above 8; the capacity spinner value
                        // itself is not used here.
                        double maxCapacitySum;
                        double axNumber;
                        double bxNumber;
                        double result;

                        try {
                        // Row 7 is stored as the capacity sum and row 8 as the count here, the
                        // reverse of the STAR branch's names.
                        maxCapacitySum = (rowText7.getText() != null && !rowText7.getText().toString().isEmpty()) ? Double.valueOf(rowText7.getText().toString()) : 0;
                        axNumber = (rowText8.getText() != null && !rowText8.getText().toString().isEmpty()) ? Double.valueOf(rowText8.getText().toString()) : 0;
                        bxNumber = (rowText6.getText() != null && !rowText6.getText().toString().isEmpty()) ? Double.valueOf(rowText6.getText().toString()) : 0;
                        } catch (Exception e) {
                            Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Despite the swapped names, weightedTotal again receives rows in order 8,
                        // 7, 6, as in the STAR branch.
                        result = RatingUtil.weightedTotal(axNumber, maxCapacitySum, bxNumber);
                        showResultDialog(df.format(result).toString());
                        return;
                    }
                    // Reached only from the STAR branch when no capacity is selected.
                    Toast.makeText(activity, getString(errorResult), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * One click listener serves the back, scan, picture, submit and help buttons.
     */
    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        scanButton.setOnClickListener(clickListener);
        picButton.setOnClickListener(clickListener);
        subButton.setOnClickListener(clickListener);
        findViewById(R.id.btn_right_first).setOnClickListener(clickListener);

        moduleNameSpinner.setOnItemSelectedListener(moduleSelectedListener);
        capacitySpinner.setOnItemSelectedListener(moduleSelectedListener);
        capacity1Spinner.setOnItemSelectedListener(moduleSelectedListener);
        capacity2Spinner.setOnItemSelectedListener(moduleSelectedListener);
        capacity3Spinner.setOnItemSelectedListener(moduleSelectedListener);
        capacity4Spinner.setOnItemSelectedListener(moduleSelectedListener);

        // Checking the box hides the per-module detail inputs, matching the submit handler, which
        // skips the table part when it is checked.
        isAllInnerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    innerModuleDetailsLayout.setVisibility(View.GONE);
                } else {
                    innerModuleDetailsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Codes shorter than five characters do nothing and leave barcode as it was, so
                // deleting and retyping the same prefix does not query again.
                if (s.toString().length() >= 5) {
                    String currentPrefix = s.toString().substring(0, 5);
                    // Only a change in the first five characters triggers a lookup: going from
                    // "ABCDE" to "ABCDEF" does not, while "ABCDX" does.
                    if (!currentPrefix.equals(barcode)) {
                        barcode = s.toString().substring(0, 5);
                        matchModuleFromCode();
                    }
                }
            }
        });
    }

    /**
     * Position 0 of this list is the "no module" entry everywhere else in the class.
     */
    private void loadModuleNames() {
        StringListAdapter adapter = new StringListAdapter(activity, ModuleforRefrigerantEnum.getNameList());
        moduleNameSpinner.setAdapter(adapter);
        matchModuleFromCode();
    }

    /**
     * An empty field returns silently, and anything shorter than five characters, unknown to
     * LibraryDao, lacking a child series or mapping to position 0 shows the same "no module"
     * toast. A match selects the spinner position, which runs moduleSelectedListener only if the
     * position changes.
     */
    private void matchModuleFromCode() {
        String scannedCode = codeEdit.getText().toString();
        if (scannedCode == null || "".equals(scannedCode)) {
            return;
        }
        // the model lookup needs the first five characters of the code
        if (scannedCode.length() < 5) {
            Toast.makeText(activity, getString(R.string.toast_hasNotModule), Toast.LENGTH_SHORT).show();
            return;
        }
        // A new LibraryDao is created on every lookup, and only the first five characters are
        // queried.
        LibraryDao dao = new LibraryDao(activity);
        MachineListEntity.MachineEntity machineInfo = dao.findMachineByBarcode(scannedCode.substring(0, 5));
        if (machineInfo == null || machineInfo.childSeriesId.isEmpty()) {
            Toast.makeText(activity, getString(R.string.toast_hasNotModule), Toast.LENGTH_SHORT).show();
            return;
        }
        int moduleIndex = ModuleforRefrigerantEnum.getPosition(machineInfo.childSeriesId);
        if (moduleIndex == 0) {
            Toast.makeText(activity, getString(R.string.toast_hasNotModule), Toast.LENGTH_SHORT).show();
            return;
        }
        moduleNameSpinner.setSelection(moduleIndex);
    }

    /***
     * 弹出窗口对话
     */
    protected void showResultDialog(final String result) {
        // Not cancelable, so the user must pick a button; the cancel button only closes the dialog
        // so inputs can be changed and recomputed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_AppCompat_Light_Dialog_Alert);

        // Only a caller that passed a "barcode" extra gets the OK button, which returns the
        // formatted number, without " kg", under "RefrigerantCalculator" and closes the activity.
        if (getIntent().getStringExtra("barcode") != null) {
            builder.setPositiveButton(getString(R.string.ok_RefrigerantCalculator),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Intent returnIntent = new Intent()
                                    .putExtra("RefrigerantCalculator", result);
                            setResult(RESULT_OK, returnIntent);
                            dialog.cancel();
                            finish();
                        }
                    });
        }
        // 创建对话框
        builder.setTitle(getString(R.string.title_Dialog_RefrigerantCalculator))
                .setMessage(result + " kg").setCancelable(false)
                .setNegativeButton(getString(R.string.cancel_hint),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        AlertDialog dialog_ = builder.create();
        dialog_.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else because the later setup steps pass it as Context.
        activity = this;
        setContentView(R.layout.activity_refrigerant_calculator);

        // The raw intent extra is kept here; initData copies it into the code field, and
        // the text watcher then overwrites this field with just the first five characters.
        barcode = getIntent().getStringExtra("barcode");

        // Views must be bound before bindListeners and initData, which both dereference
        // these fields.
        bindViews();
        // Listeners are attached before initData fills the code field and spinner
        // adapters, so those initial values also run through the text watcher and the selection
        // listener.
        bindListeners();

        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after onCreate.
        applyBackground();
    }
}
