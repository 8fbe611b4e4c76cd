/*
 * Input filter for a numeric field that lets at most one digit follow the decimal point. filter
 * returns null to keep the typed text as it is, or returns a string that replaces it.
 */
package com.welrania.module.main.yuyuefa.wordfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditFilterInput_one implements InputFilter {
	Pattern p = Pattern.compile("[0-9]*");
	public static final int PONTINT_LENGTH = 1;

	public EditFilterInput_one() {

	}

	@Override
	public CharSequence filter(CharSequence src, int start, int end,
			Spanned dest, int dstart, int dend) {
		String oldtext = dest.toString();
		System.out.println(oldtext);

		if ("".equals(src.toString())) {// 如果删除
			return null;
		}
		Matcher m = p.matcher(src);
		if (oldtext.contains(".") == true && m.matches() == false) {
			return null;
		}

		// Reaching this branch with a dot already present means src is all digits, because the
		// check above returned otherwise. With no dot, the branch is taken only for digits or a
		// lone ".".
		if (!(oldtext.contains(".") == false && (!(m.matches() || src
				.equals("."))))) {
			// 输入数字后仍符合规则

			if (oldtext.contains(".")) {// 如果有小数点
				// 从小数点位开始的长度，不能大于限制位
				int index = oldtext.indexOf(".");
				// Example: in "3.1" with the caret at the end, dend is 3 and index is 1. Since 3 -
				// 1 = 2 exceeds 1, the empty replaced range is returned and the new digit is
				// dropped.
				if (dend - index > PONTINT_LENGTH) {
					return dest.subSequence(dstart, dend);
				}
			}
			return dest.subSequence(dstart, dend) + src.toString();
		} else {
			return null;
		}

	}
}
