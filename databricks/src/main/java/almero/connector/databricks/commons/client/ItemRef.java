/*
 * Identifies a table by catalog, schema and name, and converts between that triple and a
 * three-segment ZeePath. Instances are built only through the Builder, whose build call validates
 * that every part is set. Equality and hashing use all three parts, so instances can serve as map
 * keys.
 */
package almero.connector.databricks.commons.client;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import almero.connector.commons.zeepath.InvalidZeePathException;
import almero.connector.commons.zeepath.ZeePaths;
import almero.connector.source.ZeePath;

public class ItemRef {
    @NotNull private final String catalog;
    @NotNull private final String schema;
    @NotNull private final String name;

    /**
     * Each part must be set on the builder, or requireNonNull throws NullPointerException when the
     * instance is built.
     */
    public ItemRef(Builder builder) {
        catalog = Objects.requireNonNull(builder.catalog);
        schema = Objects.requireNonNull(builder.schema);
        name = Objects.requireNonNull(builder.name);
    }

    /**
     * The path must have exactly three segments, in catalog, schema, name order. For example,
     * segments [main, sales, orders] give catalog main, schema sales and name orders. Two or four
     * segments throw InvalidZeePathException.
     */
    public static ItemRef of(ZeePath zeepath) {
        var elements = ZeePaths.segments(zeepath);
        if(elements.size() != 3)
            throw new InvalidZeePathException("databricks_zeepath_malformed");
        return ItemRef.builder()
                .catalog(elements.get(0))
                .schema(elements.get(1))
                .name(elements.get(2))
                .build();
    }

    @NotNull
    public String getCatalog() {
        return catalog;
    }

    @NotNull
    public String getSchema() {
        return schema;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public ZeePath toZeePath() {
        // Inverse of of(ZeePath): it rebuilds the path from the same three segments in the same
        // order.
        return ZeePaths.zeePath(List.of(catalog, schema, name));
    }

    @Override
    public int hashCode() {
        return Objects.hash(catalog, schema, name);
    }

    /**
     * Compares by exact class and all three parts, matching hashCode.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ItemRef dataset = (ItemRef) o;
        return Objects.equals(catalog, dataset.getCatalog()) &&
                Objects.equals(schema, dataset.getSchema()) &&
                Objects.equals(name, dataset.getName());
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Joins with dots with no quoting, so main, sales, orders gives "main.sales.orders".
     */
    public String getFullName() {
        return catalog + "." + schema + "." + name;
    }

    /**
     * Mutable and unchecked until build. Setters can be called in any order or more than once, and
     * the last value wins.
     */
    public static class Builder {
        private String catalog;
        private String schema;
        private String name;

        public Builder catalog(String value) {
            this.catalog = value;
            return this;
        }

        public Builder schema(String value) {
            this.schema = value;
            return this;
        }

        public Builder name(String value) {
            this.name = value;
            return this;
        }

        public ItemRef build() {
            return new ItemRef(this);
        }
    }
}
