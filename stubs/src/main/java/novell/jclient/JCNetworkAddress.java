/* Stand-in for the directory client library's JCNetworkAddress (not the real library): the server's address. */
package novell.jclient;

import java.net.InetAddress;

public class JCNetworkAddress
{
    final InetAddress address;

    public JCNetworkAddress(int type, InetAddress address, long port)
    {
        this.address = address;
    }
}
