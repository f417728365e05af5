/*
 * Checks that the tutorial screen opens on the page index given in the "tutorial_position" extra,
 * and on the first page when the extra is absent. Each case builds the activity with Robolectric
 * and takes its pager. It then compares the pager's current item, and the title of the page
 * actually on screen, against the expected string resources.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest extends AppHarness {

    /** The title of the page the pager shows. */
    private static String shownTitle(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                return ((TextView) page.findViewById(R.id.tutorial_title)).getText().toString();
            }
        }
        // Reached when no child lines up with the scroll offset, so the test fails rather than
        // reading a title from an off-screen page.
        throw new AssertionError("no page shown");
    }

    private static ViewPager open(Intent intent) {
        return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get()
                .findViewById(R.id.tutorial_pager);
    }

    @Test
    public void opensAtTheGivenPageOrTheFirst() {
        Intent intent = new Intent(SpeechtotextApplication.getInstance(), TutorialActivity.class);
        // The extra goes on a copy, so the later launch with the base intent really has no
        // position and must fall back to page 0.
        ViewPager pager = open(new Intent(intent).putExtra("tutorial_position", 2));
        // Three pages in total, so 2 is the last valid index.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(pager.getContext().getString(R.string.verify_task), shownTitle(pager));

        pager = open(intent);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(pager.getContext().getString(R.string.tasks), shownTitle(pager));
    }
}
