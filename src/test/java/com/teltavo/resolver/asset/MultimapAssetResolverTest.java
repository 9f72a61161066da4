/*
 * Exercises MultimapAssetResolver over the loaded rows. It covers matching a query map on a date,
 * the day search within a buffer and direction, the live check on hits, aliases with date windows,
 * the fallback on last-known identifiers, and matchAsset by primary symbol. Most tests build a
 * fresh resolver from the provider and finder of DatabaseTestCase, so no cached index or live
 * answer carries over. query turns alternating keys and values into a map, and single asserts
 * exactly one match detail.
 */
package com.teltavo.resolver.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.teltavo.resolver.DatabaseTestCase;
import com.teltavo.resolver.asset.MatchDetail.MatchType;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Test;

public class MultimapAssetResolverTest extends DatabaseTestCase {

    /**
     * Never filled. It is passed as the identifier-type list, and with it the tests expect
     * tickers, cash symbols and primary symbols all to match.
     */
    private static final List<String> ALL_FIELDS = new ArrayList<String>();

    /**
     * An odd count of arguments throws ArrayIndexOutOfBoundsException on the last key. A repeated
     * key keeps its later value.
     */
    private static Map<String, String> query(String... keysAndValues) {
        Map<String, String> query = Maps.newHashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            query.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return query;
    }

    /**
     * The whole result is the failure message, so a count other than one shows every detail found.
     */
    private static MatchDetail single(MatchResult result) {
        assertEquals(result.toString(), 1, result.getDetails().size());
        return result.getDetails().get(0);
    }

    private MultimapAssetResolver resolver() {
        return new MultimapAssetResolver(provider, finder);
    }

    private MatchResult resolve(String id, LocalDate date, int buffer, SearchDirection direction) {
        return resolver().resolveAsset(query("id", id), date, buffer, ALL_FIELDS, direction);
    }

    @Test
    public void resolvesQueryOnDate() {
        // Currency and country both agree with the asset, so the ticker hit is expected as Exact.
        MatchDetail detail = single(resolver().resolveAsset(query("id", "IBM", "market.Currency", "USD", "market.Country", "US"), DATE,
                ALL_FIELDS, 1));
        assertEquals("US_IBM", detail.getPrimarySymbol());
        assertEquals("market.Ticker", detail.getMatchedIdName());
        assertEquals(MatchType.Exact, detail.getMatchType());
    }

    @Test
    public void maxCacheDaysPropertySetsHowManyDatesStayIndexed() throws Exception {
        MultimapAssetResolver cached = resolver();
        // The first resolver is built before the property is set and the second while it is "0",
        // so the value is read at construction. clearProperty in finally keeps it from reaching
        // later tests.
        System.setProperty("maxAssetResolverCacheDays", "0");
        MultimapAssetResolver uncached;
        try {
            uncached = resolver();
        }
        finally {
            System.clearProperty("maxAssetResolverCacheDays");
        }
        cached.resolveAsset(query("id", "IBM"), DATE, ALL_FIELDS, 0);
        uncached.resolveAsset(query("id", "IBM"), DATE, ALL_FIELDS, 0);
        // Both resolvers have already indexed DATE. After IBM is renamed in the table, the caching
        // one still answers from its old index and misses IBM2, while the one that keeps no days
        // re-reads and finds it.
        execute("UPDATE attribute_value SET value = ? WHERE value = ?", "IBM2", "IBM");
        assertFalse(cached.resolveAsset(query("id", "IBM2"), DATE, ALL_FIELDS, 0).containsAnyMatches());
        assertEquals("US_IBM", single(uncached.resolveAsset(query("id", "IBM2"), DATE, ALL_FIELDS, 0)).getPrimarySymbol());
    }

    @Test
    public void indexesEachIdentifierTypeListOnItsOwn() {
        MultimapAssetResolver resolver = resolver();
        // Only CUSIPs are indexed, so the ticker misses. The same resolver then finds it under a
        // Ticker list, so each list gets its own index rather than filtering a shared one.
        assertFalse(resolver.resolveAsset(query("id", "IBM"), DATE, Lists.newArrayList("market.CUSIP"), 0).containsAnyMatches());
        assertEquals("US_IBM", single(resolver.resolveAsset(query("id", "IBM"), DATE, Lists.newArrayList("market.Ticker"), 0)).getPrimarySymbol());
    }

    // matching

    @Test
    public void matchesIgnoringCase() {
        assertEquals("US_IBM", single(resolve("ibm", DATE, 0, SearchDirection.BOTH)).getPrimarySymbol());
    }

    @Test
    public void matchesTickerWithSeparatorsStripped() {
        // Both spellings are expected to give US_BRKB as a Partial match with the delimiter flag
        // set.
        for (String id : new String[] { "BRK-B", "BRKB" }) {
            MatchResult result = resolve(id, DATE, 0, SearchDirection.BOTH);
            assertEquals("US_BRKB", single(result).getPrimarySymbol());
            assertTrue(result.isAssetClassDelimiterMatch());
            assertEquals(MatchType.Partial, single(result).getMatchType());
        }
    }

    @Test
    public void otherFieldThatDisagreesMakesPartialButNotForCash() {
        // A currency that disagrees lowers the IBM ticker hit to Partial. The same mismatch on the
        // cash symbol CSH_USD__ leaves it Exact.
        assertEquals(MatchType.Partial,
                single(resolver().resolveAsset(query("id", "IBM", "market.Currency", "EUR"), DATE, ALL_FIELDS, 0)).getMatchType());
        assertEquals(MatchType.Exact,
                single(resolver().resolveAsset(query("id", "CSH_USD__", "market.Currency", "EUR"), DATE, ALL_FIELDS, 0)).getMatchType());
    }

    @Test
    public void refusesQueryWithoutId() {
        // The "id" key is required; a query of other fields alone fails with NullPointerException.
        assertThrows(NullPointerException.class,
                () -> resolver().resolveAsset(query("market.Currency", "USD"), DATE, ALL_FIELDS, 0));
    }

    // the day search: DAYX is US_DAYA's ticker until 2009-05-31 and US_DAYB's from 2009-06-02

    @Test
    public void prefersHitOnDate() {
        // On 2009-06-02 DAYX belongs to US_DAYB. Buffer 2 would reach back to 2009-05-31, where it
        // is US_DAYA's, yet the requested day wins.
        assertEquals("US_DAYB", single(resolve("DAYX", new LocalDate("2009-06-02"), 2, SearchDirection.BOTH)).getPrimarySymbol());
    }

    @Test
    public void bothDirectionsPreferEarlierDay() {
        // On 2009-06-01 DAYX has no owner. Buffer 1 reaches 2009-05-31 (US_DAYA) and 2009-06-02
        // (US_DAYB), each one day away, and the earlier day is expected to win.
        assertEquals("US_DAYA", single(resolve("DAYX", DATE, 1, SearchDirection.BOTH)).getPrimarySymbol());
    }

    @Test
    public void backwardAndForwardLookOneWayOnly() {
        assertEquals("US_DAYB", single(resolve("DAYX", DATE, 1, SearchDirection.FORWARD)).getPrimarySymbol());
        // From 2009-12-31 one day backward is 2009-12-30, still before NEWT exists. One day
        // forward is 2010-01-01, where it is US_NEW's.
        assertFalse(resolve("NEWT", new LocalDate("2009-12-31"), 1, SearchDirection.BACKWARD).containsAnyMatches());
        assertEquals("US_NEW", single(resolve("NEWT", new LocalDate("2009-12-31"), 1, SearchDirection.FORWARD)).getPrimarySymbol());
    }

    @Test
    public void bufferOfZeroProbesNoOtherDay() {
        // Buffer 0 probes only 2009-06-01, where DAYX has no owner. The result has no match and is
        // also not flagged as not live, so a miss and a rejection differ.
        MatchResult result = resolve("DAYX", DATE, 0, SearchDirection.BOTH);
        assertFalse(result.containsAnyMatches());
        assertFalse(result.isMarketAliveRejected());
    }

    // the live check

    @Test
    public void rejectsPrimarySymbolOrOtherDayMatchNotLive() {
        // US_DEAD is a primary-symbol hit that is not live. GONE is found one day away but US_GONE
        // is not live on DATE. The ticker DEAD searched on the date alone is expected not to be
        // flagged.
        assertTrue(resolve("US_DEAD", DATE, 0, SearchDirection.BOTH).isMarketAliveRejected());
        assertTrue(resolve("GONE", DATE, 1, SearchDirection.BOTH).isMarketAliveRejected());
        assertFalse(resolve("DEAD", DATE, 0, SearchDirection.BOTH).isMarketAliveRejected());
    }

    @Test
    public void resolvesBatchCheckingLiveness() {
        // Results come back under the caller's keys: "a" is a plain hit, "b" is found but rejected
        // as not live, and "c" is a miss with no rejection flag.
        Map<String, MatchResult> results = resolver().resolveAssets(ImmutableMap.of("a", query("id", "IBM"), "b", query("id", "GONE"), "c",
                query("id", "NONESUCH")), DATE, ALL_FIELDS, 1);
        assertEquals("US_IBM", single(results.get("a")).getPrimarySymbol());
        assertTrue(results.get("b").isMarketAliveRejected());
        assertFalse(results.get("c").containsAnyMatches());
        assertFalse(results.get("c").isMarketAliveRejected());
    }

    // aliases

    @Test
    public void aliasRewritesIdInsideItsWindowOnly() {
        // BIGBLUE stands for US_IBM from 2009-06-01 to 2009-12-31. The lower-case "bigblue" still
        // hits, and the result keeps the id as given. On 2010-01-01, outside the window, there is
        // no match.
        MultimapAssetResolver resolver = new MultimapAssetResolver(provider, finder, null,
                Lists.newArrayList(new AssetAlias("BIGBLUE", "US_IBM", DATE, new LocalDate("2009-12-31"))));
        MatchResult result = resolver.resolveAsset(query("id", "bigblue"), DATE, ALL_FIELDS, 0);
        assertEquals("US_IBM", single(result).getPrimarySymbol());
        assertEquals("bigblue", result.getOriginalId());
        assertFalse(resolver.resolveAsset(query("id", "BIGBLUE"), new LocalDate("2010-01-01"), ALL_FIELDS, 0).containsAnyMatches());
    }

    @Test
    public void aliasBoundLeftOutIsOpen() {
        // OLDBLUE has no first date, so 1995 still falls in its window. NEWBLUE has no last date,
        // so 2020 does too.
        MultimapAssetResolver resolver = new MultimapAssetResolver(provider, finder, null, Lists.newArrayList(
                new AssetAlias("OLDBLUE", "US_IBM", null, DATE), new AssetAlias("NEWBLUE", "US_IBM", DATE, null)));
        assertEquals("US_IBM", single(resolver.resolveAsset(query("id", "OLDBLUE"), new LocalDate("1995-01-01"), ALL_FIELDS, 0))
                .getPrimarySymbol());
        assertEquals("US_IBM", single(resolver.resolveAsset(query("id", "NEWBLUE"), new LocalDate("2020-01-01"), ALL_FIELDS, 0))
                .getPrimarySymbol());
    }

    // last known identifiers: NEWT is US_NEW's ticker from 2010, TWIN that of two assets

    @Test
    public void fallsBackOnLastKnownIdentifiers() {
        // The boolean true switches the last-known fallback on at construction, and the setter
        // does the same later on an existing resolver. NEWT only becomes a ticker in 2010, so no
        // day within buffer 1 of DATE finds it; only the fallback can.
        MultimapAssetResolver resolver = new MultimapAssetResolver(provider, null, null, true, finder);
        assertEquals("US_NEW", single(resolver.resolveAsset(query("id", "NEWT"), DATE, ALL_FIELDS, 1)).getPrimarySymbol());
        resolver = resolver();
        assertFalse(resolver.resolveAsset(query("id", "NEWT"), DATE, ALL_FIELDS, 1).containsAnyMatches());
        resolver.setUseLastKnownIdentifierResolution(true);
        assertEquals("US_NEW", single(resolver.resolveAsset(query("id", "NEWT"), DATE, ALL_FIELDS, 1)).getPrimarySymbol());
        // a match on the date wins over the last known identifiers
        assertEquals("US_NEW", single(resolver.resolveAsset(query("id", "OLDT"), DATE, ALL_FIELDS, 1)).getPrimarySymbol());
    }

    @Test
    public void lastKnownAmbiguousOrPartialIsNoMatch() {
        MultimapAssetResolver resolver = new MultimapAssetResolver(provider, null, null, true, finder);
        // TWIN is the last-known ticker of two assets, so the fallback gives nothing. NEWT with a
        // disagreeing currency is Partial and is also dropped, unlike a Partial hit on the date
        // itself.
        assertFalse(resolver.resolveAsset(query("id", "TWIN"), DATE, ALL_FIELDS, 1).containsAnyMatches());
        assertFalse(resolver.resolveAsset(query("id", "NEWT", "market.Currency", "EUR"), DATE, ALL_FIELDS, 1).containsAnyMatches());
    }

    // matchAsset

    @Test
    public void matchesByPrimarySymbol() throws Exception {
        MultimapAssetResolver resolver = resolver();
        // A primary symbol is matched ignoring case, is flagged as a primary-symbol match, and is
        // Exact. The overload without a date also finds it.
        MatchDetail detail = single(resolver.matchAsset("us_ibm", DATE));
        assertEquals("US_IBM", detail.getPrimarySymbol());
        assertTrue(detail.isPrimarySymbolMatch());
        assertEquals(MatchType.Exact, detail.getMatchType());
        assertEquals("US_IBM", single(resolver.matchAsset("US_IBM")).getPrimarySymbol());

        // With false the live check stays on, so US_DEAD is found but rejected. Results are keyed
        // by the ids as given.
        Map<String, MatchResult> results = resolver.matchAssets(Lists.newArrayList("US_IBM", "US_DEAD"), DATE, false);
        assertEquals("US_IBM", single(results.get("US_IBM")).getPrimarySymbol());
        assertTrue(results.get("US_DEAD").isMarketAliveRejected());

        // US_IBM stops being live after 2009-01-01, yet the resolver keeps its earlier answer for
        // DATE until clearMarketAliveCache drops the cached live results.
        execute("UPDATE asset SET live_to = ? WHERE symbol = ?", java.sql.Date.valueOf("2009-01-01"), "US_IBM");
        assertTrue(resolver.matchAsset("US_IBM", DATE).containsAnyMatches());
        resolver.clearMarketAliveCache();
        assertTrue(resolver.matchAsset("US_IBM", DATE).isMarketAliveRejected());
    }

    @Test
    public void unknownIdGivesEmptyResultWithId() {
        MatchResult result = resolver().matchAsset("NOPE", DATE);
        assertFalse(result.containsAnyMatches());
        assertEquals("NOPE", result.getOriginalId());
    }

    @Test
    public void notLiveAssetRejectedUnlessCheckSkipped() {
        assertTrue(resolver().matchAsset("US_DEAD", DATE).isMarketAliveRejected());
        // Passing true skips the live check, so the dead asset is returned as a normal match.
        assertEquals("US_DEAD", single(resolver().matchAsset("US_DEAD", DATE, true)).getPrimarySymbol());
    }

    @Test
    public void nullDateWithLiveCheckRefused() {
        // With false the live check is wanted, and it cannot run without a date, so a null date is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> resolver().matchAsset("US_IBM", null, false));
    }
}
