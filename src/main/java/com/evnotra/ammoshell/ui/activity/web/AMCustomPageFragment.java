package com.evnotra.ammoshell.ui.activity.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.data.sync.provider.AMCustomPagesEndpoit;
import com.evnotra.ammoshell.model.AMCustomPage;
import com.evnotra.ammoshell.utils.AMFileInteractor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class AMCustomPageFragment extends Fragment {

    /**
     * This key is also read by AMCustomPageActivity from its query parameters.
     */
    public static final String CUSTOM_PAGE_ID = "customPageID";
    public static final String CUSTOM_PAGE_NAME = "customPageName";
    private FrameLayout mView = null;
    private String mScreenType;
    protected WebView mWebview = null;
    private String customPageID;


    private boolean mShouldHideControlLayout;

    private ProgressBar mPbar = null;

    private String pageName;

    /**
     * The ID is stored under both keys, so pageName always equals the ID. The empty screen type
     * leaves mShouldHideControlLayout false.
     */
    public static AMCustomPageFragment instantiate(String id) {
        AMCustomPageFragment customPageFragment = new AMCustomPageFragment();
        Bundle args = new Bundle();
        args.putString(CUSTOM_PAGE_ID, id);
        args.putString(CUSTOM_PAGE_NAME, id);
        args.putString("screen_type", "");
        customPageFragment.setArguments(args);
        return customPageFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent drops the XML root's layout params, which is why
        // MATCH_PARENT params are set on the root before it is returned.
        View rootLayoutView = inflater.inflate(R.layout.activity_custom_page, null);
        mPbar = (ProgressBar) rootLayoutView.findViewById(R.id.web_view_progress);

        // onCreateView can run again on the same instance, for example when the fragment returns
        // from the back stack, while the fields still hold the previous WebView. That WebView is
        // detached and destroyed before a new one replaces it.
        if (mView != null && mWebview != null) {
            mView.removeView(mWebview);
            mWebview.removeAllViews();
            mWebview.destroy();
        }
        mView = (FrameLayout) rootLayoutView.findViewById(R.id.web_view);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mWebview = new WebView(getActivity());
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
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //this is available for android 3.0 or newer.
            mWebview.getSettings().setDisplayZoomControls(false);
        }
        // The fetch reruns every time the view is created, so the page is loaded fresh each time.
        loadData();
        mView.addView(mWebview);


        updateActionView();

        rootLayoutView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootLayoutView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must already be set, as instantiate does, or getArguments() returns null
        // here.
        readInputs();

    }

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
                // Text zoom is given in percent, so 300 renders text at three times its size; the
                // setting is applied before the HTML loads.
                mWebview.getSettings().setTextZoom(300);
                mWebview.loadDataWithBaseURL("chest://localhost/", customPage.content, "text/html; charset=UTF-8", "UTF-8", "about:blank");

            }

            @Override
            protected AMCustomPage doInBackground(Void... params) {
                if (customPageID == null) return null;
                return AMCustomPagesEndpoit.getInstance(getActivity()).getCustomPageById(customPageID);
            }
        }.execute();


    }

    protected void readInputs() {
        mScreenType = getArguments().getString("screen_type");

        customPageID = getArguments().getString(AMCustomPageFragment.CUSTOM_PAGE_ID);
        pageName = getArguments().getString(AMCustomPageFragment.CUSTOM_PAGE_NAME);

        // A null screen type compares as not equal, so this is false for fragments made by
        // instantiate.
        mShouldHideControlLayout = TextUtils.equals("webview-fit", mScreenType);
    }

    private void updateActionView() {
    }



    /**
     * onDestroyView is not overridden, so a WebView lives on until this call or until the next
     * onCreateView replaces it.
     */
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
            // The match is case-sensitive and runs on the whole URL. When no app can play the
            // video, the URL falls to the default handling below.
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
            // The default returns false, so every non-.mp4 link, http ones included, loads inside
            // this WebView.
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

        private WebResourceResponse getWebResourceResponseFromStorage(String url) {
            url = url.replace("/public/", "");
            AMFileInteractor fileInteractor = AMFileInteractor.getInstance(getActivity());
            byte[] data =  fileInteractor.loadDataFromAsset("", Uri.decode(url));
            if (data == null) return null;
            // Only the listed extensions count as images, and only .css as a stylesheet; every
            // other file is served as text/javascript.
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
         * This overload only delegates, and the default implementation calls the String overload,
         * so asset serving also works on newer platforms.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {


        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Shows the bar again for any load that starts after loadData has hidden it.
            if (progress < 100 && AMCustomPageFragment.this.mPbar.getVisibility() == ProgressBar.GONE) {
                AMCustomPageFragment.this.mPbar.setVisibility(ProgressBar.VISIBLE);
            }

            AMCustomPageFragment.this.mPbar.setProgress(progress);
            if (progress == 100) {
                AMCustomPageFragment.this.mPbar.setVisibility(ProgressBar.GONE);
                getActivity().getWindow().getDecorView().invalidate();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

    }
}
