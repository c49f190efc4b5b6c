// Stands in for Easemob's Hanzi to pinyin helper, through pinyin4j: one token per character.
package com.easemob.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;
import java.util.List;

public class HanziToPinyin {

	public static class Token {
		/** The character's pinyin without tone, or the character itself when it has none. */
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public List<Token> get(String input) {
		List<Token> tokens = new ArrayList<Token>();
		// Latin letters get a token each here; Easemob joins a run of them into one token.
		for (char c : input.toCharArray()) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			Token token = new Token();
			token.target = pinyin == null || pinyin.length == 0 ? String.valueOf(c) : pinyin[0].replaceAll("\\d", "");
			tokens.add(token);
		}
		return tokens;
	}
}
