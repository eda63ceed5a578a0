/*
 * Builds a character filter from a rule string and rewrites input text with it. The constructor
 * fills include and exclude range lists and the length limits. Then filter asks accepts about each
 * character and cuts the result at maxLength.
 */
package BelraNia;

import java.util.ArrayList;
import java.util.List;

class CharacterFilter {
	private List<CharRange> includes = null;
	private List<CharRange> excludes = null;
	private int minLength = -1;
	private int maxLength = -1;

	/**
	 * Parses [..] sets, [^..] for exclusion and {n} or {min,max} limits, skipping other
	 * characters. Inside brackets a range is a low character, '-', then the high character that
	 * closes it.
	 */
	public CharacterFilter(String rule) throws Exception {
		for (int i = 0; i < rule.length(); ++i) {
			char ch = rule.charAt(i);
			if ('[' == ch) {
				++i;
				ch = rule.charAt(i);
				boolean exclude = false;
				if (ch == '^') {
					exclude = true;
					++i;
				}

				boolean range = false;
				CharRange cr = null;
				while(i < rule.length()) {
					ch = rule.charAt(i);
					if (ch == ']') {
						break;
					}
					else if (ch == '-') {
						range = true;
					}
					else {
						if (range) {
							if (cr != null) {
								cr.high = ch;
								cr = null;
							}
							range = false;
						}
						else {
							cr = this.addRange(exclude);
							cr.low = ch;
						}
					}
					++i;
				}
			}
			else if (ch == '{') {
				// A brace with no closing '}' is ignored, and {n} sets both limits to n. Numbers
				// that fail to parse become -1.
				int x = rule.indexOf('}', i + 1);
				if (x > i) {
					String temp = rule.substring(i + 1, x);
					String[] parts = JsonUtil.split(temp, false, ",");
					if (parts.length == 1) {
						if (!JsonUtil.isNullOrEmpty(parts[0])) {
							this.minLength = JsonUtil.toInt(parts[0], -1);
							this.maxLength = this.minLength;
						}
					}
					else if (parts.length == 2) {
						if (!JsonUtil.isNullOrEmpty(parts[0])) {
							this.minLength = JsonUtil.toInt(parts[0], -1);
						}
						if (!JsonUtil.isNullOrEmpty(parts[1])) {
							this.maxLength = JsonUtil.toInt(parts[1], -1);
						}
					}
				}
			}
		}
	}

	/**
	 * Rejected characters become '_' when the rules accept '_', and are dropped otherwise. For
	 * example, rule [a-z0-9_]{1,5} on Ab-cdef turns A and - into _ and stops at five characters:
	 * _b_cd.
	 */
	public String filter(String value) {
		StringBuilder builder = new StringBuilder();
		int pad = 0;
		if (this.accepts('_')) {
			pad = '_';
		}
		int length = value.length();
		for(int i = 0; i < length; ++i) {
			char ch = value.charAt(i);
			if (this.accepts(ch)) {
				builder.append(ch);
			}
			else if (pad != 0) {
				builder.append((char)pad);
			}
			if (this.maxLength >= 0 && builder.length() >= this.maxLength) {
				break;
			}
		}

		return builder.toString();
	}

	/**
	 * Exclusions win over inclusions, and with no include list every character that is not
	 * excluded passes.
	 */
	private boolean accepts(char ch) {
		boolean accept = this.includes == null;
		if (this.excludes != null) {
			for(CharRange cr : this.excludes) {
				if (cr.contains(ch)) {
					return false;
				}
			}
		}

		if (this.includes != null) {
			for(CharRange cr : this.includes) {
				if (cr.contains(ch)) {
					return true;
				}
			}
		}

		return accept;
	}

	private CharRange addRange(boolean exclude) {
		CharRange cr = new CharRange();
		if (exclude) {
			if (this.excludes == null) {
				this.excludes = new ArrayList<CharRange>();
			}
			this.excludes.add(cr);
		}
		else {
			if (this.includes == null) {
				this.includes = new ArrayList<CharRange>();
			}
			this.includes.add(cr);
		}

		return cr;
	}


	class CharRange {
		public char low = '\0';
		public char high = '\0';

		public CharRange(){

		}

		public boolean contains(char ch) {
			boolean result = false;
			// A range with no high end matches only its low character.
			if (this.high == '\0') {
				result = ch == this.low ? true : false;
			}
			else {
				result = ch >= this.low && ch <= this.high;
			}

			return result;
		}
	}
}
