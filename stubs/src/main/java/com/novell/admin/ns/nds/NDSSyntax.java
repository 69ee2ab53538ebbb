/* Stand-in for the namespace API's NDSSyntax (not the real library): makes values, StreamValue for the Stream syntax, else StringValue. */
package com.novell.admin.ns.nds;

import com.novell.admin.ns.ComponentCreationException;
import com.novell.admin.ns.InputStreamFactory;
import com.novell.admin.ns.StreamValue;
import com.novell.admin.ns.StringValue;
import com.novell.admin.ns.ValueComponent;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class NDSSyntax
{
    public static final int SYN_CI_STRING = 3;
    public static final int SYN_CLASS_NAME = 20;
    public static final String STREAM = "Stream";

    private final String name;

    public NDSSyntax(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public ValueComponent createValueComponent(String value) throws ComponentCreationException
    {
        if (name.equals(STREAM))
            return new StreamValue(value.getBytes(StandardCharsets.UTF_8));
        return new StringValue(SYN_CI_STRING, value);
    }

    public ValueComponent createValueComponent(InputStreamFactory factory) throws ComponentCreationException
    {
        try (InputStream in = factory.getInputStream())
        {
            return new StreamValue(in.readAllBytes());
        }
        catch (Exception e)
        {
            throw new ComponentCreationException("Cannot read the stream value: " + e.getMessage(), e);
        }
    }
}
