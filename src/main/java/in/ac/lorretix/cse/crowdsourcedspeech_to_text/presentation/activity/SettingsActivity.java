/*
 * Shows the app's preference screen and handles the language choices on it. The activity puts one
 * AppPreferenceFragment into its content view. The fragment offers an app-language dialog, which
 * stores a locale code and recreates the activity. It also runs a two-step flow: a
 * preferred-languages dialog whose OK saves the choice and, when at least one language is checked,
 * opens a fluent-languages dialog limited to those preferred languages. The fluent dialog's OK
 * saves its choice and queues a SubmitLanguagesJob with both selections as semicolon-joined
 * strings, and the pref_lang field carries the first step's result into the second.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.presentation.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.TagConstraint;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs.SubmitLanguagesJob;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the fragment already exists under its tag, for example after recreate() or a
        // rotation, it is reused instead of being replaced by a fresh instance.
        AppPreferenceFragment preferenceFragment = (AppPreferenceFragment) getFragmentManager().findFragmentByTag("PreferenceFragment");

        if(preferenceFragment == null)
            preferenceFragment = new AppPreferenceFragment();
        getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment,"PreferenceFragment").commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the custom transition animations after the default back handling has finished
        // the activity.
        overridePendingTransition(R.anim.right_enter, R.anim.left_exit);
    }

    /**
     * Owns the preference screen and both language dialogs. pref_lang is written by the
     * preferred-languages OK handler and read later by the fluent-languages OK handler, so it must
     * be set before the second dialog is confirmed.
     */
    public static class AppPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
        private AlertDialog fluentLanguageDialog;
        private AlertDialog langChangeDialog;
        private String pref_lang = "";
        private String fluent_lang = "";

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The locale is applied before the preferences XML is inflated, so the preference
            // titles come from the chosen language's resources.
            DataRepository.loadLocale(getActivity());

            addPreferencesFromResource(R.xml.preferences);
            // These two entries are defined in the preferences XML but are removed here, so they
            // never show on this screen.
            getPreferenceScreen().removePreference(findPreference("pref_noise_threshold"));
            getPreferenceScreen().removePreference(findPreference("pref_auto_download"));

            Preference myPref = findPreference("select_pref_language");
            myPref.setOnPreferenceClickListener(this);
            Preference langPref = findPreference("select_app_language");
            langPref.setOnPreferenceClickListener(this);
        }


        @Override
        public void onResume() {
            super.onResume();
            // The listener is only registered while the fragment is resumed, and it is
            // unregistered in onPause, so changes made while the screen is paused do not trigger
            // recreate().
            getPreferenceScreen().getSharedPreferences()
                    .registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences()
                    .unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            if (preference.getKey().compareTo("select_app_language") == 0) {
                setupAppLanguageDialog();
            } else if (preference.getKey().compareTo("select_pref_language") == 0) {
                setupSelectLanguageDialog();
            }
            // Returning false tells the framework the click was not fully handled, so the default
            // preference click behaviour still runs after the dialog is opened.
            return false;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                              String key) {
            // Reload the screen to reflect the changed preference
            getActivity().recreate();
        }

        private void setupAppLanguageDialog() {

            // The index of each label matches the locale code chosen in onClick: 0 maps to "en",
            // and any other index (here only 1) maps to "hi".
            final CharSequence[] languages = {"English", "हिन्दी"};
            // The single-choice list is given -1 as its checked item, so no language is
            // preselected when the dialog opens.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            //dialog title
            builder.setTitle(getActivity().getString(R.string.choose_language));

            //single choice
            builder.setSingleChoiceItems(languages, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0)
                    {

                        DataRepository.setLocale("en",getActivity());
                        // recreate() reloads the activity so its resources are resolved again
                        // under the new locale.
                        getActivity().recreate();

                    } else {

                        DataRepository.setLocale("hi",getActivity());
                        getActivity().recreate();

                    }

                    // show language change toast
                    Toast.makeText(getActivity(), getActivity()
                            .getString(R.string.Language_change_done), Toast.LENGTH_LONG).show();

                    //dismiss dailog
                    dialog.dismiss();
                }
            });
            //create dialog
            AlertDialog alert = builder.create();
            alert.show();

        }

        //setup preferred language selection dialog box
        private void setupSelectLanguageDialog() {

            List<String> languageList = DataRepository.getLanguages();
            final String[] langEngList = languageList.toArray(new String[languageList.size()]);
            // The checked flags line up with languageList by index. For example, with languages
            // [X, Y, Z] and saved preferences [Z], checkedLanguages becomes [false, false, true].
            final List<String> settingsCheckedLanguages = DataRepository.getUserPrefLanguages();
            final boolean[] checkedLanguages = new boolean[languageList.size()];

            //create settings preferred langeuage list
            for (int i = 0; i < languageList.size(); i++)
                checkedLanguages[i] = settingsCheckedLanguages.contains(languageList.get(i));

            AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.select_preferred_languages)
                    .setMultiChoiceItems(LanguageUtils.ChangeLanguage(languageList, DataRepository.getAppLanguage()).toArray(new String[languageList.size()]), checkedLanguages, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checkedLanguages[which] = isChecked;
                        }
                    }).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<String> userPrefLanguages = new ArrayList<>();
                            // pref_lang is rebuilt on every OK. With [X, Y, Z] and X and Z
                            // checked, it becomes "X;Z;", with a trailing semicolon, and
                            // userPrefLanguages becomes [X, Z].
                            pref_lang = "";
                            for (int i = 0; i < languageList.size(); i++) {
                                if (checkedLanguages[i])                     //saving at index i, selected languages
                                {
                                    userPrefLanguages.add(langEngList[i]);
                                    pref_lang = pref_lang + langEngList[i] + ";";
                                }

                            }
                            DataRepository.setUserPrefLanguages(userPrefLanguages);

                            // The fluent dialog is built only after setUserPrefLanguages, so it
                            // lists exactly the languages just saved. It must be created before
                            // show(), because fluentLanguageDialog is assigned only in
                            // setupSelectFluentLanguageDialog.
                            if (userPrefLanguages.size() >= 1) {
                                setupSelectFluentLanguageDialog();
                                fluentLanguageDialog.show();
                            }
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Nothing happen
                        }
                    }).setCancelable(false);
            // Because the dialog is not cancelable, back presses and outside taps do not dismiss
            // it, and only OK or Cancel close it.
            loginDialogBuilder.create().show();
        }

        //setup fluent language dialog box
        private void setupSelectFluentLanguageDialog() {
            // The preferred list just saved is read back, so the fluent choice is always a subset
            // of the preferred languages; previously saved fluent languages that are still in this
            // list stay checked.
            final List<String> languageList = DataRepository.getUserPrefLanguages();
            final String[] languageStrList = languageList.toArray(new String[languageList.size()]);
            final List<String> userFluentLanguages = DataRepository.getUserFluentLanguages();
            final boolean[] checkedLanguages = new boolean[languageList.size()];

            //creates current fluent language list
            for (int i = 0; i < languageList.size(); i++) {
                checkedLanguages[i] = userFluentLanguages.contains(languageList.get(i));
            }

            AlertDialog.Builder loginDialogBuilder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.fluet_language_dialog_msg)
                    .setMultiChoiceItems(LanguageUtils.ChangeLanguage(languageList, DataRepository.getAppLanguage()).toArray(new String[languageList.size()]), checkedLanguages, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            checkedLanguages[which] = isChecked;
                        }
                    }).setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            List<String> fluentLanguages = new ArrayList<>();
                            fluent_lang = "";
                            for (int i = 0; i < languageList.size(); i++) {
                                if (checkedLanguages[i])                 //saving which are selected
                                {
                                    fluentLanguages.add(languageStrList[i]);
                                    // Like pref_lang, this joins the checked names with a trailing
                                    // semicolon. For example, with preferred [X, Z] and only Z
                                    // checked, fluent_lang is "Z;".
                                    fluent_lang = fluent_lang + languageStrList[i] + ";";
                                }

                            }
                            DataRepository.setUserFluentLanguages(fluentLanguages);


                            //add user setting languages to jobs
                            JobManager jobManager = SpeechtotextApplication.getInstance().getJobManager();
                            // Pending jobs tagged Constants.SUBMIT_LANGUAGES are cancelled in the
                            // background with no callback, before the new job is queued, so older
                            // queued submissions under that tag do not stay pending alongside this
                            // one.
                            jobManager.cancelJobsInBackground(null, TagConstraint.ANY, Constants.SUBMIT_LANGUAGES);
                            SubmitLanguagesJob submitLanguagesJob = new SubmitLanguagesJob(pref_lang, fluent_lang);
                            jobManager.addJobInBackground(submitLanguagesJob);
                        }
                    }).setCancelable(false);
            // The dialog is only created here and is shown by the caller. It has no negative
            // button and is not cancelable, so OK is the only way to close it.
            fluentLanguageDialog = loginDialogBuilder.create();
        }


    }

}
