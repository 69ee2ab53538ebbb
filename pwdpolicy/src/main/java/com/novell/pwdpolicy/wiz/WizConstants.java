/*
 * Holds the names and numbers the password policy wizard shares: the resource bundle,
 * request-property keys for error reporting, hidden form fields, button and input names, and
 * numeric panel IDs paired with template names. panelIDToName and panelNameToID translate between
 * an ID and its template name for the twelve panels listed in both. For any of those panels, a
 * round trip returns the value it started with. Anything else maps to "*Unknown*" one way and to
 * -1 the other.
 */
package com.novell.pwdpolicy.wiz;

public final class WizConstants {
    
    // Wiz resource bundle
    public static final String WIZ_RESOURCES      = "com.novell.pwdpolicy.wiz.WizResources";
                                                    

    /**
     * Values stored under WIZ_TAG_ERROR_STATUS by WizPanelInfo. errorSet compares the status
     * against "Error" ignoring case.
     */
    public static final String WIZ_ERR_ERROR                     = "Error";
    public static final String WIZ_ERR_NOERROR                   = "NoError";
    public static final String WIZ_ERR_                          = "Wiz.Error.";

    /**
     * Names of hidden form fields carried between wizard pages.
     */
    public static final String WIZ_HIDDEN_DISPLAYED_ERROR        = "Wiz_Hidden_HasErrorDisplayed";
    public static final String WIZ_HIDDEN_PANEL_ID               = "Wiz_Hidden_PanelID";
    public static final String WIZ_HIDDEN_PB_NAVIGATION          = "Wiz_Hidden_PB_Navigation";

    /**
     * Panel IDs. No constant uses 7, so panelIDToName(7) returns "*Unknown*".
     */
    public static final int WIZ_ID_BANNER                        = 0;
    public static final int WIZ_ID_NAVIGATION                    = 1;
    public static final int WIZ_ID_FINISH                        = 2;
    public static final int WIZ_ID_START                         = 3;
    public static final int WIZ_ID_RULES                         = 4;
    public static final int WIZ_ID_FORGOT                        = 5;
    public static final int WIZ_ID_CHOOSE_CS                     = 6;
    public static final int WIZ_ID_QUESTIONS_CS                  = 8;
    public static final int WIZ_ID_ACTION_CS                     = 9;
    public static final int WIZ_ID_ASSIGN                        = 10;
    public static final int WIZ_ID_SUMMARY                       = 11;
    public static final int WIZ_ID_CONFIG                        = 12;
    /**
     * Returned by panelNameToID for a null, empty or unmatched name.
     */
    public static final int WIZ_ID_UNKNOWN                       = -1;
    
    // --> WIZ_TAG_RETURNING_TO_OS_ANCHOR is the request parameter that
    //     carries the returning-to-anchor indicator
    public static final String WIZ_TAG_RETURNING_TO_OS_ANCHOR    = "OS.ReturningToAnchor";
    public static final String WIZ_TAG_RPC_ACTION                = "RPCAction";
    public static final String WIZ_INTERR_MERGE_FILE_MISSING     = "Wiz.InternalError.MergeFileMissing";
    public static final String WIZ_TAG_DUMPALL                   = "Wiz.Dumpall";

    public static final String WIZ_TAG_ERROR_MSG_ID              = "Wiz.Error.ErrorMsgID";
    public static final String WIZ_TAG_ERROR_STATUS              = "Wiz.Error.Status";
    /**
     * setError stores the patch count under WIZ_TAG_ERROR_PATCHES and each patch under this prefix
     * plus its index. For example, two patches give "Wiz.Error.Patches"="2", then
     * "Wiz.Error.Patch.0" and "Wiz.Error.Patch.1".
     */
    public static final String WIZ_TAG_ERROR_PATCH_BASE          = "Wiz.Error.Patch.";
    public static final String WIZ_TAG_ERROR_PATCHES             = "Wiz.Error.Patches";

    /**
     * isTaskClosing treats the tag "merge" with the value "*Dummy*" as a request to close, both
     * compared ignoring case.
     */
    public static final String WIZ_TAG_MERGE                     = "merge";
    public static final String WIZ_TAG_MERGE_FILE                = "Wiz.MergeFile";

    /**
     * closeTask writes WIZ_VALUE_TASK_FRAME_LEVEL ("1") under this key.
     */
    public static final String WIZ_TAG_TASK_FRAME_LEVEL          = "Task.frameLevel";
    public static final String WIZ_TEMPLATE_CLOSE                = "*Dummy*";

    
    /**
     * Template names, which panelNameToID matches ignoring case.
     */
    public static final String WIZ_TEMPLATE_BANNER               = "pwdpolicy.WizBanner";
    public static final String WIZ_TEMPLATE_NAVIGATION           = "pwdpolicy.WizNavigation";
    public static final String WIZ_TEMPLATE_FINISH               = "pwdpolicy.WizFinish";    
    public static final String WIZ_TEMPLATE_START                = "pwdpolicy.PolicyNameWiz";
    public static final String WIZ_TEMPLATE_RULES                = "pwdpolicy.PolicyRulesWiz";
    public static final String WIZ_TEMPLATE_FORGOT               = "pwdpolicy.PolicyForgottenWiz";
    public static final String WIZ_TEMPLATE_CHOOSE_CS            = "pwdpolicy.PolicyChooseCSWiz";
    public static final String WIZ_TEMPLATE_QUESTIONS_CS         = "pwdpolicy.PolicyQuestionsCSWiz";
    public static final String WIZ_TEMPLATE_ACTION_CS            = "pwdpolicy.PolicyActionCSWiz";
    public static final String WIZ_TEMPLATE_ASSIGN               = "pwdpolicy.PolicyAssignWiz";
    public static final String WIZ_TEMPLATE_SUMMARY              = "pwdpolicy.PolicySummaryWiz";
    /**
     * Returned by panelIDToName for unmapped IDs. panelNameToID has no branch for it, so it maps
     * back to -1.
     */
    public static final String WIZ_TEMPLATE_UNKNOWN              = "*Unknown*";
    /**
     * Has no panel ID, and neither lookup method handles it.
     */
    public static final String WIZ_TEMPLATE_INFO_CS              = "pwdpolicy.PolicyChallengeSetInfo";
    public static final String WIZ_TEMPLATE_CONFIG               = "pwdpolicy.PolicyConfigWiz";

    /**
     * WIZ_VALUE_TRUE is what returningToOSAnchor compares the anchor parameter against, ignoring
     * case.
     */
    public static final String WIZ_VALUE_FALSE                   = "false";
    public static final String WIZ_VALUE_SIMPLE_OS               = "SimpleOS";
    public static final String WIZ_VALUE_TASK_FRAME_LEVEL        = "1";
    public static final String WIZ_VALUE_TRUE                    = "true";
    
    /**
     * Names of the wizard's push-button widgets.
     */
    public static final String WIZ_WIDGET_PB_BACK                = "WizPB_Back";
    public static final String WIZ_WIDGET_PB_CANCEL              = "WizPB_Cancel";
    public static final String WIZ_WIDGET_PB_CLOSE               = "WizPB_Close";
    public static final String WIZ_WIDGET_PB_FINISH              = "WizPB_Finish";
    public static final String WIZ_WIDGET_PB_NEXT                = "WizPB_Next";

    /**
     * Form input names. The first constant's spelling is part of its identifier and stays as
     * written.
     */
    public static final String WIZ_INUT_NAME                     = "Input_name";
    public static final String WIZ_INPUT_DESC                    = "Input_Desc";

    public static final String DEFAULT                           = "Default_Create";
    public static final String ENABLE_UP                         = "enable_UP";
    public static final String ENABLE_POLICY                     = "enable_Policy";
    
    
    /**
     * Maps an ID to its template name through the switch. Any ID without a case, such as 7 or -1,
     * falls to the default and returns "*Unknown*".
     */
    public static String panelIDToName( int id ) {
        String reply = null;
        
        switch( id ) {
            case WIZ_ID_BANNER:         reply = WIZ_TEMPLATE_BANNER;         break;
            case WIZ_ID_NAVIGATION:     reply = WIZ_TEMPLATE_NAVIGATION;     break;
            case WIZ_ID_FINISH:         reply = WIZ_TEMPLATE_FINISH;         break;
            case WIZ_ID_START:          reply = WIZ_TEMPLATE_START;          break;
            case WIZ_ID_RULES:          reply = WIZ_TEMPLATE_RULES;          break;
            case WIZ_ID_FORGOT:         reply = WIZ_TEMPLATE_FORGOT;         break;
            case WIZ_ID_CHOOSE_CS:      reply = WIZ_TEMPLATE_CHOOSE_CS;      break;
            case WIZ_ID_QUESTIONS_CS:   reply = WIZ_TEMPLATE_QUESTIONS_CS;   break;
            case WIZ_ID_ACTION_CS:      reply = WIZ_TEMPLATE_ACTION_CS;      break;
            case WIZ_ID_ASSIGN:         reply = WIZ_TEMPLATE_ASSIGN;         break;
            case WIZ_ID_SUMMARY:        reply = WIZ_TEMPLATE_SUMMARY;        break;
            case WIZ_ID_CONFIG:         reply = WIZ_TEMPLATE_CONFIG;         break;
            default:                    reply = WIZ_TEMPLATE_UNKNOWN;        break;
        }  // switch
        
        return reply;

    } // panelIDToName()


    /**
     * A null or empty name skips every comparison and returns -1. Matching ignores case, so
     * "PWDPOLICY.WIZFINISH" yields 2. The template names are distinct, so the branch order does
     * not change the result.
     */
    public static int panelNameToID( String name ) {
        int reply = WIZ_ID_UNKNOWN;

        if( WizUtil.hasString( name ) )
        {
            if( name.equalsIgnoreCase( WIZ_TEMPLATE_FINISH ) ) { reply = WIZ_ID_FINISH; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_BANNER ) ) { reply = WIZ_ID_BANNER; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_NAVIGATION ) ) { reply = WIZ_ID_NAVIGATION; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_START ) ) { reply = WIZ_ID_START; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_RULES ) ) { reply = WIZ_ID_RULES; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_FORGOT ) ) { reply = WIZ_ID_FORGOT; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_CHOOSE_CS ) ) { reply = WIZ_ID_CHOOSE_CS; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_QUESTIONS_CS ) ) { reply = WIZ_ID_QUESTIONS_CS; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_ACTION_CS ) ) { reply = WIZ_ID_ACTION_CS; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_ASSIGN ) ) { reply = WIZ_ID_ASSIGN; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_SUMMARY ) ) { reply = WIZ_ID_SUMMARY; }
            else if( name.equalsIgnoreCase( WIZ_TEMPLATE_CONFIG ) ) { reply = WIZ_ID_CONFIG; }
           
        } // if hasString()

        return reply;

    } // panelNameToID()

    
} //WizConstants
