/*
 * Sorts Member objects by their PYQuanPin, and turns Chinese text into toneless lowercase pinyin.
 * compare lowercases both values and puts those that start with a–z before all others. getPingYin
 * and converterToFirstSpell each build one output format and pass every char through toPinyin,
 * keeping any char it cannot convert.
 */
package com.rallato.app.custom.utils;

import com.zaldara.epic.yixin.data.dto.model.Member;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Comparator;

/**
 * 按全拼排序联系人（非字母开头的排在最后），并提供汉字转拼音
 */
public class PinyinComparator implements Comparator<Member> {

	@Override
	public int compare(Member m1, Member m2) {
		// A null PYQuanPin counts as empty, which is not letter-started, so such members sort
		// after every letter-started one.
		String p1 = m1.PYQuanPin == null ? "" : m1.PYQuanPin.toLowerCase();
		String p2 = m2.PYQuanPin == null ? "" : m2.PYQuanPin.toLowerCase();
		boolean l1 = isLetterStart(p1);
		boolean l2 = isLetterStart(p2);
		// Example: "zhang" against "3d" gives l1 true and l2 false, so -1, and "zhang" comes first
		// even though '3' sorts before 'z'.
		if (l1 != l2) {
			return l1 ? -1 : 1;
		}
		// Within one group plain String order applies, so "an" comes before "ba".
		return p1.compareTo(p2);
	}

	/**
	 * Only lowercase ASCII letters count, which is why compare lowercases first.
	 */
	private static boolean isLetterStart(String s) {
		return s.length() > 0 && s.charAt(0) >= 'a' && s.charAt(0) <= 'z';
	}

	private static HanyuPinyinOutputFormat format() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		return format;
	}

	private static String[] toPinyin(char c, HanyuPinyinOutputFormat format) {
		// Chars outside this range skip the lookup and return null, so callers keep the char as it
		// is.
		if (c < 0x4e00 || c > 0x9fa5) {
			return null;
		}
		try {
			// A character with several readings gives several strings; callers use only the first.
			return PinyinHelper.toHanyuPinyinStringArray(c, format);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * 汉字转全拼（小写，无声调），其他字符原样保留
	 */
	public static String getPingYin(String src) {
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = toPinyin(c, format);
			// A null or empty result keeps the original char; for example, "李a" gives "lia".
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}

	/**
	 * 汉字转拼音首字母，其他字符原样保留
	 */
	public static String converterToFirstSpell(String src) {
		HanyuPinyinOutputFormat format = format();
		StringBuilder sb = new StringBuilder();
		for (char c : src.toCharArray()) {
			String[] py = toPinyin(c, format);
			// Appends only the first letter of the first reading; for example, "李a" gives "la".
			sb.append(py != null && py.length > 0 ? py[0].charAt(0) : c);
		}
		return sb.toString();
	}
}
