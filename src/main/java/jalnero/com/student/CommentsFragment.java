/*
 * Shows the comment thread for one activity and lets the user post to it, with an optional image.
 * fetchcomment sends the activity name, id and last server time, gives the returned data to the
 * adapter, and on success starts a 3-second timer that calls fetchcomment again. This polling loop
 * ends on a failed fetch or when the view is destroyed. createcomment uploads the text and
 * attachment as multipart while mcommentStatus is POSTING, which blocks a second submit. The image
 * picker's result lands in onActivityResult, which stores the URI and shows a preview until a
 * successful post clears it.
 */
package jalnero.com.student;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import jalnero.com.student.Adapters.CommentAdapter;
import jalnero.com.student.data.Comment;
import jalnero.com.student.helpingclasses.FileUtils;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentsFragment extends Fragment {
    CommentAdapter mcommentadapter;
    RecyclerView mrecyclerview;
    PhotoView mphotobig;
    ProgressBar loadMoreProgressBar;
    CountDownTimer timer;
    EditText mcommenttext;
    TextView msubmitbutton;
    /**
     * lasttime starts as "0" and is replaced by the server's currenttime after each successful
     * fetch. Both the fetch and the post send it as the time parameter.
     */
    String activityname, activityid, lasttime = "0";
    ImageView mattachmenticon, mattachmentImage;
    /**
     * Set only by onActivityResult once the size check passes; null means the next post carries no
     * file.
     */
    Uri mattachmenturi;
    CommentStatus mcommentStatus = CommentStatus.FREE;

    public CommentsFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than fields, so they survive when the system
     * recreates the fragment through the no-argument constructor.
     */
    public CommentsFragment(String activityname, String activityid) {
        Bundle args = new Bundle();
        args.putString("activityname", activityname);
        args.putString("activityid", activityid);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vg = inflater.inflate(R.layout.fragment_comments, container, false);
        activityname = getArguments().getString("activityname");
        activityid = getArguments().getString("activityid");
        mrecyclerview = vg.findViewById(R.id.rview);
        mphotobig = vg.findViewById(R.id.photobig);
        // The adapter receives the PhotoView that CommentsActivity hides on Back when it is
        // visible.
        mcommentadapter = new CommentAdapter(getContext(), mphotobig);
        LinearLayoutManager ll = new LinearLayoutManager(getContext());
        // Stacking from the end anchors the list to its last item, so the view opens on the newest
        // comments.
        ll.setStackFromEnd(true);
        mrecyclerview.setLayoutManager(ll);
        mrecyclerview.setAdapter(mcommentadapter);
        this.loadMoreProgressBar = vg.findViewById(R.id.loadMoreProgressBar);
        mcommenttext = vg.findViewById(R.id.commenttext);
        msubmitbutton = vg.findViewById(R.id.submitbutton);
        mattachmenticon = vg.findViewById(R.id.attachmenticon);
        mattachmentImage = vg.findViewById(R.id.attachmentImage);
        // fetches comments again 3 seconds after each successful fetch
        timer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long l) {

            }

            // onFinish fires once per timer.start(). fetchcomment restarts the timer only on a
            // successful reply, so each success schedules exactly one more fetch and a failure
            // stops polling.
            @Override
            public void onFinish() {
                fetchcomment();
            }
        };
        mattachmenticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Below API 23 the runtime check is skipped. Otherwise a missing grant only
                // triggers the request with code 1, and the picker opens on a later tap once the
                // permission is held.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                } else {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    // Multiple selection is allowed, but onActivityResult keeps only the first
                    // chosen image.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // Request code 2 is the code onActivityResult matches.
                    startActivityForResult(intent, 2);
                }
            }
        });
        // The first fetch starts here with lasttime "0"; later ones come from the timer.
        fetchcomment();
        msubmitbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String comment = mcommenttext.getText().toString().trim();
                // The POSTING check comes first, so a post in flight is reported even when the box
                // is empty.
                if (mcommentStatus == CommentStatus.POSTING) {
                    Toast.makeText(getContext(), "Still submitting previous comment", Toast.LENGTH_SHORT).show();
                } else if (comment.equals("")) {
                    Toast.makeText(getContext(), "Error: Empty Comment", Toast.LENGTH_SHORT).show();
                } else {
                    createcomment(comment);
                }
            }
        });
        return vg;
    }

    private void createcomment(String comment) {
        loadMoreProgressBar.setVisibility(View.VISIBLE);
        // Set before the request is built, so any tap until the callback runs hits the POSTING
        // check in the submit listener.
        mcommentStatus = CommentStatus.POSTING;
        Builders.Any.B builder = Ion.with(this).load(functionhelper.getCommenturl(getContext()));
        // The content URI is resolved to a file path for the multipart file part. Without an
        // attachment, an attachment parameter is still sent, with a null value.
        if (mattachmenturi != null) {
            builder.setMultipartFile("attachment", new File(FileUtils.getRealPath(getContext(), mattachmenturi)));
        } else {
            builder.setMultipartParameter("attachment", null);
        }
        // The timeout is 15 * 60 * 1000 = 900000 ms, which is 15 minutes.
        builder.setTimeout(15 * 60 * 1000)
                .setMultipartParameter("work", "insertcomment")
                .setMultipartParameter("accountid", variableinfo.accountid)
                .setMultipartParameter("accounttype", variableinfo.apptype)
                .setMultipartParameter("activityname", activityname)
                .setMultipartParameter("activityid", activityid)
                .setMultipartParameter("comment", comment)
                .setMultipartParameter("time", lasttime)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Every exit path resets mcommentStatus to FREE and hides the progress bar;
                // leaving one out would block posting for the life of the view.
                if (e != null) {
                    functionhelper.failedtoast(getContext());
                    mcommentStatus = CommentStatus.FREE;
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(result);
                    // On success the input and attachment are cleared, but the list is not
                    // refreshed here; the new comment appears on the next fetchcomment poll.
                    if (obj.getInt("success") == 1) {
                        functionhelper.successtoast(getContext());
                        mcommenttext.setText("");
                        mattachmenturi = null;
                        mattachmentImage.setVisibility(View.GONE);
                        mcommentStatus = CommentStatus.FREE;
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    } else {
                        functionhelper.failedtoast(getContext());
                        mcommentStatus = CommentStatus.FREE;
                        loadMoreProgressBar.setVisibility(View.INVISIBLE);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    functionhelper.failedtoast(getContext());
                    mcommentStatus = CommentStatus.FREE;
                    loadMoreProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void fetchcomment() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, functionhelper.getCommenturl(getContext()), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject obj = new JSONObject(s);
                    if (obj.getInt("success") == 1) {
                        // The server's currenttime becomes the time sent with the next fetch and
                        // post.
                        lasttime = obj.getString("currenttime");
                        updateui(obj.getString("data"));
                        timer.start();
                    } else {
                        functionhelper.failedtoast(getContext());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(getContext());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                functionhelper.failedtoast(getContext());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return new HashMap<String, String>() {
                    {
                        put("work", "fetchcomment");
                        put("accountid", variableinfo.accountid);
                        put("accounttype", variableinfo.apptype);
                        put("activityname", activityname);
                        put("activityid", activityid);
                        put("time", lasttime);
                    }
                };
            }
        };
        // Tagging the request with the fragment lets onDestroyView cancel it through
        // cancelAll(this).
        stringRequest.setTag(this);
        MySingletonQueue.getInstance(getContext()).addToRequestQueue(stringRequest);
    }

    private void updateui(String data) {
        // data is a JSON array string that Gson decodes into Comment objects. The TypeToken keeps
        // the List element type that erasure would otherwise lose.
        ArrayList<Comment> list = new GsonBuilder().create().fromJson(data, new TypeToken<List<Comment>>() {
        }.getType());
        mcommentadapter.updatelist(list);
        // keep the list pinned to the newest comment when already at the bottom
        if (!mrecyclerview.canScrollVertically(1)) {
            LinearLayoutManager ll = new LinearLayoutManager(getContext());
            ll.setStackFromEnd(true);
            mrecyclerview.setLayoutManager(ll);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the timer keeps onFinish from starting a fetch after the view is gone.
        // cancelAll then drops fetches still queued with this fragment's tag.
        timer.cancel();
        MySingletonQueue.getInstance(getContext()).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            // A single pick returns getData, while a multiple pick may return only ClipData, of
            // which item 0 is used.
            mattachmenturi = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();
            // Element 1 of getfileinfo's result is parsed as a byte count and compared with 15 *
            // 1024 * 1024 = 15728640. A larger file clears the URI so it is never posted.
            if (Long.parseLong(functionhelper.getfileinfo(getContext(), mattachmenturi)[1]) > 15L * 1024 * 1024) {
                mattachmenturi = null;
                Toast.makeText(getContext(), "Select an image less than 15MB in size", Toast.LENGTH_SHORT).show();
                functionhelper.vibrate(getContext());
                return;
            }
            try {

                // The bitmap is decoded only for the preview; the post reads the file again
                // through mattachmenturi.
                Bitmap bitmapImage = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mattachmenturi);
                mattachmentImage.setImageBitmap(bitmapImage);
                mattachmentImage.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
                functionhelper.failedtoast(getActivity());
            }
        }
    }

    /**
     * FREE lets submit start a post. POSTING is set by createcomment and cleared in every branch
     * of its callback.
     */
    enum CommentStatus {
        FREE, POSTING
    }
}
