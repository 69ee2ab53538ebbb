/*
 * Bundles one wizard request's state for panel code. That state is the servlet request, task
 * context, request properties, configuration properties and session cache, plus directory objects
 * resolved at construction: the tree entry, its namespace, the authenticated user and that user's
 * root. buildPanelInfo gathers the inputs from the task context and calls the constructor. The
 * methods then record errors, passed-along parameters and the closing frame level into
 * m_requestProperties. Each method that reads the request, request properties or task context
 * skips its work when that field is null.
 */
package com.novell.pwdpolicy.wiz;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.nds.NDSNamespace;
import com.novell.application.console.snapin.ObjectEntry;
import com.novell.emframe.dev.AuthenticationBroker;
import com.novell.emframe.dev.Task;
import com.novell.emframe.dev.TaskContext;
import com.novell.nps.gadgetManager.BaseGadgetInstance;
import com.novell.webaccess.common.I18NServletRequest;

import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class WizPanelInfo
{

    /**
     * Public fields that callers read directly. m_requestProperties is the same object the caller
     * passed in, so writes here are visible to the caller.
     */
    public AuthenticationBroker    m_authBroker;
    public BaseGadgetInstance      m_baseGadgetInstance;
    public boolean                 m_returningToOSAnchor;
    public HttpServletRequest      m_httpRequest;
    public NDSNamespace            m_ndsNS;
    public ObjectEntry             m_rootOE;
    public ObjectEntry             m_treeOE;
    public ObjectEntry             m_userOE;
    public Properties              m_providerProperties;
    public Properties              m_requestProperties;
    public TaskContext             m_taskContext;
    public Hashtable               m_sessionCache;

    /**
     * Needs a non-null taskContext, which initializeDataMembers dereferences. Directory lookup
     * failures surface as SPIException.
     */
    public WizPanelInfo( BaseGadgetInstance baseGadgetInstance, HttpServletRequest httpRequest, TaskContext taskContext, Properties requestProperties,
            Properties providerProperties, Hashtable sessionCache) throws SPIException
    {
        initializeDataMembers( baseGadgetInstance, httpRequest, taskContext, requestProperties, providerProperties, sessionCache );
    } // constructor


    /**
     * Does nothing when there is no task context. The overload below behaves the same way.
     */
    public void addHistory( ObjectEntry i_target )
    {
        if( null != m_taskContext )
        {
            m_taskContext.addToHistory( i_target );
        } // if m_taskContext
    } // addHistory()

    
    public void addHistory( String i_targetType, String i_targetName )
    {
        if( null != m_taskContext )
        {
            m_taskContext.addToHistory( i_targetType, i_targetName );
        } // if m_taskContext
        
    } // addHistory()

    
    /**
     * taskContext must be non-null. The request, configuration properties and session cache all
     * come from it.
     */
    public static WizPanelInfo buildPanelInfo( BaseGadgetInstance baseGadgetInstance, TaskContext taskContext, Properties requestProperties ) throws SPIException
    {
        WizPanelInfo        reply               = null;
        Properties          providerProperties  = null;
        Hashtable            sessionCache        = null;
        HttpServletRequest  httpRequest         = taskContext.getHttpServletRequest();
        providerProperties                      = taskContext.geteMFrameConfigProperties();
        sessionCache                            = taskContext.getSessionCache();
        reply = new WizPanelInfo( baseGadgetInstance, httpRequest, taskContext, requestProperties, providerProperties, sessionCache );
        return reply;
    } // buildPanelInfo()
    
    
    /**
     * Resets the status to "NoError" with an empty message ID, so errorSet returns false
     * afterwards.
     */
    public void clearError()
    {
        if( null != m_requestProperties )
        {
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_STATUS, WizConstants.WIZ_ERR_NOERROR );
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_MSG_ID, "" );
        } // if m_requestProperties
    } // clearError()

    
    /**
     * The task is marked complete even when there are no request properties. Only the frame-level
     * write depends on them.
     */
    public void closeTask(Task task) {
        task.taskCompleteFlag = true;
        if( null != m_requestProperties )
        {
            m_requestProperties.put( WizConstants.WIZ_TAG_TASK_FRAME_LEVEL, WizConstants.WIZ_VALUE_TASK_FRAME_LEVEL );
        }
    } // closeTask()
        

    /**
     * True only when the stored status equals "Error" ignoring case. Missing properties, or a
     * missing or empty status, give false.
     */
    public boolean errorSet()
    {
        boolean reply = true;
        String errorSet = null;

        if( null == m_requestProperties )
        {
            reply = false;
        } // if m_requestProperties
        
        else
        {
            errorSet                = (String)(m_requestProperties.get( WizConstants.WIZ_TAG_ERROR_STATUS ));
            reply                   = WizUtil.hasString( errorSet ) && errorSet.equalsIgnoreCase( WizConstants.WIZ_ERR_ERROR );
        } // else

        return reply;

    } // errorSet()


    /**
     * False if either argument is null. Otherwise true only for the merge tag paired with the
     * close template name.
     */
    public boolean isTaskClosing( String tag, String value, Task task )
    {
        boolean reply = ( null != tag ) && ( null != value );

        if( reply )
        {
            reply = tag.equalsIgnoreCase( WizConstants.WIZ_TAG_MERGE ) && value.equalsIgnoreCase( WizConstants.WIZ_TEMPLATE_CLOSE );
        } // if tag and value

        return reply;
    } // isTaskClosing()


    public String passAlong( String tag )
    {
        return passAlong( tag, tag );
    } // passAlong()
    

    /**
     * Copies a request parameter into the request properties. A missing parameter is stored as "",
     * so the key is always present afterwards. Returns null only when there is no request or no
     * properties.
     */
    public String passAlong( String httpTag, String rpTag )
    {
        String value = null;
        
        if( (null != m_httpRequest) && (null != m_requestProperties) )
        {
            value = m_httpRequest.getParameter( httpTag );
            if( null == value ) { value = ""; }
            m_requestProperties.put( rpTag, value );
        } // if we're in a task context

        return value;
    } // passAlong()
    
    
    public void setError( String errorMsgID )
    {
        // Passes a null array, so the patch count is stored as "0".
        setError( errorMsgID, (String[])null );

    } // setError()


    public void setError( String errorMsgID, String patch )
    {        
        // Always wraps the patch in a one-element array, so even a null patch gives a count of "1"
        // and is stored as "".
        setError( errorMsgID, new String[]{ patch } );

    } // setError()


    /**
     * A null or empty message ID clears the error instead of setting one. For example, with
     * patches {"a", null}, it stores "2" as the count, "a" at index 0 and "" at index 1.
     */
    public void setError( String errorMsgID, String [] patches )
    {
        if( ! WizUtil.hasString( errorMsgID ) )
        {
            clearError();
        }
        else if( null != m_requestProperties )
        {
            int    patchCount = (null == patches) ? 0 : patches.length;
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_MSG_ID, errorMsgID );
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_STATUS, WizConstants.WIZ_ERR_ERROR );
            m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_PATCHES, (new Integer( patchCount )).toString() );
           
            for( int i = 0; i < patchCount; ++i )
            {
                String patch = patches[ i ];
                if( null == patch ) { patch = ""; }
                m_requestProperties.put( WizConstants.WIZ_TAG_ERROR_PATCH_BASE + (new Integer( i )).toString(), patch );

            }   // for i
            
        } // if hasString() and m_requestProperties
        
    } // setError()


    /**
     * The request must be an I18NServletRequest, or the cast throws a ClassCastException.
     */
    public void writeServletRequest( String tag, String value )
    {
        if( null != m_httpRequest )
        {
            ((I18NServletRequest)m_httpRequest).setParameter( tag, value );
        } // if m_httpRequest
    } // writeServletRequest()


    // ================================================================
    //
    // The following private methods provide behavior.
    //
    // ================================================================
    private void initializeDataMembers( BaseGadgetInstance baseGadgetInstance, HttpServletRequest httpRequest, TaskContext taskContext,
            Properties requestProperties, Properties providerProperties, Hashtable sessionCache) throws SPIException
    {
        m_baseGadgetInstance    = baseGadgetInstance;
        m_httpRequest           = httpRequest;
        m_taskContext           = taskContext;
        m_requestProperties     = requestProperties;
        m_providerProperties    = providerProperties;
        m_sessionCache          = sessionCache;
        // m_httpRequest is assigned before this call because returningToOSAnchor reads it.
        m_returningToOSAnchor   = returningToOSAnchor();
        m_authBroker            = taskContext.getAuthenticationBroker();
        m_treeOE                = (ObjectEntry)m_authBroker.getAPIObject( "NDSNamespace" );
        m_ndsNS                 = (NDSNamespace)m_treeOE.getNamespace();
        // When no identity is returned, m_userOE is null and so is m_rootOE.
        m_userOE                = m_ndsNS.getAuthenticatedIdentity( m_treeOE );
        m_rootOE                = (null == m_userOE) ? null : m_userOE.getRoot();

    } // initializeDataMembers()
    
    
    /**
     * True only when the request carries the anchor parameter with the value "true", ignoring
     * case.
     */
    private boolean returningToOSAnchor()
    {
        // Reads the returning-to-anchor indicator from the request.
        boolean reply = (null != m_httpRequest);

        if( reply )
        {
            String returningToOSAnchor = m_httpRequest.getParameter( WizConstants.WIZ_TAG_RETURNING_TO_OS_ANCHOR );
            reply = WizUtil.hasString( returningToOSAnchor ) && returningToOSAnchor.equalsIgnoreCase( WizConstants.WIZ_VALUE_TRUE );
        } // if m_httpRequest

        return reply;
    } // returningToOSAnchor
    
    
} // WizPanelInfo() [class]
