/* Stand-in for the directory client library's JCTimestamp (not the real library): a value's timestamp, which the stand-in does not keep. */
package novell.jclient;

public class JCTimestamp
{
}
