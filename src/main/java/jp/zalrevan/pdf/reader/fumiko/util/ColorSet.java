/*
 * Fixed palette of text and background colour pairs offered for selection; because the constructor
 * is private, instances come only from getSelectableColorSet.
 */
package jp.zalrevan.pdf.reader.fumiko.util;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public final class ColorSet {
	private int textColor;
	private int bgColor;

	/**
	 * Builds a new list of ten pairs on each call, dark-on-light first and then light-on-dark, so
	 * changing a returned object does not affect later calls.
	 */
	public static List<ColorSet> getSelectableColorSet() {
		List<ColorSet> list = new ArrayList<ColorSet>();
		list.add(new ColorSet(Color.BLACK, Color.WHITE));
		list.add(new ColorSet(Color.DKGRAY, Color.WHITE));
		list.add(new ColorSet(Color.BLACK, Color.LTGRAY));
		list.add(new ColorSet(Color.DKGRAY, Color.LTGRAY));
		list.add(new ColorSet(Color.WHITE, Color.DKGRAY));
		list.add(new ColorSet(Color.LTGRAY, Color.DKGRAY));
		// 0xFF222222 is an opaque ARGB colour, a grey darker than DKGRAY.
		list.add(new ColorSet(Color.WHITE, 0xFF222222));
		list.add(new ColorSet(Color.LTGRAY, 0xFF222222));
		list.add(new ColorSet(Color.WHITE, Color.BLACK));
		list.add(new ColorSet(Color.LTGRAY, Color.BLACK));

		return list;
	}
	
	private ColorSet(int textColor, int bgColor) {
		this.textColor = textColor;
		this.bgColor = bgColor;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	
}
