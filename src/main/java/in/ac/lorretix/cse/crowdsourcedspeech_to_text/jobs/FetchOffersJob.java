package in.ac.lorretix.cse.crowdsourcedspeech_to_text.jobs;

/**
 * Has no members and does not extend Job, so it cannot be queued.
 */
public class FetchOffersJob {
}
