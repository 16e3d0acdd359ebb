/*
 * Turns the AARs in a dependency folder into what a JVM build with Robolectric can use: their jars
 * go into the class output folder, and their resources are compiled together with the app's
 * resources by aapt 1 into R.java files and a resource APK. main first runs frameworkAttrs, then
 * collects the macros from every AAR before any file is patched, so a macro defined in one AAR can
 * be used in another. The only shared state is removedStyleableAttrs: patch fills it while
 * rewriting XML, and restoreStyleableAttrs reads it after aapt has run. So every patch call must
 * finish before aapt runs and before R.java is restored.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven (exec-maven-plugin, phase generate-sources) with the JDK's
 * single-file source launcher:  java tools/AndroidResources.java KEY=VALUE ...
 *
 *  1. unzips every AAR that maven-dependency-plugin copied to aars=DIR into DIR/NAME/
 *  2. extracts each AAR's classes.jar and libs/*.jar into classes=DIR (target/classes),
 *     so that kotlinc, javac and surefire see them (Maven puts no AAR on a class path)
 *  3. rewrites the AARs' res/ for Debian's aapt 1 (which predates aapt2-only syntax):
 *     <id name=x/> -> <item type="id" name=x/>, <macro> definitions inlined into their
 *     @macro/ references, duplicate <attr> in one declare-styleable dropped, and
 *     android: attributes unknown to framework=APK (API 29) dropped
 *  4. runs aapt once over res=DIR (the app's own, comma separated, highest priority first)
 *     and every AAR res/, with --extra-packages for each AAR's package and for extraPackages=A,B
 *     (packages of the app's own code that read its resources through their own R), writing R.java
 *     files to out=DIR/gen and the resource APK Robolectric loads to out=DIR/resources.ap_ (with
 *     the assets/ folder beside the manifest, when there is one)
 */
public class AndroidResources {
    /**
     * Non-greedy up to the package attribute. DOTALL lets the manifest start tag span several
     * lines.
     */
    static final Pattern PKG = Pattern.compile("<manifest[^>]*?\\bpackage=\"([^\"]+)\"", Pattern.DOTALL);
    /**
     * Matches only an empty element, either self-closing or an open tag followed directly by its
     * close tag; an <id> with text inside is left as it is.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Two alternatives: groups 1 and 2 hold the name and body of a macro with content, and group 3
     * holds the name of an empty one. collectMacros depends on this group layout.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>|<macro\\s+name=\"([^\"]+)\"\\s*/>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    /**
     * Group 1 is the styleable name and group 2 its body, which ends at the first closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("<declare-styleable\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*>(.*?)</declare-styleable>", Pattern.DOTALL);
    /**
     * Includes the leading whitespace, so a dropped attr takes its indentation and line break with
     * it.
     */
    static final Pattern ATTR_IN_STYLEABLE = Pattern.compile("\\s*<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)", Pattern.DOTALL);
    /**
     * For example <dimen name="x">50%p</dimen> becomes a fraction-format dimen item holding 50%p.
     */
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([0-9.]+%p?)\\s*</dimen>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    /**
     * For example values-v31 and values-night-v31 both give 31 in group 1.
     */
    static final Pattern NEW_API_DIR = Pattern.compile(".*-v(\\d+)(-.*)?");
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("\\s+android:([A-Za-z0-9_]+)=\"[^\"]*\"");
    static final Pattern ANDROID_ITEM = Pattern.compile("\\s*<item\\s+name=\"android:([A-Za-z0-9_]+)\"[^>]*?(/>|>.*?</item>)", Pattern.DOTALL);

    /** styleable -> android attrs that aapt could not resolve; put back into R.java afterwards */
    static final Map<String, Set<String>> removedStyleableAttrs = new TreeMap<>();

    /**
     * Every argument must contain '=' and is split at the first one, so a value may itself contain
     * '='. The keys aars, classes, out, framework, manifest and res are required, and androidJar
     * is needed once any styleable attr has been removed.
     */
    public static void main(String[] argv) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String s : argv) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
        Path aars = Paths.get(a.get("aars")), classes = Paths.get(a.get("classes")), out = Paths.get(a.get("out"));
        Path framework = Paths.get(a.get("framework"));
        String aapt = a.getOrDefault("aapt", "aapt");
        Files.createDirectories(classes);
        Files.createDirectories(out.resolve("gen"));

        // Read once, before any file is patched, because patch uses this set to decide which
        // android: attrs to drop.
        Set<String> frameworkAttrs = frameworkAttrs(aapt, framework);
        int maxApi = Integer.parseInt(a.getOrDefault("frameworkApi", "29"));
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Map<String, String> macros = new HashMap<>();
        List<Path> aarFiles;
        try (Stream<Path> s = Files.list(aars)) {
            // Sorted by file name, so the order of res dirs and jar extraction is the same on
            // every run; a jar entry path found in two AARs ends up with the later AAR's copy.
            aarFiles = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aarFiles) {
            String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
            Path dir = aars.resolve(name);
            // The folder is rebuilt from the AAR on each run, because patch rewrites files in
            // place and an earlier run's output must not be patched again.
            deleteTree(dir);
            unzip(aar, dir, e -> true);
            // Keeps every entry outside META-INF, plus .kotlin_module files and META-INF/services;
            // for example META-INF/MANIFEST.MF is skipped.
            for (Path jar : jarsOf(dir)) unzip(jar, classes, e -> !e.startsWith("META-INF/") || e.endsWith(".kotlin_module") || e.startsWith("META-INF/services/"));
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path res = dir.resolve("res");
            // An AAR without res/ adds neither a res dir nor a package to --extra-packages.
            if (Files.isDirectory(res)) {
                resDirs.add(res);
                Matcher m = PKG.matcher(Files.readString(manifest));
                if (m.find()) packages.add(m.group(1));
                // Only definitions are gathered here; references are expanded later in patch, when
                // the map is complete.
                for (Path f : xmlFiles(res)) collectMacros(Files.readString(f), macros);
            }
        }
        for (Path res : resDirs) {
            // resources for API 30+ may name framework resources that framework-res.apk (API 29) lacks
            try (Stream<Path> s = Files.list(res)) {
                for (Path d : s.collect(Collectors.toList())) {
                    Matcher m = NEW_API_DIR.matcher(d.getFileName().toString());
                    // With the default maxApi of 29, values-v31 is deleted and values-v29 is kept.
                    if (m.matches() && Integer.parseInt(m.group(1)) > maxApi) deleteTree(d);
                }
            }
            for (Path f : xmlFiles(res)) patch(f, macros, frameworkAttrs);
        }

        // -m creates package directories under gen. --auto-add-overlay lets later -S dirs add
        // resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "--auto-add-overlay",
                "-M", a.get("manifest"), "-I", framework.toString(),
                "-J", out.resolve("gen").toString(), "-F", out.resolve("resources.ap_").toString()));
        if (a.containsKey("minSdk")) cmd.addAll(List.of("--min-sdk-version", a.get("minSdk")));
        // The app's own dirs come before the AAR dirs, and a listed dir that does not exist is
        // skipped without error.
        for (String r : a.get("res").split(",")) if (Files.isDirectory(Paths.get(r))) cmd.addAll(List.of("-S", r));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        Path assets = Paths.get(a.get("manifest")).resolveSibling("assets");
        if (Files.isDirectory(assets)) cmd.addAll(List.of("-A", assets.toString()));
        if (a.containsKey("extraPackages")) packages.addAll(Arrays.asList(a.get("extraPackages").split(",")));
        // The default gives the set {""}, and removing an empty name changes nothing.
        Set<String> skip = new HashSet<>(Arrays.asList(a.getOrDefault("skipPackages", "").split(",")));
        packages.removeAll(skip);
        // aapt expects the package names joined with ':'.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        // inheritIO sends aapt's output straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        int rc = p.waitFor();
        if (rc != 0) throw new RuntimeException("aapt failed (" + rc + "): " + String.join(" ", cmd));
        // androidJar is read only when some styleable lost an attr during patching.
        if (!removedStyleableAttrs.isEmpty()) {
            Map<String, Integer> ids = androidAttrIds(Paths.get(a.get("androidJar")));
            try (Stream<Path> s = Files.walk(out.resolve("gen"))) {
                for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList()))
                    restoreStyleableAttrs(r, ids);
            }
        }
        // The +1 counts the package of the app's own manifest.
        System.out.println("[android-resources] " + aarFiles.size() + " AARs, " + resDirs.size()
                + " res dirs, R for " + (packages.size() + 1) + " packages, styleables given back android attrs: "
                + removedStyleableAttrs + " -> " + out);
    }

    /** public attrs of the android package that aapt can resolve (framework-res.apk is API 29) */
    static Set<String> frameworkAttrs(String aapt, Path framework) throws Exception {
        // stderr is merged into stdout so the single reader loop drains both.
        Process p = new ProcessBuilder(aapt, "dump", "resources", framework.toString()).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:attr/([A-Za-z0-9_]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        // The exit code is not checked here; an empty set is taken as the failure signal.
        p.waitFor();
        if (attrs.isEmpty()) throw new RuntimeException("no android attrs found in " + framework);
        return attrs;
    }

    /** android.R.attr ids of the newer API level that the tests run on (from android-all) */
    static Map<String, Integer> androidAttrIds(Path androidJar) throws Exception {
        Map<String, Integer> ids = new HashMap<>();
        // A null parent keeps classes on the build's own class path from shadowing android.R$attr
        // in the jar.
        try (java.net.URLClassLoader cl = new java.net.URLClassLoader(new java.net.URL[]{androidJar.toUri().toURL()}, null)) {
            for (java.lang.reflect.Field f : Class.forName("android.R$attr", false, cl).getFields())
                if (f.getType() == int.class) ids.put(f.getName(), f.getInt(null));
        }
        return ids;
    }

    /**
     * Re-adds to each styleable the android attrs (e.g. android:lStar, API 31) that aapt 1 could not
     * resolve, with their real ids, keeping the array sorted and the index fields consistent, so
     * library code reading R.styleable.X_android_lStar finds the field.
     */
    static void restoreStyleableAttrs(Path rJava, Map<String, Integer> ids) throws IOException {
        String s = Files.readString(rJava);
        for (Map.Entry<String, Set<String>> e : removedStyleableAttrs.entrySet()) {
            String name = e.getKey();
            // Works because keys at 394 have dots turned into underscores, so the name contains no
            // regex metacharacters.
            Matcher arr = Pattern.compile("public static final int\\[\\] " + name + " = \\{([^}]*)\\};").matcher(s);
            if (!arr.find()) continue;
            // Index fields run until the next int[] array; for the last array, they run until the
            // second-to-last '}' in the file, which closes the styleable class.
            int blockEnd = s.indexOf("public static final int[] ", arr.end());
            if (blockEnd < 0) blockEnd = s.lastIndexOf("}", s.lastIndexOf("}") - 1);
            String block = s.substring(arr.end(), blockEnd);
            List<Integer> attrIds = new ArrayList<>();
            // Integer.decode parses the 0x hex literals that aapt writes.
            for (String t : arr.group(1).split(",")) if (!t.isBlank()) attrIds.add(Integer.decode(t.trim()));
            String[] fieldOf = new String[attrIds.size()];
            Matcher fm = Pattern.compile("public static final int " + name + "_(\\w+) = (\\d+);").matcher(block);
            while (fm.find()) fieldOf[Integer.parseInt(fm.group(2))] = fm.group(1);
            List<Object[]> entries = new ArrayList<>();
            for (int i = 0; i < fieldOf.length; i++) entries.add(new Object[]{attrIds.get(i), fieldOf[i]});
            for (String attr : e.getValue()) {
                Integer id = ids.get(attr);
                if (id == null) throw new RuntimeException("android:attr/" + attr + " is unknown to android-all too");
                entries.add(new Object[]{id, "android_" + attr});
            }
            // Sorting by unsigned value keeps ids in numeric order. For example, an old entry
            // 0x7f040001 at index 0 moves to index 1 when 0x01010001 is added.
            entries.sort((x, y) -> Integer.compareUnsigned((Integer) x[0], (Integer) y[0]));
            StringBuilder newArr = new StringBuilder("public static final int[] " + name + " = {\n            ");
            StringBuilder fields = new StringBuilder();
            for (int i = 0; i < entries.size(); i++) {
                newArr.append(i > 0 ? ", " : "").append(String.format("0x%08x", (Integer) entries.get(i)[0]));
                fields.append("        public static final int ").append(name).append('_').append(entries.get(i)[1])
                      .append(" = ").append(i).append(";\n");
            }
            newArr.append("\n        };\n");
            // Removes the old index fields and the blank lines they leave behind; the rebuilt
            // fields are written above the array's remaining block.
            String newBlock = fm.reset().replaceAll("") // old index fields (javadoc comments stay, harmless)
                    .replaceAll("(?m)^\\s*\\n", "");
            // Splices in the new array, the renumbered fields and the cleaned rest of the block,
            // replacing the old array and block.
            s = s.substring(0, arr.start()) + newArr + fields + newBlock + s.substring(blockEnd);
        }
        Files.writeString(rJava, s);
    }

    static void collectMacros(String xml, Map<String, String> macros) {
        Matcher m = MACRO.matcher(xml);
        while (m.find()) macros.put(m.group(1) != null ? m.group(1) : m.group(3), m.group(1) != null ? m.group(2).trim() : "");
    }

    static String expandMacro(String name, Map<String, String> macros, int depth) {
        String v = macros.get(name);
        if (v == null) throw new RuntimeException("unknown macro " + name);
        Matcher m = MACRO_REF.matcher(v);
        if (m.matches() && depth < 10) return expandMacro(m.group(1), macros, depth + 1);
        return v;
    }

    static void patch(Path f, Map<String, String> macros, Set<String> frameworkAttrs) throws IOException {
        String s = Files.readString(f), o = s;
        s = ID_TAG.matcher(s).replaceAll("<item type=\"id\" name=\"$1\"/>");
        // Definitions can be removed before references are expanded, because expansion reads the
        // map collected beforehand.
        s = MACRO.matcher(s).replaceAll("");
        s = FRACTION_DIMEN.matcher(s).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        // quoteReplacement keeps any $ or \ in a macro value literal.
        s = MACRO_REF.matcher(s).replaceAll(r -> Matcher.quoteReplacement(expandMacro(r.group(1), macros, 0)));
        // declare-styleable: drop duplicates and android attrs that aapt cannot resolve
        Matcher st = STYLEABLE.matcher(s);
        StringBuilder sb = new StringBuilder();
        while (st.find()) {
            String body = st.group(2);
            Set<String> seen = new HashSet<>();
            Matcher at = ATTR_IN_STYLEABLE.matcher(body);
            StringBuilder nb = new StringBuilder();
            while (at.find()) {
                String n = at.group(1);
                // substring(8) strips the "android:" prefix.
                boolean unknown = n.startsWith("android:") && !frameworkAttrs.contains(n.substring(8));
                // seen.add returns false for a repeat, so the first occurrence of a name is kept
                // and later ones are dropped.
                boolean drop = !seen.add(n) || unknown;
                // Dots become underscores to match how the styleable is named in R.java.
                if (unknown) removedStyleableAttrs.computeIfAbsent(st.group(1).replace('.', '_'), k -> new TreeSet<>()).add(n.substring(8));
                // aapt 1 takes format= on an android: attr as a redefinition
                String keep = n.startsWith("android:") ? FORMAT.matcher(at.group()).replaceAll("") : at.group();
                at.appendReplacement(nb, drop ? "" : Matcher.quoteReplacement(keep));
            }
            at.appendTail(nb);
            // The whole styleable element is re-emitted with its body replaced by the filtered
            // attrs.
            st.appendReplacement(sb, Matcher.quoteReplacement(st.group().replace(body, nb.toString())));
        }
        st.appendTail(sb);
        s = sb.toString();
        // Style items naming an android attr that aapt 1 cannot resolve are removed; known ones
        // are kept unchanged.
        s = ANDROID_ITEM.matcher(s).replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        s = ANDROID_ATTR_USE.matcher(s).replaceAll(r -> frameworkAttrs.contains(r.group(1)) ? Matcher.quoteReplacement(r.group()) : "");
        // aapt 1 wants forward references to ids declared with @+id
        if (f.getParent().getFileName().toString().startsWith("layout")) s = s.replace("\"@id/", "\"@+id/");
        // Writing only changed files keeps unchanged files' timestamps as they were.
        if (!s.equals(o)) Files.writeString(f, s);
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList());
        }
    }

    static List<Path> jarsOf(Path aarDir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        Path libs = aarDir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> s = Files.list(libs)) {
            s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add);
        }
        return jars;
    }

    interface Filter { boolean accept(String entry); }

    static void unzip(Path zip, Path dest, Filter filter) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                // module-info.class is skipped at the root and in nested folders such as
                // META-INF/versions/9.
                if (e.isDirectory() || !filter.accept(n) || n.equals("module-info.class") || n.endsWith("/module-info.class")) continue;
                Path t = dest.resolve(n).normalize();
                // An entry whose normalized path falls outside dest, for example one using "..",
                // aborts the unzip.
                if (!t.startsWith(dest)) throw new IOException("bad entry " + n + " in " + zip);
                Files.createDirectories(t.getParent());
                // Copies only the current entry's bytes, because the stream stops at the entry's
                // end.
                Files.copy(in, t, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order visits children before their parents, so each directory is empty when
            // it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
