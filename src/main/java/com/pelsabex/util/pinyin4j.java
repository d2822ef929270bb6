/*
 * Expands a string into every pinyin spelling its characters allow, with each polyphonic reading
 * producing its own combination. It also joins such a set into one comma-separated string.
 */
package com.pelsabex.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 汉字转拼音
 */
public class pinyin4j {

	/**
	 * 字符串的全部拼音组合(小写,无声调,多音字的每种读音都参与组合),非汉字原样保留
	 */
	public static Set<String> getPinyin(String src) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		List<String> combinations = new ArrayList<String>();
		// Starting with one empty prefix lets the first character's readings become the first
		// combinations; a null or empty src returns a set holding only the empty string.
		combinations.add("");
		if (src != null) {
			for (char c : src.toCharArray()) {
				Set<String> readings = new LinkedHashSet<String>();
				try {
					String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
					if (pinyins != null) {
						for (String pinyin : pinyins) {
							readings.add(pinyin);
						}
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				// Characters with no pinyin, such as digits or Latin letters, keep themselves, so
				// "a张" expands to "azhang".
				if (readings.isEmpty()) {
					readings.add(String.valueOf(c));
				}
				// Every prefix is joined with every reading, so counts multiply: two characters
				// with 2 and 3 readings give 6 combinations.
				List<String> next = new ArrayList<String>();
				for (String prefix : combinations) {
					for (String reading : readings) {
						next.add(prefix + reading);
					}
				}
				combinations = next;
			}
		}
		// The LinkedHashSet drops duplicate spellings while keeping the order they were first
		// built in.
		return new LinkedHashSet<String>(combinations);
	}

	/**
	 * 拼音组合以逗号连接成一个字符串
	 */
	public static String makeStringByStringSet(Set<String> stringSet) {
		StringBuilder sb = new StringBuilder();
		for (String s : stringSet) {
			// A comma goes before every item but the first, so {a, b} gives "a,b" and an empty set
			// gives an empty string.
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s);
		}
		return sb.toString();
	}
}
