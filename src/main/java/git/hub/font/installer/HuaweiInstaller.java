/*
 * Turns a downloaded font into a Huawei theme package instead of writing to /system: a zip named
 * .hwt under HWThemes on external storage. The package holds two preview pictures, the zh and en
 * font files, and a description.xml. generateHwTheme builds it and reports a ThemeResult, and
 * install shows an alert for any result other than SUCCESS or for an IOException. After a
 * successful build, a dialog is shown on the UI thread that offers to open the theme manager.
 * Opening it falls back to an explicit activity and then to display settings.
 */
package git.hub.font.installer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import git.hub.font.paid.R;
import git.hub.font.utils.UIUtils;
import git.hub.font.x.adapter.Download;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HuaweiInstaller extends ThemeInstaller {
	/**
	 * MISSING_DIR means HWThemes could not be created; GENERATE_ERROR means writing the zip failed
	 * and the file was deleted.
	 */
	enum ThemeResult{
		MISSING_DIR, GENERATE_ERROR, SUCCESS
	}
	@Override
	public boolean onPreInstall(Activity ctx, Download download) {
		// Always returns true, since building the theme needs no setup step here.
		return true;
	}

	@Override
	public void install(Activity ctx, Download download) {
		// A theme that could not be made is reported, as the dialog reports one that was made.
		try {
			if (generateHwTheme(ctx,download) != ThemeResult.SUCCESS) {
				UIUtils.showAlert(ctx, ctx.getString(R.string.error_occurred));
			}
		} catch (IOException e) {
			e.printStackTrace();
			UIUtils.showAlert(ctx, ctx.getString(R.string.error_occurred));
		}
	}

	private ThemeResult generateHwTheme(Activity ctx,Download download)
			throws IOException{
		String sdcard = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		String fontName = download.name;
		String name;
		try{
			// The name is the Base64 of fontName's default-charset bytes with line breaks
			// stripped; for example "Ab" becomes "QWI=". '/' belongs to the Base64 alphabet, so
			// separators are removed to keep the name a single path segment. Any exception, such
			// as a null name, falls back to "temp".
			name = Base64.encodeToString(fontName.getBytes(), Base64.DEFAULT).replaceAll("\r", "").replaceAll("\n", "");
			name = name.replaceAll(File.separator, "");
		}catch (Exception e){
			name = "temp";
		}
		// For example <sdcard>/HWThemes/QWI=_fonter.hwt; an existing file with that name is
		// replaced.
		String themeDir = sdcard+File.separator+"HWThemes/"+name+"_fonter.hwt";
		File themeFile = new File(themeDir);
		File dir = themeFile.getParentFile();
		if(!dir.exists()){
			if(!dir.mkdirs()){
				return ThemeResult.MISSING_DIR;
			}
		}
		if(themeFile.exists()){
			themeFile.delete();
		}
		themeFile.createNewFile();
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(themeFile));
		try{
			// Directory entries such as preview/ and fonts/ carry no data; the next putNextEntry
			// closes them.
			ZipEntry preview = new ZipEntry("preview/");
			zos.putNextEntry(preview);
			{
				ZipEntry cover = new ZipEntry("preview/cover.jpg");
				zos.putNextEntry(cover);
				// A fresh view is built for each picture, and generatePreviewPic is given zos
				// while that image entry is open.
				TextView tv = gengerateTextView(ctx, download);
				generatePreviewPic(tv, zos);
			}

			{
				ZipEntry preview_fonts_0 = new ZipEntry("preview/preview_fonts_0.jpg");
				zos.putNextEntry(preview_fonts_0);

				TextView tv = gengerateTextView(ctx, download);
				generatePreviewPic(tv, zos);
			}

			ZipEntry fonts = new ZipEntry("fonts/");
			zos.putNextEntry(fonts);
			{
				boolean usingZh = false;
				// write the zh font file into the theme
				File zh = new File(download.getZhFilePath(null));
				if(zh.exists()){
					writeFileToZipEntry(zh,"fonts/DroidSansChinese.ttf",zos);
					usingZh = true;
				}


				boolean usingEn = true;
				if(usingEn){
					File en = new File(download.getEnFilePath(null));
					if(en.exists()){
						// The single en file is stored twice, as both Roboto-Bold.ttf and
						// Roboto-Regular.ttf.
						writeFileToZipEntry(en,"fonts/Roboto-Bold.ttf",zos);
						writeFileToZipEntry(en,"fonts/Roboto-Regular.ttf",zos);
					}
				}
			}
			{
				ZipEntry description = new ZipEntry("description.xml");
				zos.putNextEntry(description);
				// Closing bw at the end also closes osw and zos, which finishes the archive. That
				// is why description.xml must be the last entry, and the later zos.close() then
				// has no further effect.
				OutputStreamWriter osw = new OutputStreamWriter(zos);
				BufferedWriter bw = new BufferedWriter(osw);
				// The leading BOM and UTF-8 declaration are written for the theme's XML. fontName
				// is inserted with its XML special characters escaped.
				String xmlName = TextUtils.htmlEncode(fontName);
				bw.write("\uFEFF<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
				bw.write("<HwTheme>\n");
				bw.write("    <title>" + xmlName + "</title>\n");
				bw.write("    <title-cn>" + xmlName + "</title-cn>\n");
				bw.write("    <author>Fonter</author>\n");
				bw.write("    <designer>Fonter</designer>\n");
				bw.write("    <screen>HD</screen>\n");
				bw.write("    <version>1.0</version>\n");
				bw.write("    <osversion>" + Build.VERSION.RELEASE
						+ "</osversion>\n");
				bw.write("    <font>" + xmlName + "</font>\n");
				bw.write("    <font-cn>" + xmlName + "</font-cn>\n");
				bw.write("    <briefinfo></briefinfo>\n");
				bw.write("</HwTheme>");
				bw.close();
			}
			zos.close();
			// The dialog is shown only once the archive is complete; an exception thrown from it
			// also ends in GENERATE_ERROR and deletes the file.
			showChangeFontTipsDialog(ctx, download);
		}catch(Exception e){
			e.printStackTrace();
			// The stream is closed and the unfinished theme file removed.
			try {
				zos.close();
			} catch (IOException ignored) {
			}
			themeFile.delete();
			return ThemeResult.GENERATE_ERROR;
		}
		return ThemeResult.SUCCESS;
	}
	/**
	 * Opens the entry zipEntryName and copies the file in 1 KB chunks until read reports end of
	 * file. The input is closed even on failure, and the entry stays open until the next
	 * putNextEntry or close.
	 */
	private void writeFileToZipEntry(File file,String zipEntryName,ZipOutputStream zos)throws Exception{
		FileInputStream fis = new FileInputStream(file);
		try {
			ZipEntry ze = new ZipEntry(zipEntryName);
			zos.putNextEntry(ze);
			byte[] buf = new byte[1024];
			int length = 0;
			while((length=fis.read(buf))>0){
				zos.write(buf,0,length);
			}
		} finally {
			fis.close();
		}
	}

	@Override
	String getRetoreContent(Activity context) {
		return context.getString(R.string.huawei_restore_dialog_msg);
	}

	@Override
	int getRestoreTitleResId() {
		return R.string.huawei_restore_title;
	}

	@Override
	void openFontSettings(Activity activity) {
		openFontSettingsActivity(activity);
	}
	private static void openFontSettingsActivity(Context ctx){
		try {
			// getLaunchIntentForPackage returns null when the package has no launch activity, so
			// addFlags throws and the explicit activity name is tried next. If that cannot be
			// started either, display settings open.
			Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(
					"com.huawei.android.thememanager");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(intent);
		}catch (Exception e){
			try{
				Intent intent = new Intent();
				intent.setClassName("com.huawei.android.thememanager",
						"com.huawei.android.thememanager.HwThemeManagerActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}catch (Exception ei){
				Intent intent = new Intent(Settings.ACTION_DISPLAY_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ctx.startActivity(intent);
			}
		}
		
	}
	private void showChangeFontTipsDialog(final Activity context,
			final Download download) {
		// Called off the main thread, it posts itself to the UI thread and returns, so the dialog
		// is only built on the main looper.
		if(Looper.myLooper()!=Looper.getMainLooper()){
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showChangeFontTipsDialog(context, download);
				}
			});
			return;
		} 
			Dialog dialog = new MaterialDialog.Builder(context).title(
					R.string.huawei_install_title).
					content(R.string.huawei_install_dialog_msg)
					.positiveText(android.R.string.ok).negativeText(android.R.string.cancel).callback(new MaterialDialog.SimpleCallback() {
						@Override
						public void onPositive(final DialogInterface unused) {
							openFontSettingsActivity(context);
						}
					}).build();
			// Tapping outside dismisses it without opening anything, the same as cancel.
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
	
			
	}
}
