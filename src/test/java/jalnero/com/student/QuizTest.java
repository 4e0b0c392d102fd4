/*
 * Exercises the quiz list and the quiz-taking screen against the local portal server. The first
 * test reads the two seeded quizzes and the score panel. It then takes the multiple choice quiz
 * page by page, checking the option colours, the running score, the refusal of a second pick and
 * the Next/Done counter, and checks that the server stored the final score; after that it starts
 * the true/false quiz. The second test restarts the server with ten question-less quizzes added,
 * so the list has to page, then opens one of them to get the empty-quiz toast. The field q is set
 * by open and read by page and counter.
 */
package jalnero.com.student;

import static jalnero.com.student.OnlineClassesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;

import schoolportal.PortalServer;

public class QuizTest extends AppTestBase {
    /**
     * Option backgrounds after an answer: GREEN marks the right option and RED a wrong pick; the
     * assertions join these ints with spaces, e.g. RED + " " + GREEN.
     */
    private static final int GREEN = 0xFF3CBA54, RED = 0xFFDB3236;
    /**
     * Set by open; page and counter read it, so they are only valid after open.
     */
    private QuizquesActivity q;

    @Test
    public void listShowsQuizzesAndScoresAndTakingOneMarksPicksCountsAndPostsTheScore() throws Exception {
        login("1001", "pass1001");
        QuizSeeActivity list = Robolectric.buildActivity(QuizSeeActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.quizrview);
        waitFor(() -> rv.getChildCount() == 2);
        View mcq = row(rv, 0), tf = row(rv, 1), scores = list.findViewById(R.id.scoresscreen);
        assertEquals("Maths: Multiple Choice Questions 18 Nov Monday Mr. Khan", texts(mcq, R.id.quiztype, R.id.quizdate, R.id.quizday, R.id.quizpostedby));
        assertEquals("Science: True False 10 Nov Sunday", texts(tf, R.id.quiztype, R.id.quizdate, R.id.quizday));
        assertTrue(texts(mcq, R.id.quiztimeago).endsWith(" ago"));
        tf.findViewById(R.id.scorebtn).performClick();
        waitFor(() -> scores.getVisibility() == View.VISIBLE);
        // The true/false quiz already has a stored score of 2 for this account, while the multiple
        // choice one has none, so its score button only toasts.
        assertEquals("1.  Score:2", texts(scores.findViewById(R.id.scoreslist)));
        list.findViewById(R.id.closescorescreenbtn).performClick();
        assertEquals(View.GONE, scores.getVisibility());
        mcq.findViewById(R.id.scorebtn).performClick();
        waitForToast("Quiz not attempted");

        mcq.performClick();
        View p = open(list, "1/3", "2 + 3 = ?");
        p.findViewById(R.id.option1view).performClick();
        // A wrong pick colours that option RED and reveals the right one in GREEN at once.
        assertEquals(RED + " " + GREEN, bg(p, R.id.option1back) + " " + bg(p, R.id.option2back));
        p.findViewById(R.id.option2view).performClick();
        waitForToast("Already answered");
        // The score stays 0: the wrong pick scored nothing and the later pick was refused.
        assertEquals("0", texts(q.findViewById(R.id.quizscore)));
        q.findViewById(R.id.nextview).performClick();
        // The counter and the next button's label are read together; the label turns to Done on
        // the last question, as the check on 3/3 shows.
        assertEquals("2/3 Next", counter());
        assertEquals(View.VISIBLE, q.findViewById(R.id.previousview).getVisibility());
        // The pager may hold several pages at once, so page looks one up by its question text.
        p = page("7 x 6 = ?");
        p.findViewById(R.id.option1view).performClick();
        waitForToast("Correct");
        assertEquals(GREEN + " 1", bg(p, R.id.option1back) + " " + texts(q.findViewById(R.id.quizscore)));
        q.findViewById(R.id.nextview).performClick();
        assertEquals("3/3 Done", counter());
        q.findViewById(R.id.previousview).performClick();
        assertEquals("2/3 Next", counter());
        q.findViewById(R.id.nextview).performClick();
        page("Half of 90 is").findViewById(R.id.option3view).performClick();
        // Two right answers out of three: 7 x 6 gave 1 and the third question gave 2; going back
        // and forward in between did not change it.
        assertEquals("2", texts(q.findViewById(R.id.quizscore)));
        q.findViewById(R.id.nextview).performClick();
        // Done on the last question closes the screen and posts the score, so the server's scores
        // for quiz 15 and account 1001 must then be exactly ["2"].
        waitFor(q::isFinishing);
        assertEquals(Collections.singletonList("2"), server.scores(15, "1001"));
        mcq.findViewById(R.id.scorebtn).performClick();
        waitFor(() -> texts(scores.findViewById(R.id.scoreslist)).equals("1.  Score:2"));

        tf.performClick();
        p = open(list, "1/3", "Plants make food by photosynthesis.");
        // A true/false question labels two options True and False; 8 is View.GONE, so the third
        // option's background is hidden.
        assertEquals("True False 8", texts(p, R.id.option1view, R.id.option2view) + " " + p.findViewById(R.id.option3back).getVisibility());
        p.findViewById(R.id.option2view).performClick();
        // As before, the wrong pick (False) turns RED and the right option (True) turns GREEN.
        assertEquals(RED + " " + GREEN, bg(p, R.id.option2back) + " " + bg(p, R.id.option1back));
        p.findViewById(R.id.option1view).performClick();
        waitForToast("Already answered");
        q.findViewById(R.id.nextview).performClick();
        page("The Sun goes around the Earth.").findViewById(R.id.option2view).performClick();
        waitForToast("Correct");
        assertEquals("1", texts(q.findViewById(R.id.quizscore)));
    }

    @Test
    public void listLoadsTheNextPageAtItsEndAndAnEmptyQuizSaysSo() throws Exception {
        StringBuilder extra = new StringBuilder();   // ten more quizzes, without questions, before the seed's
        // Ids 30 to 39 give ten entries, each ending in a comma so that they go in front of the
        // seed's own quizzes.
        for (int id = 30; id < 40; id++) {
            extra.append("{\"_companyid\": 7, \"_class\": \"VII\", \"quizid\": " + id + ", \"postedby\": \"Mr. Khan\", \"type\": \"MCQ\", "
                    + "\"subject\": \"Quiz " + id + "\", \"dateposted\": \"2024-11-01 10:00:00\", \"_questions\": []},");
        }
        Path seed = Files.createTempFile("seed", ".json");
        // Inserts the entries right after the opening of the quizzes array; if the seed lacked
        // that exact text, replace would change nothing and the count waits would time out.
        Files.write(seed, new String(Files.readAllBytes(Paths.get(PortalServer.SEED)), "UTF-8").replace("\"quizzes\": [", "\"quizzes\": [" + extra).getBytes("UTF-8"));
        server.stop();
        // Port 0 lets the server take any free port; the field is replaced so that login, requests
        // and pages() all use the new server.
        server = PortalServer.start(0, seed);
        login("1001", "pass1001");
        QuizSeeActivity list = Robolectric.buildActivity(QuizSeeActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.quizrview);
        // The first page holds just the ten added quizzes.
        waitFor(() -> rv.getAdapter().getItemCount() == 10);
        rv.scrollToPosition(9);
        // Reaching the last loaded row fetches the next page: 10 + the seed's 2 quizzes = 12.
        waitFor(() -> rv.getAdapter().getItemCount() == 12);
        rv.scrollToPosition(11);
        // pages() joins the page parameter of each quiz list request in order, so "012" means
        // pages 0, 1 and 2 were each asked for once.
        waitFor(() -> pages().equals("012"));
        rv.scrollToPosition(0);
        idleFor(300);
        // The third request added no rows: row 11 is still the seed's last quiz.
        assertEquals("Science: True False", texts(row(rv, 11), R.id.quiztype));
        idleFor(300);
        // Scrolling back to the top and waiting causes no further requests.
        assertEquals("012", pages());

        row(rv, 0).performClick();
        // A quiz with no questions shows 0/0 and no page, so ques is null.
        open(list, "0/0", null);
        waitForToast("Error: Quiz is empty");
    }

    /** Starts the quiz the list started and waits for its counter; the page of that question. */
    private View open(QuizSeeActivity list, String count, String ques) {
        q = Robolectric.buildActivity(QuizquesActivity.class, waitForStarted(list)).setup().get();
        waitFor(() -> texts(q.findViewById(R.id.quescount)).equals(count));
        return ques == null ? null : page(ques);
    }

    private String pages() {
        return server.requests.stream().filter(r -> r.path.contains("quizesapi.php")).map(r -> r.param("page")).collect(Collectors.joining());
    }

    private String counter() {
        // Read from the decor view so that both views are found; it gives e.g. "2/3 Next".
        return texts(q.getWindow().getDecorView(), R.id.quescount, R.id.nextview);
    }

    private View page(String ques) {
        ViewGroup pager = q.findViewById(R.id.quizquespager);
        // Throws if no attached page shows that question.
        for (int i = 0; i < pager.getChildCount(); i++) if (texts(pager.getChildAt(i), R.id.quesview).equals(ques)) return pager.getChildAt(i);
        throw new AssertionError("no page " + ques);
    }

    private static int bg(View page, int id) {
        // Assumes the background is a GradientDrawable with a single colour and compares its
        // default colour.
        return ((GradientDrawable) page.findViewById(id).getBackground()).getColor().getDefaultColor();
    }
}
