/*
 * Stand-in for the maker's data controller, which no registry serves: written from the callers of
 * IDataController in this project, reading the schema in stubs/schema.sql over JDBC.
 */
package com.teltavo.datacontroller;

import com.teltavo.idatacontroller.IDataController;
import com.teltavo.idatacontroller.exception.DataException;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.CashAsset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * An {@link IDataController} over one JDBC connection. Date windows are inclusive, and a null
 * bound leaves that side open.
 */
public class DirectDataController implements IDataController {

    private static final String LIVE_ASSETS = "SELECT symbol FROM asset"
            + " WHERE (live_from IS NULL OR live_from <= ?) AND (live_to IS NULL OR live_to >= ?)";
    // Older values come first, so the most recent one of an asset is put last and stays.
    private static final String ATTRIBUTE_VALUES = "SELECT attribute_name, asset_symbol, value FROM attribute_value"
            + " WHERE attribute_name = ANY(?) %s ORDER BY valid_from ASC NULLS FIRST";
    private static final String VALID_ON_DATE = "AND (valid_from IS NULL OR valid_from <= ?) AND (valid_to IS NULL OR valid_to >= ?)";

    private final Connection connection;

    public DirectDataController(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Set<Asset> getUnsortedAssetSet() {
        final Set<Asset> assets = Sets.newHashSet();
        query("SELECT symbol, is_cash FROM asset",
                row -> assets.add(row.getBoolean(2) ? new CashAsset(row.getString(1)) : new Asset(row.getString(1))));
        return assets;
    }

    @Override
    public Set<String> getPrimarySymbolsForDate(LocalDate date) {
        return readColumn(LIVE_ASSETS, date, date);
    }

    @Override
    public boolean isMarketAssetLive(String primarySymbol, LocalDate date) {
        return !readColumn(LIVE_ASSETS + " AND symbol = ?", date, date, primarySymbol).isEmpty();
    }

    @Override
    public Set<String> areMarketAssetLive(Set<String> primarySymbols, LocalDate date) {
        return readColumn(LIVE_ASSETS + " AND symbol = ANY(?)", date, date, primarySymbols);
    }

    @Override
    public Set<String> getAttributeNamesForTag(Tag tag) {
        return readColumn("SELECT name FROM attribute WHERE tag = ?", tag.name());
    }

    @Override
    public Set<Attribute<?>> getAttributes(Set<String> attributeNames, LocalDate date) {
        return readAttributes(attributeNames, VALID_ON_DATE, date, date);
    }

    @Override
    public Set<Attribute<?>> getLastKnownIdentifiers(Set<String> attributeNames) {
        return readAttributes(attributeNames, "");
    }

    @Override
    public Set<Currency> getCurrencySet() {
        final Set<Currency> currencies = Sets.newHashSet();
        query("SELECT id FROM currency", row -> currencies.add(new Currency(row.getString(1))));
        return currencies;
    }

    private Set<Attribute<?>> readAttributes(Set<String> attributeNames, String condition, LocalDate... dates) {
        final Map<String, Map<Asset, String>> values = Maps.newHashMap();
        for (String name : attributeNames) {
            values.put(name, Maps.<Asset, String> newHashMap());
        }
        query(String.format(ATTRIBUTE_VALUES, condition),
                row -> values.get(row.getString(1)).put(new Asset(row.getString(2)), row.getString(3)),
                Lists.asList(attributeNames, dates).toArray());
        final Set<Attribute<?>> attributes = Sets.newHashSet();
        for (Map.Entry<String, Map<Asset, String>> entry : values.entrySet()) {
            attributes.add(new Attribute<String>(entry.getKey(), entry.getValue()));
        }
        return attributes;
    }

    private Set<String> readColumn(String sql, Object... params) {
        final Set<String> values = Sets.newHashSet();
        query(sql, row -> values.add(row.getString(1)), params);
        return values;
    }

    private interface RowHandler {
        void handle(ResultSet row) throws SQLException;
    }

    private void query(String sql, RowHandler handler, Object... params) {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                Object param = params[i];
                if (param instanceof LocalDate) {
                    param = java.sql.Date.valueOf(param.toString());
                }
                else if (param instanceof Set) {
                    param = connection.createArrayOf("varchar", ((Set<?>) param).toArray());
                }
                statement.setObject(i + 1, param);
            }
            try (ResultSet row = statement.executeQuery()) {
                while (row.next()) {
                    handler.handle(row);
                }
            }
        }
        catch (SQLException e) {
            throw new DataException("Query failed: " + sql, e);
        }
    }
}
