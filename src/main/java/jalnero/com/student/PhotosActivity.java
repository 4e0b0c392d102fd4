/*
 * Shows the photos of one album in a two-column grid. onCreate builds the API base URL, reads the
 * album id and name from the intent, and calls fetchjson with the id appended. updateui parses the
 * response's "list" field into Photo objects and hands them to a new adapter. A shared progress
 * dialog covers the request, and a failed or unsuccessful response finishes the activity. A back
 * press first hides the pager overlay if it is showing.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import jalnero.com.student.Adapters.photosAdapter;
import jalnero.com.student.data.Photo;
import jalnero.com.student.helpingclasses.MySingletonQueue;
import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotosActivity extends AppCompatActivity {
    /**
     * Public static so the overlay and the dialog can be reached outside this instance;
     * mpagerparent is the overlay that onBackPressed hides.
     */
    public static RelativeLayout mpagerparent,mdeletescreen;
    public static ProgressDialog pd;
    RecyclerView mrecyclerview;
    photosAdapter madapter;
    int albumid;
    String heading;
    ArrayList<Photo> mphotos;
    private String url;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends with "&albumid=" so the album id can be appended directly in the fetchjson call.
        url=variableinfo.getdomain(this)+"photovideoapi.php/?servername="+ variableinfo.getsServerName(this)+"&albumid=";
        // FLAG_SECURE keeps the window content out of screenshots and screen recordings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,WindowManager.LayoutParams.FLAG_SECURE);
        // The theme is set before setContentView so the inflated views use it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_photos);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mrecyclerview=findViewById(R.id.photosrview);
        mpagerparent=findViewById(R.id.pagerparentview);
        pd=new ProgressDialog(PhotosActivity.this);
        pd.setMessage("Loading...");
        // This blocks only a touch outside; the request callbacks close the dialog.
        pd.setCanceledOnTouchOutside(false);
        // The intent must carry "albumid" and "albumname" extras; getExtras() returns null when
        // there are no extras at all.
        albumid=getIntent().getExtras().getInt("albumid");
        heading=getIntent().getExtras().getString("albumname");
        TextView mheading=findViewById(R.id.toolbarname);
        mheading.setText(heading);
        // For example, album id 7 gives the base URL followed by 7.
        fetchjson(url+albumid);
    }
    private void fetchjson(String url){
        pd.show();
        StringRequest request=new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    int success=jsonObject.getInt("success");
                    if(success==1){
                        updateui(jsonObject.getString("list"));
                        pd.cancel();
                    }
                    else{
                        functionhelper.failedtoast(PhotosActivity.this);
                        pd.cancel();
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    functionhelper.failedtoast(PhotosActivity.this);
                    pd.cancel();
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               functionhelper.failedtoast(PhotosActivity.this);
               pd.cancel();
               finish();
            }
        });
        MySingletonQueue.getInstance(PhotosActivity.this).addToRequestQueue(request);
    }
    private void updateui(String list) {
        Gson gson=new GsonBuilder().create();
        Type listType=new TypeToken<List<Photo>>(){}.getType();
        mphotos=gson.fromJson(list,listType);
        // Each response builds a fresh adapter with the album id, the global account id and the
        // album heading.
        madapter=new photosAdapter(mphotos,PhotosActivity.this,albumid, variableinfo.accountid,heading);
        mrecyclerview.setAdapter(madapter);
        // A grid of two columns.
        mrecyclerview.setLayoutManager(new GridLayoutManager(PhotosActivity.this,2));
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog so its window isn't left attached after the activity is destroyed.
        pd.dismiss();
    }
    @Override
    public void onBackPressed() {
        // A back press closes the overlay first, and a second press leaves the activity.
        if(mpagerparent.getVisibility()==View.VISIBLE){
            mpagerparent.setVisibility(View.GONE);
        }
        else {
            super.onBackPressed();
        }
    }
}
