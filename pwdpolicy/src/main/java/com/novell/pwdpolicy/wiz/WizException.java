/*
 * A PageException whose header is the localized "Wiz.Java.EXCEPTION_HEADER" string for the task
 * context, paired with the detail the caller passes in.
 */
package com.novell.pwdpolicy.wiz;

import com.novell.emframe.dev.PageException;
import com.novell.emframe.dev.TaskContext;

public class WizException extends PageException
{
    public static final int WIZ_EXCEPTION_ = 1;


    public WizException(String i_exceptionDetail, TaskContext i_taskContext)
    {
        super(WizStrings.getString("Wiz.Java.EXCEPTION_HEADER", i_taskContext), i_exceptionDetail);
    }

}
