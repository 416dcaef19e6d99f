/*
 * Drives the Search activity through its own views: a typed term, a spoken term, the result list,
 * taps that open NewsDetails, the message for an empty result and the close button. Results arrive
 * after the view code returns, so every check after a search polls with waitFor until the adapter
 * and the laid-out rows match. The helper shows searches the whole window for a visible message by
 * its text, because the test does not use that view's id.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.NewsDetails;
import com.tornelin.shamimsabz.Activity.Search;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchTest extends AppTest {

    /**
     * Depth-first walk that stops at the first visible TextView with exactly this text. isShown
     * also requires every ancestor to be visible, so text inside a hidden layout does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aTermListsItsMatchesAndATapOpensTheArticle() {
        Search search = start(Search.class);
        RecyclerView results = search.findViewById(R.id.rv_search);
        EditText input = search.findViewById(R.id.et_search_word);

        // A click with an empty field must start nothing: no adapter is set and the progress
        // layout stays hidden.
        search.findViewById(R.id.iv_search).performClick();
        assertNull(results.getAdapter());
        assertFalse(search.findViewById(R.id.layout_search_progress).isShown());

        input.setText("کتاب");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for the adapter to report two items and also for two child rows to be laid out, so
        // getChildAt(0) below is a real row with a position and size.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 2 && results.getChildCount() == 2);
        View row = results.getChildAt(0);
        // The centre of the first row is kept, so the touch after the empty search lands where a
        // row used to be.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        tap(results, 1);
        Intent opened = nextStarted();
        assertEquals(NewsDetails.class.getName(), opened.getComponent().getClassName());
        // The second result row carries id 12 into the intent's "Id" extra.
        assertEquals("12", opened.getStringExtra("Id"));

        input.setText("nothing like this");
        search.findViewById(R.id.iv_search).performClick();
        waitFor(() -> shows(search.getWindow().getDecorView(), "Nothing found."));
        // No row of the earlier search stays, and a tap where one was opens nothing.
        assertEquals(0, results.getChildCount());
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN and ACTION_UP pair 50 ms apart at the kept point acts as a tap on the
        // emptied list, and nextStarted must then report no intent.
        results.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        results.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertNull(nextStarted());

        search.findViewById(R.id.iv_toolbar_close).performClick();
        assertTrue(search.isFinishing());
    }

    @Test
    public void aSpokenTermFillsTheFieldAndSearches() {
        Search search = start(Search.class);
        // The microphone button must ask for speech recognition. receiveResult then hands back one
        // recognised phrase as if the recognizer had answered.
        search.findViewById(R.id.iv_speech_search).performClick();
        Intent asked = nextStarted();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());

        shadowOf(search).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("فیلم"))));
        // The first recognised phrase fills the field, and a search starts with no further click.
        assertEquals("فیلم", ((EditText) search.findViewById(R.id.et_search_word)).getText().toString());
        RecyclerView results = search.findViewById(R.id.rv_search);
        // The one match is an article without a picture.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() == 1);
    }
}
