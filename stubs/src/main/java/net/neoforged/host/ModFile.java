// Stand-in for FML's mod file scan: a classpath entry holding neoforge.mods.toml, its mod ids and annotated classes.
package net.neoforged.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

final class ModFile {
    static final String MODS_TOML = "META-INF/neoforge.mods.toml";

    final List<String> modIds;
    /** Class file bytes by class name, read once. */
    private final Map<String, byte[]> classes;

    private ModFile(List<String> modIds, Map<String, byte[]> classes) {
        this.modIds = modIds;
        this.classes = classes;
    }

    /** Every classpath entry with a neoforge.mods.toml. */
    static List<ModFile> findAll(ClassLoader loader) {
        List<ModFile> files = new ArrayList<>();
        try {
            Enumeration<URL> tomls = loader.getResources(MODS_TOML);
            while (tomls.hasMoreElements()) files.add(read(tomls.nextElement()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (files.isEmpty()) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
        return files;
    }

    private static ModFile read(URL toml) throws IOException {
        List<String> ids = new ArrayList<>();
        try (InputStream in = toml.openStream()) {
            Config parsed = TomlFormat.instance().createParser().parse(in, StandardCharsets.UTF_8);
            List<UnmodifiableConfig> mods = parsed.getOrElse("mods", List.of());
            for (UnmodifiableConfig mod : mods) ids.add(mod.get("modId"));
        }
        Map<String, byte[]> classes = new java.util.LinkedHashMap<>();
        if ("jar".equals(toml.getProtocol())) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                for (JarEntry e : java.util.Collections.list(jar.entries())) {
                    if (!e.getName().endsWith(".class") || e.getName().contains("-")) continue;
                    try (InputStream in = jar.getInputStream(e)) {
                        classes.put(className(e.getName()), in.readAllBytes());
                    }
                }
            }
        } else {
            Path root;
            try {
                root = Path.of(toml.toURI()).getParent().getParent();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path p : (Iterable<Path>) walk::iterator) {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    if (rel.endsWith(".class") && !rel.contains("-")) classes.put(className(rel), Files.readAllBytes(p));
                }
            }
        }
        return new ModFile(ids, classes);
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    /** The classes of this file carrying the annotation (found by its descriptor in the class bytes, then checked). */
    List<Class<?>> annotated(Class<? extends Annotation> annotation, ClassLoader loader) {
        // Only runtime-retained annotations are found: the descriptor bytes are matched anywhere
        // in the class file, then the class is loaded without initialising and checked by
        // reflection, whereas FML reads class-file annotations with ASM.
        byte[] desc = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        for (Map.Entry<String, byte[]> e : classes.entrySet()) {
            if (!contains(e.getValue(), desc)) continue;
            try {
                Class<?> c = Class.forName(e.getKey(), false, loader);
                if (c.isAnnotationPresent(annotation)) found.add(c);
            } catch (ClassNotFoundException | LinkageError ex) {
                throw new IllegalStateException("Cannot load " + e.getKey(), ex);
            }
        }
        return found;
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) if (data[i + j] != part[j]) continue outer;
            return true;
        }
        return false;
    }
}
