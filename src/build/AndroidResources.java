/*
 * Prepares Android resources for a JVM test build from name=value arguments. main turns the
 * arguments into a map, and unpack walks each AAR listed under aars and then testAars. For each
 * one it copies the embedded jars' class files into the matching class folder, extracts res/ under
 * target/aars and collects manifest package names. Those folders and packages extend one aapt
 * package command. fetchPdfjs adds a second asset root, downloaded with npm and tar only while its
 * viewer.html is missing. run launches every external command and throws on a non-zero exit, so a
 * failed step stops the build before the properties file is written.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs' classes into the class
 * folders, keeps their res/ and manifest packages, runs Debian's aapt to make R and the resource APK,
 * and writes the config that tells Robolectric where they are.
 */
public class AndroidResources {

    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (String arg : args) {
            // Each argument must contain '='; without one, split is -1 and substring throws. Only
            // the first '=' splits, so "res=a=b" maps res to "a=b".
            int split = arg.indexOf('=');
            options.put(arg.substring(0, split), arg.substring(split + 1));
        }
        Path target = Path.of(options.get("target"));
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // Both calls fill the same resDirs and packages lists, so test AARs come after main AARs
        // in the -S order, and a package already seen is not added again.
        unpack(options.get("aars"), target.resolve("classes"), target, resDirs, packages);
        unpack(options.get("testAars"), target.resolve("test-classes"), target, resDirs, packages);

        Path manifest = Path.of(options.get("manifest")).toAbsolutePath();
        Path apk = target.resolve("resources.ap_").toAbsolutePath();
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // The app's own res folder is passed first, then each extracted AAR res folder. -J
        // receives the generated R sources and -F the packaged resource APK.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", "/usr/share/android-framework-res/framework-res.apk",
                "-S", options.get("res")));
        for (Path resDir : resDirs) {
            command.add("-S");
            command.add(resDir.toString());
        }
        // The packages are joined with ':' so aapt also emits R classes under each library's own
        // package. With no AAR manifests, the option is left out entirely.
        if (!packages.isEmpty()) {
            command.add("--extra-packages");
            command.add(String.join(":", packages));
        }
        String pdfjsAssets = fetchPdfjs(options.get("pdfjs"), target);
        // List.of rejects null, so an assets argument is required; a value that is not an existing
        // directory is skipped instead of passed to -A.
        for (String assets : List.of(options.get("assets"), pdfjsAssets)) {
            if (Files.isDirectory(Path.of(assets))) {
                command.add("-A");
                command.add(assets);
            }
        }
        command.addAll(List.of("-J", rDir.toString(), "-F", apk.toString()));
        // aapt runs from the current working directory, so the relative res and assets paths
        // resolve against it.
        run(Path.of("."), command.toArray(new String[0]));

        // The file sits under test-classes so it is on the test classpath; both paths in it were
        // made absolute above, so it works from any working directory.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.fendavel.legendshoppingapp\n");
    }

    /**
     * PdfActivity's viewer: the npm package's build/minified folder becomes the asset folder pdfjs/.
     * It is fetched once per target folder, not committed.
     */
    private static String fetchPdfjs(String packageSpec, Path target) throws Exception {
        // An existing web/viewer.html marks a finished extraction, and then no download or
        // extraction runs.
        Path assets = target.resolve("pdfjs-assets").toAbsolutePath();
        Path pdfjs = assets.resolve("pdfjs");
        if (!Files.exists(pdfjs.resolve("web/viewer.html"))) {
            Path download = target.resolve("pdfjs-download").toAbsolutePath();
            Files.createDirectories(download);
            // npm pack writes the package tarball into the download folder without installing it.
            run(download, "npm", "pack", "--silent", packageSpec);
            Files.createDirectories(pdfjs);
            try (var packed = Files.newDirectoryStream(download, "*.tgz")) {
                for (Path tgz : packed) {
                    // Every .tgz in the folder is extracted, including any left from earlier runs.
                    // --strip-components=3 drops package/build/minified, so
                    // package/build/minified/web/viewer.html lands at pdfjs/web/viewer.html.
                    run(pdfjs, "tar", "xzf", tgz.toString(), "--strip-components=3", "package/build/minified");
                }
            }
        }
        // The parent of pdfjs is returned, so with -A the files appear under the asset path
        // pdfjs/.
        return assets.toString();
    }

    /**
     * inheritIO sends the child's output to the build console. The call blocks until the process
     * exits and reports a non-zero exit with the full command line.
     */
    private static void run(Path directory, String... command) throws Exception {
        Process process = new ProcessBuilder(command).directory(directory.toFile()).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }

    /** Unzips each AAR's classes.jar and libs/*.jar into classesDir and its res/ under target/aars. */
    private static void unpack(String aars, Path classesDir, Path target, List<Path> resDirs, List<String> packages)
            throws IOException {
        // An unset, empty or unexpanded "${...}" value means no AARs, and the lists are left
        // unchanged.
        if (aars == null || aars.isEmpty() || aars.startsWith("${")) {
            return;
        }
        // Only the first package="..." match in the manifest text is taken.
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        for (String aar : aars.split(File.pathSeparator)) {
            // Every ".aar" in the file name is removed, e.g. lib-1.0.aar gives lib-1.0; two AARs
            // with the same file name share one res folder.
            String name = Path.of(aar).getFileName().toString().replace(".aar", "");
            Path resDir = target.resolve("aars").resolve(name).resolve("res").toAbsolutePath();
            try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(Path.of(aar)))) {
                // Entries are read in order from one stream, and each branch below consumes the
                // current entry's bytes before the next getNextEntry.
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                    String entryName = entry.getName();
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // The nested jar is read straight from the current entry. unzip never closes
                    // its wrapper stream, because closing it would also close this outer stream.
                    if (entryName.equals("classes.jar") || (entryName.startsWith("libs/") && entryName.endsWith(".jar"))) {
                        unzip(zip, classesDir);
                    } else if (entryName.startsWith("res/")) {
                        // substring(4) strips "res/", so res/values/values.xml becomes
                        // <resDir>/values/values.xml.
                        Path out = resDir.resolve(entryName.substring(4));
                        Files.createDirectories(out.getParent());
                        Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                    } else if (entryName.equals("AndroidManifest.xml")) {
                        String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                        Matcher matcher = packagePattern.matcher(text);
                        if (matcher.find() && !packages.contains(matcher.group(1))) {
                            packages.add(matcher.group(1));
                        }
                    }
                }
            }
            // A folder is registered only if it exists, so an AAR without res/ entries adds no -S
            // argument.
            if (Files.isDirectory(resDir)) {
                resDirs.add(resDir);
            }
        }
    }

    private static void unzip(InputStream jar, Path classesDir) throws IOException {
        ZipInputStream zip = new ZipInputStream(jar);
        for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
            // META-INF entries are skipped. Files with the same name from later jars overwrite
            // earlier ones because of REPLACE_EXISTING.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = classesDir.resolve(entry.getName());
            Files.createDirectories(out.getParent());
            Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
