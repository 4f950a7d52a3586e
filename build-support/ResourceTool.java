/*
 * Builds the app's resources for JVM tests in four stages. First it reads the framework's
 * attribute names from aapt and copies each unpacked AAR's res/ into res-libs, rewriting the XML
 * against that name set. Then it runs one aapt package over the app's and the libraries'
 * resources, which yields the resource apk, the app's R.java and an R.txt of final ids. Those ids
 * are poured into one R class per library package, following each library's own R.txt entry list,
 * and last the test config is written. Each stage reads only files the stage before it wrote under
 * the build directory.
 */
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Build step run by the pom (exec-maven-plugin): builds the app's resources and those of the AARs that the
 * AAR extension unpacked under target/aar/ with Debian's aapt into R (the app's package), a resource apk
 * for Robolectric, an R class per library package (its own R.txt entries with the app's values), and
 * Robolectric's test_config.properties. aapt v1 is older than what built the AARs, so their res/ is
 * rewritten in a copy first.
 *
 * Usage: java ResourceTool.java buildDir manifest appRes frameworkApk package
 */
public class ResourceTool {
    /**
     * Catches an API-level qualifier that ends the folder name or is followed by another
     * qualifier: "values-v31" gives 31 and "layout-v21-land" gives 21, while "values-vi" has no
     * digits and does not match.
     */
    private static final Pattern VERSION_QUALIFIER = Pattern.compile("-v(\\d+)(?:-|$)");

    /**
     * Expects exactly the five positional arguments from the usage line; with fewer, the args
     * lookups throw before anything is written.
     */
    public static void main(String[] args) throws Exception {
        File build = new File(args[0]).getAbsoluteFile();
        File manifest = new File(args[1]).getAbsoluteFile();
        File appRes = new File(args[2]).getAbsoluteFile();
        String framework = args[3];
        String appPackage = args[4];

        // Read before any copy, since sanitizeTree filters android: attributes against this set.
        Set<String> frameworkAttrs = frameworkAttributes(framework);
        File libRoot = new File(build, "res-libs");
        // Cleared first because sanitizeTree copies non-XML files with Files.copy, which throws
        // when the target already exists.
        deleteTree(libRoot.toPath());
        List<File> aars = new ArrayList<>();
        File[] unpacked = new File(build, "aar").listFiles(File::isDirectory);
        if (unpacked != null) {
            // Sorting fixes the order of the -S overlays, so the aapt output does not depend on
            // the order listFiles returns.
            java.util.Arrays.sort(unpacked);
            aars.addAll(List.of(unpacked));
        }
        // The app's res comes first, ahead of the libraries' folders: aapt scans -S directories
        // left to right and the first match wins. --auto-add-overlay lets later folders add new
        // resources, -m writes R.java into package folders and -I resolves android: references.
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.getPath(), "-I", framework, "-S", appRes.getPath()));
        for (File aar : aars) {
            File res = new File(aar, "res");
            // An AAR without res/, or with an empty one, adds no -S folder but can still get an R
            // class below.
            if (res.isDirectory() && res.list().length > 0) {
                File copy = new File(libRoot, aar.getName());
                sanitizeTree(res, copy, frameworkAttrs);
                command.add("-S");
                command.add(copy.getPath());
            }
        }
        File assets = new File(appRes.getParentFile(), "assets");
        if (assets.isDirectory()) {
            command.add("-A");
            command.add(assets.getPath());
        }
        File gen = new File(build, "generated-sources/r");
        // Cleared so R classes of libraries that are gone do not linger among the generated
        // sources.
        deleteTree(gen.toPath());
        gen.mkdirs();
        File symbols = new File(build, "r-symbols");
        symbols.mkdirs();
        File apk = new File(build, "resources.ap_");
        command.addAll(List.of("-F", apk.getPath(), "-J", gen.getPath(), "--output-text-symbols", symbols.getPath()));
        // run throws on a non-zero exit, so no R class or config is written after a failed aapt.
        run(command);

        Map<String, String> values = new HashMap<>();
        // R.txt lines read "int string app_name 0x7f0b0001", giving key "string app_name" and
        // value "0x7f0b0001". The split limit of 4 keeps a styleable's "{ 0x…, 0x… }" whole in
        // parts[3].
        for (String line : Files.readAllLines(new File(symbols, "R.txt").toPath())) {
            String[] parts = line.split(" ", 4);
            if (parts.length == 4) {
                values.put(parts[1] + " " + parts[2], parts[3]);
            }
        }
        // TreeMaps at both levels order packages and R inner classes by name, so the generated
        // source is stable from run to run.
        Map<String, Map<String, List<String>>> libraryR = new TreeMap<>();
        for (File aar : aars) {
            File rtxt = new File(aar, "R.txt");
            File libManifest = new File(aar, "AndroidManifest.xml");
            if (!rtxt.isFile() || !libManifest.isFile()) {
                continue;
            }
            // The package is taken from the manifest text by pattern rather than parsed XML. A
            // library sharing the app's package is skipped because aapt already wrote that R
            // through -J.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(libManifest.toPath()));
            if (!m.find() || m.group(1).equals(appPackage)) {
                continue;
            }
            Map<String, List<String>> classes = libraryR.computeIfAbsent(m.group(1), k -> new TreeMap<>());
            for (String line : Files.readAllLines(rtxt.toPath())) {
                String[] parts = line.split(" ", 4);
                if (parts.length < 4) {
                    continue;
                }
                // An entry the app's R.txt lacks keeps the number from the library's own R.txt.
                String value = values.getOrDefault(parts[1] + " " + parts[2], parts[3]);
                // Only "int[]" (styleable arrays) stays an array; every other type becomes int.
                String type = parts[0].equals("int[]") ? "int[]" : "int";
                String field = "        public static " + type + " " + parts[2] + " = "
                        + (type.equals("int[]") ? "new int[] " : "") + value + ";";
                List<String> fields = classes.computeIfAbsent(parts[1], k -> new ArrayList<>());
                // Two AARs with the same package can list the same entry; identical lines are kept
                // once.
                if (!fields.contains(field)) {
                    fields.add(field);
                }
            }
        }
        for (Map.Entry<String, Map<String, List<String>>> lib : libraryR.entrySet()) {
            // Fields are written without final, so they are not compile-time constants.
            StringBuilder src = new StringBuilder("package " + lib.getKey() + ";\n\npublic final class R {\n");
            for (Map.Entry<String, List<String>> type : lib.getValue().entrySet()) {
                src.append("    public static final class ").append(type.getKey()).append(" {\n");
                for (String field : type.getValue()) {
                    src.append(field).append('\n');
                }
                src.append("    }\n");
            }
            src.append("}\n");
            File out = new File(gen, lib.getKey().replace('.', '/') + "/R.java");
            out.getParentFile().mkdirs();
            Files.writeString(out.toPath(), src.toString());
        }

        new File(build, "tmp").mkdirs(); // java.io.tmpdir of the tests: Robolectric unpacks its native runtime there
        // Robolectric reads this file from the test class path at
        // com/android/tools/test_config.properties.
        File config = new File(build, "test-classes/com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "android_merged_manifest=" + manifest.getPath() + "\n"
                + "android_resource_apk=" + apk.getPath() + "\n"
                + "android_custom_package=" + appPackage + "\n");
    }

    /**
     * Reads all of aapt's merged output before waitFor, so a full pipe cannot stall the child. The
     * exit code is not checked; output without "android:attr/name:" matches gives an empty set,
     * and every android: attribute is then dropped in the copies.
     */
    private static Set<String> frameworkAttributes(String framework) throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", framework).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Matcher m = Pattern.compile("android:attr/([A-Za-z0-9_]+):").matcher(
                new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            attrs.add(m.group(1));
        }
        p.waitFor();
        return attrs;
    }

    /** Copies a library's res/ for aapt v1: drops folders for API 30 and above and what aapt v1 cannot read. */
    private static void sanitizeTree(File res, File copy, Set<String> frameworkAttrs) throws Exception {
        // Only the first level of res/ is walked. A folder at API 30 or above is skipped whole, so
        // "values-v31" is left out and "values-v29" is copied.
        for (File folder : res.listFiles(File::isDirectory)) {
            Matcher v = VERSION_QUALIFIER.matcher(folder.getName());
            if (v.find() && Integer.parseInt(v.group(1)) >= 30) {
                continue;
            }
            File target = new File(copy, folder.getName());
            target.mkdirs();
            for (File file : folder.listFiles(File::isFile)) {
                File out = new File(target, file.getName());
                // Only .xml files are rewritten; others such as images are copied byte for byte.
                // Any folder whose name starts with "values", such as "values-night", gets the
                // values handling.
                if (file.getName().endsWith(".xml")) {
                    sanitizeXml(file, out, folder.getName().startsWith("values"), frameworkAttrs);
                } else {
                    Files.copy(file.toPath(), out.toPath());
                }
            }
        }
    }

    /**
     * The factory is not namespace-aware, so attribute names keep their literal "android:" prefix,
     * which every startsWith check here relies on.
     */
    private static void sanitizeXml(File in, File out, boolean values, Set<String> frameworkAttrs) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(in);
        Element root = doc.getDocumentElement();
        if (values) {
            Map<String, String> macros = new LinkedHashMap<>();
            // children returns a snapshot list, so removing or replacing nodes during the loop
            // does not skip siblings as the live NodeList would.
            for (Element e : children(root)) {
                String name = e.getAttribute("name");
                String tag = e.getTagName();
                // A macro is removed and its trimmed text stored under "@macro/name": <macro
                // name="m">@string/x</macro> maps "@macro/m" to "@string/x".
                if (tag.equals("macro")) {
                    macros.put("@macro/" + name, e.getTextContent().trim());
                    root.removeChild(e);
                } else if (tag.equals("id")) {
                    Element item = doc.createElement("item");
                    item.setAttribute("type", "id");
                    item.setAttribute("name", name);
                    root.replaceChild(item, e);
                } else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                    root.removeChild(e);
                } else if (tag.equals("declare-styleable")) {
                    // Framework attributes the platform does not know are dropped from the
                    // styleable; known ones lose their format, leaving a bare reference.
                    for (Element attr : children(e)) {
                        String attrName = attr.getAttribute("name");
                        if (attrName.startsWith("android:")) {
                            if (!frameworkAttrs.contains(attrName.substring(8))) {
                                e.removeChild(attr);
                            } else {
                                attr.removeAttribute("format");
                            }
                        }
                    }
                } else if (tag.equals("style")) {
                    for (Element item : children(e)) {
                        String itemName = item.getAttribute("name");
                        if (itemName.startsWith("android:") && !frameworkAttrs.contains(itemName.substring(8))) {
                            e.removeChild(item);
                        }
                    }
                }
            }
            // Substitution runs after the loop so a macro can be used before it is defined, but
            // only macros from this same file apply.
            if (!macros.isEmpty()) {
                replaceMacros(root, macros);
            }
        } else {
            // Layouts, drawables and other non-values XML get every element walked for attribute
            // fixes.
            sanitizeElement(root, frameworkAttrs);
        }
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    }

    private static void replaceMacros(Node node, Map<String, String> macros) {
        if (node.getNodeType() == Node.TEXT_NODE) {
            String text = node.getNodeValue().trim();
            if (macros.containsKey(text)) {
                node.setNodeValue(macros.get(text));
            }
        }
        NodeList list = node.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            replaceMacros(list.item(i), macros);
        }
    }

    private static void sanitizeElement(Element element, Set<String> frameworkAttrs) {
        NamedNodeMap attrs = element.getAttributes();
        // Walks backwards because removing an attribute shifts the indices of those after it.
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Node attr = attrs.item(i);
            String name = attr.getNodeName();
            if (name.startsWith("android:") && !frameworkAttrs.contains(name.substring(8))) {
                element.removeAttribute(name);
            } else if (attr.getNodeValue().startsWith("@id/")) {
                // "@id/x" becomes "@+id/x", which declares the id when no other resource does.
                attr.setNodeValue("@+id/" + attr.getNodeValue().substring(4));
            }
        }
        for (Element child : children(element)) {
            sanitizeElement(child, frameworkAttrs);
        }
    }

    /**
     * Collects only element children, skipping text and comments, into a list that later DOM edits
     * do not change.
     */
    private static List<Element> children(Element parent) {
        List<Element> result = new ArrayList<>();
        NodeList list = parent.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            if (list.item(i) instanceof Element) {
                result.add((Element) list.item(i));
            }
        }
        return result;
    }

    private static void run(List<String> command) throws Exception {
        // inheritIO sends aapt's output to the build log; the exception message repeats the full
        // command.
        Process p = new ProcessBuilder(command).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
    }

    private static void deleteTree(Path path) throws IOException {
        if (Files.exists(path)) {
            try (var walk = Files.walk(path)) {
                // Reverse path order deletes children before their folders; a missing path does
                // nothing.
                walk.sorted(java.util.Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
    }
}
