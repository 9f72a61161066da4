/*
 * Tests DatabaseAssetIdProvider against the rows loaded before each test. It covers the
 * identifiers reported per asset on a date, how a field list narrows them, the last-known values
 * taken regardless of date, the default field set, and the single and batch liveness checks.
 * identifiersOf picks one asset's identifier map out of the provider's list.
 */
package com.teltavo.resolver.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltavo.resolver.DatabaseTestCase;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

public class DatabaseAssetIdProviderTest extends DatabaseTestCase {

    /**
     * The scan stops at the first entry for the symbol. A symbol with no entry ends in an
     * AssertionError, so it shows as a test failure rather than a NullPointerException.
     */
    private static Map<String, String> identifiersOf(String symbol, List<AssetIdInfo> list) {
        for (AssetIdInfo info : list) {
            if (info.getAsset().getSymbol().equals(symbol)) {
                return info.getIdentifiers();
            }
        }
        throw new AssertionError("no entry for " + symbol);
    }

    @Test
    public void readsIdentifiersValidOnDateOrLatest() {
        Map<String, String> ibm = identifiersOf("US_IBM", provider.getList(DATE));
        assertEquals("IBM", ibm.get("market.Ticker"));
        assertEquals("459200101", ibm.get("market.CUSIP"));
        assertEquals("2005973", ibm.get("market.SEDOL"));
        assertEquals("USD", ibm.get("market.Currency"));
        assertEquals("US", ibm.get("market.Country"));
        assertEquals("US_IBM", ibm.get("primary_symbol"));
        // US_NEW's ticker is OLDT on 2009-06-01 and NEWT on 2010-06-01, so the provider is
        // expected to pick the value valid on the requested date.
        assertEquals("OLDT", identifiersOf("US_NEW", provider.getList(DATE)).get("market.Ticker"));
        assertEquals("NEWT", identifiersOf("US_NEW", provider.getList(new LocalDate("2010-06-01"))).get("market.Ticker"));

        // Asking for "market.cusip" in lower case yields the key "market.CUSIP". Country, currency
        // and primary_symbol still come back, while Ticker and SEDOL drop out.
        assertEquals(ImmutableSet.of("market.CUSIP", "market.Country", "market.Currency", "primary_symbol"),
                identifiersOf("US_IBM", provider.getList(DATE, Lists.newArrayList("market.cusip"))).keySet());

        // With an empty field list the ticker is still present, and it is the latest value, NEWT,
        // even though no date is given.
        assertEquals("NEWT", identifiersOf("US_NEW", provider.getLastKnowIdentifiers(Lists.<String> newArrayList())).get("market.Ticker"));
        assertEquals(ImmutableSet.of("market.Ticker", "market.CUSIP", "market.SEDOL", "primary_symbol"), provider.getDefaultFields());
    }

    @Test
    public void tellsWhichSymbolsAreLive() {
        assertTrue(provider.isMarketAssetLive("US_IBM", DATE));
        assertFalse(provider.isMarketAssetLive("US_DEAD", DATE));
        // Only the live subset comes back. US_GONE is live on 2009-05-20 but not on 2009-06-01,
        // and US_DEAD is live on neither.
        assertEquals(ImmutableSet.of("US_IBM"), provider.areMarketAssetLive(ImmutableSet.of("US_IBM", "US_DEAD", "US_GONE"), DATE));
        assertEquals(ImmutableSet.of("US_IBM", "US_GONE"),
                provider.areMarketAssetLive(ImmutableSet.of("US_IBM", "US_DEAD", "US_GONE"), new LocalDate("2009-05-20")));
    }
}
