/*
 * Describes one task. Gson fills the annotated fields from a task list response, while the
 * original text, status, assignment and submission times, effort count and audio quality have no
 * JSON key and are set only through setters. Field initializers supply empty strings, zero and
 * Constants.TASK_UNKNOWN for values the JSON omits, but text and originalText start as null. The
 * class is Serializable, so any field added to it must be serializable too.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model;

import com.google.gson.annotations.SerializedName;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.Constants;
import in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils.InputValidator;

import java.io.Serializable;

public class Task implements Serializable {

    @SerializedName("task_id")
    private String taskId = "";

    @SerializedName("task_type")
    private String taskType = Constants.TASK_UNKNOWN;

    @SerializedName("language")
    private String language = "";

    /**
     * Filled from the JSON username key, not from a key of its own name.
     */
    @SerializedName("username")
    private String completedBy = "";

    /**
     * Has no default, so a task without a text key keeps null here, unlike the other strings.
     */
    @SerializedName("text")
    private String text;

    @SerializedName("audio_file_id")
    private String audioId = "";

    private String originalText;

    /**
     * Starts at zero; nothing in this class assigns or checks any other value.
     */
    private int status = 0;

    private String assignedat = "";

    private String submittedat = "";

    private int numEfforts = 0;

    private String audioQuality = "";

    /**
     * Maps null or empty to the word None. For example, the default "" gives "None", while "good"
     * is returned unchanged; the stored field itself stays empty.
     */
    public String getAudioQuality() {
        if (InputValidator.isNullorEmpty(audioQuality)) {
            return "None";
        }
        return audioQuality;
    }

    public void setAudioQuality(String audioQuality) {
        this.audioQuality = audioQuality;
    }

    public int getNumEfforts() {
        return numEfforts;
    }

    public void setNumEfforts(int numEfforts) {
        this.numEfforts = numEfforts;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCompletedBy() {
        return completedBy;
    }

    public void setCompletedBy(String completedBy) {
        this.completedBy = completedBy;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAudioId() {
        return audioId;
    }

    public void setAudioId(String audioId) {
        this.audioId = audioId;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAssignedat() {
        return assignedat;
    }

    public void setAssignedat(String assignedat) {
        this.assignedat = assignedat;
    }

    public String getSubmittedat() {
        return submittedat;
    }

    public void setSubmittedat(String submittedat) {
        this.submittedat = submittedat;
    }

}
