package com.fenterex.chelintong.custom;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 取品牌列表的索引字母
 */
public class PingYinUtil {

    public PingYinUtil() {
        super();
    }

    /**
     * 英文字母返回大写字母，汉字返回拼音首字母（大写），"0"（热门品牌标签）返回 "热"，
     * 其他（包括 null 和空串）返回 "#"。调用处用 equals 比较，所以从不返回 null
     */
    public String getAlpha(String str) {
        if (str == null || str.trim().length() == 0) {
            return "#";
        }
        if (str.equals("0")) {
            return "热";
        }
        char c = str.trim().charAt(0);
        if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z')) {
            return String.valueOf(Character.toUpperCase(c));
        }
        // 汉字：取第一个读音的首字母
        String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
        if (pinyins != null && pinyins.length > 0) {
            return String.valueOf(Character.toUpperCase(pinyins[0].charAt(0)));
        }
        return "#";
    }
}
