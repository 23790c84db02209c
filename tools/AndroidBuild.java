/*
 * Unpacks library AARs so a plain JVM build can compile and test an Android app, then runs aapt
 * once over all the resources. main walks each scope's AARs in sorted order. It sends each AAR's
 * jars through unjar into that scope's class output and copies its res tree into one directory per
 * manifest package. The packages gathered in that pass become aapt's extra packages, so each
 * library also gets an R class. The properties file is written last because it points at the
 * resource APK that aapt has just made.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling (JDK only): takes the classes and resources out of the
 * AARs that copy-dependencies put under target/aar, links all resources with Debian's aapt into R
 * classes and a resource table, and writes the test_config.properties that Robolectric reads.
 * Usage: java tools/AndroidBuild.java framework-res.apk
 */
public class AndroidBuild {
    /**
     * Takes the first package attribute found in the AAR's manifest text.
     */
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches only a self-closing id tag whose sole attribute is name; an id element with other
     * attributes or a body is left untouched.
     */
    private static final Pattern ID_TAG = Pattern.compile("<id name=\"([^\"]+)\"\\s*/>");

    public static void main(String[] args) throws Exception {
        Path target = Paths.get("target");
        Path resOut = target.resolve("aar-res");
        List<String> packages = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // The main scope unpacks into target/classes and the test scope into target/test-classes;
        // a scope with no AAR directory is skipped.
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aar").resolve(scope);
            if (!Files.isDirectory(dir)) continue;
            Path classes = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            List<Path> aars;
            try (Stream<Path> s = Files.list(dir)) {
                // Sorting fixes the order in which the AARs are processed. Two AARs with the same
                // package share one res directory, so this order decides whose same-named files
                // are written last.
                aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
            }
            for (Path aar : aars) {
                try (ZipFile zip = new ZipFile(aar.toFile())) {
                    // An AAR without AndroidManifest.xml makes getEntry return null, and
                    // getInputStream then throws, which stops the build.
                    String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = PACKAGE.matcher(manifest);
                    String pkg = m.find() ? m.group(1) : null;
                    Path res = resOut.resolve(pkg);
                    boolean hasRes = false;
                    for (ZipEntry e : zip.stream().collect(Collectors.toList())) {
                        String name = e.getName();
                        // classes.jar and every jar under libs/ are expanded into the same class
                        // directory, so a later jar overwrites a class of the same name.
                        if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                            unjar(zip.getInputStream(e), classes);
                        } else if (name.startsWith("res/") && !e.isDirectory()) {
                            // Drops the leading res/, so res/values/strings.xml lands at
                            // target/aar-res/<package>/values/strings.xml.
                            Path out = res.resolve(name.substring(4));
                            Files.createDirectories(out.getParent());
                            byte[] bytes = zip.getInputStream(e).readAllBytes();
                            // Also covers qualified folders such as values-v21, since only the
                            // prefix is tested.
                            if (name.startsWith("res/values")) {
                                String xml = new String(bytes, StandardCharsets.UTF_8);
                                // Each id tag becomes the equivalent generic item of type id, for
                                // example an id named foo becomes an item with type id and name
                                // foo.
                                bytes = ID_TAG.matcher(xml).replaceAll("<item type=\"id\" name=\"$1\"/>").getBytes(StandardCharsets.UTF_8);
                            }
                            Files.write(out, bytes);
                            hasRes = true;
                        }
                    }
                    // An AAR with no resource files adds no -S directory and no extra package. A
                    // second AAR with the same package adds nothing more, because its files
                    // already went into the first one's directory.
                    if (hasRes && pkg != null && !packages.contains(pkg)) {
                        packages.add(pkg);
                        resDirs.add(res);
                    }
                }
            }
        }

        Path gen = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // args[0] is the framework resource APK passed as -I; without an argument this line
        // throws. The app's own src/main/res is given first, and each library directory follows as
        // a further -S.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", args[0], "-J", gen.toString(), "-F", apk.toString(),
                "-S", "src/main/res"));
        for (Path dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir.toString());
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, so a.b and c.d become a.b:c.d, and aapt writes an R
            // class for each.
            cmd.add(String.join(":", packages));
        }
        // inheritIO puts aapt's messages in the build output. A nonzero exit throws here, before
        // the properties file is written.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // The file sits under test-classes so that it is on the test classpath at
        // com/android/tools/test_config.properties.
        Path config = target.resolve("test-classes").resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths keep the file valid whatever working directory the test JVM starts in.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_merged_assets=" + Paths.get("src/main/assets").toAbsolutePath() + "\n"
                + "android_resource_apk=" + apk.toAbsolutePath() + "\n"
                + "android_custom_package=com.talbevel.android\n");
    }

    /**
     * Only .class entries are extracted, each keeping its package path. Other resources in the jar
     * are skipped, and readAllBytes reads just the current entry.
     */
    private static void unjar(InputStream in, Path classes) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
                if (e.isDirectory() || !e.getName().endsWith(".class")) continue;
                Path out = classes.resolve(e.getName());
                Files.createDirectories(out.getParent());
                Files.write(out, jar.readAllBytes());
            }
        }
    }
}
