/*
 * Builds an image to share: the user types styled text into a rich editor inside a container, and
 * picks its font, text size, text color and background color from four buttons. onCreate takes
 * these values from the saved instance state, or else from the "tweet_pref" preferences, and
 * onCreateView pushes them into the views through the set* helpers. onDestroy writes the text back
 * as HTML together with the current style, or wipes the preferences when the editor is empty. The
 * size and color dialogs report back through listener callbacks, and mType records which color was
 * being picked. Sharing renders the container to a PNG file and attaches it to the share intent
 * before the intent is launched.
 */
package git.hub.font.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.commonsware.cwac.richedit.RichEditText;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.larswerkman.holocolorpicker.ColorPicker;

import de.nikwen.dynamicshareactionprovider.library.DynamicShareActionProvider;

import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.utils.Cons;
import git.hub.font.utils.Tools;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.PickFontActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Acts as the click, long-click, color and size listener for its own buttons and dialogs, so every
 * picker result comes back to the callbacks below.
 */
public class TwitterFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener,
        ColorPicker.OnColorSelectedListener, SizePickerDialogFragment.OnSizeSelectedListener {

    /**
     * Which color dialog was opened last: 2 means text color, any other value means background. It
     * is kept in the saved state so that onColorSelected still routes correctly after the fragment
     * is recreated.
     */
    private int mType;
    RichEditText mEditText;
    TextView mPickFontView;
    TextView mTextSizeView;
    TextView mTextColorView;
    TextView mBackgroundColorView;
    TextView mWatermarkView;
    ViewGroup mContainer;

    private int mFontSize;
    private int mBackgroundColor, mTextColor;
    /**
     * Set only on a fresh start from stored non-blank text; it is not put in the instance state
     * bundle.
     */
    private Spanned mInitText;
    private String mFontName, mFontPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved bundle takes priority over the preferences, so a rotation keeps unsaved picks
        // that the preferences do not hold yet.
        if (savedInstanceState != null) {
            mType = savedInstanceState.getInt("pick_type");
            mFontName = savedInstanceState.getString("extra.name");
            mFontPath = savedInstanceState.getString("extra.path");
            mFontSize = savedInstanceState.getInt("extra.size");
            mTextColor = savedInstanceState.getInt("extra.textcolor");
            mBackgroundColor = savedInstanceState.getInt("extra.bgcolor");
        } else {
            mFontSize = 16;
            // Defaults first; each stored value below replaces one only if its key exists.
            mBackgroundColor = getResources().getColor(android.R.color.background_light);
            mTextColor = getResources().getColor(android.R.color.primary_text_light);
            SharedPreferences pref = getActivity().getSharedPreferences("tweet_pref", Context.MODE_PRIVATE);
            // The contains check keeps the default when the key is absent, because getInt would
            // otherwise return 0 (fully transparent). A stored 0 is still applied.
            if (pref.contains("bg_color")) {
                mBackgroundColor = pref.getInt("bg_color", 0);
            }
            if (pref.contains("tweet_text_color")) {
                mTextColor = pref.getInt("tweet_text_color", 0);
            }
            if (pref.contains("tweet_text_size")) {
                int textSize = pref.getInt("tweet_text_size", 0);
                // A stored size of 0 or less is ignored, so the size stays at 16.
                if (textSize > 0) {
                    mFontSize = textSize;
                }
            }

            String tTxt = pref.getString("tweet_text", null);
            // The stored font is only restored when non-blank text was also stored; otherwise the
            // font name and path stay null.
            if (tTxt != null && tTxt.trim().length() > 0) {
                mInitText = Html.fromHtml(tTxt);
                mFontName = pref.getString("tweet_font_name", null);
                mFontPath = pref.getString("tweet_font_path", null);
            }
        }
        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pick_type", mType);
        outState.putString("extra.name", mFontName);
        outState.putString("extra.path", mFontPath);
        outState.putInt("extra.size", mFontSize);
        outState.putInt("extra.textcolor", mTextColor);
        outState.putInt("extra.bgcolor", mBackgroundColor);
    }

    private void clearTweetData() {
        SharedPreferences pref = getActivity().getSharedPreferences("tweet_pref", Context.MODE_PRIVATE);
        // Removes every key, including colors and size, so the next fresh start falls back to the
        // defaults in onCreate.
        pref.edit().clear().commit();
    }

    private void setTweet(String txt) {
        SharedPreferences pref = getActivity().getSharedPreferences("tweet_pref", Context.MODE_PRIVATE);
        // Stores the style alongside the text so that onCreate can restore both together; commit
        // writes synchronously.
        pref.edit().putString("tweet_text", txt).putString("tweet_font_name", mFontName)
                .putString("tweet_font_path", mFontPath).putInt("bg_color", mBackgroundColor)
                .putInt("tweet_text_color", mTextColor).putInt("tweet_text_size", mFontSize).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_twitter, container, false);
        mPickFontView = (TextView) v.findViewById(R.id.font_button);
        mTextSizeView = (TextView) v.findViewById(R.id.font_size);
        mTextColorView = (TextView) v.findViewById(R.id.font_color);
        mBackgroundColorView = (TextView) v.findViewById(R.id.background_color);
        mPickFontView.setOnClickListener(this);
        mTextSizeView.setOnClickListener(this);
        mTextColorView.setOnClickListener(this);
        mBackgroundColorView.setOnClickListener(this);
        mPickFontView.setOnLongClickListener(this);
        mTextSizeView.setOnLongClickListener(this);
        mTextColorView.setOnLongClickListener(this);
        mBackgroundColorView.setOnLongClickListener(this);

        mWatermarkView = (TextView) v.findViewById(R.id.watermark);

        mContainer = (ViewGroup) v.findViewById(R.id.twitter_container);
        mEditText = (RichEditText) v.findViewById(R.id.editor);
        // The setters below need the views bound above, and each one also writes its value back
        // into the matching field.
        mEditText.enableActionModes(true);
        // setFontName ignores a null or empty name, so the button keeps the label from the layout
        // until a font is chosen.
        setFontName(mFontName);
        setTextSize(mFontSize);
        setBackgroundColor(mBackgroundColor);
        setTextColor(mTextColor);
        setFont(mFontPath);
        // The stored text is applied only on a fresh view creation, not when a saved state exists.
        if (mInitText != null && savedInstanceState == null)
            mEditText.setText(mInitText);
        return v;
    }

    @Override
    public void onDestroy() {
        // Persists on destroy: non-empty text is saved as HTML with the current style, and an
        // empty editor erases all stored data, including colors and size.
        Spannable text = mEditText.getText();
        if (text.length() > 0) {
            String html = Html.toHtml(text);
            setTweet(html);
        } else {
            clearTweetData();
        }

        super.onDestroy();
    }

    private void setFont(String fontPath) {
        // An empty path is ignored. If the file cannot be loaded, the exception is swallowed and
        // both the typeface and mFontPath stay as they were.
        if (!TextUtils.isEmpty(fontPath)) {
            try {
                Typeface tf = Typeface.createFromFile(fontPath);
                mEditText.setTypeface(tf);
                mFontPath = fontPath;
            } catch (Exception e) {

            }
        }
    }

    private void setFontName(String fontName) {
        if (!TextUtils.isEmpty(fontName)) {
            mFontName = fontName;
            mPickFontView.setText(mFontName);
        }
    }

    private void setTextSize(int size) {
        // The field is updated even for 0, but the editor and the label change only for a non-zero
        // size, in scaled pixels.
        mFontSize = size;
        if (mFontSize != 0) {
            mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, mFontSize);
            mTextSizeView.setText(String.valueOf(size));
        }
    }

    private void setBackgroundColor(int color) {
        // -1 selects the theme's light background. As an ARGB int, -1 is also opaque white
        // (0xFFFFFFFF), so a picked pure white lands in this branch as well.
        if (color == -1) {
            mBackgroundColor = getResources().getColor(android.R.color.background_light);
        } else {
            mBackgroundColor = color;
        }
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_squre);
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        rightDrawable = rightDrawable.mutate();
        rightDrawable.setColorFilter(mBackgroundColor, PorterDuff.Mode.SRC_ATOP);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_background);
        // The left icon marks the button's purpose, and the right square is a swatch tinted with
        // the current color.
        mBackgroundColorView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);

        mContainer.setBackgroundColor(mBackgroundColor);
    }

    private void setTextColor(int color) {
        if (color == -1) {
            mTextColor = getResources().getColor(android.R.color.primary_text_light);
        } else {
            mTextColor = color;
        }
        Drawable rightDrawable = getResources().getDrawable(R.drawable.ic_squre);
        rightDrawable = rightDrawable.mutate();
        rightDrawable.setColorFilter(mTextColor, PorterDuff.Mode.SRC_ATOP);
        Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_font_color);
        mTextColorView.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, rightDrawable, null);

        // The text-color counterpart of setBackgroundColor, with the same -1 default rule and the
        // same swatch.
        mEditText.setTextColor(mTextColor);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in onCreate because showAd looks up the ad view through getView,
        // which exists only after onCreateView.
        showAd();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.twitter, menu);
        MenuItem shareMenuItem = menu.findItem(R.id.menu_item_share);
        // A dynamic provider that hands over the intent at click time, so the image can be
        // generated then instead of beforehand.
        DynamicShareActionProvider shareActionProvider = new DynamicShareActionProvider(getActivity());
        shareActionProvider.setShareDataType("image/*");
        MenuItemCompat.setActionProvider(shareMenuItem, shareActionProvider);
        shareActionProvider.setOnShareLaterListener(new DynamicShareActionProvider.OnShareLaterListener() {
            @Override
            public void onShareClick(Intent intent) {
                // Stops before any rendering when external storage cannot be written, because the
                // image must be saved to a file.
                if (!Tools.canWriteSdcard()) {
                    UIUtils.Toast.makeText(getActivity(), R.string.tweet_sdcard_not_available,
                            100).show();
                    return;
                }
                MyShareAsyncTask task = new MyShareAsyncTask();
                // The thread pool lets the task start without waiting behind other AsyncTasks on
                // the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consume = true;
        switch (item.getItemId()) {
            case R.id.action_clear_font: {
                clearFont();
                break;
            }
            case R.id.action_hide_qr: {
                // The item's checked state is toggled by hand; checked means the watermark is
                // hidden.
                item.setChecked(!item.isChecked());
                hideQr(item.isChecked());
                break;
            }
            case R.id.action_clear: {
                clearText();
                break;
            }
            default:
                // Unhandled items fall through to the superclass, which decides whether they are
                // consumed.
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }

    private void clearFont() {
        mFontPath = mFontName = null;
        // A null typeface makes the editor use the default font; the button label goes back to its
        // generic string.
        mEditText.setTypeface(null);
        mPickFontView.setText(R.string.font_change);
    }

    private void hideQr(boolean isChecked) {
        mWatermarkView.setVisibility(isChecked ? View.GONE : View.VISIBLE);
    }

    private void clearText() {
        mEditText.setText("");
    }

    @Override
    public boolean onLongClick(View v) {
        boolean consume = true;
        // 0 means the view is not one of the four buttons; the method then returns false, so the
        // long click is not consumed.
        int txtResId = 0;
        switch (v.getId()) {
            case R.id.font_button: {
                txtResId = R.string.pick_font_tips;
                break;
            }
            case R.id.font_size: {
                txtResId = R.string.pick_text_size_tips;
                break;
            }
            case R.id.font_color: {
                txtResId = R.string.pick_text_color_tips;
                break;
            }
            case R.id.background_color: {
                txtResId = R.string.pick_bg_color_tips;
                break;
            }
        }
        if (txtResId != 0) {
            int xOffset = 0;
            int yOffset = 0;
            Rect rectangle = new Rect();
            // The tip is placed over the button's parent, using the parent's visible rectangle in
            // screen coordinates.
            View parent = (View) v.getParent();
            boolean isVisibleOnScreen = parent.getGlobalVisibleRect(rectangle);
            if (isVisibleOnScreen) {
                final View rootView = v.getRootView();
                int halfScreenWidth = rootView.getRight() / 2;
                int halfScreenHeight = rootView.getBottom() / 2;
                // Example: with a 1080x1920 root, the halves are 540 and 960. A rectangle from
                // (0,1700) to (540,1800) gives toastX 270 and toastY 1750, so yOffset is 790 and
                // xOffset is -270, moving the centered toast onto the rectangle.
                int toastX = (rectangle.right - rectangle.left) / 2 + rectangle.left;
                int toastY = (rectangle.bottom - rectangle.top) / 2 + rectangle.top;

                // Both branches give toastY minus halfScreenHeight.
                if (toastY <= halfScreenHeight) {
                    yOffset = -(halfScreenHeight - toastY);
                } else {
                    yOffset = toastY - halfScreenHeight;
                }

                // Only the left half gets a horizontal offset; for a rectangle on the right the
                // toast stays horizontally centered.
                if (toastX < halfScreenWidth) {
                    xOffset = toastX - halfScreenWidth;
                }
            }
            Toast toast = Toast.makeText(getActivity(), txtResId, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, xOffset, yOffset);
            toast.show();
        } else {
            consume = false;
        }

        return consume;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_button: {
                // Request code 10 is matched in onActivityResult. The current name is passed along
                // with the key "name_key".
                Intent intent = new Intent(getActivity(), PickFontActivity.class);
                intent.putExtra("name_key", mFontName);
                startActivityForResult(intent, 10);
                break;
            }
            case R.id.font_size: {
                showSizePicker();
                break;
            }
            case R.id.font_color: {
                showColorPicker(2);
                break;
            }
            case R.id.background_color: {
                showColorPicker(1);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            String fontPath, fontName;
            fontPath = data.getStringExtra("path_key");
            fontName = data.getStringExtra("name_key");
            // Both extras must be non-empty. The name is applied before the font, so it changes
            // even if the file then fails to load in setFont.
            if (!TextUtils.isEmpty(fontPath) && !TextUtils.isEmpty(fontName)) {
                setFontName(fontName);
                setFont(fontPath);
            }
        }
    }

    private void showSizePicker() {
        // An existing dialog with this tag is reused rather than adding a second one, and the
        // listener is set again in both cases.
        SizePickerDialogFragment dialogFragment = (SizePickerDialogFragment) getFragmentManager()
                .findFragmentByTag("size_tag");
        if (dialogFragment == null) {
            dialogFragment = SizePickerDialogFragment.newInstance(mFontSize);
        }
        dialogFragment.setOnSizeSelectedListener(this);
        dialogFragment.show(getFragmentManager(), "size_tag");
    }

    private void showColorPicker(int type) {
        // Remembered so that onColorSelected knows which color the single callback refers to.
        mType = type;
        // type 2 picks the text color, anything else the background color
        boolean isText = type == 2;
        int color = isText ? mTextColor : mBackgroundColor;
        String tag = isText ? "text_color" : "bg_color";
        ColorPickerDialogFragment dialogFragment = (ColorPickerDialogFragment) getFragmentManager().findFragmentByTag(
                tag);
        // A new dialog gets the color and type through newInstance. An existing one gets fresh
        // arguments with the same keys, so it opens with the current color.
        if (dialogFragment == null) {
            dialogFragment = ColorPickerDialogFragment.newInstance(type, color);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("color_key", color);
            bundle.putInt("pick_type", type);
            dialogFragment.setArguments(bundle);
        }
        dialogFragment.setOnColorSelectedListener(this);
        dialogFragment.show(getFragmentManager(), tag);
    }

    @Override
    public void onColorSelected(int color) {
        // Routes by the type stored in showColorPicker, since both color dialogs share this one
        // callback.
        if (mType == 2) {
            setTextColor(color);
        } else {
            setBackgroundColor(color);
        }
    }

    @Override
    public void onSizeSelected(int size) {
        setTextSize(size);
    }

    private void showAd() {
        // No ad is requested in the pro build or when the ads preference is off.
        if (Cons.IS_PRO || !Pref.showAds(getActivity()))
            return;
        AdView mAdView = (AdView) getView().findViewById(R.id.ad);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private class MyShareAsyncTask extends AsyncTask<Intent, Void, Intent> {

        /**
         * Filled in onPreExecute on the UI thread and read in doInBackground.
         */
        private int width, height;
        private Bitmap returnedBitmap;

        /**
         * The container is drawn here on the UI thread, which owns its views; doInBackground only
         * writes the picture to the file.
         */
        @Override
        protected void onPreExecute() {
            View view = mContainer;
            width = view.getWidth();
            height = view.getHeight();
            // createBitmap throws if the container has zero width or height. The bitmap then stays
            // null, doInBackground falls into its catch-all, and the intent is still launched
            // without an image.
            try {
                returnedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(returnedBitmap));
            } catch (IllegalArgumentException e) {
            }
            UIUtils.Toast.makeText(getActivity(), R.string.generate_tweet_tips, 300).show();
        }

        @Override
        protected Intent doInBackground(Intent... params) {
            try {
                // Writes the bitmap drawn in onPreExecute to the tweet image file as a PNG. PNG is
                // lossless, so the quality value 80 has no effect. On success the file's Uri is
                // put in EXTRA_STREAM.
                File file = Tools.getTweetImageFile();
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                returnedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                out.close();
                Uri uri = Uri.fromFile(file);
                params[0].putExtra(Intent.EXTRA_STREAM, uri);
            } catch (FileNotFoundException e) {
                UIUtils.Toast.makeText(getActivity(), R.string.generate_tweet_error, 100).show();
            } catch (IOException e) {
                UIUtils.Toast.makeText(getActivity(), R.string.generate_tweet_error, 100).show();
            } catch (Exception e) {
            }
            // The same intent is returned in every case; after any failure it carries no stream.
            return params[0];
        }

        @Override
        protected void onPostExecute(Intent result) {
            // Runs on the UI thread and launches the share target chosen in the provider with the
            // prepared intent.
            startActivity(result);
        }
    }
}
