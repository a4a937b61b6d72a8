/*
 * Holds the app's fixed values: a list of server base addresses, a helper that picks one by the
 * saved preference index, and parallel arrays that describe each emoji font. Callers build full
 * download URLs by appending a relative path to getCurrentUrl(), and index i in every Emoji array
 * refers to the same emoji.
 */
package git.hub.font.utils;

import git.hub.font.App;
import git.hub.font.pref.Pref;

public class Cons {

  public static final String[] URLS = new String[] {
      "http://cdn.fonts.example/",
  };

  /**
   * Reads the saved server index; a negative or too-large value falls back to entry 0, so with a
   * single server every index gives the same base, which is then followed by a fixed path segment.
   */
  public static String getCurrentUrl() {
    int index = Pref.getServerIndex(App.mThis);
    if (index < 0 || index >= URLS.length) {
      index = 0;
    }
    return URLS[index] + "abucket";
  }

  /**
   * Replaces every occurrence of pre in url with the first server's base address; url comes back
   * unchanged when pre does not occur in it.
   */
  public static final String getCacheIdUrl(String url, String pre) {
    return url.replace(pre, "http://cdn.fonts.example/");
  }

  public static boolean IS_PRO = true;

  /**
   * These arrays must keep the same length and order, and Tools.isColorEmoji reads NAMES by
   * positions 6 to 8.
   */
  public interface Emoji {
    public static final String[] KEY = new String[] {
        "TwitterEmoji",
        "EmojiOneFont",
        "HTCEmoji",
        "AndroiDEmoji",
        "SamsungEmoji",
        "OpenSansEmoji",
        "NotoColorEmoji",
        "AppleColorEmoji",
        "AndroidEmojiKitkat"
    };
    public static final String[] NAMES = new String[] {
        "Twitter Emoji",
        "Emoji OneFont",
        "HTC Emoji",
        "Android Emoji",
        "Samsung Emoji",
        "Open Sans Emoji",
        "Noto Color Emoji",
        "Apple Color Emoji",
        "Android Emoji Kitkat",
    };

    public static final String[] URLS = new String[] {
        "/font/emoji/TwitterEmoji.ttf",
        "/font/emoji/EmojiOneFont.ttf",
        "/font/emoji/AndroidEmojiHtc.ttf",
        "/font/emoji/androidEmoji.ttf",
        "/font/emoji/SamsungEmoji.ttf",
        "/font/emoji/OpenSansEmoji.ttf",
        "/font/emoji/NotoColorEmoji.ttf",
        "/font/emoji/AppleColorEmoji.ttf",
        "/font/emoji/NotoColorEmojiKitkat.ttf"
    };

    public static final String[] T_URLS = new String[] {
        "/t/emoji/TwitterEmoji.png",
        "/t/emoji/EmojiOneFont.png",
        "/t/emoji/AndroidEmojiHtc.png",
        "/t/emoji/androidEmoji.png",
        "/t/emoji/SamsungEmoji.png",
        "/t/emoji/OpenSansEmoji.png",
        "/t/emoji/NotoColorEmoji.png",
        "/t/emoji/AppleColorEmoji.png",
        "/t/emoji/nullse.png"
    };

    public static final int[] SIZES = new int[] {
        3665660,
        4694888,
        6739292,
        448680,
        518640,
        561512,
        9102048,
        12183444,
        3328320,
    };
  }

}
