/*
 * Shows one message: the title and date come from the MessagesEntity in the launch intent, and the
 * full message is fetched by id on a worker thread through HctController. A handler created in
 * loadMessage switches between the loading view, a reload button on failure, and, on success, the
 * HTML body in the WebView plus an attachment link. The WebView's client sends every link to an
 * external viewer and, once a page finishes, injects a script that routes image taps to
 * ImageJsBridge, which opens ShowMegaImageActivity. initWebView must run before initFromIntent,
 * since the handler later draws into webView.
 */
package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbelor.greenservice.dao.HctController;
import com.garbelor.greenservice.model.MessagesListEntity;
import com.garbelor.greenservice.utils.ResultHolder;

public class MessageDetailActivity extends BaseActivity  {

	private WebView webView;

	private void initWebView() {
		webView = (WebView) findViewById(R.id.wv_msg_contents);
		// 0 is a fully transparent color, so the layout behind the WebView shows through.
		webView.setBackgroundColor(0); //去除黑色搓框 
	}

	private void showMessageInfo(MessagesListEntity.MessagesEntity message) {
		TextView tvTitle = (TextView) findViewById(R.id.tv_msg_title);
		TextView tvDate = (TextView) findViewById(R.id.tv_date);
		tvTitle.setText(message.msgTitle);
		tvDate.setText(message.date);
	}
	
	/**
	 * Each call shows the loading view, creates a new handler on the calling thread and starts a
	 * new worker; a reload click calls it again with the same id.
	 */
	private void loadMessage(final String messageId) {
		final LinearLayout lytDefaultLoad = (LinearLayout) findViewById(R.id.lyt_default_load);
		final LinearLayout lytDefaultReload = (LinearLayout) findViewById(R.id.lyt_default_reload);
		final Button btnDefaultReload = (Button) findViewById(R.id.btn_default_reload);
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResultHolder result = new ResultHolder();
				switch(msg.what) {
				// Failure path: hide loading, show reload, and retry the same message id on click.
				case 0:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.VISIBLE);
					btnDefaultReload.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadMessage(messageId);
						}
					});
					break;

				case 2:
					lytDefaultLoad.setVisibility(View.GONE);
					lytDefaultReload.setVisibility(View.GONE);
					result = (ResultHolder) msg.obj;
					// Title and date stay as set from the intent; the body and attachment come
					// from this fetched entity.
					final MessagesListEntity.MessagesEntity message = (MessagesListEntity.MessagesEntity)result.extra;
					loadContent(message);
					showAttachment(message);
					break;

				default:
					break;
				}
			}
			// The attachment row shows only when attachmentPath is non-empty; a tap opens it with
			// ACTION_VIEW, and any exception, such as no app for the URI, is caught and printed.
			private void showAttachment( final MessagesListEntity.MessagesEntity message) {
				View v = findViewById(R.id.lyt_msg_file);
				if(!TextUtils.isEmpty(message.attachmentPath)){
					v.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.msg_file)).setText("   查看附件");
					v.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								Intent it = new Intent(Intent.ACTION_VIEW);
								it.setData(Uri.parse(message.attachmentPath));
								startActivity(it);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}else {
					v.setVisibility(View.GONE);
				}
				
			}
			@SuppressLint("JavascriptInterface")
			private void loadContent(final MessagesListEntity.MessagesEntity message) {
					webView.setScrollBarStyle(WebView.
							SCROLLBARS_OUTSIDE_OVERLAY);
				// Installing the client here makes link clicks and the page-finished hook below
				// apply to this content.
				webView.setWebViewClient(webViewClient);
				webView.requestFocus(View.FOCUS_DOWN);

				webView.getSettings().setBlockNetworkImage(false);   
				webView.getSettings().setSupportZoom(true);
				webView.getSettings().setDefaultTextEncodingName("UTF-8");
				webView.getSettings().setBuiltInZoomControls(true);
				//启用js功能
				webView.getSettings().setJavaScriptEnabled(true);
				webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
				//启用webview支持插件 
				webView.getSettings().setPluginState(WebSettings.PluginState.ON);
				webView.getSettings().setSupportMultipleWindows(true);
				
				webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
				webView.getSettings().setSaveFormData(false);
				webView.getSettings().setSavePassword(false);
				webView.getSettings().setUseWideViewPort(false);

				webView.setSaveEnabled(false);
				webView.clearCache(true);
				webView.removeJavascriptInterface("searchBoxjavaBridge_");
				webView.removeJavascriptInterface("accessibility"); 
				webView.removeJavascriptInterface("accessibilityTraversal");
				
				//去掉file域
				webView.getSettings().setAllowFileAccess(false);
				// These two setters exist only from API 16, hence the version check.
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					webView.getSettings().setAllowFileAccessFromFileURLs(false);
					webView.getSettings().setAllowUniversalAccessFromFileURLs(false);  
				}
				// The name imagelistner must match window.imagelistner in the script injected
				// after the page finishes.
				webView.addJavascriptInterface(new ImageJsBridge(MessageDetailActivity.this), "imagelistner");
				// With a null base URL the HTML is loaded as data; relative links have no base to
				// resolve against.
				webView.loadDataWithBaseURL(null,message.msgContent,"text/html", "uft-8",null);
			}
		};
		
		lytDefaultLoad.setVisibility(View.VISIBLE);
		lytDefaultReload.setVisibility(View.GONE);
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();

				try {
					ResultHolder result = new HctController(
							MessageDetailActivity.this).getMessageById(messageId);
					// Only status 2 carries the message; any other status, or an exception, leaves
					// what at 0 and shows the reload view.
					if (result.status == 2) {
						msg.what = result.status;
						msg.obj = result;
					} else {
						msg.what = 0;							
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initTitleBar() {
		TextView lytTitle = (TextView) findViewById(R.id.tv_title);
		lytTitle.setText(getString(R.string.message_detail_title_hint));
		ImageButton btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initFromIntent() {
		// The intent's entity supplies the title, date and id at once, before the full content
		// arrives.
		MessagesListEntity.MessagesEntity message = (MessagesListEntity.MessagesEntity) getIntent()
				.getSerializableExtra("MessagesEntity");

		showMessageInfo(message);
		loadMessage(message.id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_message_detail);
		applyBackground();

		initWebView();
		initTitleBar();
		initFromIntent();

	}

	@SuppressLint("SetJavaScriptEnabled")
	private WebViewClient webViewClient = new WebViewClient(){
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 Intent intent=new Intent();
			 intent.setAction("android.intent.action.VIEW");
			 Uri uri=Uri.parse(url);
			 intent.setData(uri);
			 try {
				 startActivity(intent);
			 } catch (ActivityNotFoundException e) {
				 e.printStackTrace();
			 }
			 return true;
		 }
		 public void onLoadResource(WebView view, String url) {
			 super.onLoadResource(view, url);
		 }
		 public void onPageFinished(WebView view, String url) {
			 super.onPageFinished(view, url);
			// Runs after the page loads because the img elements must exist for the script to
			// attach to them.
			injectImageClickHandler();
		 };
		 //监听页面加载开始的事件
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		};
		 
		 //监听网页内容接收错误时的事件
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		};
		
		//监听用户使用 http 授权请求
		public void onReceivedHttpAuthRequest(WebView view,
				HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		};
	 };

	// 为所有img节点添加点击事件，调用本地接口传递图片地址
	private void injectImageClickHandler() {
		// Only images present when this script runs get the click handler; each passes its src to
		// ImageJsBridge.openImage.
		webView.loadUrl("javascript:(function(){"+  
		        "var objs = document.getElementsByTagName(\"img\"); "+  
		        "for(var i=0;i<objs.length;i++)  "+  
		        "{"  
		            + "    objs[i].onclick=function()  "  
		            + "    {  "  
		            + "        window.imagelistner.openImage(this.src);  "  
		            + "    }  "  
		            + "}"  
		            + "})()");  
	}
	
	// js通信接口 
	public class ImageJsBridge {
		/**
		 * Holds the activity context used to start the image screen.
		 */
		private Context context;
		public ImageJsBridge(Context context) {
			this.context = context; 
		}

		// 点击网页中的图片：用大图页面打开
		@android.webkit.JavascriptInterface
		public void openImage(String src) {
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing image screen in the task instead of
			// stacking another one on top.
			Intent intent = new Intent(context, ShowMegaImageActivity.class);
			intent.putExtra("image", src);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
		}
	}
}
