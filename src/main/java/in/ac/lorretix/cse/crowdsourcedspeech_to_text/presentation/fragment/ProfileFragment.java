/*
 * Shows the signed-in user's profile (name, email, verification and pass totals, rating, level and
 * task count) from values held in DataRepository. The view is drawn at once from those values, and
 * a FetchUserInfoJob is queued at the same time. onEvent, subscribed on the default EventBus and
 * run on the main thread, redraws every field whenever an UpdateUserInfo is posted. Registration
 * happens in onCreateView and lasts until onDestroy. Two info buttons each open a fresh dialog
 * that explains the scoring or rating rules.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.birbit.android.jobqueue.TagConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.events.UpdateUserInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.FetchUserInfoJob;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileFragment extends Fragment{

    /**
     * Filled by onEvent from DataRepository values; onEvent assumes onCreateView has already bound
     * them.
     */
    private TextView conversion, verification, passes, userLevel, tasksDone, name, email;
    private TextView textConversion;
    private TextView textConversion_;
    private ImageButton buttonScoreInfo, buttonRatingInfo;
    private RatingBar ratingBar, UserRatingBar;


    public ProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // Registered before the fetch job is queued below, so any UpdateUserInfo posted after that
        // reaches onEvent. It is paired with the unregister in onDestroy, so a view recreated from
        // the back stack finds it still registered.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        name = view.findViewById(R.id.profile_name);
        email = view.findViewById(R.id.profile_email);
        textConversion_ = view.findViewById(R.id.text_score_conv_);
        verification = view.findViewById(R.id.score_verif);
        passes = view.findViewById(R.id.score_passes);
        userLevel = view.findViewById(R.id.user_level);
        tasksDone = view.findViewById(R.id.tasks_done);
        ratingBar = view.findViewById(R.id.ratingBar);
        UserRatingBar = view.findViewById(R.id.UserRatingBar);
        buttonScoreInfo = view.findViewById(R.id.button_scoring_info);
        // Each tap builds a new dialog, so nothing is kept between taps; setCancelable(true) lets
        // back or an outside tap close it.
        buttonScoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getString(R.string.scoring_mechanism));
                dialog.setMessage(getText(R.string.score_info));
                dialog.setCancelable(true);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (dialog != null && !dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.show();
            }
        });

        buttonRatingInfo= view.findViewById(R.id.button_rating_info);
        buttonRatingInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
                dialog.setTitle(getString(R.string.quality_rating_mechanism));
                dialog.setMessage(getText(R.string.rating_info));
                dialog.setCancelable(true);
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (dialog != null && !dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                dialog.show();
            }
        });

        // A null event draws the cached profile at once without the error toast, so the screen is
        // filled before any fetched data arrives.
        onEvent(null);
        // Queued after the first draw so that later results replace the cached values rather than
        // being overwritten by them.
        addJob();

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateUserInfo event) {
        // Only a failed update shows its message, and the fields are still redrawn below from
        // whatever DataRepository holds.
        if (event != null && !event.isSuccess())
            Toast.makeText(getContext(), event.getMessage(), Toast.LENGTH_SHORT).show();

        // Joins first and last name with one space.
        name.setText(DataRepository.getUserData("first_name") + " " + DataRepository.getUserData("last_name"));
        email.setText(DataRepository.getUserData("email"));

        int verify = 0;
        try {
            // Both counts share one try, so the sum stops at the first value that won't parse: "3"
            // and "4" give 7, "3" and "x" give 3, "x" and "4" give 0.
            verify += Integer.parseInt(DataRepository.getUserData("text_verifications"));
            verify += Integer.parseInt(DataRepository.getUserData("verifications"));
        } catch (Exception ignored) {}
        verification.setText(Integer.toString(verify));
        // Shown as stored, with no parsing.
        textConversion_.setText(DataRepository.getUserData("text_conversions"));

        int totalPasses = 0;
        try {
            // Same early stop as above: passes of 2, 1, "x", 5 show 3, because the last two
            // additions are skipped.
            totalPasses += Integer.parseInt(DataRepository.getUserData("text_conversion_passes"));
            totalPasses += Integer.parseInt(DataRepository.getUserData("conversion_passes"));
            totalPasses += Integer.parseInt(DataRepository.getUserData("text_verification_passes"));
            totalPasses += Integer.parseInt(DataRepository.getUserData("verification_passes"));
        } catch (Exception ignored) {}
        passes.setText(Integer.toString(totalPasses));
        Log.d("rating", DataRepository.getUserData("user_rating"));
        // The stored rating text is parsed as a float and set directly as the star value.
        UserRatingBar.setRating(Float.parseFloat(DataRepository.getUserData("user_rating")));

        userLevel.setText(DataRepository.getUserData("level"));
        // The star bar reflects the level name, not a numeric score.
        ratingBar.setRating(getRatingBarRating(DataRepository.getUserData("level")));
        tasksDone.setText(DataRepository.getUserData("tasks_done"));

    }

    private void addJob() {
        // Any job tagged FETCH_USER_INFO is cancelled before a new one is added, so opening this
        // screen again does not stack up fetches. Both calls return at once and do their work in
        // the background.
        SpeechtotextApplication.getInstance().getJobManager().cancelJobsInBackground(null, TagConstraint.ANY, "FETCH_USER_INFO");
        SpeechtotextApplication.getInstance().getJobManager().addJobInBackground(new FetchUserInfoJob());
    }

    /**
     * Matches exact, case-sensitive level names to star counts, for example "Knight" gives 3 and
     * "Grand Master" gives 5; any other name falls through to 1.
     */
    private float getRatingBarRating(String userLevel) {
        if(userLevel.equals("Padawan"))
            return 2;
        if(userLevel.equals("Knight"))
            return 3;
        if(userLevel.equals("Master"))
            return 4;
        if(userLevel.equals("Grand Master"))
            return 5;
        return 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops delivery to this fragment so events posted after it is destroyed don't try to
        // update its views.
        EventBus.getDefault().unregister(this);
    }
}
