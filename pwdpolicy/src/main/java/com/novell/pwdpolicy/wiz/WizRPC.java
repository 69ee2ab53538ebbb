/*
 * A task that builds a WizPanelInfo for the current request and returns false if that throws.
 * Otherwise it reads the merge parameter and returns true.
 */
package com.novell.pwdpolicy.wiz;

import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;

import java.util.Properties;

public class WizRPC extends Task
{

    public boolean execute( TaskContext taskContext, Properties requestProperties )
    {
        WizPanelInfo pi = null;
        
        try
        {
            pi = WizPanelInfo.buildPanelInfo( this, taskContext, requestProperties );
        }
        
        catch( Throwable t )
        {
            return false;
        } // try for startup errors and exceptions

        pi.m_httpRequest.getParameter( WizConstants.WIZ_TAG_MERGE );
                    
    	 
         return true;
 	         
    } // execute()   

} // WizRPC
