/*
 * Acts as the feedback menu: it shows the signed-in person's name and opens the write-feedback
 * form for a result. It also sends three menu rows to the draft, open-case and my-feedback
 * screens. A call button dials the number held by the phoneInput presenter and sets phoneDialed,
 * and onResume then opens the phone feedback form once. When the write-feedback form returns
 * RESULT_OK, the presenter is asked to reload.
 */
package com.garbelor.greenservice;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garbelor.greenservice.ui.list.FeedBackListPresenter;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.umeng.analytics.MobclickAgent;

public class FeedbackActivity
        extends BaseActivity
        implements View.OnClickListener
{
    /**
     * Set when a call is placed. onResume clears it and opens SubmitPhoneFeedBackActivity, so that
     * form follows only a call started from this screen.
     */
    private boolean phoneDialed = false;
    private FeedBackListPresenter phoneInput;

    private void initViews()
    {
        ((TextView) this.findViewById(R.id.tv_title)).setText(this.getString(R.string.feed_back_title_hint));
        ((ImageButton) this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                FeedbackActivity.this.finish();
            }
        });
        ((TextView) this.findViewById(R.id.tv_persion_name)).setText(LoginResultStore.getLoginResult(this).personName);
        Button callButton = (Button) this.findViewById(R.id.btn_call);
        // Starts invisible but keeps its click listener.
        callButton.setVisibility(View.INVISIBLE);

        callButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Dials only when the presenter exists and its token is not blank. The token is
                // used as the phone number.
                if (phoneInput != null && phoneInput.getToken() != null && !"".equals(phoneInput.getToken().trim()))
                {
                    // After the call returns, onResume opens the phone feedback form
                    phoneDialed = true;
                    // Records an analytics event before the call intent is started.
                    MobclickAgent.onEvent(FeedbackActivity.this, "Account_dial_phone");
                    Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + phoneInput.getToken()));
                    FeedbackActivity.this.startActivity(intent);
                }

            }
        });
        ((Button) this.findViewById(R.id.btn_add_feed)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                MobclickAgent.onEvent(FeedbackActivity.this, "Write_feadback");
                Intent intent = new Intent();
                intent.setClass(FeedbackActivity.this, SubmitFeedBackActivityV3.class);
                // Request code 10000 is the one matched in onActivityResult.
                FeedbackActivity.this.startActivityForResult(intent, 10000);
            }
        });
    }

    public void initMenuItems()
    {
        this.findViewById(R.id.lyt_my_feedback).setOnClickListener(this);
        this.findViewById(R.id.lyt_open_case).setOnClickListener(this);
        this.findViewById(R.id.lyt_draft).setOnClickListener(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result, or any other request code, is ignored.
        if (resultCode == -1)
        {
            if (requestCode == 10000 && this.phoneInput != null)
            {
                this.phoneInput.reload();
            }

        }
    }

    public void onClick(View view)
    {
        Intent intent;
        // Each of the three menu row ids maps to one screen; any other id returns without starting
        // anything.
        switch (view.getId())
        {
            case R.id.lyt_draft:
                intent = new Intent(this, FeedbackHistoryActivity.class);
                break;
            case R.id.lyt_open_case:
                intent = new Intent(this, OpenFeedbackActivity.class);
                break;
            case R.id.lyt_my_feedback:
                intent = new Intent(this, MyFeedbackActivity.class);
                break;
            default:
                return;
        }

        this.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_feedback_v2);
        this.applyBackground();
        this.initViews();
        this.initMenuItems();
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onResume()
    {
        super.onResume();
        if (this.phoneDialed)
        {
            // Turns the flag from true to false, so a later resume does not open the form again.
            this.phoneDialed = !this.phoneDialed;
            Intent intent = new Intent();
            intent.setClass(this, SubmitPhoneFeedBackActivity.class);
            this.startActivity(intent);
        }

    }
}
