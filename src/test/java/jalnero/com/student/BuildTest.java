/*
 * Checks that opening the main screen with no school or login saved starts the school-select
 * screen, read from the component of the next started intent.
 */
package jalnero.com.student;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BuildTest extends AppTestBase {
    @Test
    public void launcherWithNothingSavedOpensSchoolSelect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(SchoolSelectActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
