/*
 * Serves a stored exclude-list string as a new in-memory stream of its UTF-8 bytes on each
 * request.
 */
package com.novell.pwdpolicy;

import com.novell.admin.common.exceptions.SPIException;
import com.novell.admin.ns.InputStreamFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ExcludeListStreamFactory implements InputStreamFactory {
	
	private String exclude = null;
	
	public ExcludeListStreamFactory(String excludeList){
		this.exclude = excludeList;
	}

	public InputStream getInputStream() throws IOException, SPIException {
		// A null list makes this throw NullPointerException.
		ByteArrayInputStream bais = new ByteArrayInputStream(exclude.getBytes("utf-8"));
		return bais;
	}

}
