/*
 * Declares an empty public class with no fields or methods.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.domain;

public class ProfileUseCase {
}
