/*
 * Shows a screenshot-protected screen with three tabs, Home, Classes and Live Classes, each a
 * fragment built with one account id. The id comes from the intent's "accountid" extra when the
 * intent has extras, otherwise from variableinfo.accountid. The fragments are added to the pager
 * adapter in tab order.
 */
package jalnero.com.student;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jalnero.com.student.Adapters.OnlineClassesViewPagerAdapter;
import jalnero.com.student.helpingclasses.variableinfo;

public class OnlineClassesActivity extends AppCompatActivity {

    OnlineClassesFragment mclassesfragment;
    HomeBannersFragment mhomefragment;
    LiveClassesFragment mliveClassFragment;
    TabLayout mtablayout;
    ViewPager mviewpager;

    /**
     * Public and static, and replaced on every onCreate, so it refers to the dialog of the most
     * recently created instance.
     */
    public static ProgressDialog pd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // The theme must be applied before setContentView inflates the layout, or the views would
        // not use it.
        setTheme(variableinfo.apptheme);
        setContentView(R.layout.activity_online_classes);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView)findViewById(R.id.toolbarname)).setText("Online Classes");
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        pd.setCanceledOnTouchOutside(false);

        mtablayout = findViewById(R.id.tablayout);
        mviewpager = findViewById(R.id.viewpager);

        // When extras exist but lack "accountid", all three fragments receive "0" instead of the
        // global id.
        if(getIntent().getExtras()!=null){
            mhomefragment = new HomeBannersFragment(getIntent().getExtras().getString("accountid","0"));
            mclassesfragment = new OnlineClassesFragment(getIntent().getExtras().getString("accountid","0"));
            mliveClassFragment = new LiveClassesFragment(getIntent().getExtras().getString("accountid","0"));
        }
        else {
            mhomefragment = new HomeBannersFragment(variableinfo.accountid);
            mclassesfragment = new OnlineClassesFragment(variableinfo.accountid);
            mliveClassFragment = new LiveClassesFragment(variableinfo.accountid);
        }

        mtablayout.setupWithViewPager(mviewpager);
        OnlineClassesViewPagerAdapter adapter = new OnlineClassesViewPagerAdapter(getSupportFragmentManager());
        adapter.addfragment(mhomefragment,"Home");
        adapter.addfragment(mclassesfragment,"Classes");
        adapter.addfragment(mliveClassFragment,"Live Classes");
        // With three pages, a limit of 3 keeps each tab's fragment view alive while another tab is
        // shown.
        mviewpager.setOffscreenPageLimit(3);
        mviewpager.setAdapter(adapter);

    }
}
