/*
 * Checks the justified text view TextViewEx and its word-fitting helper TextFitter. Native
 * graphics mode gives real font metrics, so measureText widths match what the view uses. A Canvas
 * subclass that overrides drawText records every drawn word with its coordinates, so row breaks,
 * alignment and spreading are read from those numbers rather than from pixels. Exact 300 by 200
 * measure specs fix the row width before drawing.
 */
package com.tornelin.shamimsabz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.View.TextFitter;
import com.tornelin.shamimsabz.View.TextViewEx;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JustifiedTextTest extends AppTest {

    @Test
    public void rowsAreDrawnRightAlignedAndTheLastRowEndsInDots() {
        TextViewEx view = new TextViewEx(RuntimeEnvironment.getApplication());
        view.setMaxLines(2);
        // The replace swaps the last word for fifteen more, which makes the text too long for two
        // 300-pixel rows and forces the view to cut it.
        view.setText("one two three four five six seven eight nine ten eleven twelve thirteen fourteen fifteen".replace("fifteen", "sixteen seventeen eighteen nineteen twenty twentyone twentytwo twentythree twentyfour twentyfive twentysix twentyseven twentyeight twentynine thirty"), true);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);

        List<String> words = new ArrayList<>();
        List<float[]> places = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                words.add(text);
                // With right alignment, x is the word's right end, so x minus its measured width
                // is its left end, kept as the third value.
                places.add(new float[]{x, y, x - paint.measureText(text)});
                assertEquals(Paint.Align.RIGHT, paint.getTextAlign());
            }
        });

        // Two rows, each starting at the right edge; the last word of the second gives way to "...".
        float firstRow = places.get(0)[1];
        int secondRow = 0;
        // Words on one row share one baseline, so the first y that differs marks where the second
        // row starts.
        while (places.get(secondRow)[1] == firstRow) {
            secondRow++;
        }
        assertEquals("one", words.get(0));
        assertEquals(300 - view.getPaddingRight(), places.get(0)[0], 0f);
        assertEquals(300 - view.getPaddingRight(), places.get(secondRow)[0], 0f);
        for (float[] place : places.subList(secondRow, places.size())) {
            assertEquals(places.get(secondRow)[1], place[1], 0f);
        }
        assertEquals("...", words.get(words.size() - 1));
        // The first row is spread: its words step left by more than their width and one space.
        Paint paint = view.getPaint();
        // Word 1 sits further left of word 0 than "one" plus a plain space would put it, which
        // shows that extra space was added between words on the first row.
        assertTrue(places.get(0)[0] - places.get(1)[0] > paint.measureText("one") + paint.measureText(" "));
        // No word starts left of the left padding, and the spread first row reaches it.
        for (float[] place : places) {
            // The 0.01 margin absorbs float rounding in the spread positions.
            assertTrue(place[2] >= view.getPaddingLeft() - 0.01f);
        }
        // The last word of the first row must end at the left padding within half a pixel, which
        // shows that the row was stretched across the full width.
        assertEquals(view.getPaddingLeft(), places.get(secondRow - 1)[2], 0.5f);
    }

    /**
     * The address alone is wider than 300 pixels. The view must still place it on a row of its own
     * between "see" and "today", so the three words end up on three increasing baselines instead
     * of the row search stalling.
     */
    @Test
    public void aWordWiderThanTheRowTakesARowOfItsOwn() {
        String address = "https://www.portal.example/news/2026/12/16/the-seventh-line-of-the-tehran-metro-opens";
        TextViewEx view = new TextViewEx(RuntimeEnvironment.getApplication());
        // A row that never shrinks would fill all five rows with nothing.
        view.setMaxLines(5);
        view.setText("see " + address + " today", true);
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 200);

        List<String> words = new ArrayList<>();
        List<Float> rows = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                words.add(text);
                rows.add(y);
            }
        });
        assertEquals(Arrays.asList("see", address, "today"), words);
        assertTrue(rows.get(0) < rows.get(1) && rows.get(1) < rows.get(2));
    }

    /**
     * fitText returns a two-element array: the prefix of words that fits, each followed by one
     * space, and a Float for the width left. When the whole text fits with room to spare, the
     * second value is Float.MIN_VALUE, not the spare 50. When only "alpha beta " fits with 1 pixel
     * spare, and also when nothing fits in 1 pixel, the width reported is 1 plus one space width.
     */
    @Test
    public void textFitterGivesTheWordsThatFitAndTheWidthLeft() {
        Paint paint = new Paint();
        float space = paint.measureText(" ");
        String text = "alpha beta gamma";
        float all = paint.measureText(text);

        Object[] whole = TextFitter.fitText(text, paint, space, all + 50);
        assertEquals(text, whole[0]);
        assertEquals(Float.MIN_VALUE, (Float) whole[1], 0f);

        float twoWords = paint.measureText("alpha") + space + paint.measureText("beta") + space;
        Object[] part = TextFitter.fitText(text, paint, space, twoWords + 1);
        assertEquals("alpha beta ", part[0]);
        assertEquals(1 + space, (Float) part[1], 0.01f);

        Object[] none = TextFitter.fitText(text, paint, space, 1);
        assertEquals("", none[0]);
        assertEquals(1 + space, (Float) none[1], 0.01f);
    }
}
