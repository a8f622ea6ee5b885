package com.evnotra.ammoshell.ui.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.data.sync.provider.AMCustomPagesEndpoit;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMCustomPage;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.ui.activity.AMBaseActivity;
import com.evnotra.ammoshell.utils.AMFileInteractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AMCustomPageActivity extends AMBaseActivity {

  private FrameLayout mView = null;

  protected WebView mWebview = null;
  private String customPageID;


  private boolean mShouldHideControlLayout;

  private ProgressBar mPbar = null;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When canRestoreActivity rejects the saved state, onCreate returns before any view is set up,
    // so mView, mWebview and mPbar stay null; the null check in onDestroy covers this path.
    if(!canRestoreActivity(savedInstanceState)){
      restoreToLauncherActivity();
      return;
    }

    setContentView(R.layout.activity_custom_page);
    readIntent();
    // The navbar first: it sets the app template's title, which the page's title read next replaces.
    setupNavBar();
    readInputs();


    // mPbar must be assigned before loadData runs, because execute() calls onPreExecute
    // synchronously on this thread and that makes the bar visible.
    mPbar = (ProgressBar) findViewById(R.id.web_view_progress);

    mView = (FrameLayout) findViewById(R.id.web_view);
    mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    // The WebView starts GONE, so nothing blank shows while the page is fetched; onPageFinished is
    // what reveals it.
    mWebview = new WebView(this);
    mWebview.setVisibility(View.GONE);
    mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mWebview.setWebViewClient(new MyWebViewClient());
    mWebview.setWebChromeClient(new MyWebChromeClient());

    mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
    mWebview.getSettings().setUseWideViewPort(true);
    mWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
    mWebview.getSettings().setBuiltInZoomControls(false);
    mWebview.getSettings().setSupportZoom(false);
    mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mWebview.getSettings().setAllowFileAccess(true);
    mWebview.getSettings().setDomStorageEnabled(true);
    mWebview.getSettings().setJavaScriptEnabled(true);
    mWebview.getSettings().setLoadWithOverviewMode(true);
    mWebview.getSettings().setDefaultFontSize(52);
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      //this is available for android 3.0 or newer.
      mWebview.getSettings().setDisplayZoomControls(false);
    }
    // Starting the fetch before the WebView is attached works because onPostExecute is posted to
    // the main thread, so it cannot run until onCreate has returned.
    loadData();
    mView.addView(mWebview);


    updateActionView();
  }

  /**
   * Fetches the page on a background thread and loads its content on the main thread. When
   * customPageID is null or no page comes back, the progress bar is hidden and the WebView stays
   * hidden and empty.
   */
  private void loadData() {
    new AsyncTask<Void, Void, AMCustomPage>() {

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        mPbar.setVisibility(View.VISIBLE);
      }


      @Override
      protected void onPostExecute(AMCustomPage customPage) {
        super.onPostExecute(customPage);
        mPbar.setVisibility(View.GONE);
        if (customPage == null) return;
        AMCustomPageActivity.this.mWebview.loadDataWithBaseURL("chest://localhost/", customPage.content, "text/html; charset=UTF-8", "UTF-8", "about:blank");

      }

      @Override
      protected AMCustomPage doInBackground(Void... params) {
        if (customPageID == null) return null;
        return AMCustomPagesEndpoit.getInstance(AMCustomPageActivity.this).getCustomPageById(customPageID);
      }
    }.execute();


  }

  @Override
  protected void readInputs() {
    super.readInputs();

    if(mInputQueryParameters != null) {
      // Whenever the map exists, it must hold both the page ID key and "title", because each value
      // is dereferenced with toString.
      customPageID = mInputQueryParameters.get(AMCustomPageFragment.CUSTOM_PAGE_ID).toString();
      String title = mInputQueryParameters.get("title").toString();
      getSupportActionBar().setTitle(title);
    }

    // TextUtils.equals treats a null mScreenType as not equal, so the flag is true only for
    // exactly "webview-fit".
    mShouldHideControlLayout = TextUtils.equals("webview-fit", mScreenType);
  }

  @Override
  protected void setupNavBar(){
    super.setupNavBar();
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }


  @Override
  protected void fireBarItemAction(AMActionItem actionItem) {

  }

  private void updateActionView() {
  }



  @Override
  public void onDestroy() {
    super.onDestroy();

    if(mView != null && mWebview!=null) {
      mView.removeView(mWebview);

      mWebview.removeAllViews();
      mWebview.destroy();
    }

  }


  public class MyWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
      updateActionView();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      view.setVisibility(View.VISIBLE);
      AlphaAnimation anim = new AlphaAnimation(0, 1);
      anim.setDuration(200);
      view.startAnimation(anim);
      view.setVisibility(View.VISIBLE);
      updateActionView();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      // The match is case-sensitive and runs on the whole URL, so "x.mp4?t=1" does not match. When
      // no player app exists, the URL falls through to the http check below.
      if (url.endsWith(".mp4")) {
        Intent intentUrl = new Intent(Intent.ACTION_VIEW);
        intentUrl.setDataAndType(Uri.parse(url), "video/*");
        try {
          view.getContext().startActivity(intentUrl);
          return true;
        } catch (ActivityNotFoundException ex) {
          //open in webview
        }
      }

      if (url.contains("http://") || url.contains("https://")) {
        String localUrl = String.format("webview-fit?src=%s", Uri.encode(url));
        AMScreenFactory.getInstance().openScreenUrl(AMCustomPageActivity.this, localUrl, null);
        return true;
      }
      return super.shouldOverrideUrlLoading(view, url);
    }


    // Serves chest://localhost resources from the bundled assets
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      if (url.startsWith("chest://localhost") && url.contains(".")) {
        url = url.replaceAll("chest://localhost", "/public");
        return getWebResourceResponseFromStorage(url);
      }
      return super.shouldInterceptRequest(view, url);
    }

    /**
     * Removes the /public/ prefix to get an asset-relative path, and Uri.decode turns %20 back
     * into spaces. When the asset is not found, returning null hands the request back to the
     * WebView.
     */
    private WebResourceResponse getWebResourceResponseFromStorage(String url) {
      url = url.replace("/public/", "");
      AMFileInteractor fileInteractor = AMFileInteractor.getInstance(AMCustomPageActivity.this);
      byte[] data =  fileInteractor.loadDataFromAsset("", Uri.decode(url));
      if (data == null) return null;
      // The MIME type is chosen by substring rather than by suffix. Any file that is not one of
      // the listed image types and not CSS, for example a.svg, is labelled text/javascript.
      if (url.contains(".png") || url.contains(".jpg") || url.contains(".jpeg") ||
              url.contains(".PNG") || url.contains(".JPG")) {
        return getUtf8EncodedWebResourceResponse("image/*",
                new ByteArrayInputStream(data));
      }
      if(url.contains(".css")) {
        return getUtf8EncodedWebResourceResponse("text/css",
                new ByteArrayInputStream(data));
      }
      return getUtf8EncodedWebResourceResponse("text/javascript",
              new ByteArrayInputStream(data));
    }

    private WebResourceResponse getUtf8EncodedWebResourceResponse(String type,
                                                                  InputStream data) {
      return new WebResourceResponse(type, "UTF-8", data);
    }

    /**
     * The default implementation of this overload delegates to the String overload above, so
     * interception still happens on platforms that call this one.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      return super.shouldInterceptRequest(view, request);
    }
  }

  public class MyWebChromeClient extends WebChromeClient {


    @Override
    public void onProgressChanged(WebView view, int progress) {
      // Shows the bar again when a load starts after loadData has hidden it, for example when
      // another page loads.
      if (progress < 100 && AMCustomPageActivity.this.mPbar.getVisibility() == ProgressBar.GONE) {
        AMCustomPageActivity.this.mPbar.setVisibility(ProgressBar.VISIBLE);
      }

      AMCustomPageActivity.this.mPbar.setProgress(progress);
      if (progress == 100) {
        AMCustomPageActivity.this.mPbar.setVisibility(ProgressBar.GONE);
        // At 100 the bar is hidden and the decor view is invalidated, which forces the window to
        // redraw.
        getWindow().getDecorView().invalidate();
      }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
    }

  }
}
