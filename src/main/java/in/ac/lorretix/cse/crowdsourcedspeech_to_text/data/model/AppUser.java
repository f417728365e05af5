/*
 * Carries a user's profile, activity counters and session token as Gson reads them from a server
 * response, with each annotated field bound to one JSON key. All counts, scores, ranks and ratings
 * are Strings rather than numbers, and languages is a list of strings. The accessors read and
 * write the fields directly, with no validation, defaults or copying, so the object holds only
 * what the JSON supplied.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppUser {
    @SerializedName("username")
    private String username;
    @SerializedName("email")
    private String email;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("first_name")
    private String firstName;
    /**
     * The activity counters from here down to text_verification_passes arrive as strings, and a
     * key missing from the JSON leaves its field null, so parse and null-check them before any
     * arithmetic.
     */
    @SerializedName("text_conversions")
    private String textConversion;
    @SerializedName("audio_conversions")
    private String audioConversion;
    @SerializedName("text_verifications")
    private String textVerfication;
    @SerializedName("audio_verifications")
    private String audioVerfication;
    @SerializedName("audio_conversion_passes")
    private String audioConversionPasses;
    @SerializedName("text_conversion_passes")
    private String textConversionPasses;
    @SerializedName("audio_verification_passes")
    private String audioVerficationPasses;
    @SerializedName("text_verification_passes")
    private String textVerficationPasses;
    /**
     * The average score is kept exactly as the server formats it; no rounding or conversion
     * happens here.
     */
    @SerializedName("avg_score")
    private String scoreAvg;
    /**
     * Holds whatever token the response carried, and setToken replaces it with no checks.
     */
    @SerializedName("token")
    private String token;
    /**
     * Gson builds this list from the JSON array, and the getter hands back the same list object,
     * so changes made through it alter this user.
     */
    @SerializedName("languages")
    private List<String> languages;
    @SerializedName("level")
    private String level;
    /**
     * Rating, rank and score each come from their own JSON key and stay independent strings;
     * nothing here keeps them consistent with each other.
     */
    @SerializedName("user_rating")
    private String rating;
    @SerializedName("rank")
    private String rank;
    @SerializedName("score")
    private String score;
    /**
     * The field name keeps the JSON key's underscore, while its accessors are the camel-case
     * getTasksDone and setTasksDone.
     */
    @SerializedName("tasks_done")
    private String tasks_done;

    public String getTasksDone() {
        return tasks_done;
    }

    public void setTasksDone(String tasks_done) {
        this.tasks_done = tasks_done;
    }

    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getTextConversion() {
        return textConversion;
    }

    public void setTextConversion(String textConversion) {
        this.textConversion = textConversion;
    }

    public String getTextVerfication() {
        return textVerfication;
    }

    public void setTextVerfication(String textVerfication) {
        this.textVerfication = textVerfication;
    }

    public String getTextConversionPasses() {
        return textConversionPasses;
    }

    public void setTextConversionPasses(String textConversionPasses) {
        this.textConversionPasses = textConversionPasses;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getTextVerficationPasses() {
        return textVerficationPasses;
    }

    public void setTextVerficationPasses(String textVerficationPasses) {
        this.textVerficationPasses = textVerficationPasses;
    }

    public String getScoreAvg() {
        return scoreAvg;
    }

    public void setScoreAvg(String scoreAvg) {
        this.scoreAvg = scoreAvg;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getAudioConversion() {
        return audioConversion;
    }

    public void setAudioConversion(String audioConversion) {
        this.audioConversion = audioConversion;
    }

    public String getAudioVerfication() {
        return audioVerfication;
    }

    public void setAudioVerfication(String audioVerfication) {
        this.audioVerfication = audioVerfication;
    }

    public String getAudioConversionPasses() {
        return audioConversionPasses;
    }

    public void setAudioConversionPasses(String audioConversionPasses) {
        this.audioConversionPasses = audioConversionPasses;
    }

    public String getAudioVerficationPasses() {
        return audioVerficationPasses;
    }

    public void setAudioVerficationPasses(String audioVerficationPasses) {
        this.audioVerficationPasses = audioVerficationPasses;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
