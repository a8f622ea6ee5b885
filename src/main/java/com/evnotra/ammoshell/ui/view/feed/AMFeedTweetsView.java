package com.evnotra.ammoshell.ui.view.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.ui.AMScreenFactory;
import com.evnotra.ammoshell.utils.AMJSONTypesConvertor;
import com.evnotra.ammoshell.utils.AMTwitterUtils;
import com.evnotra.ammoshell.utils.AMWebViewUtils;
import com.bumptech.glide.Glide;
import com.github.curioustechizen.ago.RelativeTimeTextView;

@SuppressWarnings({"NullableProblems", "WeakerAccess"})
public class AMFeedTweetsView extends AMFeedView {

    private WebView contentWebView;
    private TextView contentView;

    private ImageView userAvatarImg;
    private RelativeTimeTextView timeTxv;
    private ImageView iconImg;

    // Layout height captured the first time applyItemStyle runs. It is restored for non-footer
    // items, so a view that was a footer does not keep the 44 dip height.
    private Integer mDefaultHeight;

    public AMFeedTweetsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        findViews();
        setupViews();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.view_feed_tweets;
    }


    protected void setupViews() {
        // super.setupViews runs first, then the extra views are looked up. Every WebView setting
        // below is skipped when the layout has no content_webview.
        super.setupViews();

        contentWebView = (WebView) findViewById(R.id.content_webview);
        if (contentWebView != null) {
            contentWebView.setWebViewClient(new MyWebViewClient());
            contentWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            contentWebView.getSettings().setUseWideViewPort(true);
            contentWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
            contentWebView.getSettings().setBuiltInZoomControls(false);
            contentWebView.getSettings().setSupportZoom(false);
            contentWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            contentWebView.getSettings().setAllowFileAccess(false);
            contentWebView.getSettings().setDomStorageEnabled(true);
            // JavaScript, DOM storage and automatic window opening are on, file access is off, and
            // zoom controls and scroll bars are hidden, so the post renders as fixed content.
            contentWebView.getSettings().setJavaScriptEnabled(true);
            contentWebView.getSettings().setLoadWithOverviewMode(true);
            contentWebView.setVerticalScrollBarEnabled(false);
            contentWebView.setHorizontalScrollBarEnabled(false);

            // setDisplayZoomControls exists only from API 11, hence the version check.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contentWebView.getSettings().setDisplayZoomControls(false);
            }
        }

        userAvatarImg = (ImageView) findViewById(R.id.user_avatar);
        iconImg = (ImageView) findViewById(R.id.icon_img);
        timeTxv = (RelativeTimeTextView) findViewById(R.id.time_txv);

    }


    @Override
    protected void applyItem() {
        super.applyItem();


        // Text values pass through Html.fromHtml so markup in the data renders; an empty or
        // missing value hides its view instead.
        if(mSubtitleTextView != null){
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("username"))){
                mSubtitleTextView.setVisibility(VISIBLE);
                mSubtitleTextView.setText(Html.fromHtml((String)mItemModel.get("username")));
            } else{
                mSubtitleTextView.setVisibility(GONE);
            }
        }


        // Footer items show the icon and leave the title text untouched. Any other item sets the
        // title from displayName and hides the icon.
        if  ((mItemModel.get("type")!=null) &&(TextUtils.equals(mItemModel.get("type").toString(), "footer"))) {
            iconImg.setVisibility(VISIBLE);

        }else {

            if(mTitleTextView != null){
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("displayName"))){
                mTitleTextView.setVisibility(VISIBLE);
                mTitleTextView.setText(Html.fromHtml((String)mItemModel.get("displayName")));
            } else{
                mTitleTextView.setVisibility(GONE);
            }
        }

        iconImg.setVisibility(GONE);

        }

        if(contentWebView != null){
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("post"))){
                contentWebView.setVisibility(VISIBLE);
                // The post is first linked with wrapWithTwitterUrls, then wrapped as a page by
                // AMWebViewUtils and loaded with an about:blank base URL.
                String str = AMWebViewUtils.wrapHtml(AMTwitterUtils.wrapWithTwitterUrls(mItemModel.get("post").toString()));
                contentWebView.loadDataWithBaseURL("about:blank", str, "text/html", "utf-8", null) ;
            } else{
                contentWebView.setVisibility(GONE);
            }
        }



        if(contentView != null){
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("post"))){
                contentView.setVisibility(VISIBLE);
                String str = AMTwitterUtils.wrapWithTwitterUrls(mItemModel.get("post").toString());
                contentView.setText(Html.fromHtml(str));
            } else{
                contentView.setVisibility(GONE);
            }
        }


        if(userAvatarImg != null){
            if(!TextUtils.isEmpty((CharSequence)mItemModel.get("avatarUrl"))){
                userAvatarImg.setVisibility(VISIBLE);
                // Glide loads the avatar into the image view asynchronously.
                Glide.with(getContext()).load(mItemModel.get("avatarUrl").toString()).into(userAvatarImg);

                userAvatarImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The username fills the %1$s slot at the end of the profile path; a
                        // missing username is formatted as the text null.
                        String screenUrl ="webview-fit?src=scope=widget&src=http://twitter.com/%1$s";
                        screenUrl = String.format(screenUrl,mItemModel.get("username"));
                        AMScreenFactory.getInstance().openScreenUrl(getContext(), screenUrl, null);
                    }
                });
            } else{
                userAvatarImg.setVisibility(GONE);
            }
        }

        if(timeTxv != null){

            // The cast needs createdAt to be a Double. Dividing by 1,000,000 must yield the
            // milliseconds that getRelativeTimeSpanString takes, so 3,600,000,000,000 becomes
            // 3,600,000 ms.
            Double dateNum = (Double)mItemModel.get("createdAt");
            if(dateNum != null){
                timeTxv.setVisibility(VISIBLE);

                long time = dateNum.longValue()/1000000;

                // Minute resolution with abbreviated wording. Afterwards "2 hr. ago" and "2 hours
                // ago" are both shortened to "2 h"; other units keep the platform text.
                CharSequence relativeDate = DateUtils.getRelativeTimeSpanString(time,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE);
                String strRelativeTime = relativeDate.toString();
                strRelativeTime = strRelativeTime.replace("hr. ago", "h");
                strRelativeTime = strRelativeTime.toString().replace("hours ago", "h");
                timeTxv.setText(strRelativeTime);
            } else{
                timeTxv.setVisibility(GONE);
            }
        }


    }

    // Replaces the base style entirely, since super.applyItemStyle is not called, so anything the
    // parent would style must be set here.
    protected void applyItemStyle() {

        // Update background color
        if (mItemStyleModel != null && mItemStyleModel.backgroundColor != null) {
            setBackgroundColor(AMJSONTypesConvertor.getColor(mItemStyleModel.backgroundColor));
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }

        // Update selection background color
        if (mSelectionView != null) {
            // Focused-but-not-pressed and pressed states show the selected color, and every other
            // state is transparent. Without a selected color the drawable has no states and draws
            // nothing.
            StateListDrawable stateDrawable = new StateListDrawable();
            if (mItemStyleModel != null && mItemStyleModel.selectedBackgroundColor != null) {
                ColorDrawable colorDrawable = new ColorDrawable(AMJSONTypesConvertor.getColor(mItemStyleModel.selectedBackgroundColor));
                stateDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_pressed}, colorDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, colorDrawable);
                stateDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.TRANSPARENT));
            }

            mSelectionView.setBackground(stateDrawable);
        }

        if(mBgImageView != null && mItemStyleModel != null && mItemStyleModel.thumbnail != null) {
            // Thumbnail size and all four margins come from the style's thumbnail block through
            // getDimensionPXInDIP. The cast needs margin layout params.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mBgImageView.getLayoutParams();
            layoutParams.width = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.width);
            layoutParams.height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.height);
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginLeft);
            layoutParams.rightMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginRight);
            layoutParams.bottomMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginBottom);
            layoutParams.topMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), mItemStyleModel.thumbnail.marginTop);
        }



        if (mDefaultHeight == null) {
            mDefaultHeight = getLayoutParams().height;
        }

        // Footer rows get a fixed 44 dip height and a vertically centered title 16 dip from the
        // left. Other rows get back mDefaultHeight, and addRule with 0 clears the centering so a
        // view that was a footer does not keep it.
        if(  (mItemModel.get("type")!=null) && (TextUtils.equals(mItemModel.get("type").toString(), "footer"))) {
            getLayoutParams().height = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 44.0f);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 16.0f);

        }else {
            getLayoutParams().height = mDefaultHeight;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mTitleTextView.getLayoutParams();
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
            layoutParams.leftMargin = AMJSONTypesConvertor.getDimensionPXInDIP(getContext(), 0.0f);
        }


        // Set last, after every other style step, for both title and subtitle.
        mTitleTextView.setGravity(Gravity.FILL_HORIZONTAL);
        mSubtitleTextView.setGravity(Gravity.FILL_HORIZONTAL);

    }

    public class MyWebViewClient extends WebViewClient {


        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
        }


        @Override
        public void onPageFinished(WebView view, String url) {

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            return super.shouldInterceptRequest(view, request);
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if(url.contains("chest://")){
                String screenUrl = url.replace("chest://","");
                AMScreenFactory.getInstance().openScreenUrl(getContext(), screenUrl, null);


                return true;
            }

            // Any other URL falls to WebViewClient's default handling.
            return super.shouldOverrideUrlLoading(view, url);

        }

    }


}
