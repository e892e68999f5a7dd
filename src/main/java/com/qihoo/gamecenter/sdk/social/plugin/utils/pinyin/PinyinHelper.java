package com.qihoo.gamecenter.sdk.social.plugin.utils.pinyin;

import android.content.Context;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * The pinyin of a character, lower case without tones ("zhang" for 张, "lv" for 吕), by the
 * pinyin4j dictionary. A character that is no Chinese character is its own pinyin.
 */
public final class PinyinHelper {
    private static HanyuPinyinOutputFormat format;

    private PinyinHelper() {
    }

    /** Sets the output form and loads the dictionary, once. */
    public static synchronized void init(Context context) {
        if (format == null) {
            HanyuPinyinOutputFormat made = new HanyuPinyinOutputFormat();
            made.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            made.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            made.setVCharType(HanyuPinyinVCharType.WITH_V);
            net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray('\u4e00');
            format = made;
        }
    }

    public static String getPinyin(Context context, char c) {
        init(context);
        try {
            String[] readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (Exception e) {
            // not a character the dictionary can read: it stands for itself
        }
        return String.valueOf(c);
    }
}
