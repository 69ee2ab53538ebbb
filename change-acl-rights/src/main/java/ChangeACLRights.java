/*
 * Connects to an eDirectory server named by IP address on the command line, logs in as the given
 * user and writes one ACL value granting rights on the nsimHint attribute. The static fields carry
 * the arguments from main into assignRights. assignRights runs its steps in a fixed order: connect
 * and read the tree name, resolve the user, log in, resolve the tree name, authenticate, then
 * modify. On failure a step prints a message, logs out when the login step has already been
 * passed, frees the context and returns false.
 */
import java.net.InetAddress;
import java.net.UnknownHostException;

import novell.jclient.JCAclValue;
import novell.jclient.JCContext;
import novell.jclient.JCException;
import novell.jclient.JCNetworkAddress;
import novell.jclient.JCTimestamp;
import novell.jclient.JCValue;
import novell.jclient.JClient;

public class ChangeACLRights

{
	private static String userName = null;

	private static String password = null;

	private static String treeName = null;

	private static String ipAddress = null;

	/** @param args
	 *            the arguments */
	public static void main(String[] args)

	{
		// Any argument count other than three prints usage and returns without contacting the
		// server.
		if (args.length != 3)
		    
		{
			System.out.println("\n\nUsage: ChangeACLRights -classpath .\\jclient.jar;. <userName> <password> <IP Address of eDirectory Server> ");
			System.out.println("Example: ChangeACLRights -classpath .\\jclient.jar;. cn=admin.o=example password 203.0.113.12 ");
			return;
		}

		userName = args[0];

		password = args[1];

		ipAddress = args[2];

		// The boolean result is discarded, so failures are seen only in the printed messages.
		assignRights ();

	}

	private static boolean assignRights()
	
	{
  
	    JCContext context = null;
		  
		InetAddress address = null;

		JCNetworkAddress netAddr = null;

		// The library is initialized before the JCContext is created.
		JClient.initialize();

		context = new JCContext();

		try 
		{
			address = InetAddress.getByName(ipAddress);

			address = InetAddress.getByAddress(address.getAddress());

			System.out.println("IP Address " + address.toString());
		} 
		catch (UnknownHostException ee) 
		{
			// address stays null; the connect below reports the failure
		}

		try 
		{
			context.setBaseDN(null, "11..+=*\\");

			netAddr = new JCNetworkAddress(9, address, 524L);

			context.connect(0L, netAddr);

			// The tree name read here is used to build the user's name and as the entry resolved
			// after login.
			treeName = context.ping().treeName;
		  
		}
		catch (JCException e) 
		{
			System.out.println("<J> Can't Connect to the eDirectory tree: : "+e);

			context.free();

			return false;
		}
		

		try 
		{
			context.setBaseDN(null, "11..+=*\\");

			// For example, user cn=admin.o=example on tree T resolves ".cn=admin.o=example.T.".
			context.resolve(68, "." + userName + "." + treeName + "."); 
		}
		catch (JCException e) 
		{
			System.out.println("<J> Can't resolve userName: "+ userName + ": "+e);

            context.free();

            return false;
		}
		   
	    try 
	    {
	    	context.login(password);		
	    }
	    catch (JCException e) 
	    {
	    	System.out.println("<J> Can't login: "+e);

	    	context.free();
	    
	    	return false;

	    }
		
	
		try 
		{
			// From here on, failures log out before freeing the context.
			context.resolve(4, treeName);
		} 
		catch (JCException e) 
		{
			System.out.println("<J> Can't resolve to writable root of tree: "+ treeName +": " + e);

			try 
			{
				context.logout();
			} 
			catch (JCException e1) 
			{
				System.out.println("<J> Can't logout: "+e1);
			}

			context.free();

			return false;
		}

		try
		{
			context.authenticate();
		}
		catch (JCException e) 
		{
			System.out.println("<J> Can't authenticate: "+e);

			try 
			{
				context.logout();
			} 
			catch (JCException e1) 
			{
				System.out.println("<J> Can't logout: "+e1);
			}

			context.free();

			return false;
		}
       
            
		try
		{
	
		JCValue[] rtn = new JCValue[1];
		
		// A single ACL value naming nsimHint with subject "[This]"; the numeric arguments are
		// passed as given.
		rtn[0] = new JCAclValue("ACL", 2, 0L,new JCTimestamp(),"nsimHint", "[This]", 68L);
		// The change is made through the context, which was last resolved to the tree name.
		JClient.modifyEntry(context, rtn);

		}
		catch (JCException je)
		{
			// -614: the ACL entry already exists
			if (je.getErrorCode() == -614)
			{
				System.out.println("nSimHint has already been configured");
			}
			else
			{
                   // Any other error prints its stack trace and ends in false.
                   je.printStackTrace();

                   try 
                   {
                       context.logout();
                   } 
                   catch (JCException e1) 
                   {
                       System.out.println("<J> Can't logout: "+e1);
                   }

                   context.free();

                   return false;
			}
		}
		// This is reached both after a new write and when the entry already existed, so both cases
		// report success, log out, free the context and return true.
		System.out.println("Assigned user rights to modify nSimHint successfully");

		try 
		{
			// A failed logout is only printed; the context is still freed and true is returned.
			context.logout();
		} 
		catch (JCException e1) 
		{
			System.out.println("<J> Can't logout: "+e1);
		}

		context.free();
		
		return true;
		
	}

}
