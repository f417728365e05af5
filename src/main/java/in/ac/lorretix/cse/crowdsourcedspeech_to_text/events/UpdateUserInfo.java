package in.ac.lorretix.cse.crowdsourcedspeech_to_text.events;

import in.ac.lorretix.cse.crowdsourcedspeech_to_text.data.model.AppUser;

/**
 * Posted by the user-info, age/gender and languages jobs. A failed update carries a null user.
 */
public class UpdateUserInfo {
    private AppUser user;
    private String message;
    private boolean success;

    public UpdateUserInfo(AppUser user, String message, boolean success) {
        this.user = user;
        this.message = message;
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
