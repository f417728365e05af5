/*
 * Declares an empty notification utility class with no members.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

public class NotificationUtils {
}
