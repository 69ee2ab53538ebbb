/* Stand-in for the namespace API's StreamValue (not the real library): a value of the Stream syntax, holding the bytes that its factory gave. */
package com.novell.admin.ns;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class StreamValue extends ValueComponent
{
    private final byte[] bytes;

    public StreamValue(byte[] bytes)
    {
        this.bytes = bytes.clone();
    }

    public InputStream getValue()
    {
        return new ByteArrayInputStream(bytes);
    }

    public String toString()
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
