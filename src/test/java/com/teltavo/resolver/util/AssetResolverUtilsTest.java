/*
 * Tests buildAssetResolveQueryMap, which turns an id, a currency and a country into the resolver's
 * query under "id", "market.Currency" and "market.Country". With the country argument "Country ID
 * in Suffix", the expected maps show a trailing two-letter part moved from the id into
 * market.Country.
 */
package com.teltavo.resolver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableMap;

import org.junit.Test;

public class AssetResolverUtilsTest {

    @Test
    public void buildsQueryMap() {
        assertEquals(ImmutableMap.of("id", "IBM", "market.Currency", "USD", "market.Country", "US"),
                AssetResolverUtils.buildAssetResolveQueryMap("IBM", "USD", "US"));
    }

    @Test
    public void splitsTwoLetterCountrySuffix() {
        assertEquals(ImmutableMap.of("id", "ABC", "market.Country", "US"),
                AssetResolverUtils.buildAssetResolveQueryMap("ABC-US", null, "Country ID in Suffix"));
        // Only the last hyphen splits, so A-B-US keeps A-B as its id. A three-letter tail such as
        // USA is left in the id.
        assertEquals(ImmutableMap.of("id", "A-B", "market.Country", "US"),
                AssetResolverUtils.buildAssetResolveQueryMap("A-B-US", null, "Country ID in Suffix"));
        assertEquals(ImmutableMap.of("id", "A-USA"),
                AssetResolverUtils.buildAssetResolveQueryMap("A-USA", null, "Country ID in Suffix"));
    }

    @Test
    public void leavesOutBlankCurrencyAndCountry() {
        // A blank or empty currency or country is left out of the map rather than stored.
        assertEquals(ImmutableMap.of("id", "IBM"), AssetResolverUtils.buildAssetResolveQueryMap("IBM", " ", ""));
    }

    @Test
    public void refusesNullAssetId() {
        assertThrows(IllegalArgumentException.class, () -> AssetResolverUtils.buildAssetResolveQueryMap(null, "USD", "US"));
    }
}
