package com.garbelor.greenservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.dao.LibraryDao;
import com.garbelor.greenservice.database.PasswordDao;
import com.garbelor.greenservice.model.CheckVersionEntity;
import com.garbelor.greenservice.model.LoginResultEntity;
import com.garbelor.greenservice.utils.AppPreferences;
import com.garbelor.greenservice.utils.AppVersionUtil;
import com.garbelor.greenservice.utils.FileUtils;
import com.garbelor.greenservice.utils.LanguagePreferences;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;
import com.garbelor.greenservice.utils.StorageState;
import com.garbelor.greenservice.utils.UpdateUtil;
import com.garbelor.greenservice.utils.WifiFreshStateStore;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 设置首页
 *
 */
public class SettingActivity extends BaseActivity {

    /**
     * Created in onCreate before initViews runs, because the logout confirm handler calls
     * deleteAll on it.
     */
    private PasswordDao accountManager;

    /**
     * Registered in onCreate and unregistered in onDestroy. Keep the two paired, since
     * unregisterReceiver throws if the receiver was never registered.
     */
    private ExitReceiver exitReceiver;

    /**
     * Sets the title text and makes the back button close this screen. It needs setContentView to
     * have run first.
     */
    private void initTitleBar() {
        // 设置标题文字
        TextView textView = (TextView) findViewById(R.id.tv_title);
        textView.setText(getString(R.string.setting_title_hint));

        // 设置返回按钮事件处理
        ImageButton btn = (ImageButton) findViewById(R.id.btn_back);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }

        });
    }

    /**
     * Asks for confirmation before the cache folder is deleted. Cancel only closes the dialog;
     * confirm starts the deletion and then closes it.
     */
    private void showClearCacheDialog(final FrameLayout layout,
                                      final String path) {
        androidx.appcompat.app.AlertDialog.Builder dialog = new androidx.appcompat.app.AlertDialog.Builder(this,
                                                    R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog.setTitle(R.string.dialog_default_title_hint)
                .setMessage(getString(R.string.you_make_sure_clear_cache_hint))
                .setNegativeButton(R.string.dialog_cancel_hint, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }).setPositiveButton(R.string.dialog_confirm_hint, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clearCacheAndRefresh(layout, path);
                dialog.dismiss();

            }
        });
        dialog.create().show();
    }

    /**
     * Asks the server about the installed version off the main thread and reports back through the
     * handler. With showDialog false only the label changes; with true the update dialog may also
     * open.
     */
    private void checkVersion(final String version, final boolean showDialog) {
        final FrameLayout statusLayout = (FrameLayout) findViewById(R.id.lyt_version_status);
        final ProgressBar progressBar = (ProgressBar) statusLayout
                .findViewById(R.id.pb_loading);
        // The handler is created on the calling main thread, so handleMessage runs there and may
        // touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                new ResultHolder();
                // A what of 2 carries a ResultHolder whose extra is a CheckVersionEntity. A what
                // of 0 stands for any failure.
                switch (message.what) {
                    case 0:
                        Toast.makeText(SettingActivity.this,
                                getString(R.string.net_error_hint),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 2:
                        ResultHolder resultHolder = (ResultHolder) message.obj;
                        CheckVersionEntity version = (CheckVersionEntity) resultHolder.extra;
                        showVersionStatus(version, showDialog);
                        break;

                }
                // This runs for every message, so the spinner hides and the row becomes tappable
                // again whether or not the check succeeded.
                progressBar.setVisibility(View.GONE);
                statusLayout.setClickable(true);
            }
        };
        progressBar.setVisibility(View.VISIBLE);
        // Taps are blocked while a check is running, so this row has only one request in flight.
        statusLayout.setClickable(false);
        new Thread() {
            @Override
            public void run() {
                // A new Message has what 0, so if an exception is thrown below it still reaches
                // the handler as the network-error case.
                Message message = new Message();
                try {
                    HctController controller = new HctController(
                            SettingActivity.this);
                    ResultHolder result = controller.checkVersion(version);
                    // Only status 2 counts as success; every other status is reported as a network
                    // error.
                    if (result.status == 2) {
                        message.what = result.status;
                        message.obj = result;
                    } else {
                        message.what = 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * Measures the size of path off the main thread and shows it in the clear-cache row. Nothing
     * is deleted here.
     */
    private void clearCache(final String path) {
        final TextView cacheText = (TextView) findViewById(R.id.tv_clear_cache);
        final View pb = findViewById(R.id.pb_loading_clear_cashe);
        pb.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                ArrayList<String> whiteList = loadRetainedBookNames();
                final String size = new FileUtils().formatFolderSize(SettingActivity.this, path, whiteList);
                // Views may only be changed on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        cacheText.setText(size);
                    }
                });
            }
        }.start();
    }

    /**
     * isNew is compared as text. "true" means up to date and "false" means a newer version exists;
     * any other value leaves the label unchanged.
     */
    private void showVersionStatus(CheckVersionEntity result, boolean showDialog) {
        TextView textView = (TextView) findViewById(R.id.tv_version_name);
        ImageView imageView = (ImageView) findViewById(R.id.iv_new);
        if (result.isNew.equals("true")) {
            textView.setText(getString(R.string.is_new_version_hint));
            imageView.setVisibility(View.GONE);
            Toast.makeText(SettingActivity.this, getString(R.string.is_new_version_hint), Toast.LENGTH_SHORT).show();
        } else if (result.isNew.equals("false")) {
            textView.setText(getString(R.string.has_new_version_hint));
            imageView.setVisibility(View.VISIBLE);
            // Only a tap passes true here, so the silent check made on opening never pops up the
            // update dialog.
            if (showDialog) {
                UpdateUtil updateUtil = new UpdateUtil();
                updateUtil.checkUpdate(this, result);
            }
        }
    }

    /**
     * Call this after setContentView, because each init looks up its own row.
     */
    private void initViews() {
        initThemeSetting();
        initLanguageItem();
        initAboutUs();
        initPrivacyPolicyItem();
        initQrcodeDownload();
        initSupportMid();
        initAddFeed();
        initVersionDescription();
        initVersionUpdate();
        initClearCache();
        initLogout();
        initDownloadStorage();
        initWifiFreshSwitch();
        initPointsRuleItem();
    }

    private void initPrivacyPolicyItem() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_privacy_policy);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, PrivacyPolicyActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initLanguageItem() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_language_setting);
        TextView view = (TextView) findViewById(R.id.tv_language);
        int currentLanguage = LanguagePreferences.getLanguage(getApplicationContext());
        // A value of -1 means no language has been saved yet, so the system locale decides the
        // label.
        if (currentLanguage != -1) {
            switch (currentLanguage) {
                case 0:
                    view.setText("中文版");
                    break;
                case 1:
                    view.setText("English");
                    break;
            }
        } else {
            String language = getResources().getConfiguration().locale.getLanguage();
            Log.w("locale.getLanguage()", language);
            // The locale's language code decides the label: "zh" shows Chinese and "en" shows
            // English. Any other code keeps the text from the layout.
            if (language.endsWith("zh")) {
                view.setText("中文版");
            } else if (language.endsWith("en")) {
                view.setText("English");
            }
        }
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, LanguageSettingActivity.class);
                startActivity(intent);

            }
        });
    }

    /**
     * The points rule, supported machines and version description rows all open
     * SupportMidActivity. Only the info_type extra tells them apart.
     */
    private void initPointsRuleItem() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_points_rule);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, SupportMidActivity.class);
                intent.putExtra("info_type", "Point_Rule");
                startActivity(intent);
            }
        });
    }

    private void initWifiFreshSwitch() {
        CheckBox checkbox = (CheckBox) findViewById(R.id.tb_wifi_fresh);
        checkbox.setChecked(WifiFreshStateStore.isWifiFreshState(getApplicationContext()));
        // The saved state is applied before the listener is attached, so restoring it does not
        // write back to the store.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (arg1) {
                    WifiFreshStateStore.setWifiFreshState(getApplicationContext(), true);
                } else {
                    WifiFreshStateStore.setWifiFreshState(getApplicationContext(), false);
                }
            }
        });
    }

    /**
     * Request code 18 is matched in onActivityResult, which rebuilds this row and the cache row on
     * return.
     */
    private void initDownloadStorage() {
        TextView storeView = (TextView) findViewById(R.id.tv_current_storage);
        // The "/Books" suffix has to match the cache path built in initClearCache.
        storeView.setText(getString(R.string.download_store_current) + StorageState.resolveStorePath(getApplicationContext()) + "/Books");
        storeView.setVisibility(View.GONE);
        View view = findViewById(R.id.lyt_download_setting);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getApplicationContext(), DownloadStoreSettingActivity.class);
                startActivityForResult(intent, 18);
            }
        });
    }

    private ArrayList<String> loadRetainedBookNames() {
        long startTime = System.currentTimeMillis();
        String userId = "";
        // 查询该用户Id下存放的书的列表
        LibraryDao dao = new LibraryDao(this);
        dao.getBooks(userId, 0);
        System.out.println(System.currentTimeMillis() - startTime);
        ArrayList<String> bookNames = new ArrayList<String>();
        System.out.println(System.currentTimeMillis() - startTime);
        return bookNames;
    }

    /**
     * Deletes the contents of path except the retained entries, then measures the folder again.
     */
    private void clearCacheAndRefresh(final FrameLayout layout,
                                      final String path) {
        MobclickAgent.onEvent(SettingActivity.this, "Account_clean_cache");
        final ProgressBar loadingBar = (ProgressBar) findViewById(R.id.pb_loading_clear_cashe);
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int whatNumber = message.what;

                layout.setClickable(true);
                loadingBar.setVisibility(View.GONE);
                // The size is counted again after deletion, so the row shows what is left.
                clearCache(path);
            }
        };

        // The row stays disabled until the handler runs, so a second tap cannot start another
        // deletion of the same folder.
        layout.setClickable(false);
        loadingBar.setVisibility(View.VISIBLE);
        new Thread() {
            @Override
            public void run() {
                Message message = new Message();
                try {
                    final ArrayList<String> retainedList = loadRetainedBookNames();
                    new FileUtils().deleteListedPath(path, retainedList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is sent even if deletion threw, so the row and spinner are always restored.
                handler.sendMessage(message);
            }

        }.start();
    }

    /**
     * This runs again on return from storage settings (request 18), so the path captured by the
     * click listener follows the newly chosen store.
     */
    private void initClearCache() {
        final FrameLayout clearCacheLayout = (FrameLayout) findViewById(R.id.lyt_clear_cache);
        final String cachePath = StorageState.resolveStorePath(getApplicationContext()) + "/Books";
        clearCacheLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showClearCacheDialog(clearCacheLayout, cachePath);
            }

        });
        // Shows the current cache size as soon as the screen opens.
        clearCache(cachePath);
    }

    private void initQrcodeDownload() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_qrcode_download);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(SettingActivity.this, QrcodeDownloadActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAddFeed() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_add_feed);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                MobclickAgent.onEvent(SettingActivity.this,
                        "Account_setting_feadback");
                Intent intent = new Intent(SettingActivity.this,
                        AddFeedActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initAboutUs() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_about_us);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                MobclickAgent.onEvent(SettingActivity.this, "Account_about_us");
                Intent intent = new Intent(SettingActivity.this,
                        AboutUsActivity.class);
                startActivity(intent);
            }
        });

    }

    private void initSupportMid() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_support_mid);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                Intent intent = new Intent(SettingActivity.this, SupportMidActivity.class);
                //设置信息的标识
                intent.putExtra("info_type", "Support_Machine");
                startActivity(intent);
            }
        });
    }

    private void initVersionDescription() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_version_description);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                Intent intent = new Intent(SettingActivity.this, SupportMidActivity.class);
                intent.putExtra("info_type", "Version_update");
                startActivity(intent);
            }
        });
    }

    /**
     * The label shows the installed version name until a version check replaces it.
     */
    private void initVersionUpdate() {
        final TextView versionText = (TextView) findViewById(R.id.tv_version_name);
        final String versionName = AppVersionUtil.getAppVersionName(this);
        versionText.setText(versionName);
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_version_update);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                MobclickAgent.onEvent(SettingActivity.this, "Account_version_update");
                // This placeholder stays if the check fails or isNew is neither "true" nor
                // "false".
                versionText.setText(getString(R.string.click_get_version_hint));
                checkVersion(String.valueOf(versionName), true);
            }
        });
        // A silent check on opening updates the label without a dialog.
        checkVersion(String.valueOf(versionName), false);
    }

    private void initThemeSetting() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.lyt_theme_setting);
        layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View _arg0) {
                MobclickAgent.onEvent(SettingActivity.this, "Account_theme_setting");
                Intent intent = new Intent(SettingActivity.this,
                        ThemeSettingActivity.class);
                // Request 13 is answered in onActivityResult, and the background is reapplied only
                // on RESULT_OK.
                startActivityForResult(intent,
                        13);
            }
        });
    }

    private void initLogout() {
        LinearLayout logoutButton = (LinearLayout) findViewById(R.id.lyt_logout);
        LoginResultEntity entity = LoginResultStore
                .getLoginResult(SettingActivity.this);
        // The button is hidden when no one is logged in: a null entity, a null personId or a blank
        // one. The click listener is attached regardless.
        if (entity == null || entity.personId == null
                || entity.personId.trim().equals("")) {
            logoutButton.setVisibility(View.GONE);
        }
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        SettingActivity.this);
                builder.setTitle(R.string.dialog_default_title_hint)
                        .setMessage(getString(R.string.logout_tips))
                        .setPositiveButton(R.string.dialog_confirm_hint,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        accountManager.deleteAll();
                                        MobclickAgent.onEvent(SettingActivity.this,"Account_cancel_login");
                                        // The entity is read before clearLoginResult below,
                                        // because its phone is still needed for
                                        // setCurrentStorePath after the stored result is gone.
                                        LoginResultEntity entity = LoginResultStore
                                                .getLoginResult(SettingActivity.this);
                                        LoginResultStore
                                                .clearLoginResult(SettingActivity.this);
                                        AppPreferences
                                                .clearAutoLogin(SettingActivity.this);
                                        Toast.makeText(SettingActivity.this,
                                                getString(R.string.logout_success),
                                                Toast.LENGTH_SHORT).show();
                                        Intent intent = new Intent();
                                        intent.setClass(SettingActivity.this,
                                                MainActivityV2.class);
                                        StorageState.setReady(true);
                                        // The store path is set from the phone of the account that
                                        // just logged out.
                                        StorageState
                                                .setCurrentStorePath(entity.phone);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        // This screen finishes after starting the main screen, so
                                        // Back does not return to it.
                                        SettingActivity.this.finish();
                                        dialog.dismiss();

                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel_hint,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }

                                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Storage changes are handled whatever the resultCode is. Both rows are re-read from the
        // current store path.
        if (requestCode == 18) {
            initDownloadStorage();
            initClearCache();
        }
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    applyBackground();
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before any findViewById in the calls below.
        setContentView(R.layout.activity_setting);
        accountManager = new PasswordDao(this);
        initTitleBar();
        applyBackground();
        initViews();
        registerExitReceiver();
    }

    private void registerExitReceiver() {
        exitReceiver = new ExitReceiver();
        IntentFilter filter = new IntentFilter();
        // Only the language-switch action is listened for. When it arrives, ExitReceiver closes
        // this screen.
        filter.addAction("switch_language_action_name");
        registerReceiver(exitReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(exitReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any broadcast matching the filter registered in registerExitReceiver finishes this activity.
     */
    public class ExitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            finish();
        }
    }

}
