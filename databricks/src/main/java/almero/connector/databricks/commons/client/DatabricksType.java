/*
 * Maps Databricks column type names to the connector's JDataType and SampleFieldType pairs. of
 * normalises a raw type string to a constant name, and the two static helpers read one field of
 * the matching constant. Several names share a pair: INT, INTEGER, SMALLINT and SHORT all map to
 * Integer and NUMBER.
 */
package almero.connector.databricks.commons.client;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.commons.lang3.StringUtils;

import almero.connector.jdk.JDataType;
import almero.connector.sample.SampleFieldType;

@AllArgsConstructor
@Getter
public enum DatabricksType {
    BOOLEAN(JDataType.Boolean, SampleFieldType.BOOLEAN),
    BYTE(JDataType.Byte,  SampleFieldType.BINARY),
    INT(JDataType.Integer,SampleFieldType.NUMBER),
    INTEGER(JDataType.Integer,SampleFieldType.NUMBER),
    SMALLINT(JDataType.Integer, SampleFieldType.NUMBER),
    SHORT(JDataType.Integer,SampleFieldType.NUMBER),
    LONG(JDataType.Long,  SampleFieldType.NUMBER),
    FLOAT(JDataType.Double, SampleFieldType.NUMBER),
    /**
     * DECIMAL maps to Double, like FLOAT and DOUBLE.
     */
    DECIMAL(JDataType.Double, SampleFieldType.NUMBER),
    DOUBLE(JDataType.Double, SampleFieldType.NUMBER),
    STRING(JDataType.String, SampleFieldType.STRING),
    CHAR(JDataType.String,SampleFieldType.STRING),
    VARCHAR(JDataType.String,SampleFieldType.STRING),
    DATE(JDataType.Date,  SampleFieldType.DATE),
    TIMESTAMP(JDataType.Timestamp, SampleFieldType.TIMESTAMP),
    OBJECT(JDataType.Binary, SampleFieldType.BINARY),
    BINARY(JDataType.Binary, SampleFieldType.BINARY),
    MAP(JDataType.Map,    SampleFieldType.MAP),
    ARRAY(JDataType.Struct, SampleFieldType.STRUCT),
    STRUCT(JDataType.Struct,SampleFieldType.STRUCT),
    INTERVAL(JDataType.Struct, SampleFieldType.STRUCT),
    UNDEFINED(JDataType.Unknown,  SampleFieldType.UNKNOWN),
    NULL(JDataType.Null,  SampleFieldType.NULL),
    VOID(JDataType.Unknown, SampleFieldType.UNKNOWN)
    ;

    private final JDataType jDataType;
    private final SampleFieldType sampleFieldType;

    /**
     * Drops any parameter list and upper-cases the rest. For example, "decimal(10,2)" becomes
     * "DECIMAL", and "string" becomes "STRING". A name with no matching constant makes valueOf
     * throw IllegalArgumentException.
     */
    public static DatabricksType of(String type) {
        return DatabricksType.valueOf(StringUtils.substringBefore(type, "(").toUpperCase());
    }

    public static JDataType jDataType(String type) {
        return DatabricksType.of(type).getJDataType();
    }

    public static SampleFieldType sampleFieldType(String type) {
        return DatabricksType.of(type).getSampleFieldType();
    }

}
