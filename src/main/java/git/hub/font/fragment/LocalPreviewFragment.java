/*
 * Previews one font file given by path: loads its Typeface, takes a display name from TTFParser
 * with the file name as fallback, and shows name, sample text and file size. Two buttons either
 * install the font through an installer chosen for the file type or open AppsListActivity to apply
 * it to apps. The host activity is finished when the path is missing or empty, or when the
 * typeface cannot be created. updateFont swaps the file after the views exist.
 */
package git.hub.font.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.installer.ExpertsInstaller;
import git.hub.font.installer.Installer;
import git.hub.font.installer.InstallerFactory;
import git.hub.font.installer.OtfInstaller;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Tools;
import git.hub.font.x.AppsListActivity;
import git.hub.font.x.adapter.Download;
import git.hub.font.x.utils.TTFParser;

import java.io.File;
import java.io.IOException;

public class LocalPreviewFragment extends Fragment implements View.OnClickListener {

    private String mName;
    private long mSize;
    private Typeface mTypeface;
    /**
     * Path of the font file being shown; set from arguments or by updateFont.
     */
    private String mZhPath;

    private Button mDownloadBtn;
    private TextView mFontNameView;
    private TextView mFontSize;
    private View mAppFontSetBtn;
    private TextView mFontPreview;

    public static LocalPreviewFragment newInstance(Uri uri) {
        Bundle bundle = new Bundle();
        bundle.putString("fonter_ttf_path", uri.getPath());

        LocalPreviewFragment f = new LocalPreviewFragment();
        f.setArguments(bundle);
        return f;
    }

    public static LocalPreviewFragment newInstance(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("fonter_ttf_path", path);

        LocalPreviewFragment f = new LocalPreviewFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing bundle or empty path finishes the host activity before any loading.
        Bundle arg = getArguments();
        if (arg == null) {
            getActivity().finish();
            return;
        } else {
            mZhPath = arg.getString("fonter_ttf_path");
            if (TextUtils.isEmpty(mZhPath)) {
                getActivity().finish();
                return;
            } else {
                init();
            }
        }
    }

    private void init() {
        // The OTF alert is shown while the preference still allows it, before the typeface is
        // loaded.
        if (isOtf() && Pref.showOtfAlert(getActivity())) {
            showOtfAlert();
        }
        // An unreadable file throws; the activity is finished and the rest of init is skipped.
        try {
            mTypeface = Typeface.createFromFile(mZhPath);
        } catch (Exception e) {
            getActivity().finish();
            return;
        }
        File file = new File(mZhPath);
        mName = null;
        // Parse failures are ignored; a null or empty name falls back to the file name, for
        // example "a.ttf" from /sdcard/Fonts/a.ttf.
        try {
            TTFParser parser = new TTFParser();
            parser.parse(mZhPath);
            mName = parser.getFontName();
        } catch (IOException e) {
        }
        if (TextUtils.isEmpty(mName)) {
            mName = file.getName();
        }
        mSize = file.length();
    }

    /**
     * Matches only ".otf" or ".OTF"; a mixed-case extension such as ".Otf" is not matched.
     */
    private boolean isOtf() {
        return mZhPath != null
                && (mZhPath.endsWith(".otf") || mZhPath.endsWith(".OTF"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_local_preview, container, false);
        mFontNameView = (TextView) rootView.findViewById(R.id.font_name);
        mFontSize = (TextView) rootView.findViewById(R.id.font_size);
        mFontPreview = (TextView) rootView.findViewById(R.id.preview_tv);
        mDownloadBtn = (Button) rootView.findViewById(R.id.download_btn);
        mAppFontSetBtn = rootView.findViewById(R.id.set_app_btn);
        // The requested visibility applies only when the preference allows it; otherwise the
        // button is invisible but keeps its layout space.
        setAppFontBtn(View.VISIBLE);

        mDownloadBtn.setOnClickListener(this);
        mAppFontSetBtn.setOnClickListener(this);

        setupData();
        return rootView;
    }

    private void setupData() {
        mFontNameView.setText(mName);
        mFontNameView.setTypeface(mTypeface);
        mFontPreview.setTypeface(mTypeface);
        String size = Tools.getSizeString(mSize);
        mFontSize.setText(size);
    }

    private void setAppFontBtn(int visiable) {
        boolean show = Pref.isShowSetToApp(getActivity());
        if (!show) {
            mAppFontSetBtn.setVisibility(View.INVISIBLE);
        } else {
            mAppFontSetBtn.setVisibility(visiable);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_app_btn:
                setFontToApp();
                break;
            case R.id.download_btn:
                setFontToSystem();
                break;
        }
    }

    /**
     * OTF files always get OtfInstaller, and other files get the factory's installer; nothing
     * further happens unless onPreInstall returns true. Then the choose dialog is picked by
     * installer type, with the ExpertsInstaller check first.
     */
    private void setFontToSystem() {
        Activity activity = getActivity();
        if (activity != null) {
            Download download = new Download(mName, mZhPath);
            Installer installer;
            if (download.isOtf()) {
                installer = new OtfInstaller();
            } else {
                installer = InstallerFactory.getInstaller(activity);
            }
            if (installer.onPreInstall(activity, download)) {
                if (installer instanceof ExpertsInstaller) {
                    Tools.showExpertsFontChooseDialog(activity, download,
                            (ExpertsInstaller) installer);
                } else if (installer instanceof OtfInstaller) {
                    Tools.showOtfFontChooseDialog(activity, download,
                            (OtfInstaller) installer);
                } else {
                    Tools.showFontChooseDialog(activity, download, installer);
                }
            }
        }
    }

    /**
     * Passes the file path and display name to the app picker as extras.
     */
    private void setFontToApp() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, AppsListActivity.class);
            intent.putExtra("path_key", mZhPath);
            intent.putExtra("name_key", mName);
            activity.startActivity(intent);
        }
    }

    /**
     * Requires onCreateView to have run, because setupData writes to the views.
     */
    public void updateFont(String path) {
        mZhPath = path;
        init();
        setupData();
    }

    /**
     * The don't-show preference is stored only when the box is checked and OK is pressed; any
     * other dismissal leaves it unchanged.
     */
    private void showOtfAlert() {
        final Activity ctx = getActivity();
        View v = LayoutInflater.from(ctx).inflate(R.layout.md_checkbox_content, null);
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
        new MaterialDialog.Builder(ctx)
                .title(R.string.otf_dialog_title)
                .positiveText(android.R.string.ok)
                .customView(v)
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        if (checkBox.isChecked()) {
                            Pref.updateDonotShowOtfAlert(ctx);
                        }
                    }
                }).build().show();
    }

}
