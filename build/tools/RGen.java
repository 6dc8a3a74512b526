// Build step (java RGen.java MERGED_R_TXT AAR_META_DIR OUT_DIR): writes each library's R class (package from its
// manifest, symbols from its own R.txt, ids from the merged R.txt that aapt wrote), non-final as for libraries.
// Styleables are rebuilt from the merged attr ids and sorted by id; framework attrs keep the id from the library's
// R.txt, so fields such as ColorStateListItem_android_lStar stay even where aapt v1 dropped the attribute.
import java.nio.file.*;
import java.util.*;

public class RGen {
    public static void main(String[] a) throws Exception {
        // Keys are "type name" (for example "attr colorAccent") mapped to the id text exactly as
        // written in the merged file. Styleable lines are skipped because their values are indices
        // or brace lists, and each library's arrays are rebuilt below.
        Map<String, String> merged = new HashMap<>();
        for (String l : Files.readAllLines(Path.of(a[0]))) {
            // The split limit of 4 keeps the whole value in p[3], including the spaces inside an
            // int[] brace list.
            String[] p = l.split(" ", 4);
            if (p.length == 4 && p[0].equals("int") && !p[1].equals("styleable")) merged.put(p[1] + " " + p[2], p[3]);
        }
        // Outputs are written in package order. The inner TreeMap key "type name" sorts fields by
        // type and then by name, which the writer relies on to group each type into one nested
        // class. Two .pkg files naming the same package merge into one R.
        Map<String, TreeMap<String, String>> byPkg = new TreeMap<>();
        for (Path meta : (Iterable<Path>) Files.list(Path.of(a[1]))::iterator) {
            String f = meta.getFileName().toString();
            if (!f.endsWith(".pkg")) continue;
            String pkg = Files.readString(meta).trim();
            if (pkg.isEmpty()) continue;
            TreeMap<String, String> fields = byPkg.computeIfAbsent(pkg, k -> new TreeMap<>());
            // Each X.pkg file has a sibling X.txt that holds that library's own R.txt.
            List<String> lines = Files.readAllLines(meta.resolveSibling(f.replace(".pkg", ".txt")));
            for (int i = 0; i < lines.size(); i++) {
                String[] p = lines.get(i).split(" ", 4);
                if (p.length < 4) continue;
                if (p[0].equals("int[]")) {
                    String name = p[2];
                    // Strips braces and whitespace, so "{ 0x7f010001, 0x0101031f }" becomes the
                    // list 0x7f010001, 0x0101031f, indexed by the children's old index values.
                    String[] old = p[3].replaceAll("[{}\\s]", "").split(",");
                    List<String[]> kids = new ArrayList<>(); // {child, id}
                    // The child index lines follow their array and share the prefix "name_".
                    // Reading them with ++i moves the outer loop past them, so they are not
                    // handled again as plain ints.
                    while (i + 1 < lines.size() && lines.get(i + 1).startsWith("int styleable " + name + "_")) {
                        String[] c = lines.get(++i).split(" ", 4);
                        int idx = Integer.parseInt(c[3].trim());
                        // An index past the end of the library's array yields "0".
                        String oldId = idx < old.length ? old[idx] : "0";
                        String attr = c[2].substring(name.length() + 1);
                        // Attributes whose names start with "android_" keep the id from the
                        // library's own array. All others take the merged attr id, or "0" when the
                        // merged file has no such attr.
                        String id = attr.startsWith("android_") ? oldId : merged.getOrDefault("attr " + attr, "0");
                        kids.add(new String[]{c[2], id});
                    }
                    // Long.decode parses the 0x ids. Sorting makes k, the position in the rebuilt
                    // array, match the index constant. For example, 0x0101031f sorts before
                    // 0x7f010005, so it gets index 0.
                    kids.sort(Comparator.comparingLong(k -> Long.decode(k[1])));
                    StringBuilder arr = new StringBuilder();
                    for (int k = 0; k < kids.size(); k++) {
                        arr.append(k == 0 ? "" : ", ").append(kids.get(k)[1]);
                        // The index constant is the sorted position, not the index from the
                        // library's R.txt.
                        fields.put("styleable " + kids.get(k)[0], "public static int " + kids.get(k)[0] + " = " + k + ";");
                    }
                    fields.put("styleable " + name, "public static int[] " + name + " = { " + arr + " };");
                } else if (p[0].equals("int") && !p[1].equals("styleable")) {
                    // Plain symbols take their id from the merged file, or 0 when the merged file
                    // lacks them.
                    fields.put(p[1] + " " + p[2], "public static int " + p[2] + " = " + merged.getOrDefault(p[1] + " " + p[2], "0") + ";");
                }
            }
        }
        for (Map.Entry<String, TreeMap<String, String>> e : byPkg.entrySet()) {
            StringBuilder sb = new StringBuilder("package " + e.getKey() + ";\n\npublic final class R {\n");
            String type = null;
            for (Map.Entry<String, String> f : e.getValue().entrySet()) {
                String t = f.getKey().split(" ")[0];
                // Sorted keys keep each type contiguous, so a change of type closes the previous
                // nested class and opens the next one.
                if (!t.equals(type)) {
                    if (type != null) sb.append("  }\n");
                    sb.append("  public static final class ").append(t).append(" {\n");
                    type = t;
                }
                sb.append("    ").append(f.getValue()).append("\n");
            }
            // Closes the last nested class. A package with no fields gets an R with no nested
            // classes.
            if (type != null) sb.append("  }\n");
            sb.append("}\n");
            // The path mirrors the package, for example a.b.c gives OUT_DIR/a/b/c/R.java. Missing
            // parent directories are created first.
            Path out = Path.of(a[2], e.getKey().replace('.', '/'), "R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString());
        }
    }
}
