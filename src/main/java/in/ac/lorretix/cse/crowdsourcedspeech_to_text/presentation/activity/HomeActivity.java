/*
 * The four tabs share one container, and the EventBus registration runs from onCreate to
 * onDestroy. onCreate wires the tabs, shows the task list on a first creation, registers for
 * events and starts a language fetch. Every tab tap builds a new fragment that showScreen swaps
 * in. The logout menu item and an InvalidateSession event both lead to endSession. endSession
 * wipes the stored preferences and the database, then hands over to MainActivity.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.api.ApiEndPoints;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DbHelper;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain.TaskUseCase;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.InvalidateSession;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.LeaderBoardFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.OffersFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.ProfileFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment.TaskFragment;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.service.CustomRequest;

import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen of a signed-in user: the task list, profile, leaderboard and offers, one at a time in
 * home_container. Each tab replaces the shown fragment, so the old one is destroyed before its
 * next view is built. The menu opens Settings and the tutorial, and logs out.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        findViewById(R.id.tab_tasks).setOnClickListener(this);
        findViewById(R.id.tab_profile).setOnClickListener(this);
        findViewById(R.id.tab_leaderboard).setOnClickListener(this);
        findViewById(R.id.tab_offers).setOnClickListener(this);
        // On a recreation the fragment manager restores the fragment that was showing. Adding a
        // task list here would replace it, so the restored tab would be lost.
        if (savedInstanceState == null) {
            showScreen(new TaskFragment());
        }
        // This must stay the only register call, paired with the unregister in onDestroy. EventBus
        // throws if the same subscriber registers twice.
        EventBus.getDefault().register(this);
        // Starts fetching the language list through TaskUseCase. Nothing in this activity waits
        // for its result.
        new TaskUseCase().getLanguages();
    }

    @Override
    public void onClick(View v) {
        // Even a tap on the tab already shown builds a fresh fragment, so that screen is rebuilt
        // and its state is lost.
        switch (v.getId()) {
            case R.id.tab_tasks:
                showScreen(new TaskFragment());
                break;
            case R.id.tab_profile:
                showScreen(new ProfileFragment());
                break;
            case R.id.tab_leaderboard:
                showScreen(new LeaderBoardFragment());
                break;
            case R.id.tab_offers:
                showScreen(new OffersFragment());
                break;
        }
    }

    private void showScreen(Fragment fragment) {
        // The transaction is never added to the back stack, so Back leaves the activity rather
        // than returning to the previous tab. A commit after state is saved would throw, but this
        // method is only called from onCreate and tap handling.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.home_container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true to end dispatch. Anything else goes to the superclass.
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_tutorial:
                startActivity(new Intent(this, TutorialActivity.class));
                return true;
            case R.id.action_logout:
                logout();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The server is told in the background; the local session ends at once either way.
     */
    private void logout() {
        // The token is read from stored preferences before endSession deletes them. Reversing the
        // order would send an empty session to the server.
        String token = DataRepository.getUserData("token");
        Map<String, String> fields = new HashMap<>();
        fields.put("token", token);
        // The call runs on the io scheduler and its outcome is only logged. endSession runs right
        // away without waiting, so the request may finish after this activity is gone.
        new ApiRepository().logout(new CustomRequest(ApiEndPoints.LOGOUT_REQUEST_ID, fields, token))
                .subscribeOn(Schedulers.io())
                .subscribe(response -> Log.d("LOGOUT", "Done"), error -> Log.d("LOGOUT", error.toString()));
        endSession();
    }

    /**
     * A fetch job was refused the stored token, so the user signs in again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InvalidateSession event) {
        endSession();
    }

    private void endSession() {
        // Prefs and database are cleared before MainActivity starts, so the next screen finds no
        // stored user.
        DataRepository.deletePrefs();
        DbHelper.getInstance().deleteDatabase();
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes this screen, so Back from MainActivity cannot return to a signed-out
        // home.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without unregistering, the bus would keep a reference to the destroyed activity and
        // could call onEvent on it.
        EventBus.getDefault().unregister(this);
    }
}
