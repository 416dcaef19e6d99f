/*
 * Shows the comments for one media item and lets the user post a new one. onCreate reads the
 * "MediaId" intent extra and the stored credentials, then loads the comment list as a JSON array
 * into a RecyclerView. It switches among the progress, content and empty layouts as the load goes.
 * Two floating buttons open the same send dialog. Each checks that name, email and comment are
 * non-empty and submits through submitComment, but each builds the request URL differently. Both
 * requests go through the shared AppController Volley queue. Any network error, or no connectivity
 * when checked, sends the user to NoConnection and closes this screen.
 */
package com.tornelin.shamimsabz.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.tornelin.shamimsabz.R;
import com.tornelin.shamimsabz.Service.AppController;
import com.tornelin.shamimsabz.Service.ConnectivityChecker;
import com.tornelin.shamimsabz.adapter.CommentAdapter;
import com.tornelin.shamimsabz.model.Comment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DetailsComment extends AppCompatActivity {

    ArrayList<Comment> comments;
    RecyclerView commentRecyclerView;
    FrameLayout commentContentLayout, emptyCommentsLayout;
    LinearLayoutManager layoutManager;
    LinearLayout commentProgressLayout;
    ImageView backButton;
    TextView titleText;
    FloatingActionButton sendCommentFab, addCommentFab;

    RecyclerView.Adapter commentAdapter;
    /**
     * Scratch values overwritten for each parsed comment row and read straight back into a
     * Comment; they carry nothing between loads.
     */
    Integer commentId;
    Integer parentId;
    String userName;
    String createdOn;
    String commentBody;
    String mediaId;
    /**
     * Set in onCreate to the stored credentials, or to a single space when no username is stored.
     * The dialogs compare savedUser against that space to decide whether to prefill the email
     * field.
     */
    String savedUser, savedPassword;
    /**
     * Latest dialog input, overwritten on every valid submit and used immediately to build the
     * request.
     */
    String commentText;
    String commenterName;
    String commenterEmail;

    SharedPreferences prefs;

    /**
     * Shows the progress layout, then fetches api as a JSON array of objects. Each object needs
     * integer "ID" and "ParentId" and string "CommentBody", "UserName" and "CreatedOn". One
     * missing or mistyped key throws JSONException and discards the whole batch.
     */
    private void loadComments(String api) {

        commentContentLayout.setVisibility(View.GONE);
        commentProgressLayout.setVisibility(View.VISIBLE);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(api,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        JSONObject jsonObject = null;

                        try {

                            // A non-empty array fills the list; an empty one hides both progress
                            // and content and shows the empty layout, whose own button can start
                            // the first comment.
                            if (response.length() > 0) {

                                // A fresh list is built on every load, so a repeated load replaces
                                // rows instead of appending to them.
                                comments = new ArrayList<Comment>();

                                for (int i = 0; i < response.length(); i++) {
                                    jsonObject = response.getJSONObject(i);
                                    commentId = jsonObject.getInt("ID");
                                    parentId = jsonObject.getInt("ParentId");
                                    // Newlines are removed rather than replaced, so a body of
                                    // "a\nb" is shown as "ab".
                                    commentBody = jsonObject.getString("CommentBody").replaceAll("\n", "");
                                    userName = jsonObject.getString("UserName");
                                    createdOn = jsonObject.getString("CreatedOn");

                                    Comment comment = new Comment(
                                            commentId,
                                            parentId,
                                            commentBody,
                                            userName,
                                            createdOn);
                                    comments.add(comment);
                                }

                                // A new CommentAdapter is created and attached on each load
                                // instead of updating the previous one.
                                commentAdapter = new CommentAdapter(comments, R.layout.row_details_comments, DetailsComment.this.getApplicationContext());
                                commentRecyclerView.setAdapter(commentAdapter);

                                commentContentLayout.setVisibility(View.VISIBLE);
                                commentProgressLayout.setVisibility(View.GONE);
                            }
                            else {
                                commentProgressLayout.setVisibility(View.GONE);
                                commentContentLayout.setVisibility(View.GONE);
                                emptyCommentsLayout.setVisibility(View.VISIBLE);
                            }

                        } catch (JSONException e) {
                            // A parse failure is reported only as a long toast carrying the
                            // exception message.
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error: " + e.getMessage(),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Error", "Error: " + error.getMessage());
                // Any Volley error, after the retry policy is used up, replaces this screen with
                // NoConnection.
                Intent internet = new Intent(getApplicationContext(), NoConnection.class);
                DetailsComment.this.startActivity(internet);
                DetailsComment.this.finish();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Posting params to comments url
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", savedUser);
                params.put("password", savedPassword);

                return params;
            }
        };

        // Adding request to request queue
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Posts name, email and comment as form fields to api, whose query string already holds the
     * action and MediaId. A JSON "result" of true shows a toast saying the comment awaits
     * approval; false asks the user to retry. The comment list is not reloaded afterwards, so a
     * new comment does not appear here.
     */
    private void submitComment(String api, final String username, final String email, final String userComment) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, api,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.d("Response", response);

                        JSONObject jsonObject = null;

                        try {

                            // Only "result" is read; any other keys in the reply are ignored, and
                            // a non-JSON reply falls to the catch below.
                            jsonObject = new JSONObject(response);
                            boolean result = jsonObject.getBoolean("result");

                            if (result) {
                                Toast.makeText(getApplicationContext(), "You'r comment will be shown after the approval", Toast.LENGTH_LONG).show();
                            }
                            else {
                                Toast.makeText(getApplicationContext(), "Please try again!", Toast.LENGTH_LONG).show();
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error!", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        VolleyLog.d("Error", "Error: " + error.getMessage());
                        // As in loadComments, a failed post ends this screen in favour of
                        // NoConnection, although the dialog has already been dismissed.
                        Intent internet = new Intent(getApplicationContext(), NoConnection.class);
                        startActivity(internet);
                        DetailsComment.this.finish();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to comments url
                Map<String, String> params = new HashMap<String, String>();
                // Capitalised form keys; the empty-state dialog also sends Username and Email as
                // query parameters, so the server may receive them twice.
                params.put("Username", username);
                params.put("Email", email);
                params.put("Comment", userComment);

                return params;
            }
        };
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public Boolean isConnected() {

        ConnectivityChecker connectivityChecker = new ConnectivityChecker(getApplicationContext());
        return connectivityChecker.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details_comment);

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/font.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_comments);
        // The toolbar's own title is blanked because the custom title TextView in the layout shows
        // the heading.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        backButton = (ImageView) findViewById(R.id.toolbar_details_back);
        titleText = (TextView) findViewById(R.id.toolbar_details_title);
        titleText.setText("Comments");

        // Init Views
        sendCommentFab = (FloatingActionButton) findViewById(R.id.fab_send_comment);
        addCommentFab = (FloatingActionButton) findViewById(R.id.fab_sendComment_emptyLayout);
        commentContentLayout = (FrameLayout) findViewById(R.id.layout_comment_content);
        commentProgressLayout = (LinearLayout) findViewById(R.id.layout_comment_progress);
        emptyCommentsLayout = (FrameLayout) findViewById(R.id.layout_empty_comments);
        commentRecyclerView = (RecyclerView) findViewById(R.id.comment_recycler_view);
        // Fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        commentRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        commentRecyclerView.setLayoutManager(layoutManager);

        Intent intent = getIntent();
        // Get the mediaId passed with the intent
        mediaId = intent.getStringExtra("MediaId");

        prefs = getSharedPreferences("UserAccount", MODE_PRIVATE);
        // When no username is stored, both values become a single space, the value the dialogs
        // test before prefilling the email field.
        if (prefs.contains("username")) {
            savedUser = prefs.getString("username", " ");
            savedPassword = prefs.getString("password", " ");
        }
        else {
            savedUser = " ";
            savedPassword = " ";
        }

        // Connectivity is checked once, before the first load; when offline, no request is made
        // and the screen is replaced by NoConnection.
        if (isConnected()) {
            // Set the api
            String mainUrl = "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?action=getcomments&MediaId="
                    + mediaId;

            loadComments(mainUrl);
        }
        else {
            Intent internet = new Intent(DetailsComment.this, NoConnection.class);
            startActivity(internet);
            DetailsComment.this.finish();
        }

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                DetailsComment.this.finish();
            }
        });

        sendCommentFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each click builds a new dialog from layout_send_comment, stretched to full width
                // with wrapped height; the send area is a FrameLayout used as a button.
                final AppCompatDialog dialog = new AppCompatDialog(DetailsComment.this);

                dialog.setContentView(R.layout.layout_send_comment);
                dialog.setTitle("Send Comment :");

                dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.show();

                FrameLayout layoutSend = (FrameLayout) dialog.findViewById(R.id.FLSendComment);
                final EditText nameEdit = (EditText) dialog.findViewById(R.id.et_comment_name);
                final EditText emailEdit = (EditText) dialog.findViewById(R.id.et_comment_email);
                final EditText commentEdit = (EditText) dialog.findViewById(R.id.et_comment_text);

                // The email field is prefilled with the stored username when one exists; the user
                // can still edit it.
                if (!savedUser.equals(" "))
                    emailEdit.setText(savedUser);

                layoutSend.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Each field needs at least one character; whitespace-only input still
                        // passes.
                        if (nameEdit.getText().length() >= 1 && emailEdit.getText().length() >= 1 && commentEdit.getText().length() >= 1) {
                            commenterName = nameEdit.getText().toString();
                            commenterEmail = emailEdit.getText().toString();
                            commentText = commentEdit.getText().toString();

                            if (isConnected()) {
                                // Set the api
                                String commentUrl =
                                        "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?"
                                                + "action=savecomment"
                                                + "&MediaId=" + mediaId
                                                + "&UpVote=" + 0
                                                + "&DownVote=" + 0
                                                + "&Comment=" + Uri.encode(commentText);

                                submitComment(commentUrl, commenterName, commenterEmail, commentText);
                                // The dialog closes as soon as the request is queued, before the
                                // server answers, so the result appears only as a toast.
                                dialog.dismiss();
                            }
                            else {
                                Intent internet = new Intent(DetailsComment.this, NoConnection.class);
                                startActivity(internet);
                                DetailsComment.this.finish();
                            }
                        }
                        else {
                            Toast.makeText(DetailsComment.this, "Please fill all the required fields", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        addCommentFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                final AppCompatDialog dialog = new AppCompatDialog(DetailsComment.this);

                dialog.setContentView(R.layout.layout_send_comment);
                dialog.setTitle("Add Comment :");

                dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

                dialog.show();

                FrameLayout layoutSend = (FrameLayout) dialog.findViewById(R.id.FLSendComment);
                final EditText nameEdit = (EditText) dialog.findViewById(R.id.et_comment_name);
                final EditText emailEdit = (EditText) dialog.findViewById(R.id.et_comment_email);
                final EditText commentEdit = (EditText) dialog.findViewById(R.id.et_comment_text);

                if (!savedUser.equals(" "))
                    emailEdit.setText(savedUser);

                layoutSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (nameEdit.getText().length() >= 1 && emailEdit.getText().length() >= 1 && commentEdit.getText().length() >= 1) {

                            commenterName = nameEdit.getText().toString();
                            commenterEmail = emailEdit.getText().toString();
                            commentText = commentEdit.getText().toString();

                            // Uri.Builder encodes every appended value, so here MediaId, Email,
                            // Username and the comment are all escaped. Unlike the other dialog,
                            // Email and Username are put in the query string as well as the POST
                            // body.
                            String commentsUrl = "http://www.media-portal.example/DesktopModules/HyperMedia/api/RemoteService.ashx?";
                            Uri builtUri = Uri.parse(commentsUrl).buildUpon()
                                    .appendQueryParameter("action", "savecomment")
                                    .appendQueryParameter("MediaId", mediaId)
                                    .appendQueryParameter("Email", commenterEmail)
                                    .appendQueryParameter("Username", commenterName)
                                    .appendQueryParameter("UpVote", "0")
                                    .appendQueryParameter("DownVote", "0")
                                    .appendQueryParameter("Comment", commentText)
                                    .build();

                            // The URL is built before the connectivity check here, so an offline
                            // tap builds it and then discards it when NoConnection opens.
                            if (isConnected()) {
                                submitComment(builtUri.toString(), commenterName, commenterEmail, commentText);
                                dialog.dismiss();
                            }
                            else {
                                Intent internet = new Intent(DetailsComment.this, NoConnection.class);
                                startActivity(internet);
                                DetailsComment.this.finish();
                            }
                        }
                        else {
                            Toast.makeText(DetailsComment.this, "Please fill all the required fields", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }
}
