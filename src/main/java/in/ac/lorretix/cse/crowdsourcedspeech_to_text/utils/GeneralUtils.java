/*
 * Helpers for activities: picking a media folder name from a task code, building a simple dialog,
 * and checking for a newer app version and prompting the user to update. The version check starts
 * a background fetch that saves the server's version through DataRepository. It then reads that
 * saved value straight away and compares it with a fixed build number. A language picker stores
 * the user's choice as the app locale.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.R;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppInfo;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.ApiRepository;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository.DataRepository;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class GeneralUtils {

    /**
     * Maps codes 01 and 02 to "Audio_Files_Dir" and codes 03 and 04 to "Task_Files_Dir". Anything
     * else returns "unknown", including null, because each comparison calls equals on the
     * constant.
     */
    public static String getAudioDir(String taskLabel) {

        if (Constants.TASK_LABEL.equals(taskLabel) || Constants.TASK_LABEL_VERIFY.equals(taskLabel)) {
            return "Audio_Files_Dir";
        } else if (Constants.TASK_SPEAK.equals(taskLabel) || Constants.TASK_SPEAK_VERIFY.equals(taskLabel)) {
            return "Task_Files_Dir";
        } else {
            return Constants.TASK_UNKNOWN;
        }
    }

    /**
     * Runs on an AsyncTask thread, because the Retrofit call is executed synchronously. On success
     * it saves the version number and update date through DataRepository.saveUserData, and any
     * exception ends the task without saving anything.
     */
    private static void updateLatestVersion() {
        AsyncTask<Void, Void, Void> getLatest = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                ApiRepository apiRepo = new ApiRepository();
                try {
                    Call<AppInfo> call = apiRepo.getAppDetails(null);
                    Response<AppInfo> response = call.execute();
                    // A non-2xx response leaves any previously saved version unchanged.
                    if (!response.isSuccessful()) {

                        return null;
                    } else {
                        // store the latest app version details
                        AppInfo appInfo = response.body();
                        // These keys must match the key that checkForUpdate reads back,
                        // "version_number".
                        Map<String, String> updates = new HashMap<>();
                        updates.put("version_number", appInfo.getVersionNumber());
                        updates.put("last_updated_on", appInfo.getLastUpdatedon());
                        DataRepository.saveUserData(updates);
                    }

                } catch (Exception e) {
                }
                return null;
            }
        };

        getLatest.execute();
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so its single positive button is the
     * only way to dismiss it.
     */
    public static  AlertDialog getDialog(Context c, String msg) {
        return new AlertDialog.Builder(c)
                .setTitle(c.getString(R.string.task_details))
                .setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(c.getString(R.string.positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
    }

    /**
     * Returns true only when a dialog was shown. The fetch started on the first line runs in the
     * background, so the read below may see a version saved by an earlier check rather than this
     * one.
     */
    public static boolean checkForUpdate(final Context context) {
        updateLatestVersion();
        // The stored version is truncated to an int before comparing, so "41.0" gives 41 > 40 and
        // shows the dialog, while "40.9" gives 40 and does not.
        int appVer = 40;
        final String latestAppVer = DataRepository.getUserData("version_number");
        Log.d("Main Activity Latest",latestAppVer);
        Log.d("Main Activity Current",""+appVer);
        if (!latestAppVer.equals(Constants.NO_DATA) &&
                appVer < Float.valueOf(latestAppVer).intValue()) {
            // Notify for latest version
            new AlertDialog.Builder(context)
                    .setMessage("Please update the app from playstore.")
                    .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Update clicked
                            String app_Url_Name = context.getPackageName();
                            // Tries the store app's market URI first and falls back to the web
                            // page when no activity can handle it.
                            try {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + app_Url_Name)));
                            }catch (ActivityNotFoundException anfe) {
                                context.startActivity(new Intent(Intent.ACTION_VIEW,
                                       Uri.parse("https://play.google.com/store/apps/details?id="+ app_Url_Name)));
                            }
                        }
                    })
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        // Casts the context to Activity, so callers must pass an Activity for Exit
                        // to work.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity)context).finish();
                        }
                    })
                    .setCancelable(false)
                    .create()
                    .show();

            return true;
        }
        return false;
    }

    /**
     * No item is preselected, because the checked index is -1. Choosing item 0 sets the locale to
     * "en", and any other item sets it to "hi".
     */
    public static void setupAppLanguageDialog(final Context context) {
        final CharSequence[] items = {"English", "\u0939\u093f\u0928\u094d\u0926\u0940"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Choose language");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // commit() writes synchronously, so the flag is saved before the locale changes.
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putBoolean("is_first_time", true).commit();
                if(item == 0)
                    DataRepository.setLocale("en", context);
                else
                    DataRepository.setLocale("hi", context);
                dialog.dismiss();
                Toast.makeText(context, context.getString(R.string.Language_change_done), Toast.LENGTH_LONG).show();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
}
