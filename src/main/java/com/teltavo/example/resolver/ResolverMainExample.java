/*
 * Collects identifier strings for the assets known on a fixed day, then runs one resolution
 * through a multimap resolver and tallies whether it matched. main builds the data controller, the
 * database provider and the resolver in that order, because each needs the one before. buildIdList
 * flattens each asset's CUSIP, SEDOL, ticker and primary symbol into one flat list. runResolver
 * resolves a single cash query and prints the found and not-found counts.
 */
package com.teltavo.example.resolver;

import com.teltavo.datacontroller.factory.DirectDataControllerFactory;
import com.teltavo.idatacontroller.IDataController;
import com.teltavo.resolver.asset.AssetFinder;
import com.teltavo.resolver.asset.AssetIdInfo;
import com.teltavo.resolver.asset.DatabaseAssetIdProvider;
import com.teltavo.resolver.asset.IAssetIdProvider;
import com.teltavo.resolver.asset.IAssetMatcher;
import com.teltavo.resolver.asset.MatchResult;
import com.teltavo.resolver.asset.MultimapAssetResolver;
import com.teltavo.utils.DataSourceProperties;
import com.teltavo.utils.exception.ValidationException;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ResolverMainExample {

    public static void main(String[] args) throws Exception {
        String teltavo = System.getProperty("db.credential", "<db-credential>");

        DataSourceProperties dsp = new DataSourceProperties(teltavo, teltavo,
                System.getProperty("db.url", "jdbc:postgresql://db.example:5432/assetdb_demo"), "org.postgresql.Driver");
        IDataController dc = null;
        try {
            // Only ValidationException is caught here; any other checked exception from the
            // factory leaves main through its throws clause.
            dc = DirectDataControllerFactory.getInstance(dsp, teltavo, teltavo);
        } catch (ValidationException e) {
            e.printStackTrace();
            System.exit(1);
        }

        IAssetIdProvider dbProvider = new DatabaseAssetIdProvider(dc);

        // Calling getList with only a date asks the provider for every asset-identifier type on
        // that day, plus country and currency.
        List<AssetIdInfo> dbList =dbProvider.getList(new LocalDate("2009-06-01"));
        
        List<String> idList = buildIdList(dbList);

        // Two extra strings are appended after the database ids, so the printed count is the
        // database ids plus two.
        idList.add("NONESUCH");
        idList.add("JUNE2");

        System.out.println("Number of unique ids: " + idList.size());

        List<String> fields = new ArrayList<String>();
        fields.add("market.Ticker");
        fields.add("market.CUSIP");
        fields.add("market.SEDOL");
        fields.add("primary_symbol");

        System.out.println("\n\nMultimap Resolver\n");

        int searchDays = 1;
        IAssetMatcher resolver = new MultimapAssetResolver(dbProvider, new AssetFinder(dc));

        runResolver(idList, resolver, new LocalDate("2009-06-01"), searchDays);

    }

    private static void runResolver(List<String> idList, IAssetMatcher resolver, LocalDate date, int searchDays)
            throws Exception {
        int foundMatches = 0;
        int notFoundMatches = 0;
        
        Map<String, String> target = Maps.newHashMap();
        target.put("id", "CSH_USD__");
        target.put("market.Currency", "USD");

        // The query holds an id plus a currency field; the resolver gets an empty idFields list
        // and the given search offset.
        MatchResult result = resolver.resolveAsset(target, date, new ArrayList<String>(), searchDays);
        System.out.println("Target: "+target);
        System.out.println("DETAILS: " + result);
        // A result with at least one detail counts as found; since only one query runs, exactly
        // one of the two counters ends at 1.
        if (result.getDetails().size() > 0)
            foundMatches++;
        else
            notFoundMatches++;
        System.out.println(foundMatches +" # foundMatches");
        System.out.println(notFoundMatches +" # notfoundMatches");
    }

    /**
     * Each asset adds zero to four strings, in the order CUSIP, SEDOL, ticker, primary symbol.
     * Null values are skipped and duplicates across assets are kept. For example, an asset with a
     * ticker and a primary symbol but no CUSIP or SEDOL adds two entries.
     */
    public static List<String> buildIdList(List<AssetIdInfo> list) {
        List<String> idList = new ArrayList<String>();

        for (AssetIdInfo ai : list) {
            Map<String, String> m = ai.getIdentifiers();
            if (m.get("market.CUSIP") != null)
                idList.add(m.get("market.CUSIP"));
            if (m.get("market.SEDOL") != null)
                idList.add(m.get("market.SEDOL"));
            if (m.get("market.Ticker") != null)
                idList.add(m.get("market.Ticker"));
            if (m.get("primary_symbol") != null)
                idList.add(m.get("primary_symbol"));
        }

        return idList;

    }
}
