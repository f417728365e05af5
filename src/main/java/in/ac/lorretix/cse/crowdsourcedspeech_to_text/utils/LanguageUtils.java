/*
 * Translates a list of English language names into Hindi display names when the language code is
 * "hi". Otherwise it hands the list back unchanged.
 */
package in.ac.lorretix.cse.crowdsourcedspeech_to_text.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageUtils {

    static Map<String, String> Language_map = new HashMap<String, String>();

    /**
     * The en and hi arrays are parallel: entry i of hi is the display name for entry i of en. They
     * must keep the same length and order.
     */
    static String[] en = {"English",
            "Hindi",
            "Bengali",
            "Malayalam",
            "Tamil",
            "Telugu",
            "Oriya",
            "Marathi",
            "Kannada",
            "Punjabi",
            "Kashmiri"};

    static String[] hi = {"अंग्रेजी",
            "हिंदी",
            "बंगाली",
            "मलयालम",
            "तमिल",
            "तेलुगू",
            "\u0909\u0921\u093c\u093f\u092f\u093e",
            "मराठी",
            "\u0915\u0928\u094d\u0928\u0921\u093c",
            "पंजाबी",
            "कश्मीरी"};

    /**
     * language_code must not be null. For "hi" in any case, the result is a new list of the same
     * size. For any other code, the caller's own list object is returned.
     */
    public static List<String> ChangeLanguage(List<String> languages_en, String language_code) {

        List<String> languages = new ArrayList<String>();
        if(language_code.equalsIgnoreCase("hi")) {
            int i = 0;
            for (i = 0; i < en.length; i++) {
                // Refills the shared static map on every call; repeated puts overwrite the same
                // pairs.
                Language_map.put(en[i], hi[i]);
            }
            for(i=0; i < languages_en.size(); i++){
                // A name missing from en maps to null, so the output can contain null entries at
                // those positions.
                languages.add(i, Language_map.get(languages_en.get(i)));
            }
            return languages;
        }
        return languages_en;
    }
}
