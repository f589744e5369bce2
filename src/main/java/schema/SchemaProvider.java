package schema;

import com.fasterxml.jackson.databind.f_2;
import com.fasterxml.jackson.databind.m_2;

import java.lang.reflect.Type;

/**
 * Interface for objects that can provide Json schema representation of Java
 * types.
 */
public interface SchemaProvider
{
    public f_2 getSchema(
            m_2 h, Type t);

    /**
     * Overload that lets the caller decide whether self references are enabled.
     */
    public f_2 getSchema(
            m_2 h, Type t, boolean enableSelfReferences);
}
