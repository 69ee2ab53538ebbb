/* Stand-in for the directory client library's JCTimestamp (not the real library): when a value was made. */
package novell.jclient;

public class JCTimestamp
{
    final long millis = System.currentTimeMillis();
}
