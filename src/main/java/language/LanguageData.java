package language;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The languages a profile can list: names and the backend's codes, index for index.
 */
public class LanguageData {

    private static final List<String> NAMES = Collections.unmodifiableList(Arrays.asList(
            "English", "Hindi", "Spanish", "French", "German", "Portuguese", "Italian", "Japanese"));
    private static final List<String> CODES = Collections.unmodifiableList(Arrays.asList(
            "EN", "HI", "ES", "FR", "DE", "PT", "IT", "JA"));

    public static List<String> getNames() {
        return NAMES;
    }

    public static List<String> getCodes() {
        return CODES;
    }
}
