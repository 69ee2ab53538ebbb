/* Stand-in for the namespace API's InputStreamFactory (not the real library): the source of a Stream value's bytes. */
package com.novell.admin.ns;

import com.novell.admin.common.exceptions.SPIException;

import java.io.IOException;
import java.io.InputStream;

public interface InputStreamFactory
{
    InputStream getInputStream() throws IOException, SPIException;
}
