/*
 * Runs ChangeACLRights.main against a private copy of the sample tree and checks both its console
 * output and what it writes back to the tree file. Each test copies the sample, sets the
 * directory.tree property to the copy, then calls main through run, which captures System.out. The
 * cases are a first grant, a second run that must not add the ACL again, and four failing argument
 * sets that must leave the tree without the ACL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Test;

public class ChangeACLRightsTest
{
    private Path tree;

    @Before
    public void copySampleTree() throws Exception
    {
        // A new temp file for each test keeps one test's saved ACL out of the next;
        // REPLACE_EXISTING is needed because createTempFile has already made an empty file there.
        tree = Files.createTempFile("tree", ".txt");
        Files.copy(Paths.get("../stubs/sample-tree.txt"), tree, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("directory.tree", tree.toString());
    }

    private static String run(String... args)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try
        {
            ChangeACLRights.main(args);
        }
        finally
        {
            // Restored in finally, so an exception thrown by main cannot leave later tests writing
            // into this buffer.
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void grantsTheRightsAtTheTreeRootAndSavesThem() throws Exception
    {
        String out = run("cn=admin.o=example", "secret", "127.0.0.1");

        assertTrue(out, out.contains("IP Address /127.0.0.1"));
        assertTrue(out, out.contains("Assigned user rights to modify nSimHint successfully"));
        String saved = Files.readString(tree);
        assertTrue(saved, saved.contains("[]\nACL=nsimHint#[This]#68\n"));
    }

    @Test
    public void aSecondRunFindsTheRightsAlreadyConfigured() throws Exception
    {
        run("cn=admin.o=example", "secret", "127.0.0.1");
        String out = run("cn=admin.o=example", "secret", "127.0.0.1");

        assertTrue(out, out.contains("nSimHint has already been configured\nAssigned user rights to modify nSimHint successfully"));
        // Counts occurrences: with limit -1 the split keeps trailing empty parts, so one ACL line
        // gives two parts and a count of 1, and a duplicated grant would give 2.
        assertEquals(1, Files.readString(tree).split("nsimHint#", -1).length - 1);
    }

    @Test
    public void failuresStopBeforeAnyRightIsGranted() throws Exception
    {
        String wrongPassword = run("cn=admin.o=example", "wrong", "127.0.0.1");
        String unknownUser = run("cn=nobody.o=example", "secret", "127.0.0.1");
        String otherServer = run("cn=admin.o=example", "secret", "127.0.0.2");
        String twoArguments = run("cn=admin.o=example", "secret");

        assertTrue(wrongPassword, wrongPassword.contains("<J> Can't login: "));
        assertTrue(unknownUser, unknownUser.contains("<J> Can't resolve userName: cn=nobody.o=example: "));
        assertTrue(otherServer, otherServer.contains("<J> Can't Connect to the eDirectory tree: "));
        assertTrue(twoArguments, twoArguments.contains("Usage: ChangeACLRights"));
        assertFalse(twoArguments, twoArguments.contains("IP Address /"));
        // This one file check covers all four runs together: none of them may have written the
        // ACL.
        assertFalse(Files.readString(tree).contains("nsimHint"));
    }
}
