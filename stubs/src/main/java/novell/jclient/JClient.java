/* Stand-in for the directory client library's JClient (not the real library). */
package novell.jclient;

public class JClient
{
    public static void initialize()
    {
    }

    public static void modifyEntry(JCContext context, JCValue[] values) throws JCException
    {
        context.modifyEntry(values);
    }
}
