package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

/**
 * Posted by the fetch jobs when the server answers 401: the stored session is no longer valid.
 */
public class InvalidateSession {
    private String message;

    public InvalidateSession(String message) {
        this.message = message;
    }
}
