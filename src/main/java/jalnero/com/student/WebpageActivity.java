/*
 * Shows a web page in a JavaScript-enabled WebView under a toolbar titled by the "activityname"
 * extra, with the window marked secure. The URL is the "redirecturl" extra with the current
 * company session, account id and app type appended as query parameters. A progress dialog is
 * shown before loading and cancelled when the page finishes; an error on the main frame cancels it
 * and closes the screen.
 */
package jalnero.com.student;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jalnero.com.student.helpingclasses.variableinfo;

public class WebpageActivity extends AppCompatActivity {

    ProgressDialog pd;
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Apply activity theme
        setTheme(variableinfo.apptheme);
        // The theme from variableinfo.apptheme is already set, so views inflated here use it.
        setContentView(R.layout.activity_webpage);
        pd = new ProgressDialog(this);
        pd.setMessage("Loading...");
        // Touches outside can't dismiss the dialog; only the cancel calls in the WebViewClient
        // close it.
        pd.setCanceledOnTouchOutside(false);
        findViewById(R.id.toolbarbackbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.toolbarname)).setText(getIntent().getStringExtra("activityname"));
        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame errors close the screen; a failed image or script still lets the
                // page finish.
                if (request.isForMainFrame()) {
                    pd.cancel();
                    // Loading a blank page replaces the failed document before the activity
                    // closes.
                    webview.loadUrl("about:blank");
                    finish();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pd.cancel();
            }

        });
        // redirecturl must already carry a query string because parameters are joined with "&":
        // "page?id=5" becomes "page?id=5&companyid=…&accountid=…&apptype=student".
        String pageurl=getIntent().getStringExtra("redirecturl")+"&companyid="+variableinfo.getCurrsession(this)+"&accountid="+variableinfo.accountid +"&apptype=student";
        // The dialog is shown before the load starts, so onPageFinished always has a visible
        // dialog to cancel.
        pd.show();
        webview.loadUrl(pageurl);
    }


}
