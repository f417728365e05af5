/*
 * Keeps the app's local state: several private SharedPreferences files (one per topic), downloaded
 * audio in private app directories, and the chosen interface locale. The files are userdata for
 * session values including the token, languages for the preferred, fluent and full language sets,
 * user_gender, user_heardFrom, app_lang, and rem_user for the remembered login. Every method is
 * static and gets its Context from SpeechtotextApplication.getInstance(), so the application
 * object must exist before any call. Most writes use apply, which returns before the disk write,
 * but invalidateSession, deletePrefs and setLanguages use commit and block until the data is
 * saved. setLocale stores the language that loadLocale later restores.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.SpeechtotextApplication;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

public class DataRepository {

    /**
     * All entries go through one editor and a single apply, so they are saved together. Keys not
     * in the map keep their old values, and an empty map changes nothing.
     */
    public static void saveUserData(Map<String, String> map) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    /**
     * A missing key yields Constants.NO_DATA rather than null, so callers test against that value.
     */
    public static String getUserData(String key) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "userdata", Context.MODE_PRIVATE);
        Log.d("DATA", key);
        return sharedPref.getString(key, Constants.NO_DATA);
    }

    /**
     * The token is overwritten with NO_DATA rather than removed, so a later getUserData("token")
     * gives the same answer as for a user who never logged in. The rest of userdata stays, and
     * commit finishes the write before the method returns.
     */
    public static void invalidateSession() {
        Context context = SpeechtotextApplication.getInstance();

        SharedPreferences settings = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
        settings.edit().putString("token", Constants.NO_DATA).commit();
    }

    /**
     * Wipes userdata with a blocking commit, then removes the language choices, gender and
     * heard-from values. The full language list, the app language and the remembered login in
     * rem_user survive.
     */
    public static void deletePrefs() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "userdata", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.commit();
        clearLanguages();
        clearGender();
        clearheardFrom();
    }

    /**
     * Removes only the user's two language sets; allLanguages in the same file is kept.
     */
    public static void clearLanguages() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("prefLanguages");
            editor.remove("fluentLanguages");
            editor.apply();
        }
    }

    public static void clearGender() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_gender", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("gender");
            editor.apply();
        }
    }

    public static void clearheardFrom() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_heardFrom", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("heardFrom");
            editor.apply();
        }
    }

    /**
     * The stored value is a set, so the list comes back with duplicates gone and in no guaranteed
     * order. Copying it into a new ArrayList also keeps callers from changing the set that
     * SharedPreferences returned. With nothing saved, the default empty set gives an empty list.
     */
    public static List<String> getUserPrefLanguages() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        List<String> userPrefLanguages = new ArrayList<>();
        if (sharedPref != null) {
            Set<String> languages = sharedPref.getStringSet("prefLanguages", new HashSet<String>());
            return new ArrayList<>(languages);
        }
        return userPrefLanguages;
    }

    /**
     * Saving through a HashSet drops duplicates and order; for example, [hi, en, hi] is stored as
     * two entries. A null list throws NullPointerException before anything is written.
     */
    public static void setUserPrefLanguages(List<String> languages) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet("prefLanguages", new HashSet<>(languages));
            editor.apply();
        }
    }

    /**
     * Works the same as getUserPrefLanguages but reads the fluentLanguages set.
     */
    public static List<String> getUserFluentLanguages() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        List<String> userFluentLanguages = new ArrayList<>();
        if (sharedPref != null) {
            Set<String> prefLanguages = sharedPref.getStringSet("fluentLanguages", new HashSet<String>());
            return new ArrayList<>(prefLanguages);
        }
        return userFluentLanguages;
    }

    /**
     * Follows the same rules as setUserPrefLanguages, for the fluentLanguages key.
     */
    public static void setUserFluentLanguages(List<String> languages) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet("fluentLanguages", new HashSet<>(languages));
            editor.apply();
        }
    }

    /**
     * Unlike getUserData, an unset value comes back as an empty string, not NO_DATA.
     */
    public static String getUserGender() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_gender", Context.MODE_PRIVATE);
        return sharedPref.getString("gender", "");
    }

    public static void setUserGender(String gender) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_gender", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("gender", gender);
        editor.apply();
    }

    /**
     * Returns an empty string when nothing was saved, as with gender.
     */
    public static String getUserHeardFrom() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_heardFrom", Context.MODE_PRIVATE);
        return sharedPref.getString("heardFrom", "");
    }

    public static void setUserHeardFrom(String heardFrom) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "user_heardFrom", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("heardFrom", heardFrom);
        editor.apply();
    }

    /**
     * Returns an empty string until setLocale or setAppLanguage has stored a code; loadLocale
     * treats that as no choice.
     */
    public static String getAppLanguage() {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "app_lang", Context.MODE_PRIVATE);
        return sharedPref.getString("app_lang", "");
    }

    public static void setAppLanguage(String lang) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "app_lang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("app_lang", lang);
        editor.apply();
    }

    /**
     * The first element is logged before any other step, so an empty list throws
     * IndexOutOfBoundsException and nothing is saved. Otherwise the set replaces allLanguages
     * through a blocking commit.
     */
    public static void setLanguages(List<String> languages) {
        Log.d("Languages", languages.get(0));
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        if (sharedPref != null) {
            Log.d("Languages", languages.get(0));
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putStringSet("allLanguages", new HashSet<>(languages));
            editor.commit();
        }
    }

    /**
     * Reads allLanguages as written by setLanguages; the result is empty when nothing was saved,
     * and order is not kept.
     */
    public static List<String> getLanguages() {
        Context context = SpeechtotextApplication.getInstance();
        SharedPreferences sharedPref = context.getSharedPreferences(
                "languages", Context.MODE_PRIVATE);
        List<String> saved_languages = new ArrayList<>();
        if (sharedPref != null) {
            Set<String> languages = sharedPref.getStringSet("allLanguages", new HashSet<String>());
            return new ArrayList<>(languages);
        }
        return saved_languages;
    }

    /**
     * Stores both values under rem_user, which deletePrefs leaves alone; only clearUser removes
     * them.
     */
    public static void rememberUser(String userId, String password) {
        Context context = SpeechtotextApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences("rem_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("userid", userId);
        editor.putString("password", password);
        editor.apply();
    }

    public static void clearUser() {
        Context context = SpeechtotextApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences("rem_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear().apply();
    }

    /**
     * Returns a two-element array with the login id first and the password second, each an empty
     * string when nothing was remembered.
     */
    public static String[] getSavedUser() {
        Context context = SpeechtotextApplication.getInstance();
        SharedPreferences settings = context.getSharedPreferences("rem_user", Context.MODE_PRIVATE);
        String userId = settings.getString("userid", "");
        String password = settings.getString("password", "");
        return new String[]{userId, password};
    }

    /**
     * Copies the response body into fileName inside the private directory audioDirName, replacing
     * any file of that name, and rethrows any IOException after logging it.
     */
    public static void saveAudioFile(final ResponseBody body, final String fileName, final String audioDirName) throws IOException {
        try {
            Context context = SpeechtotextApplication.getInstance().getApplicationContext();
            // private app directory named after audioDirName
            File dir = context.getDir(audioDirName, Context.MODE_PRIVATE);

            // Create File ref to file in directory
            File file = new File(dir, fileName);
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                int fileSizeDownloaded = 0;

                System.out.println("File Downloading");
                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);
                // The body is read in chunks of at most 4096 bytes; for example, a 10000-byte body
                // might arrive as 4096, 4096 and 1808 before read returns -1.
                byte[] fileReader = new byte[4096];
                while (true) {
                    int read = inputStream.read(fileReader);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);
                    fileSizeDownloaded += read;
                    // This line only logs. contentLength is -1 when the length is unknown, which
                    // makes the shown total and ratio negative without affecting the copy.
                    Log.d("DOWNLOAD", "Progress: " + fileSizeDownloaded + "/" + body.contentLength() + " >>>> " + (float) fileSizeDownloaded / body.contentLength());
                }
                Log.d("DOWNLOAD", "File saving!");
                outputStream.flush();
                Log.d("DOWNLOAD", "File saved successfully!");
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("DOWNLOAD", "Failed to save the file!");
                // A partial file is not kept, and the caller hears of the failure
                file.delete();
                throw e;
            } finally {
                if (inputStream != null)
                    inputStream.close();
                if (outputStream != null)
                    outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("DOWNLOAD", "Failed to save the file!");
            throw e;
        }
    }

    /**
     * Returns false when the file does not exist or could not be removed; getDir creates the
     * directory if it is missing.
     */
    public static boolean deleteAudioFile(String fileName, String audioDirName) {
        Context context = SpeechtotextApplication.getInstance().getApplicationContext();
        // private app directory named after audioDirName
        File dir = context.getDir(audioDirName, Context.MODE_PRIVATE);

        // Create File ref to file in directory
        File file = new File(dir, fileName);

        return file.delete();
    }

    /**
     * Builds a Locale from the code, makes it the process default and updates the given context's
     * resources, so only that context's strings switch at once. The code is then stored so
     * loadLocale can apply it again later.
     */
    public static void setLocale(String lang, Context context) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());

        Log.v("lang", lang);
        //save data to shared preference
        setAppLanguage(lang);
        Log.v("locale", getAppLanguage());
    }

    /**
     * Re-applies the saved language through setLocale, which writes the same code back to
     * app_lang.
     */
    public static void loadLocale(Context context) {
        String language = getAppLanguage();

        // An empty string means nothing was saved, and NO_DATA is skipped as well; for example, a
        // stored "hi" is applied, while "" only logs Empty.
        if (!InputValidator.isNullorEmpty(language) && !language.equals(Constants.NO_DATA)) {
            setLocale(language, context);
            Log.v("loaded Locale", language);
        } else
            Log.v("Locale", "Empty");
    }
}
