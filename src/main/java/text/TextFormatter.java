package text;

import android.text.Html;

/**
 * Turns feed text, often HTML, into plain one-paragraph text.
 */
public class TextFormatter {

    /** Tags removed, entities decoded, runs of white space made one space; null gives "". */
    public static String format(String text) {
        if (text == null) return "";
        return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().replaceAll("\\s+", " ").trim();
    }
}
