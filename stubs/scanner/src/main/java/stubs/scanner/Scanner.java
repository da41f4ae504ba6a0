package stubs.scanner;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import org.pf4j.DefaultPluginManager;

import almero.connector.jdk.IteratorAccumulatorJavaAdaptor;
import almero.connector.jdk.JConnectorFactory;
import almero.connector.jdk.JDatasetCollect;
import almero.connector.jdk.JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect;
import almero.connector.jdk.PropertyValueMap;
import almero.connector.source.NumberSourceConnectionConfigurationProperty;
import almero.connector.source.SourceConnectionConfigurationProperty;
import almero.connector.source.SourceProperty;
import almero.connector.source.ZeePath;
import almero.connector.spi.SourceConnectorConfiguration;

/**
 * Stand-in for the host scanner: finds the connector factories through pf4j, builds the settings of
 * a connection file as the factory's form types them, creates the connector, runs one job, prints
 * its result as JSON and closes the connector.
 * <p>
 * Usage: {@code java -jar scanner.jar <connection.properties> <job> [args]} with the jobs
 * configuration, inventory, extract PATH, sample PATH N, fingerprint PATH FIELD,..., count PATH and
 * fields PATH FIELD,...; the connection file names the connector id, the connection name and the
 * settings by their keys.
 */
public final class Scanner {
    private static final ObjectMapper JSON = new ObjectMapper()
            .enable(SerializationFeature.INDENT_OUTPUT)
            .registerModule(new SimpleModule().addSerializer(Temporal.class, ToStringSerializer.instance));

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            fail("Usage: scanner <connection.properties> <job> [args]");
        }
        Properties connection = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            connection.load(reader);
        }
        String connectorId = connection.getProperty("connector");
        JConnectorFactory factory = new DefaultPluginManager().getExtensions(JConnectorFactory.class).stream()
                .filter(f -> f.configuration().connectorId().name().equals(connectorId))
                .findFirst()
                .orElse(null);
        if (factory == null) {
            fail("Unknown connector: " + connectorId);
        }
        SourceConnectorConfiguration configuration = factory.configuration();
        if (args[1].equals("configuration")) {
            print(configuration);
            return;
        }
        PropertyValueMap settings = PropertyValueMap.create();
        configuration.dataStorageForm().sections().forEach(section -> section.properties()
                .forEach(property -> put(settings, property, connection.getProperty(property.getKey().key()))));
        try (JDatasetCollect connector = factory.newConnector(settings, connection.getProperty("name", connectorId))) {
            print(run(connector, args));
        }
    }

    private static Object run(JDatasetCollect connector, String[] args) {
        String job = args[1];
        if (job.equals("inventory")) {
            List<String> paths = new ArrayList<>();
            connector.doInventory().forEachRemaining(path -> paths.add(path.zeePath().escapedValue()));
            return paths;
        }
        ZeePath path = ZeePath.parse(argument(args, 2));
        if (job.equals("extract")) {
            List<Object> items = new ArrayList<>();
            connector.doExtractItems(path).forEach(item -> items.add(Map.of(item.getClass().getSimpleName(), item)));
            return items;
        }
        if (!(connector instanceof JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect)) {
            fail("Job " + job + " is not offered by this connector");
        }
        var analyzer = (JDatasetWithAnalyzeSamplingFromIteratorAndSampleCollect) connector;
        switch (job) {
            case "sample":
                return analyzer.sampleData(path, Integer.parseInt(argument(args, 3))).orElse(null);
            case "fingerprint":
                IteratorAccumulatorJavaAdaptor accumulator = new IteratorAccumulatorJavaAdaptor();
                analyzer.doAccumulateIterator(path, fields(args), accumulator);
                return accumulator.counts();
            case "count":
                return analyzer.doEstimateCount(path);
            case "fields":
                return analyzer.doResolveExistingFieldAndType(path, fields(args));
            default:
                fail("Unknown job: " + job);
                return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static void put(PropertyValueMap settings, SourceConnectionConfigurationProperty<?> property, String value) {
        if (value == null) {
            return;
        }
        if (property instanceof NumberSourceConnectionConfigurationProperty) {
            settings.put((NumberSourceConnectionConfigurationProperty) property, new BigDecimal(value.trim()));
        } else {
            settings.put((SourceProperty<String>) property, value);
        }
    }

    private static List<String> fields(String[] args) {
        return Arrays.asList(argument(args, 3).split(","));
    }

    private static String argument(String[] args, int index) {
        if (args.length <= index) {
            fail("Job " + args[1] + " needs " + (index - 1) + " argument(s)");
        }
        return args[index];
    }

    private static void print(Object result) throws IOException {
        System.out.println(JSON.writeValueAsString(result));
    }

    private static void fail(String message) {
        System.err.println(message);
        System.exit(2);
    }
}
