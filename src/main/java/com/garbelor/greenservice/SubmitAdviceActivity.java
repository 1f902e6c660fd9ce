/*
 * Submits feedback text either about a title or about a book, chosen by which id the launching
 * intent carries. The submit button rejects empty text, then calls one of two near-identical
 * submit paths. Each path disables the button, shows a progress bar, and runs the network call on
 * a background thread. The thread posts the result to a main-thread Handler. The Handler
 * re-enables the button, and on status code "0" confirms, returns RESULT_OK and closes; otherwise
 * it shows the server's message. Tapping the root layout hides the soft keyboard.
 */
package com.garbelor.greenservice;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.ResultEntity;
import com.garbelor.greenservice.utils.KeyboardUtils;
import com.garbelor.greenservice.utils.LoginResultStore;
import com.garbelor.greenservice.utils.ResultHolder;

/*** 
 * 提交建议界面
 */
public class SubmitAdviceActivity extends BaseActivity{
	
	private void initRootLayout() {	
		/**
		 * 关闭软键盘
		 */
		LinearLayout lytRoot = (LinearLayout)findViewById(R.id.lyt_root);
		// Only taps that reach the root layout itself trigger this, so touching blank space
		// dismisses the keyboard.
		lytRoot.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				KeyboardUtils keyboardUtils = new KeyboardUtils();
				keyboardUtils.hideKeyboard(v);
			}
		});
		
	}
	
	/**
	 * 提交反馈
	 */
	private void submitAdvice(final Button button,final String personId,final String titleId,final String content) {
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		// Blocking clicks while the request runs stops duplicate submissions; the Handler restores
		// clickability for every outcome.
		button.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Restored before the branch, so success, server rejection and network failure all
				// end with the button usable again.
				button.setClickable(true);
				progressBar.setVisibility(View.GONE);
				
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2: // 成功返回数据
					result = (ResultHolder) msg.obj;
					ResultEntity entity = (ResultEntity) result.extra;
					if (entity.statusCode.equals("0")) {
						Toast.makeText(SubmitAdviceActivity.this, R.string.add_feed_sucess_hint, Toast.LENGTH_SHORT).show();
						// Returns the launching intent, so the caller receives RESULT_OK together
						// with the extras it sent.
						setResult(RESULT_OK, getIntent());
						finish();
						return;
					} else {
						if (entity.statusCode.equals("0")) {
							return;
						}
						// Any non-"0" code shows the server's msg text, and the user can edit and
						// resend.
						Toast.makeText(SubmitAdviceActivity.this, entity.msg, Toast.LENGTH_SHORT).show();
					}
					break;
				case 0: // 网络异常
					Toast.makeText(SubmitAdviceActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				// what defaults to 0, so an exception in the call falls through to the
				// network-error toast.
				Message msg = new Message();
				try {
					HctController controller = new HctController(SubmitAdviceActivity.this);
					ResultHolder result = controller.submitChapterSuggest(personId,titleId,content);
					if (result.status == 2) {
						msg.what = result.status; // 获取数据成功
						msg.obj = result;
					} else {
						msg.what = 0; // 网络异常
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	
	}

	private void initSubmitButton() {
		// Both ids are read once when the button is set up; the click handler only reads these
		// captured values.
		final String titleId = this.getIntent().getStringExtra("entry_titleId");
		final String bookId = this.getIntent().getStringExtra("BookEntity.id");
		final EditText contentEdit = (EditText) this.findViewById(R.id.content_edit);
		
		final Button submitButton = (Button) findViewById(R.id.sub_btn);
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The person id is read at click time from the stored login result rather than
				// cached.
				final String personId = LoginResultStore.getLoginResult(SubmitAdviceActivity.this).personId;
				
				String content = contentEdit.getText().toString().trim();
				
				// The text is trimmed first, so input made only of whitespace is rejected as
				// empty.
				if (content.equals("")) // 非空判断
				{
					Toast.makeText(SubmitAdviceActivity.this, R.string.submit_feed_content_input_not_null_hint, Toast.LENGTH_SHORT).show();
					return;
				}		
				// titleId takes precedence; if both ids are null or blank, the click does nothing
				// and shows no message.
				if(titleId!=null&&titleId.trim().length()>0)
				{
					submitAdvice( submitButton, personId, titleId, content);
				}else if(bookId!=null&&bookId.trim().length()>0){
					submitChapterAdvice( submitButton, personId, bookId, content);
				}
			}	
		});
		
	
	}
	/**
	 * 提交章节反馈
	 * 
	 */
	private void submitChapterAdvice(final Button submitBtn,final String personId,final String bookId,final String content) {
		
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		submitBtn.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				submitBtn.setClickable(true);
				progressBar.setVisibility(View.GONE);
				
				ResultHolder result = new ResultHolder();
				switch (msg.what) {
				case 2: // 成功返回数据
					result = (ResultHolder) msg.obj;
					ResultEntity entity = (ResultEntity) result.extra;
					if (entity.statusCode.equals("0")) {
						Toast.makeText(SubmitAdviceActivity.this, R.string.add_feed_sucess_hint, Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK, getIntent());
						finish();
						return;
					} else {
						if (entity.statusCode.equals("0")) {
							return;
						}
						Toast.makeText(SubmitAdviceActivity.this, entity.msg, Toast.LENGTH_SHORT).show();
					}
					break;
				case 0: // 网络异常
					Toast.makeText(SubmitAdviceActivity.this, getString(R.string.net_error_hint), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					HctController controller = new HctController(SubmitAdviceActivity.this);
					// The same flow as submitAdvice, but sends the book id through
					// submitBookSuggest instead of submitChapterSuggest.
					ResultHolder result = controller.submitBookSuggest(personId,bookId,content);
					if (result.status == 2) {
						msg.what = result.status; // 获取数据成功
						msg.obj = result;
					} else {
						msg.what = 0; // 网络异常
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
		
	}

	private void reserved() {
	}
	
	private void initTitleBar(){
		((TextView)this.findViewById(R.id.tv_title)).setText(getString(R.string.submit_chapter_advice));		
		
		((ImageButton)this.findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				finish();	
			}
		});	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before applyBackground and the init methods, since they look up views
		// in it.
		setContentView(R.layout.activity_submit_advice);
		applyBackground();
		
		initRootLayout();		
		initTitleBar();
		reserved();
		initSubmitButton();
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
	}
}
