/*
 * A TextView that can draw its text itself, justified and right-aligned by default, once text is
 * set through setText(text, true); otherwise it draws as a normal TextView. onDraw splits the text
 * into paragraphs and asks TextFitter for the words that fit each row. It spreads the leftover
 * width across the gaps and feeds the rest of the paragraph back in for the next row. With the
 * cache flag on, the first custom draw renders into a bitmap that later draws reuse.
 */
package com.tornelin.shamimsabz.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewEx extends TextView
{
    private Object[] fitResult;
	private String[] lines;
	private String[] words;
	private String fittedText;
	private String line;
	private Paint paint = new Paint();
	private float wordSpacing;
	private float spaceLeft;
	private float spaceWidth = 0;
	private float xPos = 0;
	private float yPos = 0;
	private float lineHeightStep = 0;
	private float availableWidth = 0;
	private boolean customDraw = false;
	int startLine=0;
	private Align align = Align.RIGHT;
	private Bitmap cacheBitmap = null;
	private boolean useCache = false;
	@SuppressLint("NewApi")
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(!customDraw)
		{
			super.onDraw(canvas);
			return;
		}
		Canvas drawCanvas = canvas;
		// if I should use cache
		if(useCache)
		{
			// but no cache is available
			if(cacheBitmap == null)
			{
				// let's create it
				cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_4444);
				// The first cached draw goes into a bitmap the size of the view, which is copied
				// to the screen at the end of this method.
				drawCanvas = new Canvas(cacheBitmap);
			}
			else
			{
				canvas.drawBitmap(cacheBitmap, 0, 0, paint);
				return;
			}
		}
		paint.setColor(getCurrentTextColor());
		paint.setTypeface(getTypeface());
		paint.setTextSize(getTextSize());
		paint.setTextAlign(align);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// if it's api 16 or greater, I consider the max lines value, default to
		// Integer.MAX_VALUE
		int maxLines = Integer.MAX_VALUE;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) maxLines = getMaxLines();
		// The split keeps each newline as its own element, so "a", newline, "b" becomes three
		// elements and a newline can move yPos down without drawing.
		lines = getText().toString().split("((?<=\n)|(?=\n))");
		// line height, minus a constant
		lineHeightStep = yPos = getLineHeight() - 0.5f;
		spaceWidth = paint.measureText(" ");
		int counter=1;
		// counter counts the rows drawn, and the loop stops after maxLines of them.
		for(int currentLineIndex=0;currentLineIndex<(lines.length) && counter<=maxLines;currentLineIndex++)
		{
			line = lines[currentLineIndex];
			xPos = 0;
			if(line.length() == 0) continue;
    		if(line.equals("\n"))
    		{
    			yPos += lineHeightStep;
    			continue;
    		}
            line = line.trim();
            if(line.length() == 0) continue;
			// The trimmed line is fitted against the width between the paddings.
			fitResult = TextFitter.fitText(line, paint, spaceWidth, availableWidth);
            fittedText = (String)fitResult[0];
            // A word wider than the row gets a row of its own.
            if(fittedText.length() == 0) fittedText = line.contains(" ") ? line.substring(0, line.indexOf(' ') + 1) : line;
			spaceLeft = (Float)fitResult[1];
			words = fittedText.split(" ");
            // A Float.MIN_VALUE leftover marks a row that holds all the remaining text, and it is
            // drawn unjustified. A single-word row divides by zero here, but that spacing is never
            // used because no second word follows.
            wordSpacing = (spaceLeft != Float.MIN_VALUE) ? spaceLeft / (words.length-1) : 0;
			for(int i=0;i<words.length;i++)
			{
				String word = words[i];
				// On the last allowed row, the final word is replaced by an ellipsis drawn where
				// that word would start.
				if(counter == maxLines && (i == words.length -1))
				{
					// draw the ellipsized word
					drawCanvas.drawText("...", xPos, yPos, paint);
				}
                else if(i==0)
				{
					// With RIGHT alignment the paint anchors text at its right end, so the first
					// word sits at the right padding edge and xPos then walks leftwards.
					if(align == Align.RIGHT)
					{
						drawCanvas.drawText(word, getWidth()-getPaddingRight(), yPos, paint);
						xPos+=getWidth()-getPaddingRight();
					}
					else
					{
						drawCanvas.drawText(word, getPaddingLeft(), yPos, paint);
						xPos+=getPaddingLeft();
					}
				}
				else drawCanvas.drawText(word, xPos, yPos, paint);
				// Example with RIGHT alignment, width 300, right padding 20, a 50-wide word, space
				// 5 and wordSpacing 10: the first word ends at 280, and the next word's right end
				// lands at 280 - 65 = 215.
				xPos = (align == Align.RIGHT)?xPos - (paint.measureText(word) + spaceWidth + wordSpacing):xPos + paint.measureText(word) + spaceWidth + wordSpacing;
			}
			counter++;
			// Cuts the drawn prefix from the paragraph and steps the index back, so the remainder
			// is fitted on the next row. yPos moves down only when text remains, and a following
			// newline element supplies the step between paragraphs.
			if(lines[currentLineIndex].length() > 0)
			{
				lines[currentLineIndex] = lines[currentLineIndex].substring(fittedText.length());
				yPos += (lines[currentLineIndex].length() > 0)?lineHeightStep:0;
				currentLineIndex--;
			}
		}
		if(useCache) canvas.drawBitmap(cacheBitmap, 0, 0, paint);
	}
	
	@SuppressWarnings("UnusedDeclaration")
	public void setDrawingCacheEnabled(boolean enabled)
	{
		useCache = enabled;
	}
	@Override
	public void setPadding(int left, int top, int right, int bottom)
	{
		// Adds 10 to the left, right and bottom padding, so the constructors' setPadding(10, 0,
		// 10, 10) gives 20, 0, 20, 20.
		super.setPadding(left+10, top, right+10, bottom+10);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void setText(String text, boolean customDraw)
	{
		// Only this overload sets the flag; passing true turns on the justified drawing, and the
		// plain setText leaves the flag as it was.
		this.customDraw = customDraw;
		super.setText(text);
	}
	@SuppressWarnings("UnusedDeclaration")
	public void setTextAlign(Align align)
	{
		this.align = align;
	}
	public TextViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setPadding(10, 0, 10, 10);
	}
	public TextViewEx(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setPadding(10, 0, 10, 10);
	}
	public TextViewEx(Context context)
	{
		super(context);
		setPadding(10, 0, 10, 10);
	}
}
