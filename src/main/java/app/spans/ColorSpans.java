/*
 * Builds a SpannableString of the whole text in one foreground color. The default is 0xff666666,
 * and a color list can override it.
 */
package app.spans;

import android.text.TextUtils;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import java.util.HashMap;

/**
 * 通过参数构造Span文档，并设置前景色
 */
public final class ColorSpans {

	public static final HashMap<String, Integer> cache = new HashMap<String, Integer>();
	
	/**
	 * colorText holds hex values without "#", separated by ";". Entries are read left to right,
	 * and each one Color.parseColor accepts overwrites the color, so the last valid one wins. An
	 * entry that fails to parse is skipped, and reaching a named color such as "red" ends the
	 * scan. For "ff0000;zz;00ff00" the final color is 00ff00. For "red;00ff00" the grey default
	 * stays.
	 */
	public static SpannableString buildColoredText(String text, String colorText) {
		String[] colors;
		int color = 0xff666666;
		
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
		// A null colorText returns early, and the default grey span set here is the result.
		spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		if (colorText == null) {
			return spannableString;
		}
		
		colors = colorText.split(";");
		for (String _color : colors) {
			if(isColorName(_color))
				break;
			
			try {
				color = Color.parseColor("#" + _color);
			} catch (Exception e) {
				continue;
			}
		}
		
		colorSpan = new ForegroundColorSpan(color);
		spannableString.setSpan(colorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * Case-insensitive match against 11 color names; null or empty input gives false.
	 */
	public static final boolean isColorName(String name)
	{
		String[] colors = {
				"black",
				"darkgray",
				"gray",
				"lightgray",
				"white",
				"red",
				"green",
				"blue",
				"yellow",
				"cyan",
				"magenta"
			};
		
		if(TextUtils.isEmpty(name))
			return false;
		
		for (String color : colors) {
			if (color.equalsIgnoreCase(name))
				return true;
		}
		return false;
	}
}
