// Stand-in for Minecraft's Language: the translation table, read from assets/<namespace>/lang/<code>.json
// on the classpath (en_us underneath the chosen language, as the game does).
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Language {
    // Number formats are shown as plain %s, like the game's loader does.
    private static final Pattern UNSUPPORTED_FORMAT = Pattern.compile("%(\\d+\\$)?[\\d.]*[df]");
    private static volatile Language instance;

    private final Map<String, String> table;

    protected Language(Map<String, String> table) {
        this.table = table;
    }

    /** The current language (en_us until another is injected). */
    public static Language getInstance() {
        // The game sets its instance when the class loads, from only its own en_us file; here the
        // instance is built on the first call and also holds every mod namespace's strings.
        if (instance == null)
            instance = load("en_us");
        return instance;
    }

    /** The language with this code (e.g. "de_de") over en_us, from every namespace on the classpath. */
    public static Language load(String code) {
        Map<String, String> table = new HashMap<>();
        try {
            ClassLoader loader = Language.class.getClassLoader();
            // Files are read from the classpath with namespaces in alphabetical order, so a key
            // defined twice keeps the value read last; the game reads them from resource packs in
            // pack order instead.
            for (String c : code.equals("en_us") ? new String[]{"en_us"} : new String[]{"en_us", code})
                for (String ns : namespaces(loader))
                    for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/" + c + ".json")))
                        try (InputStream in = url.openStream()) {
                            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(
                                    new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet())
                                table.put(e.getKey(), UNSUPPORTED_FORMAT.matcher(e.getValue().getAsString()).replaceAll("%$1s"));
                        }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new Language(table);
    }

    /** Folder names under assets/ in every classpath folder and jar. */
    private static Set<String> namespaces(ClassLoader loader) throws IOException {
        Set<String> out = new TreeSet<>();
        for (URL root : Collections.list(loader.getResources("assets"))) {
            if (root.getProtocol().equals("jar")) {
                ((JarURLConnection) root.openConnection()).getJarFile().stream()
                        .map(e -> e.getName().split("/"))
                        .filter(p -> p.length > 2 && p[0].equals("assets"))
                        .forEach(p -> out.add(p[1]));
            } else {
                try (Stream<Path> dirs = Files.list(Paths.get(root.toURI()))) {
                    dirs.filter(Files::isDirectory).forEach(d -> out.add(d.getFileName().toString()));
                } catch (URISyntaxException e) {
                    throw new IOException(e);
                }
            }
        }
        return out;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return table.getOrDefault(key, fallback);
    }

    /** The text as one left-to-right line of styled characters. */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, s) -> {
            parts.add(FormattedCharSequence.forward(s, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }
}
