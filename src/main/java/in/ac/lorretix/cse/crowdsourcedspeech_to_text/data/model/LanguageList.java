/*
 * Gson-bound wrapper of a JSON "languages" string array. getLanguages returns null when that key
 * is absent.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LanguageList {
    @SerializedName("languages")
    private List<String> languages;

    public List<String> getLanguages() {
        return languages;
    }
}
