package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

/**
 * Holds no state; its only method is private and has no body.
 */
public class HomeUseCase {
    private void logout() {

    }
}
