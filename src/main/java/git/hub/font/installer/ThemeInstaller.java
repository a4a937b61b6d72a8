/*
 * Base for installers that hand the font to a theme mechanism; subclasses supply the restore
 * dialog's title and text, plus openFontSettings. onPreInstall always succeeds. gengerateTextView
 * and generatePreviewPic together turn the downloaded font into a PNG preview written to the
 * caller's stream, and restore asks for confirmation before opening the font settings.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.paid.R;
import git.hub.font.x.adapter.Download;

import java.io.File;
import java.io.OutputStream;

public abstract class ThemeInstaller implements Installer {
    @Override
    public boolean onPreInstall(Activity context, Download download) {
        return true;
    }

    /**
     * The text is preview_content formatted with the download name. If loading the typeface
     * throws, the error is printed and the view keeps the default typeface.
     */
    protected TextView gengerateTextView(Context context, Download download) {
        TextView view = new TextView(context);
        view.setPadding(12, 12, 12, 12);
        view.setText(context.getString(R.string.preview_content, download.name));
        try {
            File path = new File(download.getZhFilePath(null));
            if (!path.exists()) { //if not exist, try en path;
                path = new File(download.getEnFilePath(null));
            }
            Typeface tf = Typeface.createFromFile(path);
            view.setTypeface(tf);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    protected void generatePreviewPic(View view, OutputStream os) {
        // Width is fixed at 200 px and height is unspecified, so the text wraps at 200 px and the
        // height grows to fit. The padding of 12 above and below makes the height at least 24 px,
        // so createBitmap never gets a zero height.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthMeasureSpec, heightMeasureSpec);
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        // layout gives getWidth and getHeight the measured values, which then size the bitmap.
        view.layout(0, 0, width, height);
        int bitmapWidth = view.getWidth();
        int bitmapHeight = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white background is set before drawing, so the PNG is not transparent behind the
        // text.
        view.setBackgroundColor(Color.WHITE);
        view.draw(canvas);
        // PNG is lossless, so the quality of 100 is ignored; os is neither flushed nor closed
        // here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
    }

    @Override
    public void restore(final Activity context) {
        Dialog dialog = new MaterialDialog.Builder(context)
                .title(getRestoreTitleResId())
                .content(getRetoreContent(context))
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.SimpleCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {

                        ThemeInstaller.this.openFontSettings(context);

                    }
                })
                .build();
        // Tapping outside closes the dialog; only the positive button calls openFontSettings.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    abstract String getRetoreContent(Activity context);

    abstract int getRestoreTitleResId();

    abstract void openFontSettings(Activity context);
}
