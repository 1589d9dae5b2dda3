// Stand-in for com.mcxtzhang.indexlib (SuspensionIndexBar, not on Maven Central): spelling, tagging and sorting of index items.
package com.mcxtzhang.indexlib.IndexBar.helper;

import android.os.Build;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Gives each item a Latin spelling of its target, a tag (its first letter A-Z, else "#"), sorts the
 * items by tag ("#" last) and spelling, and lists the tags in that order.
 * Chinese targets are spelled in pinyin through the platform's ICU transliterator (API 29+); where that
 * is not available, non-Latin targets fall in the "#" group.
 */
public class IndexBarDataHelper {

    public static final String TAG_OTHER = "#";

    private static Object transliterator;
    private static boolean transliteratorTried;

    /** Latin spelling of text, upper case. */
    public static String toSpelling(String text) {
        if (text == null) {
            return "";
        }
        String s = text.trim();
        if (needsTransliteration(s)) {
            String latin = transliterate(s);
            if (latin != null) {
                s = latin;
            }
        }
        return s.toUpperCase(Locale.US);
    }

    private static boolean needsTransliteration(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0x7f) {
                return true;
            }
        }
        return false;
    }

    private static synchronized String transliterate(String s) {
        if (Build.VERSION.SDK_INT < 29) {
            return null;
        }
        try {
            if (!transliteratorTried) {
                transliteratorTried = true;
                transliterator = android.icu.text.Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            if (transliterator == null) {
                return null;
            }
            return ((android.icu.text.Transliterator) transliterator).transliterate(s);
        } catch (Throwable e) {
            transliterator = null;
            return null;
        }
    }

    /** First letter A-Z of the spelling, else "#". */
    public static String tagOf(String spelling) {
        if (spelling != null && spelling.length() > 0) {
            char c = spelling.charAt(0);
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return TAG_OTHER;
    }

    /** Fills spelling and tag of every item. */
    public void convert(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) {
            return;
        }
        for (BaseIndexPinyinBean bean : datas) {
            String spelling = toSpelling(bean.getTarget());
            bean.setBaseIndexPinyin(spelling);
            bean.setBaseIndexTag(tagOf(spelling));
        }
    }

    /** Sorts in place by tag ("#" last), then spelling. */
    public void sortSourceDatas(List<? extends BaseIndexPinyinBean> datas) {
        if (datas == null) {
            return;
        }
        Collections.sort(datas, new Comparator<BaseIndexPinyinBean>() {
            @Override
            public int compare(BaseIndexPinyinBean o1, BaseIndexPinyinBean o2) {
                String t1 = o1.getBaseIndexTag();
                String t2 = o2.getBaseIndexTag();
                boolean other1 = TAG_OTHER.equals(t1);
                boolean other2 = TAG_OTHER.equals(t2);
                if (other1 != other2) {
                    return other1 ? 1 : -1;
                }
                int c = t1.compareTo(t2);
                if (c != 0) {
                    return c;
                }
                return o1.getBaseIndexPinyin().compareTo(o2.getBaseIndexPinyin());
            }
        });
    }

    /** The distinct tags of a sorted list, in order. */
    public List<String> getSortedIndexDatas(List<? extends BaseIndexPinyinBean> datas) {
        List<String> tags = new ArrayList<>();
        if (datas == null) {
            return tags;
        }
        for (BaseIndexPinyinBean bean : datas) {
            String tag = bean.getBaseIndexTag();
            if (!tags.contains(tag)) {
                tags.add(tag);
            }
        }
        return tags;
    }
}
