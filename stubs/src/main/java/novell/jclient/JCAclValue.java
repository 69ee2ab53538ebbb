/* Stand-in for the directory client library's JCAclValue (not the real library): one grant, stored as "protected attribute#trustee#rights". */
package novell.jclient;

public class JCAclValue extends JCValue
{
    private final String protectedAttribute;
    private final String trustee;
    private final long privileges;

    public JCAclValue(String attributeName, int flags, long valueFlags, JCTimestamp timestamp,
            String protectedAttribute, String trustee, long privileges)
    {
        super(attributeName);
        this.protectedAttribute = protectedAttribute;
        this.trustee = trustee;
        this.privileges = privileges;
    }

    String text()
    {
        return protectedAttribute + "#" + trustee + "#" + privileges;
    }
}
