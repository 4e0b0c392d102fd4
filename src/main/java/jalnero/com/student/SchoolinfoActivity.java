/*
 * Shows the school's profile on a protected screen: the name, city, phone, mobile and email come
 * from the "profile" preferences, and the logo URL comes from the "serverinfo" preferences. Glide
 * loads the logo into the header image, and the toolbar's back button closes the screen.
 */
package jalnero.com.student;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import jalnero.com.student.helpingclasses.variableinfo;

public class SchoolinfoActivity extends AppCompatActivity {

    ImageView mschoollogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_SECURE keeps this window's content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme must be set before setContentView so the inflated layout picks up its
        // attributes.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_schoolinfo);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SchoolinfoActivity.this.finish();
            }
        });
        ((TextView)(findViewById(R.id.toolbarname))).setText("School Info");

        mschoollogo = findViewById(R.id.school_logo);

        // Any key missing from "profile" shows as "--" instead of an empty field.
        SharedPreferences sp = getSharedPreferences("profile", MODE_PRIVATE);
        ((TextView)(findViewById(R.id.fschoolname1))).setText(sp.getString("schoolname", "--"));
        ((TextView)(findViewById(R.id.fschoolname2))).setText(sp.getString("schoolname", "--"));
        ((TextView)(findViewById(R.id.fcity))).setText(sp.getString("schoolcity", "--"));
        ((TextView)(findViewById(R.id.fphone))).setText(sp.getString("schoolphone", "--"));
        ((TextView)(findViewById(R.id.fmobile))).setText(sp.getString("schoolmobile", "--"));
        ((TextView)(findViewById(R.id.femail))).setText(sp.getString("schoolemail", "--"));

        sp = getSharedPreferences("serverinfo", MODE_PRIVATE);
        // If the key is absent, the string "-1" is handed to Glide as the load source.
        String logourl = sp.getString("logourl", "-1");

        // asBitmap decodes the logo as a static bitmap, and Glide fills mschoollogo once the load
        // finishes.
        Glide.with(this).asBitmap().load(logourl).into(mschoollogo);
    }
}
