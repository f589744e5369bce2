package schema;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.lang.reflect.Type;

/**
 * Interface for objects that can provide Json schema representation of Java
 * types.
 */
public interface SchemaProvider
{
    public JsonNode getSchema(
            SerializerProvider provider, Type typeHint);

    /**
     * Overload that lets the caller decide whether self references are enabled.
     */
    public JsonNode getSchema(
            SerializerProvider provider, Type typeHint, boolean enableSelfReferences);
}
