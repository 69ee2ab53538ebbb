/*
 * Looks up the wizard's localized strings in the WizConstants.WIZ_RESOURCES bundle for the task
 * context, optionally filling in parameters through MessageFormat.
 */
package com.novell.pwdpolicy.wiz;

import com.novell.emframe.dev.TaskContext;
import com.novell.emframe.dev.eMFrameUtils;

import java.text.MessageFormat;

public class WizStrings
{
    public final static String EXCEPTION_HEADER              = "Wiz.Java.EXCEPTION_HEADER";
    public final static String SPI_EXCEPTION                 = "Wiz.Java.SPI_EXCEPTION";
    
    public static String getFormattedString(String i_property, Object[] i_parameterArray, TaskContext i_taskContext)
    {
        MessageFormat   BaseErrMsg;
        String          FormattedErrMsg;
        
        // The localized text serves as the MessageFormat pattern. For example, "{0} failed" with
        // {"Save"} gives "Save failed", and single quotes in the text act as escapes.
        BaseErrMsg      = new MessageFormat(WizStrings.getString(i_property, i_taskContext));
        FormattedErrMsg = BaseErrMsg.format(i_parameterArray);
        
        return FormattedErrMsg;
    }

    public static String getString(String i_property, TaskContext i_taskContext)
    {
        return eMFrameUtils.getLocalizedString(WizConstants.WIZ_RESOURCES, i_property, i_taskContext);
    }

} // WizStrings
