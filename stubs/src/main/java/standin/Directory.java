/*
 * Stand-in for the directory server (not the real product): one small in-memory tree, loaded from
 * the tree file that the system property "directory.tree" names and saved after every create,
 * update and delete, so that one program sees what another wrote. Every stand-in that reads or
 * writes the directory works on this one model.
 *
 * The tree file is plain text: a header of "tree=", "address=", "class=" (one a schema class) and
 * "stream=" (one an attribute of Stream syntax) lines, then a section "[dotted name]" an object
 * ("[]" is the tree root), each followed by "attribute=value" lines, a line again for each further
 * value. In values a backslash is written "\\", a line feed "\n" and a carriage return "\r".
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public final class Directory
{
    public static final String TREE_FILE_PROPERTY = "directory.tree";

    private static Directory current;

    /** One object of the tree: its attributes, a list of string values each. */
    public static final class Entry
    {
        public final String name;
        public final Map<String, List<String>> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public Date modified;

        Entry(String name, Date modified)
        {
            this.name = name;
            this.modified = modified;
        }

        public String className()
        {
            List<String> classes = attributes.get("Object Class");
            return (classes == null || classes.isEmpty()) ? "Top" : classes.get(0);
        }

        public String first(String attribute)
        {
            List<String> values = attributes.get(attribute);
            return (values == null || values.isEmpty()) ? null : values.get(0);
        }
    }

    private final File file;
    private long loadedStamp;
    private String treeName = "";
    private String address = "";
    private final Set<String> classes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Set<String> streamAttributes = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    private final Map<String, Entry> entries = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private Directory(File file)
    {
        this.file = file;
    }

    /** The directory of the tree file that the setting names, read again when the file changed. */
    public static synchronized Directory get()
    {
        String path = System.getProperty(TREE_FILE_PROPERTY);
        if (path == null || path.isEmpty())
            throw new IllegalStateException("No tree file: set the system property " + TREE_FILE_PROPERTY);
        File file = new File(path).getAbsoluteFile();
        if (current == null || !current.file.equals(file) || current.loadedStamp != file.lastModified())
        {
            Directory directory = new Directory(file);
            directory.load();
            current = directory;
        }
        return current;
    }

    public String treeName()
    {
        return treeName;
    }

    public String address()
    {
        return address;
    }

    public boolean isClassDefined(String className)
    {
        return classes.contains(className);
    }

    public boolean isStream(String attribute)
    {
        return streamAttributes.contains(attribute);
    }

    /** The object of that unrooted dotted name ("" for the tree root), or null. */
    public synchronized Entry find(String name)
    {
        return entries.get(name);
    }

    /** The direct children of a container, sorted by name. */
    public synchronized List<Entry> children(String parent)
    {
        List<Entry> list = new ArrayList<>();
        for (Entry entry : entries.values())
            if (!entry.name.isEmpty() && parentOf(entry.name).equalsIgnoreCase(parent))
                list.add(entry);
        list.sort((a, b) -> leafOf(a.name).compareToIgnoreCase(leafOf(b.name)));
        return list;
    }

    /** Adds a new object; false when the name is taken. */
    public synchronized boolean create(String name, Map<String, List<String>> attributes)
    {
        if (entries.containsKey(name))
            return false;
        Entry entry = new Entry(name, new Date());
        entry.attributes.putAll(copy(attributes));
        entries.put(name, entry);
        save();
        return true;
    }

    /** Puts these attributes in place of the object's old ones; false when there is no such object. */
    public synchronized boolean update(String name, Map<String, List<String>> attributes)
    {
        Entry entry = entries.get(name);
        if (entry == null)
            return false;
        entry.attributes.clear();
        entry.attributes.putAll(copy(attributes));
        entry.modified = new Date();
        save();
        return true;
    }

    /** Removes the object; false when there is no such object. */
    public synchronized boolean delete(String name)
    {
        if (entries.remove(name) == null)
            return false;
        save();
        return true;
    }

    private static Map<String, List<String>> copy(Map<String, List<String>> attributes)
    {
        Map<String, List<String>> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (Map.Entry<String, List<String>> e : attributes.entrySet())
            if (!e.getValue().isEmpty())
                copy.put(e.getKey(), new ArrayList<>(e.getValue()));
        return copy;
    }

    /** Where the first dot that separates two names stands; a dot right after a backslash belongs to the name. */
    private static int firstSeparator(String name)
    {
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (c == '\\' && i + 1 < name.length() && ".+=".indexOf(name.charAt(i + 1)) >= 0)
                i++;
            else if (c == '.')
                return i;
        }
        return -1;
    }

    public static String leafOf(String name)
    {
        int dot = firstSeparator(name);
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String parentOf(String name)
    {
        int dot = firstSeparator(name);
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /** The names from leaf to the top, e.g. jdoe, users, example. */
    public static List<String> split(String name)
    {
        List<String> parts = new ArrayList<>();
        while (!name.isEmpty())
        {
            parts.add(leafOf(name));
            name = parentOf(name);
        }
        return parts;
    }

    private void load()
    {
        List<String> lines;
        try
        {
            loadedStamp = file.lastModified();
            lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot read the tree file " + file + ": " + e.getMessage(), e);
        }
        Date stamp = new Date(loadedStamp);
        Entry entry = null;
        for (String line : lines)
        {
            if (line.isBlank() || line.startsWith("#"))
                continue;
            if (line.startsWith("[") && line.endsWith("]"))
            {
                entry = new Entry(line.substring(1, line.length() - 1), stamp);
                entries.put(entry.name, entry);
                continue;
            }
            int eq = line.indexOf('=');
            if (eq < 0)
                throw new IllegalStateException("Not an attribute=value line in " + file + ": " + line);
            String key = line.substring(0, eq);
            String value = unescape(line.substring(eq + 1));
            if (entry != null)
                entry.attributes.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            else if (key.equals("tree"))
                treeName = value;
            else if (key.equals("address"))
                address = value;
            else if (key.equals("class"))
                classes.add(value);
            else if (key.equals("stream"))
                streamAttributes.add(value);
        }
        entries.computeIfAbsent("", k -> new Entry("", stamp));
    }

    private void save()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("# Tree file of the directory stand-in; see stubs/src/main/java/standin/Directory.java\n");
        sb.append("tree=").append(escape(treeName)).append('\n');
        sb.append("address=").append(escape(address)).append('\n');
        for (String c : classes)
            sb.append("class=").append(escape(c)).append('\n');
        for (String s : streamAttributes)
            sb.append("stream=").append(escape(s)).append('\n');
        for (Entry entry : entries.values())
        {
            sb.append('\n').append('[').append(entry.name).append("]\n");
            for (Map.Entry<String, List<String>> attribute : entry.attributes.entrySet())
                for (String value : attribute.getValue())
                    sb.append(attribute.getKey()).append('=').append(escape(value)).append('\n');
        }
        try
        {
            Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
            loadedStamp = file.lastModified();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Cannot write the tree file " + file + ": " + e.getMessage(), e);
        }
    }

    private static String escape(String value)
    {
        return value.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescape(String value)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
            if (c == '\\' && (next == '\\' || next == 'n' || next == 'r'))
            {
                sb.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
                i++;
            }
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
