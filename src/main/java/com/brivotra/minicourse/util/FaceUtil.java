/*
 * Turns face codes inside text into inline pictures. getCharSequence covers each code found in a
 * string with an ImageSpan, and insertFace puts such a marked-up code into an EditText. Every
 * picture comes from getDrawable, sized once in the constructor.
 */
package com.brivotra.minicourse.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;

import com.brivotra.minicourse.R;

/**
 * 表情工具：文字里的表情代码 "[face1]" … "[face8]" 显示为对应图片。
 **/
public class FaceUtil {

	/** 表情代码，与 FACE_IDS 一一对应 */
	public static final String[] FACE_CODES = { "[face1]", "[face2]", "[face3]",
			"[face4]", "[face5]", "[face6]", "[face7]", "[face8]" };
	/** 表情图片 */
	public static final int[] FACE_IDS = { R.drawable.face1, R.drawable.face2,
			R.drawable.face3, R.drawable.face4, R.drawable.face5, R.drawable.face6,
			R.drawable.face7, R.drawable.face8 };

	private Context context;
	/** 表情显示大小（像素），约等于文字大小 */
	private int size;

	public FaceUtil(Context context) {
		this.context = context;
		// 22 dp in pixels, rounded to nearest: at density 3.0 this is 66.5, cast to 66.
		size = (int) (22 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 在光标处插入表情代码（替换选中的文字），并显示为图片 */
	public void insertFace(EditText editText, String code) {
		Editable text = editText.getText();
		// The two selection ends can come in either order, so min and max give the range to
		// replace; with no selection they are -1 and the code goes at the end.
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			start = end = text.length();
		}
		text.replace(start, end, getCharSequence(code));
		editText.setSelection(Math.min(start + code.length(), text.length()));
	}

	/** 把文字里的每个表情代码换成图片显示，text 为 null 时返回空串 */
	public SpannableString getCharSequence(String text) {
		if (text == null)
			return new SpannableString("");
		SpannableString ss = new SpannableString(text);
		for (int i = 0; i < FACE_CODES.length; i++) {
			String code = FACE_CODES[i];
			// Searching restarts after each match, so "[face1][face1]" gets spans at 0 and 7;
			// every match gets its own new ImageSpan, because one span object covers only one
			// range.
			for (int at = text.indexOf(code); at >= 0; at = text.indexOf(code, at + code.length())) {
				ss.setSpan(new ImageSpan(getDrawable(i)), at, at + code.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	@SuppressWarnings("deprecation")
	private Drawable getDrawable(int index) {
		Drawable drawable = context.getResources().getDrawable(FACE_IDS[index]);
		drawable.setBounds(0, 0, size, size);
		return drawable;
	}
}
