/*
 * Greedily takes as many whitespace-separated words as fit in a width, returning the fitted text
 * and a Float leftover.
 */
package com.tornelin.shamimsabz.View;

import android.graphics.Paint;

public class TextFitter
{
	public static Object[] fitText(String text, Paint paint, float space, float width)
	{
		String[] words = text.split("\\s");
		float remainingWidth = width;
		String fittedText = "";
		float currentWordWidth;
		for(String currentWord : words)
		{
			currentWordWidth = paint.measureText(currentWord);
			// check if the word fits
			if(remainingWidth-currentWordWidth > 0)
			{
				fittedText+= currentWord + " ";
				remainingWidth = remainingWidth - currentWordWidth - space;
			}
			else
			{
				// Example with width 100, space 5 and words 40, 30 and 40 wide: the remaining
				// width goes to 55, then 20, and the third word fails. The first two words return
				// with 25, which adds back the space charged after the last word.
				return new Object[]{fittedText, remainingWidth + space};
			}
		}
		// the whole text fits, so it is not justified
		if(paint.measureText(text) <= width) return new Object[]{text, Float.MIN_VALUE};
		return new Object[]{fittedText, remainingWidth};
	}
}
