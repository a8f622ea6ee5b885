/*
 * Lists a PDF's pages in a RecyclerView, rendering one bitmap per row as it is bound. onCreate
 * makes a single-thread executor. Each loadDocument closes the current renderer, raises a
 * generation counter and has the executor produce a local file, then posts back to the main
 * thread, where showDocument opens a PdfRenderer over that file. The adapter reads the page count
 * and page bitmaps straight from mRenderer, so the renderer and its descriptor are only touched on
 * the main thread and are closed before every new load and in onDestroy. The front matter toggle
 * reruns the same load with another source and cache name.
 */
package com.evnotra.ammoshell.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evnotra.ammoshell.R;
import com.evnotra.ammoshell.model.AMActionItem;
import com.evnotra.ammoshell.model.AMPDFReference;
import com.evnotra.ammoshell.utils.AMURLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a PDF document, such as a chapter's PDF, as a vertical list of rendered pages
 * (android.graphics.pdf.PdfRenderer). The document comes from the reference's url: a documents
 * path (assets first, then the app data folder) or a web address. For a web address a bundled or
 * stored copy with the same file name is used first (at the documents root or in app_data/pdf/,
 * where the app's content keeps its PDFs), then a copy downloaded earlier, and only then the
 * network; the file is kept in the cache folder. When the reference offers front matter, a menu
 * item switches between it and the document.
 */
public class AMPdfAssetsViewerActivity extends AMBaseActivity {

    /**
     * Keys of the extras read in onCreate; the reference travels as a Serializable, so
     * AMPDFReference has to stay serializable.
     */
    public static final String EXTRA_PDF_REFERENCE = "pdf_reference";
    public static final String EXTRA_PAGE = "page";

    private static final String TAG = AMPdfAssetsViewerActivity.class.getSimpleName();
    /**
     * Subfolder of the cache dir that holds the local copies; the front_matter_ prefix added in
     * loadDocument keeps a front matter copy apart from a document of the same name.
     */
    private static final String CACHE_DIR = "pdf";
    /**
     * Documents folders searched for a bundled copy of a web document, by file name.
     */
    private static final String[] BUNDLED_DIRS = {"", "app_data/pdf/"};
    private static final int MENU_FRONT_MATTER = 1000;
    /**
     * Caps bitmap memory per page: a 595×842 point page at 2048 px is 2048 × 2898 × 4 bytes, about
     * 23.7 MB.
     */
    private static final int MAX_PAGE_WIDTH = 2048;

    private AMPDFReference mReference;
    private int mStartPage;
    /**
     * Picks which of the two sources the next load fetches; only the menu item flips it.
     */
    private boolean mShowingFrontMatter;

    private RecyclerView mPagesView;
    private ProgressBar mProgressBar;
    private TextView mMessageView;
    private final PageAdapter mAdapter = new PageAdapter();

    /**
     * Set in showDocument and released in closeRenderer; the renderer reads through this
     * descriptor, so the two are closed together.
     */
    private ParcelFileDescriptor mFileDescriptor;
    private PdfRenderer mRenderer;
    /**
     * One thread, so the fetches of successive loads in this activity run one after another and do
     * not write the same cache file at once.
     */
    private ExecutorService mExecutor;
    /**
     * Counts loads, so that a load that was overtaken (or outlived the activity) is dropped.
     */
    private int mLoadGeneration;

    /**
     * Opens the viewer on the given document, scrolled to page (0-based).
     */
    public static void startWithPath(Context context, AMPDFReference reference, int page) {
        Intent intent = new Intent(context, AMPdfAssetsViewerActivity.class);
        intent.putExtra(EXTRA_PDF_REFERENCE, reference);
        intent.putExtra(EXTRA_PAGE, page);
        // Starting an activity from a context that is not an activity requires a new task, or the
        // platform refuses the start.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When this returns false, onCreate stops before the executor exists, which is why
        // onDestroy checks mExecutor for null.
        if (!canRestoreActivity(savedInstanceState)) {
            return;
        }
        mReference = (AMPDFReference) getIntent().getSerializableExtra(EXTRA_PDF_REFERENCE);
        mStartPage = getIntent().getIntExtra(EXTRA_PAGE, 0);
        // A reference without a url has nothing to load, and loadDocument would dereference it.
        if (mReference == null || TextUtils.isEmpty(mReference.getUrl())) {
            Log.e(TAG, "No PDF to show");
            finish();
            return;
        }
        setContentView(R.layout.activity_pdf_viewer);
        // The executor must exist before loadDocument, its first user.
        mExecutor = Executors.newSingleThreadExecutor();
        // Views are found first because setupViews uses mPagesView and loadDocument uses the
        // progress and message views.
        findViews();
        setupNavBar();
        setupViews();
        loadDocument();
    }

    @Override
    protected void findViews() {
        super.findViews();
        mPagesView = (RecyclerView) findViewById(R.id.pdf_pages);
        mProgressBar = (ProgressBar) findViewById(R.id.pdf_progress);
        mMessageView = (TextView) findViewById(R.id.pdf_message);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        mPagesView.setLayoutManager(new LinearLayoutManager(this));
        mPagesView.setAdapter(mAdapter);
    }

    @Override
    protected void setupNavBar() {
        super.setupNavBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // An empty title leaves the bar's current title in place.
            if (!TextUtils.isEmpty(mReference.getTitle())) {
                actionBar.setTitle(mReference.getTitle());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The label names the view the item switches to: while front matter is shown, it offers
        // the document.
        if (hasFrontMatter()) {
            MenuItem item = menu.add(Menu.NONE, MENU_FRONT_MATTER, Menu.NONE,
                    mShowingFrontMatter ? R.string.am_pdf_show_document : R.string.am_pdf_show_front_matter);
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_FRONT_MATTER) {
            // The menu is rebuilt so its label follows the new mode; a load still running for the
            // old mode is dropped by the generation check.
            mShowingFrontMatter = !mShowingFrontMatter;
            invalidateOptionsMenu();
            loadDocument();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void fireBarItemAction(AMActionItem actionItem) {
    }

    @Override
    protected void onDestroy() {
        // Raising the generation makes a result still queued on the main thread fail the check in
        // loadDocument, so no renderer is opened after destroy.
        mLoadGeneration++;
        if (mExecutor != null) {
            // A fetch already running may not stop at once on interrupt; its posted result is then
            // discarded by the generation and isDestroyed checks.
            mExecutor.shutdownNow();
        }
        closeRenderer();
        super.onDestroy();
    }

    private boolean hasFrontMatter() {
        // Front matter counts only when the flag is set and a url is present; otherwise no menu
        // item is added.
        return mReference != null && mReference.isShowFrontMatter() && !TextUtils.isEmpty(mReference.getFrontMatterUrl());
    }

    /**
     * Fetches the current document on the background thread, then shows it.
     */
    private void loadDocument() {
        // Each load gets a new number, and its result is shown only if no later load started
        // meanwhile: two quick toggles give loads 2 and 3, and the file of load 2 is ignored.
        final int generation = ++mLoadGeneration;
        // Values are captured here, so the background task never reads mShowingFrontMatter, which
        // the menu can flip while it runs.
        final boolean frontMatter = mShowingFrontMatter;
        final String source = frontMatter ? mReference.getFrontMatterUrl() : mReference.getUrl();
        // Front matter has no file name of its own: a front matter url ending in intro.pdf is
        // looked up as intro.pdf and cached as front_matter_intro.pdf.
        final String bundledName = frontMatter ? lastSegment(source) : documentName();
        final String cacheName = frontMatter ? "front_matter_" + bundledName : bundledName;
        // The requested page applies only to the document; front matter opens at its first page.
        final int startPage = frontMatter ? 0 : mStartPage;

        // The renderer is closed before the adapter is notified, so getItemCount returns 0 and the
        // list stays empty while the new file loads.
        closeRenderer();
        mAdapter.notifyDataSetChanged();
        mMessageView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                // A failed fetch leaves file null, which showDocument turns into the message view.
                try {
                    file = obtainLocalFile(source, bundledName, cacheName);
                } catch (IOException e) {
                    Log.e(TAG, "Cannot get " + source, e);
                }
                final File result = file;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The posted callback can run after finish or destroy, so both are checked
                        // along with the generation.
                        if (generation == mLoadGeneration && !isFinishing() && !isDestroyed()) {
                            showDocument(result, startPage);
                        }
                    }
                });
            }
        });
    }

    private void showDocument(File file, int startPage) {
        mProgressBar.setVisibility(View.GONE);
        if (file != null) {
            try {
                // Kept in a field because the renderer reads from this descriptor until
                // closeRenderer.
                mFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                mRenderer = new PdfRenderer(mFileDescriptor);
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "Cannot open " + file, e);
                closeRenderer();
            }
        }

        int pageCount = mRenderer != null ? mRenderer.getPageCount() : 0;
        // A file that opened but has no pages is handled like a failed one: the renderer is
        // released and the message shown.
        if (pageCount == 0) {
            closeRenderer();
            mMessageView.setVisibility(View.VISIBLE);
        }
        mAdapter.notifyDataSetChanged();
        if (pageCount > 0) {
            // The start page is clamped into range: page 7 of a 5-page file scrolls to index 4,
            // and a negative page to 0.
            mPagesView.scrollToPosition(Math.max(0, Math.min(startPage, pageCount - 1)));
        }
    }

    private void closeRenderer() {
        // Each field is nulled after closing, so repeated calls do nothing; the renderer is closed
        // before the descriptor it reads from.
        if (mRenderer != null) {
            try {
                mRenderer.close();
            } catch (Exception | LinkageError e) {
                Log.w(TAG, "Cannot close the renderer", e);
            }
            mRenderer = null;
        }
        if (mFileDescriptor != null) {
            try {
                mFileDescriptor.close();
            } catch (IOException e) {
                Log.w(TAG, "Cannot close the file", e);
            }
            mFileDescriptor = null;
        }
    }

    private String documentName() {
        String name = mReference.getFileName();
        // An empty file name falls back to the url's last segment, as front matter naming does.
        return TextUtils.isEmpty(name) ? lastSegment(mReference.getUrl()) : name;
    }

    private static String lastSegment(String url) {
        // The query is not part of the last segment, so a url ending in /ch3.pdf?v=1 gives
        // ch3.pdf; a url with no path gives document.pdf, and a slash becomes an underscore so the
        // name stays one file.
        String segment = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(segment)) {
            segment = "document.pdf";
        }
        return segment.replace('/', '_');
    }

    /**
     * A readable, seekable copy of the source, named cacheName in the cache folder. Runs on the
     * background thread.
     */
    private File obtainLocalFile(String source, String bundledName, String cacheName) throws IOException {
        File dir = new File(getCacheDir(), CACHE_DIR);
        // The folder is created on first use; if that fails the load ends with no file.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = new File(dir, cacheName);

        AMURLUtils.AMURLType type = AMURLUtils.AMURLType.fromUrl(source);
        if (type == AMURLUtils.AMURLType.Http) {
            InputStream bundled = null;
            // Each documents folder is tried in order, and the first stream found is copied over
            // the cache file, even when a downloaded copy is already there.
            for (int i = 0; i < BUNDLED_DIRS.length && bundled == null; i++) {
                bundled = AMURLUtils.getStream(this, "documents:///" + BUNDLED_DIRS[i] + bundledName);
            }
            if (bundled != null) {
                copy(bundled, target);
            } else if (!(target.isFile() && target.length() > 0)) {
                download(source, target);
            }
            return target;
        }

        String documentsUrl = type == AMURLUtils.AMURLType.AssetsOrDocuments ? source : "documents:///" + source;
        InputStream local = AMURLUtils.getStream(this, documentsUrl);
        // A local source is copied to the cache file on every load, because the renderer is opened
        // from a file.
        if (local == null) {
            throw new FileNotFoundException(source);
        }
        copy(local, target);
        return target;
    }

    private static void download(String source, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
        // 15 s to connect and 30 s per read; a timeout throws, and the load ends with no file.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            // Any status other than 200 fails the load, including a redirect the connection did
            // not follow.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + source);
            }
            // Written beside the target first, so an interrupted download never counts as a copy.
            File partial = new File(target.getPath() + ".part");
            copy(connection.getInputStream(), partial);
            // If the rename fails the partial file is deleted and the load fails, leaving any
            // earlier target untouched.
            if (!partial.renameTo(target)) {
                partial.delete();
                throw new IOException("Cannot move the download to " + target);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so each copy replaces the old contents.
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            // The input stream is closed here as well, so callers hand its ownership to copy.
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Renders the page at the given width, on a white background (PDF pages are transparent).
     */
    private Bitmap renderPage(int index, int width) {
        PdfRenderer.Page page = mRenderer.openPage(index);
        try {
            // Height keeps the page's aspect ratio: a 595×842 point page at 1080 px width gives
            // round(1080 × 842 / 595) = 1528 px; the max(1, …) calls keep a zero-size page from
            // giving a zero divisor or height.
            int height = Math.max(1, Math.round((float) width * page.getHeight() / Math.max(1, page.getWidth())));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            return bitmap;
        } finally {
            // A PdfRenderer allows one open page at a time, so the page is closed in finally even
            // when rendering throws.
            page.close();
        }
    }

    private static class PageHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        PageHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    private class PageAdapter extends RecyclerView.Adapter<PageHolder> {

        @Override
        public int getItemCount() {
            // The count comes from the live renderer, so closing it and notifying empties the
            // list.
            return mRenderer != null ? mRenderer.getPageCount() : 0;
        }

        @NonNull
        @Override
        public PageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 8 dp on the sides and top of each page and none below, so consecutive pages are one
            // margin apart.
            int margin = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, 0);
            imageView.setLayoutParams(params);
            // With wrap-content height, adjustViewBounds lets the row take the bitmap's aspect
            // ratio.
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setBackgroundColor(Color.WHITE);
            return new PageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull PageHolder holder, int position) {
            // Pages are rendered at the list's inner width; before the first layout that width is
            // 0, so the screen width stands in.
            int width = mPagesView.getWidth() - mPagesView.getPaddingLeft() - mPagesView.getPaddingRight();
            if (width <= 0) {
                width = getResources().getDisplayMetrics().widthPixels;
            }
            // Capped at MAX_PAGE_WIDTH; FIT_CENTER then scales a narrower bitmap to fill the row.
            width = Math.max(1, Math.min(width, MAX_PAGE_WIDTH));
            // Numbers in the description are 1-based: position 0 of 12 pages reads as page 1 of
            // 12.
            holder.imageView.setContentDescription(getString(R.string.am_pdf_page_description, position + 1, getItemCount()));
            try {
                // Rendering happens on the main thread at bind time, one bitmap for each row
                // bound.
                holder.imageView.setImageBitmap(renderPage(position, width));
            } catch (Exception | LinkageError e) {
                Log.e(TAG, "Cannot render page " + position, e);
                holder.imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onViewRecycled(@NonNull PageHolder holder) {
            // Dropping the bitmap when a row is recycled lets it be collected instead of staying
            // in pooled views.
            holder.imageView.setImageDrawable(null);
        }
    }
}
