/*
 * Gson-bound holder of a version-number string and a last-updated string. Each field stays null
 * when its JSON key is absent.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
    @SerializedName("version_number")
    private String versionNumber;
    @SerializedName("last_updated_on")
    private String lastUpdatedon;

    public String getVersionNumber() {
        return versionNumber;
    }

    public String getLastUpdatedon() {
        return lastUpdatedon;
    }
}
