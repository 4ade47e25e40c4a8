// Stand-in for Minecraft's LanguageManager: the selected language as a Java locale.
package net.minecraft.client.resources.language;

import java.util.Locale;

import net.minecraft.client.Options;

public class LanguageManager {
    private final Options options;

    public LanguageManager(Options options) {
        this.options = options;
    }

    /** "en_us" becomes en-US. */
    public Locale getJavaLocale() {
        return Locale.forLanguageTag(options.languageCode.replace('_', '-'));
    }
}
