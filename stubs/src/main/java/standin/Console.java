/*
 * The console of the web console host's stand-in (not the real product): signs in to the tree of
 * the tree file (system property "directory.tree") as the user named on the command line, then
 * reads requests from standard input, one a line, "task-id name=value&name=value", and prints
 * after each what the host would hand to the page.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Console
{
    public static void main(String[] args) throws Exception
    {
        if (args.length != 2)
        {
            System.out.println("Usage: Console <user, e.g. admin.example> <password>   (requests on standard input)");
            return;
        }
        Host host;
        try
        {
            host = Host.start(args[0], args[1]);
        }
        catch (RuntimeException e)
        {
            System.out.println(e.getMessage());
            System.exit(1);
            return;
        }
        System.out.println("Signed in as " + args[0] + " to " + Directory.get().treeName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine())
            if (!line.isBlank() && !line.startsWith("#"))
                System.out.print(host.handle(line));
    }
}
