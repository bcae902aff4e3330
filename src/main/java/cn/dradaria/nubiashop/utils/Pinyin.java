/*
 * Converts Chinese text to pinyin, either as full syllables or as first letters, one character at
 * a time through the tinypinyin library. Both conversions first special-case the literal "重庆",
 * then pass the input through convertPolyphone, which replaces a whole string exactly matching a
 * POLYPHONE key with its mapped value. POLYPHONE is filled once in the static block from a string
 * resource, so loading this class needs the application context to exist.
 */
package cn.dradaria.nubiashop.utils;

import android.text.TextUtils;

import cn.dradaria.nubiashop.AppContext;
import cn.dradaria.nubiashop.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 汉字转拼音,取首字母类，修正了多音字的问题
 * 
 */
public class Pinyin {

  /**
   * 多音字表
   */
  private static final Map<String, String> POLYPHONE = new HashMap<String, String>();

  static {
    // Only an exact whole-string match with this resource text is replaced; the value "cq" then
    // goes through the same per-character loop as any other input.
    POLYPHONE.put(AppContext.getAppContext().getResources().getString(R.string.chongqing), "cq");
  }

  public static String getPinYin(String cncode) {
    String uncnstr = "";
    if (cncode.equals("重庆")) {
      uncnstr = "chongqing";
    } else {
      cncode = convertPolyphone(cncode);
      StringBuffer strbuf = new StringBuffer();
      for (int i = 0; i < cncode.length(); i++) {
        char gb = cncode.charAt(i);
        // Syllables are joined with no separator, and an empty input gives an empty string.
        strbuf.append(com.ecity.android.tinypinyin.Pinyin.toPinyin(gb));
      }
      uncnstr = uncnstr + strbuf;
    }
    return uncnstr;
  }

  /**
   * 汉字转为拼音 汉字全部转化为拼音首写字母
   * 
   * @param cncode
   * @return String
   */
  public static String getPinYinHeadChar(String cncode) {
    String uncnstr = "";
    if (cncode.equals("重庆")) {
      uncnstr = "cq";
    } else {
      cncode = convertPolyphone(cncode);
      StringBuffer strbuf = new StringBuffer();

      for (int i = 0; i < cncode.length(); i++) {
        char gb = cncode.charAt(i);
        // Keeps only the first letter of each character's result, so two Chinese characters yield
        // a two-letter string.
        strbuf.append(com.ecity.android.tinypinyin.Pinyin.toPinyin(gb).substring(0, 1));
      }
      uncnstr = uncnstr + strbuf;
    }
    return uncnstr;
  }

  /**
   * 获取字符串各字节的十六进制码，中间用空格分开
   * 
   * @param cnStr
   * @return String
   */
  public static String getCnASCII(String cnStr) {
    StringBuffer strBuf = new StringBuffer();
    // 按默认字符集取字节并转为十六进制
    byte[] bGBK = cnStr.getBytes();
    for (int i = 0; i < bGBK.length; i++) {
      // Masking with 0xff turns the signed byte into 0–255, so a byte of -1 prints as "ff" rather
      // than "ffffffff"; every code, the last included, is followed by a space.
      strBuf.append(Integer.toHexString(bGBK[i] & 0xff) + " ");
    }
    return strBuf.toString();
  }

  /**
   * 多音字处理
   * 
   * @param src
   * @return String
   */
  private static String convertPolyphone(String src) {
    // Stops at the first equal key; src comes back unchanged when nothing matches.
    for (Map.Entry<String, String> entry : POLYPHONE.entrySet()) {
      String key = entry.getKey();
      if (TextUtils.equals(src, key)) {
        src = entry.getValue();
        break;
      }
    }
    return src;
  }
}
