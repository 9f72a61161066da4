package com.teltavo.resolver;

import com.teltavo.datacontroller.factory.DirectDataControllerFactory;
import com.teltavo.idatacontroller.IDataController;
import com.teltavo.resolver.asset.AssetFinder;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.utils.DataSourceProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.joda.time.LocalDate;
import org.junit.Before;

/**
 * Lays the schema from stubs/ and the rows of assets.sql anew before each test, in the database that
 * the db.url and db.credential settings name (by default the local "test" database), and joins the
 * data layer to the resolver's parts as the examples do.
 */
public abstract class DatabaseTestCase {

    public static final String URL = System.getProperty("db.url", "jdbc:postgresql://127.0.0.1:5432/test");
    public static final String CREDENTIAL = System.getProperty("db.credential", "postgres");
    protected static final LocalDate DATE = new LocalDate("2009-06-01");

    protected IDataController dc;
    protected DatabaseAssetIdProvider provider;
    protected AssetFinder finder;

    @Before
    public void loadDatabase() throws Exception {
        execute("DROP TABLE IF EXISTS attribute_value, attribute, asset, currency");
        execute(new String(Files.readAllBytes(Paths.get("stubs/schema.sql")), StandardCharsets.UTF_8));
        execute(new String(Files.readAllBytes(Paths.get("src/test/resources/assets.sql")), StandardCharsets.UTF_8));
        dc = DirectDataControllerFactory.getInstance(new DataSourceProperties(CREDENTIAL, CREDENTIAL, URL, "org.postgresql.Driver"),
                CREDENTIAL, CREDENTIAL);
        provider = new DatabaseAssetIdProvider(dc);
        finder = new AssetFinder(dc);
    }

    protected static void execute(String sql, Object... params) throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, CREDENTIAL, CREDENTIAL);
                PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                statement.setObject(i + 1, params[i]);
            }
            statement.execute();
        }
    }
}
