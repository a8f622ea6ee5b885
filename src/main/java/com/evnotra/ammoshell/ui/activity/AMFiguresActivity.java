/*
 * Full-screen pager of figure images whose URLs and start index come from the screen's custom
 * parameters. onCreate runs readIntent, readInputs, findViews, setupViews and setupNavBar in that
 * order, because the pager needs both the view and the URL list. The share action is pointed at
 * the visible page's image on every page change, and again once the menu exists. Single taps, told
 * apart from swipes and double taps, toggle the action bar over the content.
 */
package com.evnotra.ammoshell.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.ui.adapter.AMFiguresPagerAdapter;
import com.evnotra.ammoshell.ui.view.AMFiguresViewPager;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AMFiguresActivity extends AMBaseActivity {

    private int mStartPosition;
    private List<String> mUrls = new ArrayList<>();
    private AMFiguresViewPager mViewPager;
    private AMFiguresPagerAdapter mFiguresPagerAdapter;
    /**
     * Added to the action bar height so taps over the status bar and action bar do not hide the
     * bar.
     */
    private int mStatusBarHeight;

    /**
     * Armed on touch down and cleared by movement or by an earlier tap's delayed check.
     */
    private boolean mGlobalTap;
    private float mX, mY;
    private long mGlobalTapTimestamp;
    private Handler mHandler = new Handler();
    private ShareActionProvider mShareActionProvider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Translucent bar flags are set before super.onCreate and setContentView so the window
        // draws beneath the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // Repeated here because the parent's early return only leaves the parent's method, so this
        // onCreate would otherwise go on to build the screen.
        if (!canRestoreActivity(savedInstanceState)) {
            restoreToLauncherActivity();
            return;
        }
        setContentView(R.layout.activity_figures);
        mStatusBarHeight = getStatusBarHeight();
        readIntent();
        readInputs();
        findViews();
        setupViews();
        setupNavBar();
    }


    @Override
    protected void readInputs() {
        super.readInputs();
        if (mInputCustomParameters != null) {
            // Unchecked casts; without custom parameters the list stays empty and the start
            // position stays 0.
            mUrls = (List<String>) mInputCustomParameters.get("urls");
            mStartPosition = (int) mInputCustomParameters.get("start_position");
        }
    }

    @Override
    protected void findViews() {
        super.findViews();
        mViewPager = (AMFiguresViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        setupViewPager();
    }

    @Override
    protected void setupNavBar() {
        // Below KitKat the usual model-based nav bar is applied. From KitKat on it is skipped and
        // the bar is made fully transparent instead, because Color.parseColor reads the first byte
        // of the hex string as alpha and here it is zero.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            super.setupNavBar();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000ff")));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Calls super at the end, which also adds the model's nav bar buttons after the share
        // item.
        getMenuInflater().inflate(R.menu.figures_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // The pager may already be set up with the provider still null, so the share intent is set
        // again here once the provider exists.
        if (mViewPager != null && !mUrls.isEmpty()) {
            setupShareIntent(mUrls.get(mViewPager.getCurrentItem()));
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setupShareIntent(String url) {
        if (mShareActionProvider == null) {
            return;
        }
        // Handle the share Action
        try {
            String authorities = getString(R.string.authority);
            final File shareFile = AMURLUtils.getFileForSharing(this, url);
            Intent sharingIntent = ShareCompat.IntentBuilder.from(this)
                    .setType("image/*")
                    .setStream(FileProvider.getUriForFile(this, authorities, shareFile))
                    .getIntent();
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareActionProvider.setShareIntent(sharingIntent);
        } catch (Exception e) {
            Log.e("AMFiguresActivity", "Error sharing the file", e);
            Toast.makeText(this, "There was an error sharing the image", Toast.LENGTH_LONG).show();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name and returns 0 when it is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Tap detection runs before the event reaches the views, and the event is always passed on so
     * the pager still gets swipes.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mGlobalTap = true;
                mX = ev.getX();
                mY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs only if no later tap has ended within 500 ms. Example: taps ending
                        // at 0 and 200 ms; at 500 ms the first check sees 300 ms elapsed, skips
                        // and clears the flag, so the second check at 700 ms does nothing either.
                        if (mGlobalTap && System.currentTimeMillis() - mGlobalTapTimestamp >= 500) {
                            if (getSupportActionBar().isShowing()) {
                                // While the bar is shown, only taps below the bar and status bar
                                // hide it; while it is hidden, any tap shows it again.
                                if (mY > (getSupportActionBar().getHeight() + mStatusBarHeight)) {
                                    getSupportActionBar().hide();
                                }
                            } else {
                                getSupportActionBar().show();
                            }
                        }
                        mGlobalTap = false;
                    }
                }, 500);
                mGlobalTapTimestamp = System.currentTimeMillis();
                break;
            default:
                // Movement of more than 10 px on either axis turns the gesture into a drag rather
                // than a tap.
                if (Math.abs(mX - ev.getX()) > 10 || Math.abs(mY - ev.getY()) > 10) {
                    mGlobalTap = false;
                }
        }
        return super.dispatchTouchEvent(ev);
    }


    private void setupViewPager() {
        mFiguresPagerAdapter = new AMFiguresPagerAdapter(this, mUrls);
        mViewPager.setAdapter(mFiguresPagerAdapter);
        // Position 0 is already the pager's default, and out-of-range values are ignored.
        if (mStartPosition < mUrls.size() && mStartPosition > 0)
            mViewPager.setCurrentItem(mStartPosition);
        if (!mUrls.isEmpty())
            setupShareIntent(mUrls.get(mViewPager.getCurrentItem()));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the share target in step with the visible page.
                setupShareIntent(mUrls.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * This screen handles no bar item actions.
     */
    @Override
    protected void fireBarItemAction(AMActionItem actionItem) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After permission request 901, once write access to external storage is granted, the
        // share intent for the current page is built again.
        if (requestCode == 901 && checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            setupShareIntent(mUrls.get(mViewPager.getCurrentItem()));
        }
    }
}
