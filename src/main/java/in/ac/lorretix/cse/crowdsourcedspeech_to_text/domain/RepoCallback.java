/*
 * Two-method callback through which use cases report one success string or one error message.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

public interface RepoCallback {
    void onResponse(String arg);
    void onServerError(String errorMsg);
}
