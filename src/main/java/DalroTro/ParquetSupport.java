/*
 * Marks a source as Parquet and reports it as supported by setting supported on the inherited
 * capabilities.
 */
package DalroTro;

public class ParquetSupport extends SourceProvider {

    public ParquetSupport(ProviderConnection connection) {
        super(connection);
    }

    public static boolean isParquetSource(String location) {
        // True only for a non-empty location equal to parquet or to the Parquet driver class name.
        return !ConfigReader.isNullOrEmpty(location) && (ConfigReader.isEqual(location, "parquet") ||
                ConfigReader.isEqual(location, "cdata.jdbc.parquet.ParquetDriver"));
    }

    @Override
    public Capabilities getCapabilities() {
        Capabilities rw = super.getCapabilities();
        rw.supported = true;
        return rw;
    }
}
