package com.novell.pwdpolicy;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import standin.Directory;
import standin.Host;

/** Test helper: the console host's session on a fresh copy of the sample tree, signed in as admin.example. */
final class HostSession
{
    static final String POLICIES = "Password Policies.Security";
    static final String SAMPLE_POLICY = "Sample Password Policy." + POLICIES;
    static final String SAMPLE_SET = "Sample Challenge Set." + POLICIES;
    static final String SAMPLE_TARGET = "eDir$target=" + SAMPLE_POLICY;

    final Path tree;
    final Host host;

    HostSession() throws IOException
    {
        tree = Files.createTempFile("tree", ".txt");
        Files.copy(Paths.get("../stubs/sample-tree.txt"), tree, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty(Directory.TREE_FILE_PROPERTY, tree.toString());
        host = Host.start("admin.example", "secret");
    }

    /** Runs one console line and gives the host's report. */
    String run(String line)
    {
        return host.handle(line);
    }

    /** The value of the report's line "name=…", or null. */
    static String field(String report, String name)
    {
        for (String line : report.split("\n"))
            if (line.startsWith(name + "="))
                return line.substring(name.length() + 1);
        return null;
    }

    /** The first stored value of an object's attribute, read back from the saved tree, or null. */
    String stored(String object, String attribute)
    {
        Directory.Entry entry = Directory.get().find(object);
        return entry == null ? null : entry.first(attribute);
    }

    boolean exists(String object)
    {
        return Directory.get().find(object) != null;
    }
}
