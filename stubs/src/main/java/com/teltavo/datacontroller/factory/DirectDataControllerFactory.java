/*
 * Stand-in for the maker's factory of the same name, which no registry serves: written from its
 * callers in this project.
 */
package com.teltavo.datacontroller.factory;

import com.teltavo.datacontroller.DirectDataController;
import com.teltavo.idatacontroller.IDataController;
import com.teltavo.idatacontroller.exception.DataException;
import com.teltavo.model.exception.IncompatibleSchemaException;
import com.teltavo.utils.DataSourceProperties;
import com.teltavo.utils.exception.ValidationException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang3.StringUtils;

/**
 * Connects to the asset database and hands out its data controller.
 */
public final class DirectDataControllerFactory {

    private static final String[] TABLES = { "asset", "attribute", "attribute_value", "currency" };

    private DirectDataControllerFactory() {
    }

    /**
     * Loads the driver the properties name, logs in to their URL with their user and password, and
     * checks that the schema's tables are there. The callers pass the same credential as user and
     * password again; this replacement has no further use for them.
     */
    public static IDataController getInstance(DataSourceProperties dsp, String user, String password)
            throws IncompatibleSchemaException, ValidationException {
        if (StringUtils.isBlank(dsp.getUrl()) || StringUtils.isBlank(dsp.getDriverClass())) {
            throw new ValidationException("A database URL and a driver class are needed.");
        }
        try {
            Class.forName(dsp.getDriverClass());
        }
        catch (ClassNotFoundException e) {
            throw new ValidationException("Driver class not found: " + dsp.getDriverClass());
        }
        try {
            Connection connection = DriverManager.getConnection(dsp.getUrl(), dsp.getUser(), dsp.getPassword());
            try (PreparedStatement statement = connection.prepareStatement("SELECT to_regclass(?)")) {
                for (String table : TABLES) {
                    statement.setString(1, table);
                    try (ResultSet row = statement.executeQuery()) {
                        if (!row.next() || row.getString(1) == null) {
                            connection.close();
                            throw new IncompatibleSchemaException("The database has no table " + table);
                        }
                    }
                }
            }
            return new DirectDataController(connection);
        }
        catch (SQLException e) {
            throw new DataException("Cannot reach the database at " + dsp.getUrl(), e);
        }
    }
}
