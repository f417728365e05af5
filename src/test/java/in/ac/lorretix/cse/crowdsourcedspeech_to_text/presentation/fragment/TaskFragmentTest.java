/*
 * Tests HomeActivity's task list. openTasks sets the user's gender and makes Hindi the only
 * preferred language before building the activity. shown() lays out the RecyclerView and returns
 * the sorted task_type of each row, and tap() clicks rows of one type and returns the Intent they
 * started. The tests that need served tasks call signIn before openTasks. The tests cover four
 * things: listing and file download, opening a task by its type, storing tasks in DbHelper, and
 * the filter dialog. They also check offline listing and a refresh with no network.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.AppHarness;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.HomeActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.SpeakTaskActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TaskFragmentTest extends AppHarness {

    private HomeActivity home;
    private RecyclerView list;

    /**
     * The user settings must be set before setup(), so they are in place when the activity first
     * loads its tasks.
     */
    private void openTasks() {
        DataRepository.setUserGender("Female");
        DataRepository.setUserPrefLanguages(Collections.singletonList("Hindi"));
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        list = home.findViewById(R.id.rv_tasks);
    }

    /** Task types of the rows on screen, sorted (each Hindi task has its own type). */
    private List<String> shown() {
        // Without a window, nothing lays out the RecyclerView. The explicit measure and layout
        // create the row views, and the 5000 px height leaves room for every row. shown() runs
        // inside waitFor, so each poll lays out afresh.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 5000);
        List<String> types = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            types.add(((TextView) list.getChildAt(i).findViewById(R.id.task_type)).getText().toString());
        }
        Collections.sort(types);
        return types;
    }

    /**
     * getNextStartedActivity removes the Intent it returns, so each call sees only what its own
     * click started. It returns null if no row matched.
     */
    private Intent tap(String type) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (type.contentEquals(((TextView) row.findViewById(R.id.task_type)).getText())) {
                row.performClick();
            }
        }
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void fetchesStoresDownloadsAndListsTheTasks() {
        signIn();
        openTasks();
        waitFor(() -> shown().size() == 4);
        assertEquals(Arrays.asList("01", "02", "03", "04"), shown());
        Context app = RuntimeEnvironment.getApplication();
        // The downloaded files are named by audio id: af-101 and af-102 sit in the Audio_Files_Dir
        // directory, while af-104 sits in Task_Files_Dir.
        assertTrue(new File(app.getDir("Audio_Files_Dir", 0), "af-101").length() > 0);
        assertTrue(new File(app.getDir("Audio_Files_Dir", 0), "af-102").length() > 0);
        assertTrue(new File(app.getDir("Task_Files_Dir", 0), "af-104").length() > 0);

        // A type 03 row opens SpeakTaskActivity with task 103, and rows of types 01, 02 and 04
        // open LabelVerifyActivity. Each started Intent carries the Task under the "Task" extra.
        Intent speak = tap("03");
        assertEquals(SpeakTaskActivity.class.getName(), speak.getComponent().getClassName());
        assertEquals("103", ((Task) speak.getSerializableExtra("Task")).getTaskId());
        for (String type : new String[] {"01", "02", "04"}) {
            Intent play = tap(type);
            assertEquals(LabelVerifyActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(type, ((Task) play.getSerializableExtra("Task")).getTaskType());
        }
    }

    @Test
    public void storedTasksKeepTheirAssignTimeAndNeedNoText() {
        // One task has an assign time and goes in through addTask. The other has no text and goes
        // in through addTasks. Both must come back by id, with the time unchanged.
        Task assigned = new Task();
        assigned.setTaskId("assigned");
        assigned.setTaskType("01");
        assigned.setAssignedat("2026-12-17 09:30:00");
        Task textless = new Task();
        textless.setTaskId("textless");
        textless.setTaskType("01");
        DbHelper db = DbHelper.getInstance();
        db.addTask(assigned);
        db.addTasks(Collections.singletonList(textless));
        assertEquals("2026-12-17 09:30:00", db.getTask("assigned").getAssignedat());
        assertEquals("textless", db.getTask("textless").getTaskId());
    }

    @Test
    public void filterNarrowsByTypeAndLanguage() {
        signIn();
        openTasks();
        waitFor(() -> shown().size() == 4);

        // With speak and verify unchecked, only the type 01 row stays on screen.
        home.findViewById(R.id.button_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.filter_speak)).setChecked(false);
        ((CheckBox) filter.findViewById(R.id.filter_verify)).setChecked(false);
        filter.findViewById(R.id.button_apply).performClick();
        waitFor(() -> shown().size() == 1);
        assertEquals(Collections.singletonList("01"), shown());

        home.findViewById(R.id.button_filter).performClick();
        filter = ShadowDialog.getLatestDialog();
        ((CheckBox) filter.findViewById(R.id.filter_speak)).setChecked(true);
        GridView languages = filter.findViewById(R.id.grid_languages);
        // The language grid fills after the dialog opens, so the test waits for its three boxes.
        // Unchecking Hindi, the user's only task language, leaves no rows even with speak checked
        // again.
        waitFor(() -> languages.getChildCount() == 3);
        for (int i = 0; i < languages.getChildCount(); i++) {
            CheckBox box = (CheckBox) languages.getChildAt(i);
            if (box.getText().toString().equals("Hindi")) {
                box.setChecked(false);
            }
        }
        filter.findViewById(R.id.button_apply).performClick();
        waitFor(() -> shown().isEmpty());
    }

    @Test
    public void storedTasksShowOfflineAndRefreshSaysNoInternet() throws Exception {
        signIn();
        Task stored = new Task();
        stored.setTaskId("103");
        stored.setTaskType("03");
        stored.setLanguage("Hindi");
        stored.setAudioId("af-103");
        stored.setText("stored");
        DbHelper.getInstance().addTasks(Collections.singletonList(stored));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, so only the task stored in DbHelper
        // can be listed.
        shadowOf(cm).setActiveNetworkInfo(null);
        openTasks();
        waitFor(() -> shown().size() == 1);

        // The listener the fragment set on the real view (the swipe's settle animation, which
        // calls it, does not run without drawing).
        SwipeRefreshLayout swipe = home.findViewById(R.id.swipeContainer);
        // mListener is a private field of SwipeRefreshLayout, so this test depends on that
        // internal name. setRefreshing(true) comes first, so that isRefreshing() being false
        // afterwards shows the refresh handler turned it off.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> true);
        assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }
}
