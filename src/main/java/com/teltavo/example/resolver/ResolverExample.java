/*
 * Demonstrates asset resolution end to end. It opens a data controller from system properties,
 * wraps it in a database identifier provider and an asset finder, and hands both to a multimap
 * resolver. Two identifier maps are then resolved for the same day, and each result is printed.
 * The controller must exist before the provider and finder are built, since both read from it.
 */
package com.teltavo.example.resolver;

import com.teltavo.datacontroller.factory.DirectDataControllerFactory;
import com.teltavo.idatacontroller.IDataController;
import com.teltavo.model.exception.IncompatibleSchemaException;
import com.teltavo.resolver.asset.AssetFinder;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetIdProvider;
import com.teltavo.resolver.asset.IAssetMatcher;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.teltavo.utils.DataSourceProperties;
import com.teltavo.utils.exception.ValidationException;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.joda.time.LocalDate;

public class ResolverExample {

    public static void main(String[] args) {
        IDataController dataController = getDataController();

        IAssetIdProvider dbProvider = new DatabaseAssetIdProvider(dataController);
        int searchDays = 1;

        IAssetMatcher resolver = new MultimapAssetResolver(dbProvider, new AssetFinder(dataController));

        Map<String, String> target = Maps.newHashMap();
        target.put("id", "CSH_USD__");
        target.put("market.Currency", "USD");

        // An empty idFields list and a one-day search offset are passed. MatchResult.toString
        // returns an empty string when there are no details, so a bare "Result=" line means
        // nothing matched.
        MatchResult result = resolver.resolveAsset(target, new LocalDate("2009-06-01"), new ArrayList<String>(), searchDays);

        System.out.println("Result=" + result.toString());

        // The map is reused, so it is cleared first; otherwise the currency field from the first
        // query would carry over into the second.
        target.clear();
        target.put("id", "IBM");

        result = resolver.resolveAsset(target, new LocalDate("2009-06-01"), new ArrayList<String>(), searchDays);

        System.out.println("Result=" + result.toString());

    }

    private static IDataController getDataController() {
        // The same property value serves as both user and password, and db.url overrides the
        // connection string.
        String teltavo = System.getProperty("db.credential", "<db-credential>");

        DataSourceProperties dsp = new DataSourceProperties(teltavo,teltavo , System.getProperty("db.url", "jdbc:postgresql://db.example:5432/assetdb_demo"), "org.postgresql.Driver");
        IDataController dc = null;
        try {
            // On either checked exception the trace is printed and the JVM exits with status 1, so
            // the null initial value never reaches the caller.
            dc = DirectDataControllerFactory.getInstance(dsp, teltavo, teltavo);
        }
        catch (IncompatibleSchemaException ex) {
            ex.printStackTrace();
            System.exit(1);
        }
        catch (ValidationException e){
            e.printStackTrace();
            System.exit(1);
        }
        return dc;
    }
    
}
