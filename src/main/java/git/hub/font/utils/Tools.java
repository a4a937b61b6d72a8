/*
 * Provides the storage and install helpers behind font downloads. It maps download URLs to files
 * under a fonter directory on external storage, creating folders on demand, and unpacks a
 * downloaded archive into an English and a Chinese TTF chosen by locale and entry name. It also
 * formats byte counts and copies a font row into new download values. Its choice dialogs start an
 * InstallerTask with the picked fonts when OK is pressed. Every URL helper builds on
 * Cons.getCurrentUrl(), so the saved server index decides the host.
 */
package git.hub.font.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.SparseBooleanArray;
import android.widget.ListView;
import android.widget.Toast;

import git.hub.font.adapter.Emoji;
import git.hub.font.installer.ExpertsInstaller;
import git.hub.font.installer.Installer;
import git.hub.font.installer.InstallerTask;
import git.hub.font.installer.OtfInstaller;
import git.hub.font.paid.R;
import git.hub.font.pref.Pref;
import git.hub.font.provider.download.DownloadContentValues;
import git.hub.font.provider.font.FontCursor;
import git.hub.font.x.adapter.Download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {

  /**
   * Deletes and recreates the destination so the copy always starts from an empty file, then moves
   * the whole source in one channel transfer; both channels are closed in finally even when the
   * transfer throws.
   */
  public static void copyFile(File sourceFile, File destFile) throws IOException {
    if (destFile.exists()) {
      destFile.delete();
    }

    destFile.createNewFile();

    FileChannel reader = null;
    FileChannel writer = null;
    try {
      reader = new FileInputStream(sourceFile).getChannel();
      writer = new FileOutputStream(destFile).getChannel();
      writer.transferFrom(reader, 0, reader.size());
    } finally {
      if (reader != null) {
        reader.close();
      }
      if (writer != null) {
        writer.close();
      }
    }
  }

  /**
   * Gives the same result as getFullUrl: the current server base followed directly by purl, with
   * no separator added between them.
   */
  public static String getPreviewFontUrl(String purl) {
    return Cons.getCurrentUrl() + purl;
  }

  public static String getFullUrl(String purl) {
    return Cons.getCurrentUrl() + purl;
  }

  public static String getProgressBarSizeString(long current, long total) {
    String currentSize = getSizeString(current);
    String totalSize = getSizeString(total);
    return currentSize + "/" + totalSize;
  }

  /**
   * Divides by 1024 once, twice or three times depending on the range and truncates to two
   * decimals, e.g. 1536 gives 1.5 KB and 1,048,575 gives 1023.99 KB; zero is written as 0 KB
   * rather than 0.0 KB, and a negative size takes the KB branch.
   */
  public static String getSizeString(long size) {
    String result = null;
    if (size == 0) {
      result = "0 KB";
    } else if (size < (1024 * 1024)) {
      float res = (float) size / 1024f;
      result = String.valueOf(keepLastTowBit(res)) + " KB";
    } else if (size < (1024 * 1024 * 1024)) {
      float res = (float) size / 1024f;
      res = res / 1024f;
      result = String.valueOf(keepLastTowBit(res)) + " MB";
    } else {
      float res = (float) size / 1024f;
      res = res / 1024f;
      res = res / 1024f;
      result = String.valueOf(keepLastTowBit(res)) + " GB";
    }

    return result;
  }

  /**
   * Truncates toward zero instead of rounding: 2.999 becomes 299 and then 2.99.
   */
  private static float keepLastTowBit(float num) {

    int res = (int) (100f * num);
    return (float) res / 100f;
  }

  /**
   * Copies every font column into a new download row and sets the status to 3 whatever the cursor
   * holds.
   */
  public static DownloadContentValues getDownloadValuesFromFontCursor(FontCursor cursor) {
    DownloadContentValues v = new DownloadContentValues();
    v.putFid(cursor.getFid());
    v.putLabel(cursor.getLabel());
    v.putLocale(cursor.getLocale());
    v.putName(cursor.getName());
    v.putPurl(cursor.getPurl());
    v.putSize(cursor.getSize());
    v.putStatus(3);
    v.putThumburl(cursor.getThumburl());
    v.putType(cursor.getType());
    v.putUrl(cursor.getUrl());
    v.putUser(cursor.getUser());
    v.putUserdesc(cursor.getUserdesc());
    v.putVersion(cursor.getVersion());
    return v;
  }

  /**
   * Builds fonter/<archive name>_en.ttf from the last path segment of an .apk or .zip URL, e.g.
   * a/b/abc.zip gives abc_en.ttf; a URL with any other ending returns the fonter directory itself.
   * A URL without a slash uses its whole name, because lastIndexOf gives -1.
   */
  public static File getEnTTFFile(String url) {
    File dir = getFonterDataDir();
    String name = null;
    File file = dir;
    if (url.endsWith(".apk")) {
      name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".apk"));
      name += "_en" + ".ttf";
      file = new File(dir, name);
    } else if (url.endsWith(".zip")) {
      name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".zip"));
      name += "_en" + ".ttf";
      file = new File(dir, name);
    }
    return file;
  }

  /**
   * Uses the same naming as getEnTTFFile but without the _en suffix, e.g. a/b/abc.apk gives
   * abc.ttf.
   */
  public static File getZhTTFFile(String url) {
    File dir = getFonterDataDir();
    String name = null;
    File file = dir;
    if (url.endsWith(".apk")) {
      name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".apk"));
      name += ".ttf";
      file = new File(dir, name);
    } else if (url.endsWith(".zip")) {
      name = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".zip"));
      name += ".ttf";
      file = new File(dir, name);
    }
    return file;
  }

  /**
   * Counts only a file whose length equals emoji.size exactly, so a partial or different file
   * reads as not downloaded; a null context returns false, and the context is not used otherwise.
   */
  public static boolean isEmojiDownloaded(Context ctx, Emoji emoji) {
    if (ctx != null) {
      File file = getEmojiFilePath(emoji.url);
      if (file.exists() && file.length() == emoji.size) {
        return true;
      }
    }
    return false;
  }

  /**
   * Keeps only the text after the last slash, e.g. /a/b/name.ttf becomes fonter/emoji/name.ttf.
   */
  public static File getEmojiFilePath(String url) {
    File dir = Tools.getFonterEmojiDir();
    String name = url.substring(url.lastIndexOf("/") + 1, url.length());
    return new File(dir, name);
  }

  public static File getDownloadFilePath(String url) {
    File dir = Tools.getFonterDataDir();
    String name = url.substring(url.lastIndexOf("/") + 1, url.length());
    return new File(dir, name);
  }

  /**
   * Creates the folder when it is missing; the mkdirs result is ignored, so callers get the path
   * whether or not creation succeeded.
   */
  public static File getFonterEmojiDir() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter/emoji");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public static File getFonterDataDir() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  public static File getXposedApkFile() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter/xposed");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return new File(dir, "xposed.apk");
  }

  /**
   * Only MEDIA_MOUNTED counts, so read-only storage returns false.
   */
  public static boolean canWriteSdcard() {
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      return true;
    }
    return false;
  }

  /**
   * A random UUID name gives a new file path on each call.
   */
  public static File getTweetImageFile() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter/tweet");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return new File(dir, UUID.randomUUID().toString() + ".png");
  }

  public static File getTweetNomediaFile() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter/tweet");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return new File(dir, ".nomedia");
  }

  public static File getTweetImageDir() {
    File dir = new File(Environment.getExternalStorageDirectory(), "fonter/tweet");
    if (!dir.exists()) {
      dir.mkdirs();
    }
    return dir;
  }

  /**
   * Recognises the one special archive purely by the ending of its path.
   */
  public static boolean isRobotoFont(String purl) {
    return purl.endsWith("108f9861710f106e9dde0a296161b1ae.apk");
  }

  /**
   * Routes each entry to a target file. For locale en every .ttf goes to the English file. For the
   * special archive only three named entries are kept, with the bold one written next to the
   * English file. Otherwise names ending _en.ttf or holding font-en go to English, and other .ttf
   * entries go to Chinese. Non-matching entries are skipped unread, and when several entries match
   * one target the last one overwrites the earlier ones.
   */
  public static void unzip(String zipFilename, String zhFilename, String enFilename, String locale)
      throws IOException {
    ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFilename));
    boolean isRoboto = isRobotoFont(zipFilename);
    boolean onlyEn = "en".equals(locale);
    boolean isFa = "fa".equals(locale);
    try {
      ZipEntry ze = null;
      while ((ze = zin.getNextEntry()) != null) {
        String name = ze.getName();
        if (onlyEn) {
          if (name.endsWith(".ttf")) {
            unzipFile(enFilename, zin);
          }
        } else {
          if (isRoboto) {

            if (name.endsWith("DroidSansFallback.ttf")) {
              unzipFile(zhFilename, zin);
            } else if (name.endsWith("Roboto-Regular.ttf")) {
              unzipFile(enFilename, zin);
            } else if (name.endsWith("Roboto-Bold.ttf")) {
              // Derives the bold name from the English one, e.g. abc_en.ttf becomes abc_bold.ttf.
              String newEnFilename = enFilename.replace("_en.ttf", "_bold.ttf");
              unzipFile(newEnFilename, zin);
            } else {
              continue;
            }
          } else {
            if (name.endsWith("_en.ttf") || (name.contains("font-en") && name.endsWith(".ttf"))) {
              unzipFile(enFilename, zin);
            } else if (name.endsWith(".ttf")) {
              unzipFile(zhFilename, zin);
            } else {
              continue;
            }
          }
        }
      }

      // For fa, an English file that exists after extraction is deleted, which leaves only the
      // other file.
      File enFontFile = new File(enFilename);
      File zhFontFile = new File(zhFilename);
      // Without an English file the Chinese one is copied over and kept; a failed copy leaves
      // no English file and fails the unzip
      if (!enFontFile.exists() && zhFontFile.exists()) {
        try {
          copyFile(zhFontFile, enFontFile);
        } catch (IOException e) {
          enFontFile.delete();
          throw e;
        }
      } else if (isFa && enFontFile.exists()) {
        enFontFile.delete();
      }

    } finally {
      // Closes the archive even when extraction or the copy above throws.
      zin.close();
    }
  }

  /**
   * Writes the current entry from its start, replacing any old file contents, in 1 KB chunks until
   * read returns -1 at the end of that entry. It then closes the entry so the next getNextEntry
   * starts clean, and the output stream is closed in finally.
   */
  private static void unzipFile(String filename, ZipInputStream zin) throws FileNotFoundException,
      IOException {
    FileOutputStream fout = new FileOutputStream(filename, false);
    try {
      int BUFFER = 1024;
      byte[] buffer = new byte[BUFFER];
      int size = 0;
      while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
        fout.write(buffer, 0, size);
      }
      zin.closeEntry();
    } finally {
      fout.close();
    }
  }

  /**
   * Creation failures are ignored, so the marker may still be absent afterwards.
   */
  public static void createNomediaFile() {
    File nomediaFile = Tools.getTweetNomediaFile();
    if (!nomediaFile.exists()) {
      try {
        nomediaFile.createNewFile();
      } catch (IOException e) {
      }
    }
  }

  public static void removeNomediaFile() {
    File nomediaFile = Tools.getTweetNomediaFile();
    if (nomediaFile.exists()) {
      nomediaFile.delete();
    }
  }

  /**
   * List positions 0 and 1 set roboto and fallback, and the other InstalledFont flags stay false.
   * Checks are read from the dialog's ListView only when OK is pressed, and with neither box
   * checked an alert-style message is shown instead of an install.
   */
  public static void showFontChooseDialog(final Activity activity, final Download download,
      final Installer installer) {

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.expert_choose_font_title);
    builder.setMultiChoiceItems(R.array.entries_font, null, null);
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (dialog instanceof AlertDialog) {
          AlertDialog ad = (AlertDialog) dialog;
          ListView lv = ad.getListView();
          SparseBooleanArray isCheckeds = lv.getCheckedItemPositions();
          InstalledFont font = new InstalledFont();
          font.roboto = isCheckeds.get(0, false);
          font.fallback = isCheckeds.get(1, false);
          if (!font.roboto && !font.fallback) {
            UIUtils.Toast.makeText(activity, R.string.no_font_selected, 100).show();
          } else {
            new InstallerTask(activity, download, font).myExecute(installer);
          }
        }

      }
    });
    builder.create().show();
  }

  /**
   * Matches the display name against positions 6, 7 and 8 of Cons.Emoji.NAMES, so reordering that
   * array changes which emoji count as color.
   */
  public static boolean isColorEmoji(String emoji) {
    if (Cons.Emoji.NAMES[8].equals(emoji) || Cons.Emoji.NAMES[7].equals(emoji)
        || Cons.Emoji.NAMES[6].equals(emoji)) {
      return true;
    }
    return false;
  }

  /**
   * Sorts the saved file names for display, then reuses the emptied list to track checked names in
   * click order. OK hands that list to the installer and starts the task with an all-false
   * InstalledFont, while an empty selection only shows an alert.
   */
  public static void showExpertsFontChooseDialog(final Activity activity, final Download download,
      final ExpertsInstaller installer) {
    Set<String> fonts = Pref.getExpertsFontFiles(activity);
    List<String> temp = new ArrayList<String>(fonts);
    Collections.sort(temp);
    final String[] names = temp.toArray(new String[temp.size()]);
    // Must be emptied here because the same list becomes the selection that the listeners below
    // fill and read.
    temp.clear();
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.expert_choose_font_title);
    builder.setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
          // Checking any Roboto-Bold name shows an extra hint but still adds the name.
          if (names[which].contains("Roboto-Bold")) {
            Toast.makeText(activity, R.string.expert_bold_file_tips, Toast.LENGTH_LONG).show();
          }
          temp.add(names[which]);
        } else {
          temp.remove(names[which]);
        }

      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (temp.isEmpty()) {
          UIUtils.Toast.makeText(activity, R.string.no_font_selected, 100).show();
        } else {
          installer.setFonts(temp);
          InstalledFont font = new InstalledFont();

          new InstallerTask(activity, download, font).myExecute(installer);
        }
      }
    });
    builder.create().show();
  }

  /**
   * Follows the same flow as the experts dialog, but the names come from the saved OTF file list
   * and go to an OtfInstaller.
   */
  public static void showOtfFontChooseDialog(final Activity activity, final Download download,
      final OtfInstaller installer) {
    Set<String> fonts = Pref.getOtfFontFiles(activity);
    List<String> temp = new ArrayList<String>(fonts);

    Collections.sort(temp);

    final String[] names = temp.toArray(new String[temp.size()]);

    temp.clear();

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setTitle(R.string.expert_choose_font_title);
    builder.setMultiChoiceItems(names, null, new DialogInterface.OnMultiChoiceClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
          if (names[which].contains("Roboto-Bold")) {
            Toast.makeText(activity, R.string.expert_bold_file_tips, Toast.LENGTH_LONG).show();
          }
          temp.add(names[which]);
        } else {
          temp.remove(names[which]);
        }

      }
    });
    builder.setNegativeButton(android.R.string.cancel, null);
    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        if (temp.isEmpty()) {
          UIUtils.Toast.makeText(activity, R.string.no_font_selected, 100).show();
        } else {
          installer.setFonts(temp);
          InstalledFont font = new InstalledFont();

          new InstallerTask(activity, download, font).myExecute(installer);
        }
      }
    });
    builder.create().show();
  }

  /**
   * Returns the free bytes on /system; before API 18 both factors are cast to long first so the
   * product cannot overflow an int.
   */
  public static long getSystemSpace() {
    long size = 0;
    StatFs fs = new StatFs("/system/");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
      size = fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
    } else {
      size = (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
    }

    return size;
  }

  /**
   * Flags passed to InstallerTask; the dialogs here set only roboto and fallback, and the other
   * fields keep their default false.
   */
  public static final class InstalledFont {
    public boolean roboto;
    public boolean light;
    public boolean thin;
    public boolean condensed;
    public boolean fallback;

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("InstalledFont [roboto=");
      builder.append(roboto);
      builder.append(", light=");
      builder.append(light);
      builder.append(", thin=");
      builder.append(thin);
      builder.append(", condensed=");
      builder.append(condensed);
      builder.append(", fallback=");
      builder.append(fallback);
      builder.append("]");
      return builder.toString();
    }
  }
}
