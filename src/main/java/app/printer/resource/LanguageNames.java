/*
 * Two fixed, read-only lookup tables map locale codes to the language names this code uses. One
 * table is keyed by two-letter language code, and the other by Chinese script code.
 */
package app.printer.resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class LanguageNames {

    // 言語コードと言語名の対応
    public static final Map<String, String> languageNames;
    static {
        // Keys are lowercase two-letter codes and lookups are case-sensitive; an unlisted code
        // returns null.
        Map<String, String> map = new HashMap<>();
        map.put("ja", "Japanese");
        map.put("en", "English");
        map.put("de", "German");
        map.put("fr", "French");
        map.put("it", "Italian");
        map.put("es", "Spanish");
        map.put("pt", "BR_Portuguese");
        map.put("nl", "Dutch");
        map.put("da", "Danish");
        map.put("nb", "Norwegian");
        map.put("sv", "Swedish");
        map.put("fi", "Finnish");
        map.put("ru", "Russian");
        map.put("uk", "Ukrainian");
        map.put("pl", "Polish");
        map.put("cs", "Czech");
        map.put("sl", "Slovenian");
        map.put("hu", "Hungarian");
        map.put("sk", "Slovakian");
        map.put("hr", "Croatian");
        map.put("ro", "Romanian");
        map.put("bg", "Bulgarian");
        map.put("tr", "Turkey");
        map.put("el", "Greek");
        map.put("et", "Estonian");
        map.put("lv", "Latvian");
        map.put("lt", "Lithuanian");
        map.put("ko", "Korean");
        map.put("th", "Thai");
        // Both the legacy "in" and the current "id" codes for Indonesian map to the same name, so
        // either form a Locale reports resolves.
        map.put("in", "Indonesia");
        map.put("vi", "Vietnamese");
        map.put("id", "Indonesia");
        // The wrapper makes any put or remove throw UnsupportedOperationException, so the table
        // stays fixed after class initialization.
        languageNames = Collections.unmodifiableMap(map);
    }

    // 中国語の文字体系と言語名の対応
    public static final Map<String, String> scriptNames;
    static {
        // Chinese is split by ISO 15924 script code rather than language code, so "Hans" and
        // "Hant" pick simplified or traditional; other scripts return null.
        Map<String, String> map = new HashMap<>();
        map.put("Hans", "Simplified_Chinese");
        map.put("Hant", "Traditional_Chinese");
        scriptNames = Collections.unmodifiableMap(map);
    }

}
