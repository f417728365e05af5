package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

/**
 * Util to handle:
 *  - Whether indic keyboard is downloaded/enabled/selected
 */

public class KeyboardManager {

    // State of the Indic keyboard
    public enum KeyboardState {
        UNAVAILABLE,
        DOWNLOADED,
        ENABLED,
        SELECTED;
    }

    private static String INDIC_KEYBOOARD = "Google Indic Keyboard";

    /**
     * Returns the furthest state found. It is DOWNLOADED if an installed input method has the
     * exact label, ENABLED if that method is also enabled, and SELECTED if its first subtype
     * equals the current subtype.
     */
    public static KeyboardState getState(InputMethodManager imm,
                                         PackageManager pm) {

        KeyboardState state = KeyboardState.UNAVAILABLE;
        // check if Google Input is downloaded
        List<InputMethodInfo> getInstalledKeyboards =  imm.getInputMethodList();
        for (InputMethodInfo imi: getInstalledKeyboards){
            String name = imi.loadLabel(pm).toString();
            // Matching is by display label, so a keyboard showing any other label is not found.
            if(name.equals(INDIC_KEYBOOARD)){
                state = KeyboardState.DOWNLOADED;
                break;
            }
        }
        //check the enabled input methods for the Indic keyboard
        InputMethodSubtype ims = imm.getCurrentInputMethodSubtype();
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
        for (InputMethodInfo imi : mInputMethodProperties){
            //Check if this is the google keyboard
            String name = imi.loadLabel(pm).toString();
            if (!name.equals(INDIC_KEYBOOARD)){
                continue;
            }
            state = KeyboardState.ENABLED;
            // Only subtype 0 is compared. With another subtype active, the state stays ENABLED.
            if (imi.getSubtypeAt(0).equals(ims)){
                state = KeyboardState.SELECTED;
            }
            break;
        }
        return state;
    }

    /**
     * Install keyboard; not implemented yet
     */
    public static void installKeyBoard(){
    }

    /**
     * Enable keyboard; not implemented yet
     */
    public static void enableKeyboard(){

    }

    /**
     * choose keyboard; not implemented yet
     */
    public static void chooseKeyboard(){
    }

}
