/*
 * Builds short styled preview text for a two-letter language code and maps the same codes to
 * display labels. Each language has a table of ten proverb string resources, and a matching getter
 * picks one at random using one shared generator. getPreviewText sends the code to a per-language
 * builder. That builder stacks three blocks in one SpannableStringBuilder: a slogan, a random
 * proverb and a numbers-and-symbols sample, each given a smaller absolute size. Unknown or null
 * codes yield null from both public lookups, so callers must handle that result.
 */
package git.hub.font.utils;

import android.content.Context;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;

import git.hub.font.paid.R;

import java.util.Random;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

/**
 * A final holder of static members only, so it is never instantiated through its own code. The
 * only mutable shared object is the random generator.
 */
public final class Helpers {

    /**
     * Evaluated once, when the class is first loaded, by appending the folder name to the external
     * storage root path. A later change to that root is not picked up by this constant.
     */
    public static final String DEFAULT_SDCARD_DL_DIR = Environment
            .getExternalStorageDirectory().getPath() + "/fonter";
    
    /**
     * English proverb resource IDs. Like every table here it holds exactly ten entries, which
     * matches the bound of ten passed to nextInt in its getter. Shrinking a table below ten lets
     * the getter index past its end, and entries beyond the tenth are never chosen.
     */
    public static final int[] EN = new int[] {
            R.string.proverb_en_0,
            R.string.proverb_en_1,
            R.string.proverb_en_2,
            R.string.proverb_en_3,
            R.string.proverb_en_4,
            R.string.proverb_en_5,
            R.string.proverb_en_6,
            R.string.proverb_en_7,
            R.string.proverb_en_8,
            R.string.proverb_en_9, };
    
    /**
     * Simplified-Chinese-coded ("cn") proverbs, read only by getProverbCn, whose result feeds
     * getPreviewCnText.
     */
    public static final int[] CN = new int[] {
            R.string.proverb_cn_0,
            R.string.proverb_cn_1,
            R.string.proverb_cn_2,
            R.string.proverb_cn_3,
            R.string.proverb_cn_4,
            R.string.proverb_cn_5,
            R.string.proverb_cn_6,
            R.string.proverb_cn_7,
            R.string.proverb_cn_8,
            R.string.proverb_cn_9, };
    
    /**
     * Proverbs for the "tw" code, read by getProverbTw for getPreviewTwText.
     */
    public static final int[] TW = new int[] {
            R.string.proverb_tw_0,
            R.string.proverb_tw_1,
            R.string.proverb_tw_2,
            R.string.proverb_tw_3,
            R.string.proverb_tw_4,
            R.string.proverb_tw_5,
            R.string.proverb_tw_6,
            R.string.proverb_tw_7,
            R.string.proverb_tw_8,
            R.string.proverb_tw_9, };
    
    /**
     * Proverbs for the "jp" code, drawn by getProverbJp for getPreviewJpText.
     */
    public static final int[] JP = new int[] {
            R.string.proverb_jp_0,
            R.string.proverb_jp_1,
            R.string.proverb_jp_2,
            R.string.proverb_jp_3,
            R.string.proverb_jp_4,
            R.string.proverb_jp_5,
            R.string.proverb_jp_6,
            R.string.proverb_jp_7,
            R.string.proverb_jp_8,
            R.string.proverb_jp_9, };
    
    /**
     * Proverbs for the "fr" code, drawn by getProverbFr for getPreviewFrText.
     */
    public static final int[] FR = new int[] {
            R.string.proverb_fr_0,
            R.string.proverb_fr_1,
            R.string.proverb_fr_2,
            R.string.proverb_fr_3,
            R.string.proverb_fr_4,
            R.string.proverb_fr_5,
            R.string.proverb_fr_6,
            R.string.proverb_fr_7,
            R.string.proverb_fr_8,
            R.string.proverb_fr_9, };
    
    /**
     * Proverbs for the "ru" code, drawn by getProverbRu for getPreviewRuText.
     */
    public static final int[] RU = new int[] {
            R.string.proverb_ru_0,
            R.string.proverb_ru_1,
            R.string.proverb_ru_2,
            R.string.proverb_ru_3,
            R.string.proverb_ru_4,
            R.string.proverb_ru_5,
            R.string.proverb_ru_6,
            R.string.proverb_ru_7,
            R.string.proverb_ru_8,
            R.string.proverb_ru_9, };
    
    /**
     * Proverbs for the "kr" code, drawn by getProverbKr for getPreviewKrText.
     */
    public static final int[] KR = new int[] {
            R.string.proverb_kr_0,
            R.string.proverb_kr_1,
            R.string.proverb_kr_2,
            R.string.proverb_kr_3,
            R.string.proverb_kr_4,
            R.string.proverb_kr_5,
            R.string.proverb_kr_6,
            R.string.proverb_kr_7,
            R.string.proverb_kr_8,
            R.string.proverb_kr_9, };
    
    /**
     * Proverbs for the "ar" code, drawn by getProverbAr for getPreviewArText.
     */
    public static final int[] AR = new int[] {
            R.string.proverb_ar_0,
            R.string.proverb_ar_1,
            R.string.proverb_ar_2,
            R.string.proverb_ar_3,
            R.string.proverb_ar_4,
            R.string.proverb_ar_5,
            R.string.proverb_ar_6,
            R.string.proverb_ar_7,
            R.string.proverb_ar_8,
            R.string.proverb_ar_9, };
    
    /**
     * Proverbs for the "es" code, drawn by getProverbEs for getPreviewEsText.
     */
    public static final int[] ES = new int[] {
            R.string.proverb_es_0,
            R.string.proverb_es_1,
            R.string.proverb_es_2,
            R.string.proverb_es_3,
            R.string.proverb_es_4,
            R.string.proverb_es_5,
            R.string.proverb_es_6,
            R.string.proverb_es_7,
            R.string.proverb_es_8,
            R.string.proverb_es_9, };
    
    /**
     * Proverbs for the "ti" code, drawn by getProverbTi for getPreviewTiText.
     */
    public static final int[] TI = new int[] {
            R.string.proverb_ti_0,
            R.string.proverb_ti_1,
            R.string.proverb_ti_2,
            R.string.proverb_ti_3,
            R.string.proverb_ti_4,
            R.string.proverb_ti_5,
            R.string.proverb_ti_6,
            R.string.proverb_ti_7,
            R.string.proverb_ti_8,
            R.string.proverb_ti_9, };
    
    /**
     * Proverbs for the "my" code, drawn by getProverbMy for getPreviewMyText.
     */
    public static final int[] MY = new int[] {
            R.string.proverb_my_0,
            R.string.proverb_my_1,
            R.string.proverb_my_2,
            R.string.proverb_my_3,
            R.string.proverb_my_4,
            R.string.proverb_my_5,
            R.string.proverb_my_6,
            R.string.proverb_my_7,
            R.string.proverb_my_8,
            R.string.proverb_my_9, };
    
    /**
     * Proverbs for the "vi" code, drawn by getProverbVi for getPreviewViText.
     */
    public static final int[] VI = new int[] {
            R.string.proverb_vi_0,
            R.string.proverb_vi_1,
            R.string.proverb_vi_2,
            R.string.proverb_vi_3,
            R.string.proverb_vi_4,
            R.string.proverb_vi_5,
            R.string.proverb_vi_6,
            R.string.proverb_vi_7,
            R.string.proverb_vi_8,
            R.string.proverb_vi_9, };
    
    /**
     * Proverbs for the "pt" code, drawn by getProverbPt for getPreviewPtText.
     */
    public static final int[] PT = new int[] {
            R.string.proverb_pt_0,
            R.string.proverb_pt_1,
            R.string.proverb_pt_2,
            R.string.proverb_pt_3,
            R.string.proverb_pt_4,
            R.string.proverb_pt_5,
            R.string.proverb_pt_6,
            R.string.proverb_pt_7,
            R.string.proverb_pt_8,
            R.string.proverb_pt_9, };
    
    /**
     * Proverbs for the "de" code, drawn by getProverbDe for getPreviewDeText.
     */
    public static final int[] DE = new int[] {
            R.string.proverb_de_0,
            R.string.proverb_de_1,
            R.string.proverb_de_2,
            R.string.proverb_de_3,
            R.string.proverb_de_4,
            R.string.proverb_de_5,
            R.string.proverb_de_6,
            R.string.proverb_de_7,
            R.string.proverb_de_8,
            R.string.proverb_de_9, };
    
    /**
     * Proverbs for the "fa" code, drawn by getProverbFa for getPreviewFaText.
     */
    public static final int[] FA = new int[] {
            R.string.proverb_fa_0,
            R.string.proverb_fa_1,
            R.string.proverb_fa_2,
            R.string.proverb_fa_3,
            R.string.proverb_fa_4,
            R.string.proverb_fa_5,
            R.string.proverb_fa_6,
            R.string.proverb_fa_7,
            R.string.proverb_fa_8,
            R.string.proverb_fa_9, };
    
    /**
     * Proverbs for the "el" code, drawn by getProverbEl for getPreviewElText.
     */
    public static final int[] EL = new int[] {
            R.string.proverb_el_0,
            R.string.proverb_el_1,
            R.string.proverb_el_2,
            R.string.proverb_el_3,
            R.string.proverb_el_4,
            R.string.proverb_el_5,
            R.string.proverb_el_6,
            R.string.proverb_el_7,
            R.string.proverb_el_8,
            R.string.proverb_el_9, };
    
    /**
     * One generator shared by all sixteen proverb getters, so every draw advances the same
     * sequence. It is seeded by the default Random constructor, so the picks differ from run to
     * run.
     */
    private static final Random RANDOM = new Random();
    
    /**
     * Returns a resource ID, not text; callers resolve it with Context.getString.
     */
    public static int getProverbEn() {
        // nextInt(10) yields 0 through 9 inclusive, exactly the valid indices of a ten-entry
        // table.
        int index = RANDOM.nextInt(10);
        return EN[index];
    }
    
    /**
     * Same random pick as the English getter, over the "cn" table. Each call draws afresh, so two
     * previews can show different proverbs.
     */
    public static int getProverbCn() {
        int index = RANDOM.nextInt(10);
        return CN[index];
    }
    
    /**
     * Random "tw" proverb ID in the range of the ten-entry table.
     */
    public static int getProverbTw() {
        int index = RANDOM.nextInt(10);
        return TW[index];
    }
    
    /**
     * Random "jp" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbJp() {
        int index = RANDOM.nextInt(10);
        return JP[index];
    }
    
    /**
     * Random "fr" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbFr() {
        int index = RANDOM.nextInt(10);
        return FR[index];
    }
    
    /**
     * Random "ru" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbRu() {
        int index = RANDOM.nextInt(10);
        return RU[index];
    }
    
    /**
     * Random "kr" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbKr() {
        int index = RANDOM.nextInt(10);
        return KR[index];
    }
    
    /**
     * Random "ar" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbAr() {
        int index = RANDOM.nextInt(10);
        return AR[index];
    }
    
    /**
     * Random "es" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbEs() {
        int index = RANDOM.nextInt(10);
        return ES[index];
    }
    
    /**
     * Random "ti" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbTi() {
        int index = RANDOM.nextInt(10);
        return TI[index];
    }
    
    /**
     * Random "vi" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbVi() {
        int index = RANDOM.nextInt(10);
        return VI[index];
    }
    
    /**
     * Random "my" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbMy() {
        int index = RANDOM.nextInt(10);
        return MY[index];
    }
    
    /**
     * Random "pt" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbPt() {
        int index = RANDOM.nextInt(10);
        return PT[index];
    }
    
    /**
     * Random "de" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbDe() {
        int index = RANDOM.nextInt(10);
        return DE[index];
    }
    
    /**
     * Random "fa" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbFa() {
        int index = RANDOM.nextInt(10);
        return FA[index];
    }
    
    /**
     * Random "el" proverb ID, using an index from 0 to 9.
     */
    public static int getProverbEl() {
        int index = RANDOM.nextInt(10);
        return EL[index];
    }
    
    /**
     * Entry point for preview text. It accepts the same sixteen lowercase codes as getLocalText
     * and returns a new styled sequence for each call, so the proverb shown can change between
     * calls.
     */
    public static CharSequence getPreviewText(Context ctx, String local) {
        // Calling equals on the literal keeps a null code from throwing; null falls through every
        // test and returns null. The match is case-sensitive, so "EN" also yields null. Only the
        // matching branch's builder runs, so exactly one proverb is drawn per call.
        return "en".equals(local) ? getPreviewEnText(ctx)
                : "cn".equals(local) ? getPreviewCnText(ctx)
                : "tw".equals(local) ? getPreviewTwText(ctx)
                : "jp".equals(local) ? getPreviewJpText(ctx)
                : "fr".equals(local) ? getPreviewFrText(ctx)
                : "ru".equals(local) ? getPreviewRuText(ctx)
                : "kr".equals(local) ? getPreviewKrText(ctx)
                : "ar".equals(local) ? getPreviewArText(ctx)
                : "es".equals(local) ? getPreviewEsText(ctx)
                : "ti".equals(local) ? getPreviewTiText(ctx)
                : "vi".equals(local) ? getPreviewViText(ctx)
                : "my".equals(local) ? getPreviewMyText(ctx)
                : "pt".equals(local) ? getPreviewPtText(ctx)
                : "de".equals(local) ? getPreviewDeText(ctx)
                : "fa".equals(local) ? getPreviewFaText(ctx)
                : "el".equals(local) ? getPreviewElText(ctx): null;
    }

    /**
     * Builds the "tw" preview with its own slogan and proverb, but its symbol block comes from the
     * resource with the "cn" suffix.
     */
    private static CharSequence getPreviewTwText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_tw));
        // start marks where the next sized block begins; end is read from the builder's length
        // after each block is appended.
        int end, start = 0;
        // The true flag makes 28 a size in density-independent pixels, so the text scales with
        // screen density.
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        // The slogan span covers [0, slogan length). With exclusive-exclusive flags, text appended
        // later at its end is not pulled into the span.
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        // The next block starts where the slogan ends, so the following blank-line separator is
        // sized with the proverb. Example: a slogan of 10 characters gives a 28dp span over
        // [0,10). With "\n\n" and a 20-character proverb, end becomes 32, so the 24dp span covers
        // [10,32).
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbTw()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        // The middle block, the separator plus the proverb, is set at 24dp.
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        // Continuing the example, "\n\n", a 15-character symbol string and a trailing "\n\n" push
        // end to 32+2+15+2 = 51, so the 20dp span covers [32,51). The trailing newlines fall
        // inside it.
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol_cn));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        // The builder is returned directly as the CharSequence, spans included.
        return ssb;
    }

    /**
     * Builds the "cn" preview from the resources with the "cn" suffix for slogan, proverb and
     * symbols. Only the spannable builder is returned.
     */
    private static CharSequence getPreviewCnText(Context ctx) {
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        sb.append(ctx.getString(R.string.fonter_slogan)).append("\n\n");
        // The spannable text starts with the "cn" slogan at offset 0, so the first span again
        // begins at zero.
        ssb.append(ctx.getString(R.string.fonter_slogan_cn));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        // The slogan is set at 28dp over its own length, as in the other builders.
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbCn()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        // The separator plus the "cn" proverb are set at 24dp. The span is applied after the
        // append, so its end is the proverb's last character.
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ctx.getString(Helpers.getProverbEn())).append("\n\n");
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol_cn));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        // The final block, separator, symbols and trailing newlines, is set at 20dp over [previous
        // end, total length).
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ctx.getString(R.string.number_and_symbol));
        return ssb;
    }

    /**
     * Builds the "jp" preview: the "jp" slogan at 28dp, a random "jp" proverb at 24dp, then the
     * shared number_and_symbol resource at 20dp.
     */
    private static CharSequence getPreviewJpText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_jp));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        // The proverb ID is drawn here, at build time, so each preview can differ.
        ssb.append(ctx.getString(Helpers.getProverbJp()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "ru" preview with the same three-block layout and 28/24/20dp sizes. The symbol
     * block uses the unsuffixed resource.
     */
    private static CharSequence getPreviewRuText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_ru));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbRu()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "kr" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewKrText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_kr));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbKr()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
     }

    /**
     * Builds the "ar" preview with the same layout. Span offsets count chars in logical order, so
     * right-to-left display does not change the span ranges.
     */
    private static CharSequence getPreviewArText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_ar));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbAr()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "es" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewEsText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_es));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbEs()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "my" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewMyText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_my));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbMy()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "pt" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewPtText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_pt));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbPt()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "el" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewElText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_el));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbEl()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "fa" preview. Its span ranges, like those of "ar", are in logical character
     * order.
     */
    private static CharSequence getPreviewFaText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_fa));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbFa()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "de" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewDeText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_de));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbDe()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "ti" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewTiText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_ti));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbTi()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "vi" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewViText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_vi));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbVi()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "fr" preview with the same three-block layout and 28/24/20dp sizes.
     */
    private static CharSequence getPreviewFrText(Context ctx) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(ctx.getString(R.string.fonter_slogan_fr));
        int end, start = 0;
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(28, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(Helpers.getProverbFr()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Builds the "en" preview. Unlike the other builders, it sets the unsuffixed slogan at 24dp,
     * the same size as the proverb, so only the symbol block is smaller.
     */
    private static CharSequence getPreviewEnText(Context ctx) {
        int end, start = 0;
        StringBuilder sb = new StringBuilder();
        sb.append("\n\n");
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        sb.append(ctx.getString(R.string.fonter_slogan)).append("\n\n");
        // The returned text begins with the unsuffixed slogan at offset 0.
        ssb.append(ctx.getString(R.string.fonter_slogan));
        AbsoluteSizeSpan size = new AbsoluteSizeSpan(24, true);
        end = ssb.length();
        ssb.setSpan(size, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        start = end;
        ssb.append("\n\n");
        // This draw picks the proverb that appears in the returned text.
        ssb.append(ctx.getString(getProverbEn()));
        end = ssb.length();
        AbsoluteSizeSpan size1 = new AbsoluteSizeSpan(24, true);
        ssb.setSpan(size1, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ctx.getString(getProverbEn())).append("\n\n");
        start = end;
        ssb.append("\n\n");
        ssb.append(ctx.getString(R.string.number_and_symbol));
        ssb.append("\n\n");
        end = ssb.length();
        AbsoluteSizeSpan size2 = new AbsoluteSizeSpan(20, true);
        // The last span runs from the proverb's end to the builder's total length, covering both
        // separators and the symbols at 20dp.
        ssb.setSpan(size2, start, end, SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ctx.getString(R.string.number_and_symbol));
        return ssb;
    }
    
    /**
     * Returns the display label string for a code. It recognises the same sixteen codes as
     * getPreviewText, and null or any other code gives null. The checks are mutually exclusive, so
     * their order does not affect the result.
     */
    public static String getLocalText(Context ctx, String local) {
        return "en".equals(local) ?  ctx.getString(R.string.l_en)
                : "cn".equals(local) ? ctx.getString(R.string.l_cn)
                : "tw".equals(local) ? ctx.getString(R.string.l_tw)
                : "jp".equals(local) ? ctx.getString(R.string.l_jp)
                : "fr".equals(local) ? ctx.getString(R.string.l_fr)
                : "ru".equals(local) ? ctx.getString(R.string.l_ru)
                : "kr".equals(local) ? ctx.getString(R.string.l_kr)
                : "ar".equals(local) ? ctx.getString(R.string.l_ar)
                : "es".equals(local) ? ctx.getString(R.string.l_es)
                : "ti".equals(local) ? ctx.getString(R.string.l_ti)
                : "vi".equals(local) ? ctx.getString(R.string.l_vi)
                : "my".equals(local) ? ctx.getString(R.string.l_my)
                : "de".equals(local) ? ctx.getString(R.string.l_de)
                : "pt".equals(local) ? ctx.getString(R.string.l_pt)
                : "fa".equals(local) ? ctx.getString(R.string.l_fa)
                : "el".equals(local) ? ctx.getString(R.string.l_el): null;
    }
}
