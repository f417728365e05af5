/*
 * Wraps the rank_list array of a ranking response and gives read-only access to its User entries;
 * the list is null if the key is absent.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RankList {

    @SerializedName("rank_list")
    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }
}
