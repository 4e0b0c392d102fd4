/*
 * Walks the first-run path against the test server: school selection, login as 1001, and the main
 * screen, which reports an expired licence and whose OK button logs out.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PortalFlowTest extends AppTestBase {
    @Test
    public void schoolSelectAndLoginReachTheRefusedLicenceWhoseOkLogsOut() {
        SchoolSelectActivity select = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
        // Points the school lookup at the test server before the next button is tapped.
        select.getserverurl = server.getserverUrl();
        ((EditText) select.findViewById(R.id.schoolnameview)).setText("demoschool");
        select.findViewById(R.id.nextbtn).performClick();
        Intent toLogin = waitForStarted(select);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        RecyclerView rows = login.findViewById(R.id.rview);
        // The login form is the list's first row.
        View form = rows.getChildAt(0);
        ((EditText) form.findViewById(R.id.usernameview)).setText("1001");
        ((EditText) form.findViewById(R.id.passwordview)).setText("pass1001");
        form.findViewById(R.id.loginbutton).performClick();
        Intent toMain = waitForStarted(login);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // A successful login leaves a server token for 1001, which logging out removes again.
        assertNotNull(server.token("1001"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        TextView error = main.findViewById(R.id.errortext);
        waitFor(() -> main.findViewById(R.id.errorscreen).getVisibility() == View.VISIBLE);
        // The licence answer fills the error screen, and its OK button returns to school
        // selection.
        assertEquals("License Expired\nContact Vendor", error.getText().toString());
        TextView ok = main.findViewById(R.id.postbtntext);
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        Intent out = waitForStarted(main);
        assertEquals(SchoolSelectActivity.class.getName(), out.getComponent().getClassName());
        assertNull(server.token("1001"));
    }
}
