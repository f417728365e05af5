/*
 * Shows the user's list of speech tasks, filtered by task type and language, and collects the
 * user's profile through a chain of dialogs. A TaskPresenter is created in onCreate with this
 * fragment as its TaskView; it loads local and remote tasks and calls back updateTracks, which
 * keeps only tasks matching taskFilter and languageFilter before handing them to TaskAdapter.
 * onResume starts the profile chain: the gender, age and heard-from dialog, then preferred
 * languages, then fluent languages, each step opening the next. Answers are saved through
 * DataRepository and queued as background jobs on the application's JobManager. The filter dialog
 * edits the two filter sets and asks the presenter to reload.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.Task;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.SubmitAgeGenderJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.SubmitLanguagesJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.LabelVerifyActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity.SpeakTaskActivity;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters.LanguageFilterAdapter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.adapters.TaskAdapter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.TaskPresenter;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.presenter.TaskView;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.LanguageUtils;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presents list of labelling tasks to be shown to user.
 * Both locally stored and downloaded from server.
 */
public class TaskFragment extends Fragment implements TaskView, View.OnClickListener {

    /**
     * Every language known to DataRepository, read once in onCreateView; it seeds languageFilter
     * and is the full list shown in the filter grid.
     */
    private List<String> allLanguages;
    /**
     * Created in onCreate, before any view exists, so setupRecyclerView can already hand it to
     * TaskAdapter.
     */
    private TaskPresenter presenter;
    private ArrayAdapter<String> stringAdapter;
    private RecyclerView rv_tasks;
    private Button filter;
    private Dialog filterDialog;
    private SwipeRefreshLayout swipeContainer;
    private Button selectLanguage;
    /**
     * Shown when updateTracks receives an empty list and hidden otherwise; it starts visible until
     * the first update arrives.
     */
    private LinearLayout noTaskImage;
    private Spinner heardFromSpinner;

    //Filter
    private Set<String> taskFilter = new HashSet<>();
    /**
     * Languages whose tasks are shown; Apply in the filter dialog replaces this set with a new one
     * instead of editing it in place.
     */
    private Set<String> languageFilter = new HashSet<>();

    //user details
    private String gender = "";
    /**
     * Preferred languages joined as "A;B;", built by the preferred-language OK handler and read
     * later by the fluent-language handler, which sends it in SubmitLanguagesJob.
     */
    private String pref_lang = "";
    private String fluent_lang = "";
    /**
     * Position of the chosen heard-from spinner item as a string; it stays empty until the spinner
     * reports a selection, which the Done check relies on.
     */
    private String heardFrom="";

    /**
     * Kept as fields so onResume and the Done handler can test isShowing and avoid opening a
     * second copy of a dialog that is already up.
     */
    private AlertDialog genderDialog, prefLanguageDialog, fluentLanguageDialog,ageDialog;

    /**
     * To be called during the creation of the fragment. The view is not built at this stage.
     * Useful to initialize certain things like other dependent presenters etc.
     *
     * @param savedInstanceState saved instance from when app was closed/killed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new TaskPresenter();
        presenter.setView(this);
        // The presenter gets its view before start, so any callbacks it makes from start already
        // have a target.
        presenter.start();
    }

    /**
     * Sets up the view elements at this point.
     *
     * @param inflater           - the {@link LayoutInflater} to inflate the layout
     * @param container          - the parent container as a {@link ViewGroup}
     * @param savedInstanceState saved instance from when app was closed/killed.
     * @return the inflated view to be shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_task, container, false);
        inflater.inflate(R.layout.age_gender_dialog, container, false);

        //View shown when there are no tasks.
        noTaskImage = view.findViewById(R.id.no_task);
        noTaskImage.setVisibility(View.VISIBLE);

        //Filter
        filter = view.findViewById(R.id.button_filter);
        filter.setOnClickListener(this);

        selectLanguage = view.findViewById(R.id.button_preflanguages);
        selectLanguage.setOnClickListener(this);

        // Uses the activity's own preferences file, so the "label_first" key is shared with
        // anything else in that activity using getPreferences.
        SharedPreferences pref = getActivity().getPreferences(Context.MODE_PRIVATE);
        boolean first = pref.getBoolean("label_first", true);
        if (first) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("label_first", false);
            editor.apply();
        }

        rv_tasks = view.findViewById(R.id.rv_tasks);

        // Must run after rv_tasks is found and before any updateTracks call, because updateTracks
        // casts the adapter set here.
        setupRecyclerView();
        swipeContainer = view.findViewById(R.id.swipeContainer);
        setupSwipeRefresh();


        // All four task types start selected, so nothing is hidden until the user applies a
        // filter; because these are sets, adding them again when the view is recreated causes no
        // duplicates.
        taskFilter.add(Constants.TASK_SPEAK);
        taskFilter.add(Constants.TASK_LABEL_VERIFY);
        taskFilter.add(Constants.TASK_SPEAK_VERIFY);
        taskFilter.add(Constants.TASK_LABEL);

        allLanguages = DataRepository.getLanguages();
        // Each language starts selected; when the view is recreated, every language is added back,
        // including any the user had deselected.
        languageFilter.addAll(allLanguages);

        return view;
    }

    /**
     * Refreshes the tasks on resume and asks for missing user details.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            // Reloads stored tasks and fetches remote ones on every resume, so tasks finished in
            // the speak or verify activities are reflected when the user comes back.
            presenter.getOfflineTracks();
            presenter.onResume();
            remoteRefresh();
        }
        // The profile chain opens one dialog at a time: if gender is missing, only the gender
        // dialog opens and the method returns, and that dialog's Done handler opens the language
        // dialog afterwards.
        if (DataRepository.getUserGender().isEmpty()) {
            if (genderDialog == null || !genderDialog.isShowing()) {
                setupGenderDialog();
                return;
            }
        }
        // Reached only once a gender is stored, so the language dialog never stacks on top of the
        // gender dialog from here.
        if (DataRepository.getUserPrefLanguages().isEmpty()) {
            if (prefLanguageDialog == null || !prefLanguageDialog.isShowing()) {
                setupSelectLanguageDialog();
                prefLanguageDialog.show();
            }
        }
    }

    /**
     * Called when the activity is no longer in the foreground, so notify the presenter.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    /**
     * Handles the click action on certain buttons in the view.
     *
     * @param v - the clicked view.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_filter:
                // The dialog is rebuilt on each click so its checkboxes and grid reflect the
                // current filter sets.
                setupFilters();
                filterDialog.show();
                break;
            case R.id.button_preflanguages:
                // Rebuilt on each click so the checked items reflect the languages saved most
                // recently.
                setupSelectLanguageDialog();
                prefLanguageDialog.show();
                break;
        }
    }

    /**
     * Builds and shows the non-cancellable profile dialog for gender, age and heard-from; it
     * closes only when Done passes validation.
     */
    private void setupGenderDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
        final View mView = getLayoutInflater().inflate(R.layout.age_gender_dialog, null);
        mBuilder.setView(mView);
        mBuilder.setTitle(R.string.enter_details);

        //Gender
        final RadioGroup radioButton = mView.findViewById(R.id.GenderGroup);
        radioButton.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // gender holds the localized label text, so the later checks compare it against
                // getString again instead of fixed words.
                switch (checkedId) {
                    case R.id.rdbFemale:
                        gender = getString(R.string.female);
                        break;
                    case R.id.rdbMale:
                        gender = getString(R.string.male);
                        break;
                }
            }
        });

        //How did User hear????
        
        heardFromSpinner = mView.findViewById(R.id.heardFromspinner);
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(),R.array.heardFrom_options,R.layout.multiline_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(R.layout.multiline_spinner_dropdown_item);
        heardFromSpinner.setAdapter(spinnerAdapter);
        heardFromSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arrayAdapter, View view, int i, long l) {
                // The position is written to DataRepository on every selection, before Done is
                // pressed, while gender and age are stored only after validation.
                heardFrom = String.valueOf(i);
                DataRepository.setUserHeardFrom(heardFrom);
                Log.v("SPINNER",heardFrom);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                Log.v("SPINNER",heardFrom);
            }
        });

        //Age
        final EditText inputText = mView.findViewById(R.id.ageInput);
        mBuilder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nothing to do here. See below
            }
        });
        // A placeholder listener is needed so the builder creates the positive button; its real
        // behaviour is attached after show.
        genderDialog = mBuilder.create();
        genderDialog.show();
        // With both cancel paths off, Back and outside taps cannot close the dialog; the only way
        // out is a valid Done.
        genderDialog.setCancelable(false);
        genderDialog.setCanceledOnTouchOutside(false);
        // Override the Button in order to prevent dialog from Closing!
        Button btnPositive = genderDialog.getButton(Dialog.BUTTON_POSITIVE);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userAge = inputText.getText().toString();
                // Checks run in order: heard-from first, then an empty age, then the age range
                // together with gender, so only the first problem found is reported.
                if(heardFrom.matches("")) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.heard_From_toast), Toast.LENGTH_SHORT).show();
                }else if (userAge.matches("")) {
                    Toast.makeText(getActivity(), R.string.enter_age, Toast.LENGTH_SHORT).show();
                } else {
                    int userAgeInt = Integer.parseInt(inputText.getText().toString());
                    // Age must lie in 5 to 99 inclusive: "4" and "100" fail, "5" and "99" pass;
                    // gender must equal one of the two localized labels.
                    if (userAgeInt < 100 && userAgeInt >= 5 && (gender.contentEquals(getString(R.string.male)) || gender.contentEquals(getString(R.string.female))) && !heardFrom.matches("")) {
                        genderDialog.dismiss();
                        // Stored only once the details are complete, so onResume asks again
                        // until Done succeeds.
                        DataRepository.setUserGender(gender.contentEquals(getString(R.string.male)) ? "Male" : "Female");
                        JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
                        // Cancels any queued jobs tagged SUBMIT_AGE_GENDER before queueing the new
                        // one, so pressing Done again does not leave an older submission waiting
                        // alongside it.
                        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Constants.SUBMIT_AGE_GENDER);
                        SubmitAgeGenderJob submitAgeJob = new SubmitAgeGenderJob(Integer.toString(userAgeInt), gender,heardFrom);
                        jobManager.addJobInBackground(submitAgeJob);

                        // Continues the profile chain straight into the language dialog, since the
                        // onResume pass that opened this dialog returned early.
                        if (DataRepository.getUserPrefLanguages().isEmpty()) {
                            if (prefLanguageDialog == null || !prefLanguageDialog.isShowing()) {
                                setupSelectLanguageDialog();
                                prefLanguageDialog.show();
                            }
                        }
                    } else {
                        // Age out of range with a valid gender shows the age hint; every other
                        // failure, such as age 30 with no gender or age 3 with no gender, shows
                        // the gender hint.
                        if (!(userAgeInt < 100 && userAgeInt >= 5) && (gender.contentEquals(getString(R.string.male)) || gender.contentEquals(getString(R.string.female)))) {
                            Toast.makeText(getActivity(), R.string.enter_age_between, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), R.string.select_the_gender, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
    }

    /**
     * Setup a dialog to let the user select a language
     **/
    private void setupSelectLanguageDialog() {
        final List<String> languages = DataRepository.getLanguages();
        // Saved values come from this list, while the labels shown come from
        // LanguageUtils.ChangeLanguage; both are read by the same index, so selections are stored
        // under the names from DataRepository.
        final String[] languageList = languages.toArray(new String[languages.size()]);
        final List<String> myPreferredLanguages = DataRepository.getUserPrefLanguages();
        // Pre-checked from the saved preferences; the dialog and the click listener share this
        // array, so by the time OK runs it holds the user's final ticks.
        final boolean[] checkedItems = new boolean[languages.size()];
        for (int i = 0; i < languages.size(); i++) {
            checkedItems[i] = myPreferredLanguages.contains(languages.get(i));
        }
        prefLanguageDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.select_preferred_languages)
                .setMultiChoiceItems(LanguageUtils.ChangeLanguage(languages, DataRepository.getAppLanguage()).toArray(new String[languages.size()]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        List<String> temp = new ArrayList<String>();

                        // Reset before rebuilding, so with A and B ticked the result is "A;B;"
                        // with a trailing separator, not appended to the previous value.
                        pref_lang = "";
                        for (int i = 0; i < languages.size(); i++) {
                            if (checkedItems[i]) {
                                temp.add(languageList[i]);
                                pref_lang = pref_lang + languageList[i] + ";";
                            }
                        }

                        // Saved before the fluent dialog is built, because that dialog reads its
                        // choices back from DataRepository.getUserPrefLanguages.
                        DataRepository.setUserPrefLanguages(temp);
                        // With nothing ticked, an empty list is saved and the fluent dialog is
                        // skipped, so SubmitLanguagesJob is not queued and onResume will ask
                        // again.
                        if (temp.size() >= 1) {
                            setupSelectFluentLanguageDialog();
                            fluentLanguageDialog.show();
                        }
                        // Reloads local and remote tasks after the preferences change.
                        presenter.getOfflineTracks();
                        remoteRefresh();

                    }
                }).setCancelable(false).create();
    }

    private void setupSelectFluentLanguageDialog() {
        // Offers only the preferred languages just saved, so fluent languages are always chosen
        // from that subset.
        final List<String> languages = DataRepository.getUserPrefLanguages();
        final String[] languageList = languages.toArray(new String[languages.size()]);
        final List<String> myPreferredLanguages = DataRepository.getUserFluentLanguages();
        final boolean[] checkedItems = new boolean[languages.size()];
        for (int i = 0; i < languages.size(); i++) {
            checkedItems[i] = myPreferredLanguages.contains(languages.get(i));
        }
        fluentLanguageDialog = new AlertDialog.Builder(getActivity()).setTitle(R.string.select_fluent_lang)
                .setMultiChoiceItems(LanguageUtils.ChangeLanguage(languages, DataRepository.getAppLanguage()).toArray(new String[languages.size()]), checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checkedItems[which] = isChecked;
                    }
                })
                .setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        List<String> temp = new ArrayList<String>();

                        // Built like pref_lang; an OK with nothing ticked gives an empty string
                        // and saves an empty list.
                        fluent_lang = "";
                        for (int i = 0; i < languages.size(); i++) {
                            if (checkedItems[i]) {
                                temp.add(languageList[i]);
                                fluent_lang = fluent_lang + languageList[i] + ";";
                            }
                        }
                        DataRepository.setUserFluentLanguages(temp);

                        JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
                        // Drops queued language submissions tagged SUBMIT_LANGUAGES so only the
                        // newest pair of strings is sent.
                        jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Constants.SUBMIT_LANGUAGES);
                        // pref_lang is the field filled by the preferred-language OK, which always
                        // runs just before this dialog opens.
                        SubmitLanguagesJob submitLanguages = new SubmitLanguagesJob(pref_lang, fluent_lang);
                        jobManager.addJobInBackground(submitLanguages);

                    }
                }).setCancelable(false).create();
    }

    /**
     * Builds a fresh filter dialog whose controls start from taskFilter and languageFilter;
     * nothing changes until Apply.
     */
    private void setupFilters() {
        filterDialog = new Dialog(getActivity());
        filterDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        filterDialog.setContentView(R.layout.dialog_filter);
        filterDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Button apply = filterDialog.findViewById(R.id.button_apply);
        Button selectAll = filterDialog.findViewById(R.id.button_select_all);
        Button deselectAll = filterDialog.findViewById(R.id.button_deselect_all);
        GridView languagesGV = filterDialog.findViewById(R.id.grid_languages);
        // The grid adapter works on a copy, so closing the dialog without Apply leaves
        // languageFilter untouched.
        Set<String> filterLanuagesTemp = new HashSet<String>();
        filterLanuagesTemp.addAll(languageFilter);
        final LanguageFilterAdapter adapter = new LanguageFilterAdapter(getActivity(), allLanguages, filterLanuagesTemp);
        languagesGV.setAdapter(adapter);
        final CheckBox fSpeak = filterDialog.findViewById(R.id.filter_speak);
        fSpeak.setChecked(taskFilter.contains(Constants.TASK_SPEAK));
        final CheckBox fVerify = filterDialog.findViewById(R.id.filter_verify);
        // The Verify box shows as checked when TASK_LABEL_VERIFY is selected, although it controls
        // two task types.
        fVerify.setChecked(taskFilter.contains(Constants.TASK_LABEL_VERIFY));
        final CheckBox fLabel = filterDialog.findViewById(R.id.filter_label);
        fLabel.setChecked(taskFilter.contains(Constants.TASK_LABEL));
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fLabel.isChecked()) {
                    taskFilter.add(Constants.TASK_LABEL);
                } else {
                    taskFilter.remove(Constants.TASK_LABEL);
                }
                // A single Verify box covers both label-verify and speak-verify tasks, so they are
                // always added or removed together.
                if (fVerify.isChecked()) {
                    taskFilter.add(Constants.TASK_LABEL_VERIFY);
                    taskFilter.add(Constants.TASK_SPEAK_VERIFY);
                } else {
                    taskFilter.remove(Constants.TASK_LABEL_VERIFY);
                    taskFilter.remove(Constants.TASK_SPEAK_VERIFY);
                }
                if (fSpeak.isChecked()) {
                    taskFilter.add(Constants.TASK_SPEAK);
                } else {
                    taskFilter.remove(Constants.TASK_SPEAK);
                }
                // Replaces the set instead of copying into it; any later dialog starts from a new
                // copy, so this one is not shared with the next.
                languageFilter = filterLanuagesTemp;
                // Filtering happens only in updateTracks, so tasks must be reloaded for the new
                // filters to show.
                presenter.getOfflineTracks();
                filterDialog.dismiss();
            }
        });
        selectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fSpeak.setChecked(true);
                fVerify.setChecked(true);
                fLabel.setChecked(true);
                // Select All and Deselect All change only the dialog's controls and the copied
                // set; Apply is still needed.
                adapter.selectAll();
            }
        });
        deselectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fSpeak.setChecked(false);
                fVerify.setChecked(false);
                fLabel.setChecked(false);
                adapter.deselectAll();
            }
        });

    }

    @Override
    public void changeRecyclerItem(int first, int second) {
    }

    @Override
    public void showSelectLanguageDialog() {
    }

    @Override
    public void showLoading() {
        Log.d("LABEL", "SHOW LOADING");
    }

    /**
     * Remote loading is left to the presenter; on a swipe, stopping the spinner is left to a later
     * hideRefreshing call.
     */
    private void remoteRefresh() {
        presenter.getRemoteTasks();
    }

    private void setupSwipeRefresh() {
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a connection the spinner is stopped at once and a message shown, instead
                // of starting a remote load.
                if (NetworkUtil.getConnectivityStatus(getContext()) == NetworkUtil.TYPE_NOT_CONNECTED) {
                    hideRefreshing();
                    showMessage(getString(R.string.no_internet));
                } else {
                    remoteRefresh();
                }
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    @Override
    public void hideRefreshing() {
        // Guarded so calls made when no refresh is running, such as after a load started from
        // onResume, leave the layout alone.
        if (swipeContainer.isRefreshing()) {
            swipeContainer.setRefreshing(false);
        }
        Log.d("LABEL", "HIDE Refreshing");
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void switchToPlayer(Task task) {
        // The task goes into the intent as an extra under the key "Task", which the opened
        // activity must read with the same key.
        Intent intent = new Intent(getActivity(), LabelVerifyActivity.class);
        intent.putExtra("Task", task);
        startActivity(intent);
    }

    @Override
    public void switchToRecorder(Task task) {
        Intent intent = new Intent(getActivity(), SpeakTaskActivity.class);
        intent.putExtra("Task", task);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Counterpart of setView in onCreate; called from onDestroy because the presenter outlives
        // the view, which is destroyed earlier.
        if (presenter != null) {
            presenter.finalizeView();
        }
    }

    @Override
    public void updateTracks(List<Task> taskList) {
        // Relies on setupRecyclerView having installed a TaskAdapter; a call before onCreateView
        // would find no adapter.
        TaskAdapter adapter = (TaskAdapter) rv_tasks.getAdapter();
        List<Task> filteredTaskList = new ArrayList<>();
        Log.d("Filter Task", taskFilter.toString());
        Log.d("Language Filter", languageFilter.toString());
        for (Task task : taskList) {
            // A task is kept only if both its type and its language are selected; for example, a
            // speak task in a selected language is dropped while Speak is unchecked.
            if (taskFilter.contains(task.getTaskType()) && languageFilter.contains(task.getLanguage())) {
                filteredTaskList.add(task);
            }
        }
        // The adapter gets a new list on each update, so earlier results never mix with the new
        // ones.
        adapter.setChildViews(filteredTaskList);
        Log.d("UPDATE TRACKS", filteredTaskList.toString());
        if (taskList.size() > 0) {
            noTaskImage.setVisibility(View.GONE);
        } else {
            noTaskImage.setVisibility(View.VISIBLE);
        }
        adapter.notifyDataSetChanged();
    }

    private void setupRecyclerView() {
        LinearLayoutManager mLayoutManager =
                new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv_tasks.setLayoutManager(mLayoutManager);
        // The adapter gets the presenter directly, so taps on items reach the presenter without
        // passing through this fragment.
        TaskAdapter adapter = new TaskAdapter(presenter);
        rv_tasks.setAdapter(adapter);
    }

}
