package almero.connector.databricks.unitycatalog.rest.client.model.fields;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;

import java.io.IOException;

/**
 * Reads a FieldType: a JSON string is a primitive type; an object is read as the array, map or
 * struct type its "type" names. Any other object fails the read.
 */
public class FieldTypeDeserializer extends StdDeserializer<FieldType> {

    public FieldTypeDeserializer() {
        super(FieldType.class);
    }

    @Override
    public FieldType deserialize(JsonParser parser, DeserializationContext ctxt) throws IOException {
        JsonNode node = ctxt.readTree(parser);
        if (node.isTextual()) {
            return ImmutablePrimitiveFieldType.builder().type(node.asText()).build();
        }
        return switch (node.path("type").asText()) {
            case "array" -> ctxt.readTreeAsValue(node, ArrayFieldType.class);
            case "map" -> ctxt.readTreeAsValue(node, MapFieldType.class);
            case "struct" -> ctxt.readTreeAsValue(node, StructFieldType.class);
            default -> ctxt.reportInputMismatch(this, "Unsupported field type: %s", node);
        };
    }
}
