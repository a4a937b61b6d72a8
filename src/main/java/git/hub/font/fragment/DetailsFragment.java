/*
 * Shows the details of one font row, read by id from either the font table or the download table,
 * and keeps its buttons and progress bar in step with that font's download state. The states are
 * queued, downloading, parsing the downloaded apk, ready, or not downloaded. A download is started
 * through the platform DownloadManager and recorded as a row in the download table. A
 * ContentObserver on that row re-queries it on every change and redraws the controls. Once the
 * font files exist, the preview pager is rebuilt with pages drawn in the font. On single-panel
 * screens the layout scales in from the thumbnail bounds passed in the arguments, and it can scale
 * back out.
 */
package git.hub.font.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import git.hub.font.App;
import git.hub.font.DownloadFileObserver;
import git.hub.font.MainActivity;
import git.hub.font.adapter.PreviewsAdapter;
import git.hub.font.installer.ExpertsInstaller;
import git.hub.font.installer.Installer;
import git.hub.font.installer.InstallerFactory;
import git.hub.font.installer.InstallerTask;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.provider.download.DownloadColumns;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.download.DownloadCursor;
import git.hub.font.provider.download.DownloadSelection;
import git.hub.font.provider.font.FontColumns;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.service.ParseFontService;
import git.hub.font.typeface.TypefaceFetcher;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Helpers;
import git.hub.font.utils.ThemeUtil;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;
import git.hub.font.widget.LocalTextView;
import git.hub.font.widget.ProgressBarWithText;
import git.hub.font.x.AppsListActivity;
import git.hub.font.x.adapter.Download;

import java.io.File;

import org.alvezo.ui.Ads;

/**
 * Serves as the click listener for the download, cancel and set-to-app buttons; onClick tells them
 * apart by view id.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Cached key for the three paths below: initFontPath recomputes them only when a different URL
     * arrives, so they always belong to mUrl.
     */
    private String mUrl;
    private String mEnPath;
    private String mZhPath;
    private String mApkPath;

    /**
     * for animation
     */
    int mLeftDelta;
    int mTopDelta;
    float mWidthScale;
    float mHeightScale;
    /**
     * Shared by every instance; the enter animation decelerates and the exit slide accelerates.
     */
    private static final TimeInterpolator sDecelerator = new DecelerateInterpolator();
    private static final TimeInterpolator sAccelerator = new AccelerateInterpolator();
    /**
     * for animation
     */
    private View mLayout;
    private ViewPager mViewPager;
    private CirclePageIndicator mIndicator;
    /**
     * Created once with the fragment; updatePreviewPager swaps its pages through setData rather
     * than making a new adapter.
     */
    private PreviewsAdapter mAdapter = new PreviewsAdapter();
    /**
     * Parallel to mPreviewTexts: index i of each array is the page view and the indicator title of
     * the same page.
     */
    private View[] mPreviewViews;
    private String[] mPreviewTexts;
    /**
     * Download id passed to DownloadManager.remove on cancel. It comes from the row's downid
     * column, which is -1 for rows inserted from files already on disk.
     */
    private long mDownloadManagerId;
    /**
     * Wraps the last download row read. When opened from the downloads list it wraps the same
     * cursor as mFontCursor, which is why the close checks compare wrapped cursors.
     */
    private DownloadCursor mDownloadCursor;
    private FontCursor mFontCursor;
    private TextView mFontNameView;
    private Button mDownloadBtn;
    private View mAppFontSetBtn;
    private View mCancelDownloadBtn;
    private TextView mFontSize;
    private LocalTextView mFontLanguage;
    private String mLocale;
    private TypefaceFetcher mFetcher;
    private ProgressBarWithText mProgressBar;
    private long mUpdateId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that setDataToUi, which runs from onCreateView, can already use it.
        mFetcher = new TypefaceFetcher(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        mLayout = view.findViewById(R.id.font_layout);
        mViewPager = (ViewPager) view.findViewById(R.id.pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        mFontNameView = (TextView) view.findViewById(R.id.font_name);
        mFontSize = (TextView) view.findViewById(R.id.font_size);
        mFontLanguage = (LocalTextView) view.findViewById(R.id.font_language);

        mDownloadBtn = (Button) view.findViewById(R.id.download_btn);
        mAppFontSetBtn = view.findViewById(R.id.set_app_btn);
        // Initial state only; the state methods called from setupData hide or show the button
        // again.
        setAppFontBtn(View.VISIBLE);

        mCancelDownloadBtn = view.findViewById(R.id.cancel_download_btn);
        mProgressBar = (ProgressBarWithText) view.findViewById(R.id.download_progress);
        // Starts the bar from an empty state; the download-state methods fill it later.
        mProgressBar.setProgress(0);
        mProgressBar.setLeftText("");
        mProgressBar.setRightText("0%");
        mDownloadBtn.setOnClickListener(this);
        mCancelDownloadBtn.setOnClickListener(this);
        mAppFontSetBtn.setOnClickListener(this);

        mOtherLayout = view.findViewById(R.id.other_layout);

        // In two-panel mode the layout is hidden and no enter animation is set up.
        if (!UIUtils.hasTwoPanel(getActivity())) {
            initAnimation(savedInstanceState);
        } else {
            mLayout.setVisibility(View.GONE);
        }
        // The arguments must carry "id"; the "downloads" flag read in setupData decides which
        // table that id belongs to.
        Bundle args = getArguments();
        long id = args.getLong("id");
        // Runs before onActivityCreated attaches the adapter, so the pager content built here is
        // rebuilt there as well.
        setupData(id);
        return view;
    }

    private void initAnimation(Bundle savedInstanceState) {
        if (mLayout != null) {
            Bundle bundle = getArguments();

            // These bounds are compared with getLocationOnScreen below, so they are taken as
            // screen coordinates. A missing key reads as 0.
            final int thumbnailTop = bundle.getInt("fonter.top");
            final int thumbnailLeft = bundle.getInt("fonter.left");
            final int thumbnailWidth = bundle.getInt("fonter.width");
            final int thumbnailHeight = bundle.getInt("fonter.height");
            mOriginalOrientation = bundle.getInt("fonter.orientation");
            // A restored instance skips the enter animation, and the deltas and scales stay 0.
            if (savedInstanceState == null) {
                ViewTreeObserver observer = mLayout.getViewTreeObserver();
                observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed on the first call so the deltas are measured and the animation
                        // started only once, after layout has given mLayout its size.
                        mLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        int[] screenLocation = new int[2];
                        mLayout.getLocationOnScreen(screenLocation);
                        mLeftDelta = thumbnailLeft - screenLocation[0];
                        mTopDelta = thumbnailTop - screenLocation[1];

                        // For example, a 200x100 thumbnail over an 800x400 layout gives 0.25 for
                        // both scales; a thumbnail at left 40 over a layout at left 0 gives
                        // mLeftDelta 40.
                        mWidthScale = (float) thumbnailWidth / mLayout.getWidth();
                        mHeightScale = (float) thumbnailHeight / mLayout.getHeight();

                        runEnterAnimation();

                        // Returning true lets this first frame draw, now with the start transform
                        // that runEnterAnimation has just applied.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * The requested visibility applies only when the show-set-to-app preference is on; otherwise
     * the button stays INVISIBLE whatever state is passed.
     */
    private void setAppFontBtn(int visiable) {
        boolean show = Pref.isShowSetToApp(getActivity());
        if (!show) {
            mAppFontSetBtn.setVisibility(View.INVISIBLE);
        } else {
            mAppFontSetBtn.setVisibility(visiable);
        }
    }

    /**
     * Expects mFontCursor to be on its row. mLocale is set here and is later split by
     * updatePreviewPager.
     */
    private void setDataToUi() {
        mFontNameView.setText(mFontCursor.getName());
        String size = Tools.getSizeString(mFontCursor.getSize());
        mFontSize.setText(size);
        mLocale = mFontCursor.getLocale();
        mFontLanguage.setRawText(mLocale);
        String purl = Tools.getPreviewFontUrl(mFontCursor.getPurl());
        // Hands the full preview URL and the name view to the fetcher.
        mFetcher.loadImage(purl, mFontNameView);
    }

    Typeface mEnTypeface;
    /**
     * The Handler is bound to the looper of the thread that constructs the fragment, so onChange
     * runs there. Each change re-queries the row via updateDownloadStatus.
     */
    private ContentObserver mContentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            updateDownloadStatus();
        }
    };
    private Uri mDownloadUri;
    private int mDownloadStatus;
    /**
     * Guards registerContentObserver so the observer is registered only once. A later call with
     * another URI is ignored, so the observer stays on the first row.
     */
    private boolean mContentObserverRegisted;
    /**
     * Columns that DownloadCursor reads for status, progress and ids. Used for every query against
     * the download table here.
     */
    private static final String[] PROJECTION = new String[]{
            "_id",
            "bytessofar",
            "status",
            "fid",
            "size",
            "downid",
    };

    /**
     * Loads the row for id and derives the UI state. From the downloads list, the one cursor
     * serves as both the font row and its download state. From the font list, the download row is
     * looked up by fid. If none exists, the state comes from the files on disk and a row is
     * inserted to match.
     */
    private void setupData(long id) {
        Activity activity = getActivity();
        ContentResolver cr = activity.getContentResolver();
        boolean fromDl = getArguments().getBoolean("downloads");
        Uri uri;
        if (fromDl) {
            uri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, id);
        } else {
            uri = ContentUris.withAppendedId(FontColumns.CONTENT_URI, id);
        }

        Cursor cursor = cr.query(uri, null, null, null, null);
        // An empty or null result changes nothing, so the previously shown font stays on screen.
        if (cursor != null && cursor.moveToFirst()) {
            // updateFont can call this again on a live fragment, so the previous font cursor is
            // released before it is replaced.
            if (mFontCursor != null) {
                mFontCursor.close();
            }
            mFontCursor = new FontCursor(cursor);
            String url = mFontCursor.getUrl();
            initFontPath(url);
            setDataToUi();
            if (fromDl) {
                // The same cursor is passed on; syncDwonloadStatusUi keeps it open because
                // mFontCursor still reads it.
                syncDwonloadStatusUi(cursor);
            } else {
                long fid = mFontCursor.getFid();
                DownloadSelection sel = new DownloadSelection();
                sel.fid(fid);
                // Only the columns in PROJECTION are fetched, filtered by the font's fid through
                // the generated selection and arguments.
                Cursor dc = cr.query(DownloadColumns.CONTENT_URI,
                        PROJECTION, sel.sel(), sel.args(), null);
                if (dc != null && dc.moveToFirst()) {
                    syncDwonloadStatusUi(dc);
                } else {
                    // An empty cursor is closed here, while a non-empty one is kept by
                    // syncDwonloadStatusUi.
                    if (dc != null) {
                        dc.close();
                    }
                    int status = syncDownloadStatus(url);
                    mDownloadStatus = status;
                    // Status 5 means the files are complete. The inserted row records that with -1
                    // for both the byte count and the download id, since no DownloadManager job
                    // exists. No observer is registered in this case.
                    if (status == 5) {
                        DownloadContentValues values = Tools.getDownloadValuesFromFontCursor(mFontCursor);
                        values.putStatus(5);
                        values.putBytessofar(-1L);
                        values.putDownid(-1L);
                        mDownloadUri = values.insert(cr);

                        fontReady();
                    } else if (status == 3) {
                        File apk = new File(mApkPath);
                        DownloadContentValues values = Tools.getDownloadValuesFromFontCursor(mFontCursor);
                        values.putStatus(3);
                        values.putBytessofar(apk.length());
                        values.putDownid(-1L);
                        mDownloadUri = values.insert(cr);
                        // Registered before the service starts, so that any later change to the
                        // new row refreshes the UI.
                        registerContentObserver(mDownloadUri);

                        updateUnzipDownloadUi();
                        startParseFontService();
                    } else {
                        updateNotDownloadUi();
                    }
                }


            }

        } else if (cursor != null) {
            cursor.close();
        }
    }

    private void startParseFontService() {
        Activity activity = getActivity();
        // Does nothing without a row URI or while detached; the service receives the row URI as
        // the intent's data.
        if (mDownloadUri != null && activity != null) {
            Intent service = new Intent(activity, ParseFontService.class);
            service.setData(mDownloadUri);
            activity.startService(service);
        }
    }

    private void initFontPath(String url) {
        // Example: calling again with the same URL keeps the three paths as they are, while a new
        // URL recomputes all of them.
        if (mUrl == null || !mUrl.equals(url)) {
            mUrl = url;
            mApkPath = Tools.getDownloadFilePath(url).getAbsolutePath();
            mEnPath = Tools.getEnTTFFile(url).getAbsolutePath();
            mZhPath = Tools.getZhTTFFile(url).getAbsolutePath();
        }
    }

    /**
     * The cursor is kept in mDownloadCursor until the next one replaces it or onDestroy closes it;
     * the one replaced is closed unless it is the font row's own cursor, which mFontCursor still
     * reads. A status outside 0, 1, 3 and 5 leaves the UI as it was.
     */
    private void syncDwonloadStatusUi(Cursor cursor) {
        DownloadCursor downCursor = new DownloadCursor(cursor);
        if (mDownloadCursor != null
                && mDownloadCursor.getWrappedCursor() != mFontCursor.getWrappedCursor()) {
            mDownloadCursor.close();
        }
        mDownloadCursor = downCursor;
        // Set before the switch, so that fontReady and updatePreviewPager see the new status when
        // they run.
        mDownloadStatus = downCursor.getStatus();
        mDownloadManagerId = downCursor.getDownid();
        // Queued, downloading and parsing all register the row observer and start the file
        // observer; ready only redraws. Both register calls do nothing after their first use.
        switch (mDownloadStatus) {
            case 0:
                // queued
                observerDownload(downCursor);
                registerDownloadObserver(downCursor.getId());
                prepareDownloading();
                break;
            case 1:
                // downloading
                registerDownloadObserver(downCursor.getId());
                observerDownload(downCursor);
                fontDownloading(downCursor.getBytessofar(), downCursor.getSize());
                break;
            case 3:
                // parsing the downloaded apk
                registerDownloadObserver(downCursor.getId());
                observerDownload(downCursor);
                updateUnzipDownloadUi();
                break;
            case 5:
                // font files ready
                fontReady();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the row URI from the download row's _id, and keeps it for updateDownloadStatus and
     * cancelDownload.
     */
    private void registerDownloadObserver(long id) {
        mDownloadUri = ContentUris.withAppendedId(DownloadColumns.CONTENT_URI, id);
        registerContentObserver(mDownloadUri);
    }

    /**
     * Expects size greater than zero.
     */
    private void fontDownloading(long bytes, long size) {
        mDownloadBtn.setVisibility(View.INVISIBLE);
        setAppFontBtn(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(false);
        // Multiplying by 100 before dividing keeps integer precision: 512000 of 2048000 bytes
        // gives 51200000 / 2048000 = 25, while bytes / size alone would give 0.
        int persent = (int) (100L * bytes / size);
        mProgressBar.setProgress(persent);
        mProgressBar.setRightText(persent + "%");
        mProgressBar.setLeftText(Tools.getProgressBarSizeString(bytes, size));
        mCancelDownloadBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Queued state: the amount to download is not known yet, so the bar is indeterminate and
     * carries only a label.
     */
    private void prepareDownloading() {
        mDownloadBtn.setVisibility(View.INVISIBLE);
        setAppFontBtn(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setRightText("");
        mProgressBar.setLeftText(R.string.downloading_font_apk);
        mCancelDownloadBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the previews, because the pager has font pages only once mDownloadStatus is 5. The
     * download button now reads as set system font, and onClick picks setFontToSystem by the same
     * status.
     */
    private void fontReady() {
        updatePreviewPager();
        mDownloadBtn.setVisibility(View.VISIBLE);
        setAppFontBtn(View.VISIBLE);
        mDownloadBtn.setText(R.string.set_system_font);
        mProgressBar.setVisibility(View.INVISIBLE);
        mCancelDownloadBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * The apk is fully downloaded, so the bar shows 100% but spins while the font files are
     * extracted.
     */
    private void updateUnzipDownloadUi() {
        mDownloadBtn.setVisibility(View.INVISIBLE);
        setAppFontBtn(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mCancelDownloadBtn.setVisibility(View.VISIBLE);
        mProgressBar.setLeftText(getString(R.string.parsing_font_apk));
        mProgressBar.setRightText("100%");
        mProgressBar.setProgress(100);
        mProgressBar.setIndeterminate(true);
    }

    /**
     * Also restores the download label, which fontReady may have replaced.
     */
    private void updateNotDownloadUi() {
        mDownloadBtn.setText(R.string.download);
        mDownloadBtn.setVisibility(View.VISIBLE);
        setAppFontBtn(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mCancelDownloadBtn.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is attached here rather than in onCreateView. The rebuild that follows makes
        // sure the pager has at least the thumbnail page, even when the font is not ready.
        mViewPager.setAdapter(mAdapter);
        mIndicator.setViewPager(mViewPager);
        updatePreviewPager();
        showAd();
    }

    /**
     * Page order: index 0 is the thumbnail; when ready, index 1 is an English sample and one page
     * per locale follows; the ad, if any, takes the last index. Example: locale "zh,en" with an ad
     * gives 2 + 2 + 1 = 5 pages, titled "", "#", the two local names, and "*".
     */
    private void updatePreviewPager() {
        ImageView iv = new ImageView(getActivity());

        // Tints the thumbnail with the theme's navdrawer_normal_color.
        int selectedColor = ThemeUtil.getThemeColor(getActivity(), R.attr.navdrawer_normal_color);
        iv.setColorFilter(selectedColor);
        View adItem = Ads.createAdView(getActivity());
        int ad = 0;
        if (adItem != null) {
            ad = 1;
        }
        if (mDownloadStatus == 5) {
            // mLocale is a comma-separated list and must be set, which setDataToUi does before any
            // ready state is reached.
            String[] language = mLocale.split(",");
            mPreviewTexts = new String[language.length + 2 + ad];
            mPreviewViews = new View[language.length + 2 + ad];
            try {
                // If the English file fails to load, mEnTypeface is null and the default typeface
                // shows, not the one of a font shown before.
                mEnTypeface = Typeface.createFromFile(mEnPath);
            } catch (Exception e) {
                mEnTypeface = null;
            }
            Typeface tf;
            // If the Chinese file cannot be loaded, the locale pages and ad texts fall back to the
            // English typeface, or to the default when that is null too.
            try {
                tf = Typeface.createFromFile(mZhPath);
            } catch (Exception e1) {
                tf = mEnTypeface;
            }

            // The ad view keeps its text views as tags keyed by view id; each one found is drawn
            // in the font.
            if (adItem != null) {
                setTypeface(adItem, tf, R.id.name);
                setTypeface(adItem, tf, R.id.description);
                setTypeface(adItem, tf, R.id.size);
                setTypeface(adItem, tf, R.id.actions);
            }

            TextView ov = new TextView(getActivity());
            mPreviewViews[1] = ov;
            mPreviewTexts[1] = "#";
            ov.setPadding(0, 12, 0, 0);
            ov.setText(getText(null));
            ov.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            ov.setTypeface(mEnTypeface);
            // Tapping the English sample switches between the font and the default typeface, so
            // the two can be compared. With no English typeface it stays on the default.
            ov.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    TextView tv = (TextView) v;
                    Typeface tf1 = tv.getTypeface();
                    if (mEnTypeface != null && mEnTypeface.equals(tf1)) {
                        tv.setTypeface(null);
                    } else {
                        tv.setTypeface(mEnTypeface);
                    }
                }
            });

            // Page i + 2 shows the preview text for locale i, titled with that locale's local
            // name.
            for (int i = 0; i < language.length; i++) {
                mPreviewTexts[i + 2] = Helpers.getLocalText(getActivity(), language[i]);

                TextView v = new TextView(getActivity());
                mPreviewViews[i + 2] = v;
                v.setPadding(0, 12, 0, 0);
                v.setText(Helpers.getPreviewText(getActivity(), language[i]));
                v.setTypeface(tf);
            }
        } else {
            // Not ready: only the thumbnail page, plus the ad when present.
            mPreviewTexts = new String[1 + ad];
            mPreviewViews = new View[1 + ad];
        }
        mPreviewTexts[0] = "";
        mPreviewViews[0] = iv;
        if (adItem != null) {
            // In both branches the arrays were sized with room for the ad, so it takes the last
            // slot.
            mPreviewTexts[mPreviewTexts.length - 1] = "*";
            mPreviewViews[mPreviewTexts.length - 1] = adItem;
            adItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards the clicked view's two tags, as strings, to the ad click handler.
                    Ads.onClickAd(getActivity(), v.getTag(R.id.ad).toString(), v.getTag(R.id.about).toString());
                }
            });
        }


        // Clears the old page views from the pager before the adapter receives the new array.
        mViewPager.removeAllViews();
        mAdapter.setData(mPreviewViews);

        // The placeholder is shown both while loading and on failure; with no font row the
        // thumbnail page stays blank.
        if (mFontCursor != null) {
            String url = Tools.getFullUrl(mFontCursor.getThumburl());
            Picasso.with(getActivity())
                    .load(url)
                    .placeholder(R.drawable.web_hi_res)
                    .error(R.drawable.web_hi_res)
                    .into(iv);
        }
        // Titles go to the indicator in the same order as the pages.
        mIndicator.setTexts(mPreviewTexts);
    }

    /**
     * Any exception, for example a tag that is not a TextView, is printed and ignored, so one bad
     * tag does not stop the remaining calls.
     */
    private void setTypeface(View adItem, Typeface tf, int viewId) {
        try {
            TextView tv = (TextView) adItem.getTag(viewId);
            if (tv != null) {
                tv.setTypeface(tf);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Fills the other-language label into the other_preview_text format string; the result does
     * not depend on the argument.
     */
    private CharSequence getText(String name) {
        String label = getString(R.string.other_language_preview_label);
        return getString(R.string.other_preview_text, label);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause has already stopped the file observer, so here it is only dropped; the flag
        // reset lets a new one be created.
        mObserverAdded = false;
        mObserver = null;
        // Unregistered only if it was registered. The observer field is nulled afterwards, so
        // registration is not attempted again.
        if (mContentObserverRegisted) {
            ContentResolver cr = getActivity().getContentResolver();
            cr.unregisterContentObserver(mContentObserver);
            mContentObserver = null;
            mContentObserverRegisted = false;
        }
        mPreviewTexts = null;
        mPreviewViews = null;
        if (mFontCursor != null) {
            mFontCursor.close();
        }
        if (mDownloadCursor != null) {
            mDownloadCursor.close();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The caller's bundle must hold "id"; on single-panel screens it should also carry the
     * fonter.* thumbnail bounds and orientation for the animations.
     */
    public static DetailsFragment newInstance(Bundle args) {
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No thumbnail bounds are added here. On a single-panel screen they read as 0, so the enter
     * animation grows from a zero-size box at the screen origin.
     */
    public static DetailsFragment newInstance(long id, boolean fromDownload) {
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putBoolean("downloads", fromDownload);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_app_btn:
                setFontToApp();
                break;
            case R.id.download_btn:
                // The same button installs the font when the status is 5 and starts a download
                // otherwise.
                if (mDownloadStatus == 5) {
                    setFontToSystem();
                } else {
                    downloadFont();
                }
                break;
            case R.id.cancel_download_btn:
                cancelDownload();
                break;
        }

    }

    /**
     * The factory chooses the installer, and onPreInstall can veto. An experts installer first
     * asks through a chooser dialog; any other installer runs in an InstallerTask.
     */
    private void setFontToSystem() {
        Activity activity = getActivity();
        if (activity != null) {
            Installer installer = InstallerFactory.getInstaller(activity);
            Download download = new Download(mFontCursor);
            if (installer.onPreInstall(activity, download)) {
                if (installer instanceof ExpertsInstaller) {
                    Tools.showExpertsFontChooseDialog(activity, download, (ExpertsInstaller) installer);
                } else {
                    new InstallerTask(activity, download).myExecute(installer);
                }
            }
        }
    }

    /**
     * Hands the Chinese TTF path for the current URL and the font name to the app list under
     * "path_key" and "name_key".
     */
    private void setFontToApp() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, AppsListActivity.class);
            String name = mFontCursor.getName();
            String url = mFontCursor.getUrl();
            String path = Tools.getZhTTFFile(url).getAbsolutePath();
            intent.putExtra("path_key", path);
            intent.putExtra("name_key", name);
            activity.startActivity(intent);
        }
    }

    /**
     * The cancel button is visible only in states where mDownloadUri has been set. Both the
     * DownloadManager job and the provider row are removed, and the controls return to the
     * not-downloaded state.
     */
    private void cancelDownload() {
        Activity activity = getActivity();
        if (activity != null) {
            DownloadManager mgr = (DownloadManager) activity
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            mgr.remove(mDownloadManagerId);
            activity.getContentResolver().delete(mDownloadUri, null, null);
            updateNotDownloadUi();
        }
    }

    /**
     * Returns -1 if the apk is missing or its length differs from the row's size. It returns 5 if
     * the English file exists and either the locale is exactly "en" or the Chinese file exists.
     * Otherwise it returns 3. Example: locale "zh,en" with only the English file present gives 3.
     */
    private int syncDownloadStatus(String url) {
        initFontPath(url);
        File file = new File(mApkPath);
        long size = mFontCursor.getSize();
        int status = 5;
        if (!file.exists() || file.length() != size) {
            status = -1;
        } else {
            File en = new File(mEnPath);
            File zh = new File(mZhPath);
            if ((!en.exists() || !(mFontCursor.getLocale().equals("en"))) && (!en.exists() || !zh.exists())) {
                status = 3;
            }
        }
        return status;
    }

    private void downloadFont() {
        Activity activity = getActivity();
        if (activity != null) {
            long size = mFontCursor.getSize();
            String url = mFontCursor.getUrl();

            int status = syncDownloadStatus(url);
            if (status == 3 || status == 5) {

            } else {


                File file = new File(mApkPath);

                // A partial or stale apk is deleted before the new download is written to the same
                // destination.
                if (file.exists()) {
                    file.delete();
                }
                DownloadManager mgr = (DownloadManager) activity
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(Tools.getFullUrl(url));
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.addRequestHeader("fonter", "1.1");
                Uri destination = Uri.fromFile(file);
                request.setDestinationUri(destination);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setTitle(mFontCursor.getName());
                request.setVisibleInDownloadsUi(false);
                long downId = 0;
                try {
                    // enqueue can throw, for example when the download manager is disabled. The
                    // method then returns before any row is inserted or any state changes.
                    downId = mgr.enqueue(request);
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.download_mgr_disabled,
                            Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    return;
                }
                mDownloadManagerId = downId;
                // The row starts as queued (0) and carries the DownloadManager id; its URI becomes
                // the one observed and cancelled.
                DownloadContentValues values = Tools.getDownloadValuesFromFontCursor(mFontCursor);
                values.putDownid(downId);
                values.putStatus(0);
                Uri downUri = values.insert(activity.getContentResolver());
                mDownloadUri = downUri;
                long id = mFontCursor.getFid();
                registerContentObserver(downUri);
                // Watches the apk's parent directory, with the new download id and the font id.
                observerDownload(file.getAbsolutePath(), downId, id);
                prepareDownloading();
                // Refreshes the downloaded ids off the main thread once the new row exists.
                updateDownloadedIds();
            }
        }
    }

    /**
     * Passing false for descendants limits notifications to this exact row URI.
     */
    private void registerContentObserver(Uri uri) {
        if (!mContentObserverRegisted) {
            mContentObserverRegisted = true;
            ContentResolver cr = getActivity().getContentResolver();
            cr.registerContentObserver(uri, false, mContentObserver);
        }
    }

    /**
     * Re-reads the observed row. If the row has gone, for example deleted by cancelDownload,
     * everything is reset to the not-downloaded state.
     */
    protected void updateDownloadStatus() {
        if (mDownloadUri != null && getActivity() != null) {
            Cursor c = getActivity().getContentResolver().query(mDownloadUri, PROJECTION, null, null, null);
            if (c != null && c.moveToFirst()) {
                syncDwonloadStatusUi(c);
            } else {
                mDownloadUri = null;
                // the stored cursor is closed as in syncDwonloadStatusUi
                if (mDownloadCursor != null
                        && mDownloadCursor.getWrappedCursor() != mFontCursor.getWrappedCursor()) {
                    mDownloadCursor.close();
                }
                mDownloadCursor = null;
                // -1 matches the not-downloaded status of syncDownloadStatus, so onClick starts a
                // fresh download.
                mDownloadStatus = -1;
                mDownloadManagerId = 0;
                updateNotDownloadUi();
            }
            if (c != null) {
                c.close();
            }
        }

    }

    private boolean mObserverAdded;
    private DownloadFileObserver mObserver;

    /**
     * Starts at most once per fragment; the observer created here is restarted by onResume and
     * stopped by onPause.
     */
    private void observerDownload(String path, long downId, long id) {
        if (!mObserverAdded) {
            mObserverAdded = true;
            File file = new File(path);
            String parent = file.getParent();
            if (mObserver == null) {
                mObserver = new DownloadFileObserver(getActivity(), parent, downId, id);
            }
            mObserver.startWatching();
        }
    }

    /**
     * Uses mApkPath, so initFontPath must have run for this font.
     */
    private void observerDownload(DownloadCursor c) {
        observerDownload(mApkPath, c.getDownid(), c.getFid());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mObserver != null) {
            mObserver.startWatching();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mObserver != null) {
            mObserver.stopWatching();
        }
    }

    private int mOriginalOrientation;
    private View mOtherLayout;

    /**
     * The enter animation scales the layout in from its previous thumbnail
     * size/location. When the layout is in place, the other layout slides up
     * and fades in.
     */
    @SuppressLint("NewApi")
    public void runEnterAnimation() {
        // Scaled by the app-wide factor: with a factor of 1 the layout animates for 500 ms and the
        // other layout for 250 ms.
        final long duration = (long) (500f * MainActivity.sAnimatorScale);

        // Set starting values for properties we're going to animate. These
        // values scale and position the full size version down to the thumbnail
        // size/location, from which we'll animate it back up
        mLayout.setPivotX(0);
        mLayout.setPivotY(0);
        mLayout.setScaleX(mWidthScale);
        mLayout.setScaleY(mHeightScale);
        mLayout.setTranslationX(mLeftDelta);
        mLayout.setTranslationY(mTopDelta);

        // We'll fade the other layout in later
        mOtherLayout.setAlpha(0);

        // Animate scale and translation to go from thumbnail to full size
        ViewPropertyAnimator animator =
                mLayout.animate().setDuration(duration).
                        scaleX(1).scaleY(1).
                        translationX(0).translationY(0).
                        setInterpolator(sDecelerator);

        // withEndAction needs API 16; older versions get the same follow-up from an end listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            animator.withEndAction(new Runnable() {
                @Override
                public void run() {
                    // Starts the other layout one height below its place, so it slides up while
                    // fading in.
                    mOtherLayout.setTranslationY(mOtherLayout.getHeight());
                    mOtherLayout.animate().setDuration(duration / 2).
                            translationY(0).alpha(1).
                            setInterpolator(sDecelerator);
                }
            });
        } else {
            animator.setListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    mOtherLayout.setTranslationY(mOtherLayout.getHeight());
                    mOtherLayout.animate().setDuration(duration / 2).
                            translationY(0).alpha(1).
                            setInterpolator(sDecelerator);
                }
            });
        }
    }

    /**
     * The exit animation is basically a reverse of the enter animation, except that if
     * the orientation has changed the layout shrinks toward its center and fades out.
     *
     * @param endAction This action gets run after the animation completes
     */
    @SuppressLint("NewApi")
    public void runExitAnimation(final Runnable endAction) {
        if (mLayout != null) {
            final long duration = (long) (500f * MainActivity.sAnimatorScale);
            boolean fadeOut = false;
            // mOriginalOrientation comes from the arguments in initAnimation. A rotation since
            // then makes the stored thumbnail bounds stale, so the layout shrinks in place
            // instead.
            if (getResources().getConfiguration().orientation
                    != mOriginalOrientation) {
                // If the orientation is different, scale around the center
                // without translation and fade the layout out.
                mLayout.setPivotX(mLayout.getWidth() / 2);
                mLayout.setPivotY(mLayout.getHeight() / 2);
                mLeftDelta = 0;
                mTopDelta = 0;
                fadeOut = true;
            }

            // Slide the other layout out first, then animate the layout back to thumbnail size/location
            ViewPropertyAnimator animator = mOtherLayout.animate()
                    .translationY(mOtherLayout.getHeight()).alpha(0).setDuration(duration / 2)
                    .setInterpolator(sAccelerator);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final boolean fade = fadeOut;
                animator.withEndAction(new Runnable() {
                    public void run() {
                        mLayout.animate().setDuration(duration)
                                .scaleX(mWidthScale).scaleY(mHeightScale)
                                .translationX(mLeftDelta).translationY(mTopDelta)
                                .withEndAction(endAction);
                        if (fade) {
                            mLayout.animate().alpha(0);
                        }
                    }
                });
            } else {
                final boolean fade = fadeOut;
                animator.setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ViewPropertyAnimator animator = mLayout.animate().setDuration(duration)
                                .scaleX(mWidthScale).scaleY(mHeightScale)
                                .translationX(mLeftDelta).translationY(mTopDelta);
                        animator.setListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                endAction.run();
                            }
                        });
                        if (fade) {
                            mLayout.animate().alpha(0);
                        }
                    }
                });
            }
        } else {
            // Without a layout there is nothing to animate, and the caller's action runs at once.
            endAction.run();
        }
    }


    /**
     * Loads only when the build is not the pro one and the ads preference is on. It reads getView,
     * so it must run after onCreateView.
     */
    private void showAd() {
        if (!Cons.IS_PRO && Pref.showAds(getActivity())) {
            //ad
            AdView mAdView = (AdView) getView().findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
    }

    /**
     * Reloads only while attached; the id is kept either way.
     */
    public void updateFont(long id) {
        mUpdateId = id;
        if (getActivity() != null) {
            setupData(id);
            updatePreviewPager();
        }
    }

    /**
     * Reloads the downloaded font ids on a background thread.
     */
    private void updateDownloadedIds() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                App.loadDlIds();
            }

        }).start();
    }

}
