/*
 * Shows a protected settings screen whose buttons lead back, open the password change screen, or
 * switch between four app themes. Each theme button passes a style resource id to changethemeto.
 * That method stores the id under "apptheme" in the default shared preferences and then calls
 * functionhelper.restartApp. Like SchoolinfoActivity, this screen applies variableinfo.apptheme in
 * onCreate before inflating its layout.
 */
package jalnero.com.student;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalnero.com.student.helpingclasses.functionhelper;
import jalnero.com.student.helpingclasses.variableinfo;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_settings);

        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.finish();
            }
        });
        ((TextView)(findViewById(R.id.toolbarname))).setText("Settings");

        findViewById(R.id.changepassworsetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsActivity.this.startActivity(new Intent(SettingsActivity.this, ChangePasswordActivity.class));
            }
        });
        // The theme buttons are wired separately from the toolbar and password actions above.
        setonclick();
    }

    private void setonclick() {


        findViewById(R.id.theme1button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changethemeto(R.style.DefaultAppTheme);
            }
        });
        findViewById(R.id.theme2button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changethemeto(R.style.AppTheme2);
            }
        });
        findViewById(R.id.theme3button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changethemeto(R.style.AppTheme3);
            }
        });
        findViewById(R.id.theme4button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                changethemeto(R.style.AppTheme4);
            }
        });
    }

    /**
     * Persists the chosen style resource id, then restarts the app. For example, pressing
     * theme2button stores R.style.AppTheme2 under "apptheme".
     */
    private void changethemeto(int themecode) {
        SharedPreferences sharedpreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes synchronously, so the value is saved before the restart on the next line
        // begins.
        sharedpreferences.edit().putInt("apptheme", themecode).commit();
        // Screens set their theme only in onCreate, so already created ones keep the old style
        // until they are recreated.
        functionhelper.restartApp(this);
    }
}
