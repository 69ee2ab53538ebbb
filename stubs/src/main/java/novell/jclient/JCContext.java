/*
 * Stand-in for the directory client library's JCContext (not the real library): a connection to
 * the in-memory directory of the tree file. It connects only to the tree file's server address,
 * resolves typed dot-wrapped names (".cn=admin.o=example.TREE.") or the bare tree name, and checks
 * passwords on login.
 */
package novell.jclient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.Directory;

public class JCContext
{
    private boolean connected;
    private Directory.Entry resolved;
    private Directory.Entry loggedIn;
    private boolean authenticated;

    public void setBaseDN(String base, String delimiters)
    {
    }

    /**
     * Only the address read from the tree file connects here, and nothing is sent over the
     * network, unlike the client library, which opens a connection to a server at the given
     * address; the flags are not read.
     */
    public void connect(long flags, JCNetworkAddress address) throws JCException
    {
        String server = Directory.get().address();
        if (address == null || address.address == null || !address.address.getHostAddress().equals(server))
            throw new JCException(-625, "No directory server answers at " + (address == null ? null : address.address));
        connected = true;
    }

    public JCPingInfo ping() throws JCException
    {
        requireConnection();
        return new JCPingInfo(Directory.get().treeName());
    }

    public void resolve(int flags, String name) throws JCException
    {
        requireConnection();
        Directory directory = Directory.get();
        String bare = name;
        if (bare.startsWith("."))
            bare = bare.substring(1);
        if (bare.endsWith("."))
            bare = bare.substring(0, bare.length() - 1);
        List<String> parts = new ArrayList<>(Directory.split(bare));
        if (!parts.isEmpty() && parts.get(parts.size() - 1).equalsIgnoreCase(directory.treeName()))
            parts.remove(parts.size() - 1);
        StringBuilder unrooted = new StringBuilder();
        for (String part : parts)
        {
            int eq = part.indexOf('=');
            if (eq > 0 && part.charAt(eq - 1) != '\\')
                part = part.substring(eq + 1);
            unrooted.append(unrooted.length() > 0 ? "." : "").append(part);
        }
        Directory.Entry entry = directory.find(unrooted.toString());
        if (entry == null)
            throw new JCException(-601, "No such object: " + name);
        resolved = entry;
    }

    public void login(String password) throws JCException
    {
        requireConnection();
        if (resolved == null || password == null || !password.equals(resolved.first("userPassword")))
            throw new JCException(-669, "Failed authentication");
        loggedIn = resolved;
    }

    public void authenticate() throws JCException
    {
        if (loggedIn == null)
            throw new JCException(-631, "Not logged in");
        authenticated = true;
    }

    public void logout() throws JCException
    {
        loggedIn = null;
        authenticated = false;
    }

    public void free()
    {
        connected = false;
        resolved = null;
        loggedIn = null;
        authenticated = false;
    }

    private void requireConnection() throws JCException
    {
        if (!connected)
            throw new JCException(-625, "Not connected");
    }

    /** Adds each value to the entry last resolved and saves; -614 when a value is there already. */
    void modifyEntry(JCValue[] values) throws JCException
    {
        if (!authenticated)
            throw new JCException(-631, "Not authenticated");
        Map<String, List<String>> attributes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        attributes.putAll(resolved.attributes);
        for (JCValue value : values)
        {
            List<String> held = new ArrayList<>(attributes.getOrDefault(value.attributeName, new ArrayList<>()));
            if (held.contains(value.text()))
                throw new JCException(-614, "Duplicate value: " + value.text());
            held.add(value.text());
            attributes.put(value.attributeName, held);
        }
        Directory.get().update(resolved.name, attributes);
    }
}
