/*
 * Shows a web page, taken from the "src" query parameter, in a WebView that onCreate builds and
 * adds to a frame container, with a control bar for back, forward, reload and share. Before
 * loading, onCreate hands Play Store links to the market app, and the WebView client hands links
 * ending in ".mp4" to a video player. The two inner clients report load progress, page titles, and
 * the start and end of each load. Page start and end and every button click call updateActionView,
 * so the back and forward buttons follow the WebView history. onDestroy detaches and destroys the
 * WebView that onCreate created.
 */
package com.evnotra.ammoshell.ui.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMBarItem;
import com.evnotra.ammoshell.ui.activity.AMBaseActivity;
import com.evnotra.ammoshell.utils.ShareHelper;

public class AMWebViewActivity extends AMBaseActivity implements View.OnClickListener {
	protected String mUrl = null;
	protected WebView mWebview = null;
	private FrameLayout mView = null;
	private LinearLayout mControlLayout;
	private ProgressBar mPbar = null;
	
	private ImageButton mBackBtn = null;
	private ImageButton mForwardBtn = null;
	private ImageButton mRefreshBtn = null;
	private ProgressBar mRefreshPbar = null;
	private ImageButton mShareBtn = null;
	/**
	 * True when the screen type is "webview-fit"; readInputs sets it and onCreate uses it to hide
	 * the control bar.
	 */
	private boolean mShouldHideControlLayout;
	
	@Override
	protected void buildRightMenuItems(Menu menu, AMBarItem[] rightItems, AMBarItem[] leftItems) {
	    super.buildRightMenuItems(menu, rightItems, leftItems);
	    // Adds one extra item under the id in mRightMenuIds, which onOptionsItemSelected matches
	    // to open the current URL outside the app.
	    MenuItem extraMenuItem = menu.add(Menu.NONE, mRightMenuIds, Menu.NONE, null);
	    extraMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    extraMenuItem.setTitle("Open in Browser"); 
	  }

	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
	    // Acts only when a URL was read, and the call still falls through to the superclass. If no
	    // app can view the URL, the ActivityNotFoundException is logged and swallowed.
	    if (item.getItemId() == mRightMenuIds && mUrl != null) {
	        Intent i = new Intent(Intent.ACTION_VIEW);
	        i.setData(Uri.parse( mUrl ));
	        try {
	            this.startActivity(i);
	        } catch (ActivityNotFoundException ex) {
	            Log.w("AMWebViewActivity", "No activity to open URL: " + mUrl);
	        }
	    }
	    return super.onOptionsItemSelected(item);  
	  }
	
	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Shows the bar again when a new load reports less than 100 after an earlier load hid
			// it. At 100 the bar is hidden and the decor view is invalidated so the window redraws
			// without it.
			if (newProgress < 100 && mPbar.getVisibility() == ProgressBar.GONE) {
				mPbar.setVisibility(ProgressBar.VISIBLE);
			}
			mPbar.setProgress(newProgress);
			if (newProgress == 100) {
				mPbar.setVisibility(ProgressBar.GONE);
				getWindow().getDecorView().invalidate();
			}
		}
		@Override
		   public void onReceivedTitle(WebView view, String title) {
			// Each title the WebView reports replaces the action bar title.
			getSupportActionBar().setTitle(title);
		  }
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// While a page loads, the refresh button is swapped for a spinner; onPageFinished
			// swaps them back.
			mRefreshPbar.setVisibility(ProgressBar.VISIBLE);
			mRefreshBtn.setVisibility(View.INVISIBLE);
			updateActionView();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// The WebView starts GONE in onCreate, so the first finished page is what makes it
			// appear, with a 200 ms fade from transparent to opaque. Every later finished page
			// replays the fade.
			view.setVisibility(View.VISIBLE);
			Animation fade_in = new AlphaAnimation(0.0f, 1.0f);
			fade_in.setDuration(200);
			view.startAnimation(fade_in);
			view.setVisibility(View.VISIBLE);
			mRefreshPbar.setVisibility(ProgressBar.INVISIBLE);
			mRefreshBtn.setVisibility(View.VISIBLE);
			updateActionView();
	    } 
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
			// Returning true stops the WebView from loading the link itself. When no app handles
			// video, the exception is swallowed and the superclass decides, so the link loads in
			// the WebView.
			if( urlStr.endsWith(".mp4")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(urlStr), "video/*");
				try {
					view.getContext().startActivity(intent);
					return true;
				} catch (ActivityNotFoundException ex) {
					//open in webview
				}
			}
			return super.shouldOverrideUrlLoading(view, urlStr);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the saved state cannot be restored, the activity returns to the launcher and
		// nothing else in onCreate runs. This leaves mView and mWebview null, which onDestroy
		// checks for.
		if (!canRestoreActivity(savedInstanceState)) {
			restoreToLauncherActivity();
			return;
		}
		setContentView(R.layout.activity_webview);
		// readInputs must run before the URL checks below, since it sets mUrl and
		// mShouldHideControlLayout.
		readIntent();
		readInputs();
		setupNavBar();
		Log.v("AGA", String.valueOf(mUrl));
		if( mUrl != null && mUrl.contains("play.google.com")) {
			String idString[] = mUrl.split("id=");
			if (idString.length > 1) {
				String idVal = idString[1].split("&")[0];
				Intent marketIntent = new Intent("android.intent.action.VIEW");  
				marketIntent.setData(Uri.parse(String.format("market://details?id=%s",idVal)));  
				try{
					startActivity(marketIntent);
					finish();
				}catch(ActivityNotFoundException ex){
					//open webview
				}
			}
		}
	  
		mControlLayout = (LinearLayout)findViewById(R.id.web_view_control_layout);
		mPbar = (ProgressBar)findViewById(R.id.web_view_progress);
		mView = (FrameLayout)findViewById(R.id.web_view);
		mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		mControlLayout.setVisibility(mShouldHideControlLayout ? View.GONE : View.VISIBLE);
		// The WebView stays hidden until onPageFinished shows it. Settings and clients are applied
		// only when a URL exists; without one, an empty WebView is still added to the container.
		mWebview = new WebView(this);
		mWebview.setVisibility(View.GONE);
		mWebview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		if( mUrl != null ) {
			mWebview.setWebViewClient(new MyWebViewClient());
			mWebview.setWebChromeClient(new MyWebChromeClient());
			mWebview.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
			mWebview.getSettings().setUseWideViewPort(true);
			mWebview.getSettings().setBuiltInZoomControls(true);
			mWebview.getSettings().setSupportZoom(true);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			mWebview.getSettings().setAllowFileAccess(true);
			mWebview.getSettings().setDomStorageEnabled(true);
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setLoadWithOverviewMode(true);
			mWebview.getSettings().setDatabaseEnabled(true);
			if( Build.VERSION.SDK_INT >= 11 ) {
				mWebview.getSettings().setDisplayZoomControls(false);
			}
			
			// Force the desktop site for these article pages
			if( mUrl.startsWith("http://www.gastrojournal.org/article/") ) {
				Log.i("AMWebViewActivity","Trying to force webview to load desktop site");
				mWebview.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0;");
			}
			Log.i("AMWebViewActivity","URL: "+mUrl);
			mWebview.loadUrl(mUrl);
		}
		mView.addView(mWebview);
		// updateActionView reads these buttons, so they must be assigned before its call at the
		// end of onCreate.
		mBackBtn = (ImageButton) findViewById(R.id.web_view_btn_back);
		mForwardBtn = (ImageButton) findViewById(R.id.web_view_btn_forward);
		mRefreshBtn = (ImageButton) findViewById(R.id.web_view_btn_refresh);
		mRefreshPbar = (ProgressBar)findViewById(R.id.loading);
		mShareBtn = (ImageButton) findViewById(R.id.web_view_btn_share);

		mBackBtn.setOnClickListener(this);
		mForwardBtn.setOnClickListener(this);
		mRefreshBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		updateActionView();	
	}

	@Override
	protected void readInputs() {
		super.readInputs();
		if (mInputQueryParameters != null) {
			// mUrl stays null when there are no query parameters or no "src" key.
			mUrl =  (String) mInputQueryParameters.get("src");
		}
		mShouldHideControlLayout = TextUtils.equals("webview-fit", mScreenType);
	}

	@Override
	public void onClick(View v) {
		// Every click ends with updateActionView, so the enabled state of back and forward matches
		// the history after navigating.
		int vId = v.getId();
		if (vId == R.id.web_view_btn_back) {
			mWebview.goBack();

		} else if (vId == R.id.web_view_btn_forward) {
			mWebview.goForward();

		} else if (vId == R.id.web_view_btn_refresh) {
			mWebview.reload();

		} else if( vId == R.id.web_view_btn_share) {
			ShareHelper sHelper = new ShareHelper();
			// Shares the current URL with an empty title string.
			sHelper.share(this, "", mUrl);
		}

		updateActionView();
	}

	@Override
	protected void setupNavBar() {
		super.setupNavBar();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void updateActionView() {
		// Each button is enabled exactly when the WebView history allows that move.
		if( mWebview.canGoBack() ) {
			mBackBtn.setEnabled(true);
		}
		else {
			mBackBtn.setEnabled(false);
		}

		if( mWebview.canGoForward() ) {
			mForwardBtn.setEnabled(true);
		}
		else {
			mForwardBtn.setEnabled(false);
		}
	}

	@Override
	protected void fireBarItemAction(final AMActionItem actionItem) {}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is removed from its container before destroy, so the container never holds a
		// destroyed view.
		if (mView != null && mWebview != null) {
			mView.removeView(mWebview);
			mWebview.removeAllViews();
			mWebview.destroy();
		}
	}
	
	
}
