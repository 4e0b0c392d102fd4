/*
 * Hosts CommentsFragment for one activity, passing it the activityname and activityid intent
 * extras. Back first closes the fragment's enlarged photo and only then leaves the screen.
 */
package jalnero.com.student;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CommentsActivity extends AppCompatActivity {
    CommentsFragment mfrag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_comments);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView mtitle = findViewById(R.id.toolbarname);
        mtitle.setText("Comments");
        String activityname = getIntent().getStringExtra("activityname");
        String activityid = getIntent().getStringExtra("activityid");
        FragmentManager fm = getSupportFragmentManager();
        // The tag lookup finds the fragment the manager restored after recreation, so a second
        // copy is not added on top of it.
        mfrag = (CommentsFragment) fm.findFragmentByTag("Comments Fragment");
        if (mfrag != null) {
            return; // recreated: the fragment manager has restored it
        }
        mfrag = new CommentsFragment(activityname, activityid);
        FragmentTransaction frag = fm.beginTransaction();
        frag.add(R.id.fragmentview, mfrag, "Comments Fragment");
        frag.commit();
    }

    /**
     * onBackPressed relies on mfrag, which onCreate assigns in both branches: either the restored
     * fragment or the new one.
     */
    @Override
    public void onBackPressed() {
        // close the enlarged photo first, if it is shown
        if (mfrag.mphotobig.getVisibility() == View.VISIBLE) {
            mfrag.mphotobig.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }
}
