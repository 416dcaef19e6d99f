/*
 * Tests the comment screen for an article id passed as the MediaId extra: listing, cutting long
 * comments, and sending a new comment through the dialog. open waits until either the content
 * layout or the empty layout is shown, so it returns once loading has finished, with or without
 * comments. The send test then opens the same article again to check that the new comment comes
 * back on the next load.
 */
package com.tornelin.shamimsabz.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tornelin.shamimsabz.Activity.DetailsComment;
import com.tornelin.shamimsabz.AppTest;
import com.tornelin.shamimsabz.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommentsTest extends AppTest {

    private DetailsComment open(String mediaId) {
        DetailsComment comments = start(new Intent(RuntimeEnvironment.getApplication(), DetailsComment.class).putExtra("MediaId", mediaId));
        // Either layout counts as loaded; each test asserts for itself which one it expects.
        waitFor(() -> comments.findViewById(R.id.layout_comment_content).isShown() || comments.findViewById(R.id.layout_empty_comments).isShown());
        return comments;
    }

    private static void fill(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void commentsAreListedAndALongOneShowsCutWithTheToggle() {
        // Only the username is stored, and the dialog later uses it to prefill the email field.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserAccount", 0).edit().putString("username", "reader@example.com").commit();
        DetailsComment comments = open("1");
        RecyclerView list = comments.findViewById(R.id.comment_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        View longRow = list.getLayoutManager().findViewByPosition(0);
        TextView body = longRow.findViewById(R.id.tv_comment_body);
        // The long comment is cut to 403 characters, ending in '...'. The toggle expands it to the
        // full text and changes its label to the closing word.
        assertEquals(403, body.length());
        assertTrue(body.getText().toString().endsWith("..."));
        longRow.findViewById(R.id.rl_lable_expand_comment).performClick();
        assertTrue(body.length() > 403);
        assertEquals("بستن", ((TextView) longRow.findViewById(R.id.tv_lable_expand_comment)).getText().toString());
        // The short second comment needs no toggle, so its toggle layout is GONE.
        assertEquals(View.GONE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rl_lable_expand_comment).getVisibility());

        comments.findViewById(R.id.fab_send_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("reader@example.com", ((EditText) dialog.findViewById(R.id.et_comment_email)).getText().toString());
        // The name and text fields are still empty, so sending is refused with a toast and the
        // dialog stays open.
        dialog.findViewById(R.id.FLSendComment).performClick();
        assertEquals("Please fill all the required fields", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void aCommentSentFromTheEmptyLayoutIsStored() {
        DetailsComment comments = open("12");
        assertTrue(comments.findViewById(R.id.layout_empty_comments).isShown());

        comments.findViewById(R.id.fab_sendComment_emptyLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        fill(dialog, R.id.et_comment_name, "سارا");
        fill(dialog, R.id.et_comment_email, "sara@example.com");
        fill(dialog, R.id.et_comment_text, "گزارش خوبی بود");
        dialog.findViewById(R.id.FLSendComment).performClick();
        // Sending is asynchronous; the approval toast shows that the request completed.
        waitFor(() -> "You'r comment will be shown after the approval".equals(ShadowToast.getTextOfLatestToast()));

        // Opening article 12 again now lists one comment, the one just sent.
        RecyclerView list = open("12").findViewById(R.id.comment_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("سارا", ((TextView) row.findViewById(R.id.tv_comment_display_name)).getText().toString());
        assertEquals("گزارش خوبی بود", ((TextView) row.findViewById(R.id.tv_comment_body)).getText().toString());
    }
}
