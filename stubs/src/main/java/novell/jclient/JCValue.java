/* Stand-in for the directory client library's JCValue (not the real library): a value of a named attribute. */
package novell.jclient;

public abstract class JCValue
{
    final String attributeName;

    protected JCValue(String attributeName)
    {
        this.attributeName = attributeName;
    }

    /** The value as the tree file stores it. */
    abstract String text();
}
