/*
 * Gson-bound wrapper of a JSON "offers" string array. getOffers returns null when that key is
 * absent.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OfferList {
    @SerializedName("offers")
    private List<String> offers;

    public List<String> getOffers() {
        return offers;
    }
}
