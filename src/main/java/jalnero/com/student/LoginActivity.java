/*
 * Shows a login screen with the chosen school's logo and the profiles saved on this device, and
 * lets the user switch schools. onCreate secures the window, loads the logo URL from the
 * "serverinfo" preferences into two image views and wires the change-school button. It then
 * creates the notification channels and calls displaysavedprofiles. That method turns the
 * "savedprofiles" JSON in the default preferences into Profile objects for a RecyclerView.
 */
package jalnero.com.student;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import jalnero.com.student.Adapters.LoginAdapter;
import jalnero.com.student.data.Profile;
import jalnero.com.student.helpingclasses.notificationhelper;
import jalnero.com.student.helpingclasses.variableinfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window out of screenshots and the recent-apps preview.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(R.style.DefaultAppTheme);
        setContentView(R.layout.activity_login);

        // "-1" is the fallback when no logo URL is stored, and it is passed to Glide unchanged.
        String imageurl = getSharedPreferences("serverinfo", Context.MODE_PRIVATE).getString("logourl", "-1");
        ImageView schoollogo = findViewById(R.id.schoollogo2);
        Glide.with(this).asBitmap().load(imageurl).into(schoollogo);
        ImageView skooliyaview = findViewById(R.id.skooliyalogoview);
        Glide.with(this).asBitmap().load(imageurl).into(skooliyaview);


        findViewById(R.id.changeschoolbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so both stores are already empty when
                // SchoolSelectActivity starts.
                getSharedPreferences("serverinfo", Context.MODE_PRIVATE).edit().clear().commit();
                PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().clear().commit();
                variableinfo.domain = "-1";
                startActivity(new Intent(LoginActivity.this, SchoolSelectActivity.class));
                // Finishing keeps the back button from returning to the previous school's login
                // screen.
                LoginActivity.this.finish();
            }
        });
        notificationhelper.createnotificationchannels(this);
        displaysavedprofiles();
    }

    private void displaysavedprofiles() {
        ArrayList<Profile> list = new ArrayList<>();
        // Each key maps to an object with photo, name and password fields, and the key itself
        // becomes the Profile's third argument; the "{}" default gives an empty list.
        String listprofiles = PreferenceManager.getDefaultSharedPreferences(this).getString("savedprofiles", "{}");
        try {
            JSONObject jsonObject = new JSONObject(listprofiles);
            // names() is null for an empty object, so it is checked before length is read.
            for (int i = 0; jsonObject.names() != null && i < jsonObject.names().length(); i++) {
                JSONObject jsonProfile = jsonObject.getJSONObject(jsonObject.names().getString(i));
                list.add(new Profile(jsonProfile.getString("photo"), jsonProfile.getString("name"),
                        jsonObject.names().getString(i), jsonProfile.getString("password")));
            }

        } catch (JSONException e) {
            // A malformed entry ends the loop, but profiles parsed before it are still shown.
            e.printStackTrace();
        }
        RecyclerView recyclerView = findViewById(R.id.rview);
        LoginAdapter loginAdapter = new LoginAdapter(list, LoginActivity.this);
        recyclerView.setAdapter(loginAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(LoginActivity.this));
    }
}
