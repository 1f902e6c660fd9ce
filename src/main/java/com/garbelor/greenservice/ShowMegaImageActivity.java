package com.garbelor.greenservice;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garbelor.greenservice.utils.HashUtil;
import com.garbelor.greenservice.utils.ImageLoader;
import com.garbelor.greenservice.utils.StorageState;

public class ShowMegaImageActivity extends BaseActivity {

    /**
     * A shared client: every finished page gets the body click script, and links leave the
     * WebView.
     */
    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The script is injected after the load so the body element exists.
            injectBodyClickScript(view);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpAuthRequest(WebView view,
                                              HttpAuthHandler handler, String host, String realm) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm);
        }

        // Every navigation goes to an external viewer through ACTION_VIEW. Returning true keeps
        // the WebView on the current page.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }
    };

    @SuppressLint("JavascriptInterface")
    private WebView configureWebView(WebView webView) {
        // 0 is fully transparent, so the background set by applyBackground shows behind the image.
        webView.setBackgroundColor(0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
        webView.getSettings().setSaveFormData(false);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.setSaveEnabled(false);
        webView.clearCache(true);
        // Removes interfaces that some platform versions add to every WebView on their own.
        webView.removeJavascriptInterface("searchBoxjavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // File access stays on because the image is referenced by a file path.
        webView.getSettings().setAllowFileAccess(true);
        // These two setters exist from API 16 onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowFileAccessFromFileURLs(false);
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // The name onBodyClickListner must match the one used in injectBodyClickScript.
        webView.addJavascriptInterface(new JsBridge(this),
                "onBodyClickListner");
        return webView;
    }

    /**
     * Wraps one image in a full-screen table cell so it is centred. Width 100% with height auto
     * keeps the aspect ratio at screen width, and the viewport allows zoom between 0.5x and 4x.
     */
    private StringBuilder buildHtml(String url) {
        StringBuilder builder = new StringBuilder();
        builder.append("<head>");
        builder.append("<meta name=\"viewport\" content=\"width=device-width,height=device-height, initial-scale=1.0, minimum-scale=0.5, maximum-scale=4.0, user-scalable=yes\" />");
        builder.append("</head>");
        builder.append("<body style=\"width:100%;height:100%;border:0;margin:0;padding:0;\">");
        builder.append("<table style=\"width:100%;height:100%;\">");
        builder.append("<tr>");
        builder.append("<td align=\"center\" valign=\"middle\">");
        builder.append("<img style=\"width:100%;height:auto;\" src='" + url + "'>");
        builder.append("</td>");
        builder.append("</tr>");
        builder.append("</table>");
        builder.append("</body>");
        return builder;
    }

    private void showImage() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("image");
        WebView webView = (WebView) findViewById(R.id.wv_contents);
        configureWebView(webView);
        // Set up before loading so a tap on the loading panel can close the screen.
        bindLoadPanelClick();
        if (url.startsWith("file://")) {
            loadHtml(webView, url);
            LinearLayout loadLayout = (LinearLayout) findViewById(R.id.lyt_default_load);
            loadLayout.setVisibility(View.GONE);
        } else if (url.startsWith("http://")) {
            loadRemoteImage(url, webView);
        }

    }

    private void loadHtml(WebView webView, String url) {
        StringBuilder builder = buildHtml(url);
        webView.loadDataWithBaseURL(null, builder.toString(), "text/html",
                "uft-8", null);
    }

    /**
     * The page is pointed at path once the image is loaded, so path must be where ImageLoader
     * keeps the file for url: the cache folder plus HashUtil.hash(url).
     */
    private void loadRemoteImage(final String url, final WebView webView) {
        final LinearLayout loadLayout = (LinearLayout) findViewById(R.id.lyt_default_load);
        final LinearLayout reloadLayout = (LinearLayout) findViewById(R.id.lyt_default_reload);
        final Button reloadButton = (Button) findViewById(R.id.btn_default_reload);
        final String path = StorageState.EXTERNAL_STORAGE_ROOT + "/hct/gree/repair_service" + "/cache" + "/" + HashUtil.hash(url);
        ImageLoader imageCache = new ImageLoader();
        Drawable cacheDrawable = imageCache.loadImage(url, this,
                true, new ImageLoader.ImageCallback() {

                    @Override
                    public void onImageLoaded(Drawable imageDrawable,
                                              String imageUrl) {
                        if (imageDrawable != null) {
                            loadHtml(webView, "file://" + path);
                            loadLayout.setVisibility(View.GONE);
                        } else {
                            loadLayout.setVisibility(View.GONE);
                            reloadLayout.setVisibility(View.VISIBLE);
                            reloadButton
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            loadRemoteImage(url, webView);
                                        }

                                    });
                        }

                    }

                });
        // A non-null result means the image was already cached and is shown at once. Null means
        // the callback reports later, so the loading panel stays up.
        if (cacheDrawable != null) {
            loadHtml(webView, "file://" + path);
            loadLayout.setVisibility(View.GONE);
        } else {
            loadLayout.setVisibility(View.VISIBLE);
        }
        // Every attempt, including a retry, starts with the reload panel hidden.
        reloadLayout.setVisibility(View.GONE);

    }

    private void bindLoadPanelClick() {
        LinearLayout loadLayout = (LinearLayout) findViewById(R.id.lyt_default_load);
        loadLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sets onclick on every body element to call onBodyClick on the object registered as
     * onBodyClickListner.
     */
    private void injectBodyClickScript(WebView webView) {
        StringBuilder builder = new StringBuilder();
        builder.append("javascript:(function(){")
                .append("var objs = document.getElementsByTagName(\"body\"); ")
                .append("for(var i=0;i<objs.length;i++)  ").append("{")
                .append("    objs[i].onclick=function()  ").append("    {  ")
                .append("        window.onBodyClickListner.onBodyClick();  ")
                .append("    }  ").append("}").append("})()");
        webView.loadUrl(builder.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before applyBackground and any findViewById.
        setContentView(R.layout.activity_show_mega_image);
        applyBackground();
        showImage();
    }


    /**
     * Registered in configureWebView under the name onBodyClickListner.
     */
    public class JsBridge {

        private Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        // 点击图片页面：关闭，和点击加载面板一样
        @android.webkit.JavascriptInterface
        public void onBodyClick() {
            ShowMegaImageActivity.this.finish();
        }
    }

}
