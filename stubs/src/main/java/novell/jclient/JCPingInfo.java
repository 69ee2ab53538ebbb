/* Stand-in for what the directory client library's ping gives (not the real library): the tree's name. */
package novell.jclient;

public class JCPingInfo
{
    public final String treeName;

    JCPingInfo(String treeName)
    {
        this.treeName = treeName;
    }
}
