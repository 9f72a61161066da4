/*
 * Checks that getCurrenciesFor returns one slot per input id, in input order, with null for
 * unknown or null ids and an empty list for a null array.
 */
package com.teltavo.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltavo.model.currency.Currency;

import java.util.List;

import org.junit.Test;

public class CurrencyResolverTest extends DatabaseTestCase {

    @Test
    public void givesOneEntryPerIdIgnoringCase() {
        List<Currency> currencies = new CurrencyResolver(dc).getCurrenciesFor(new String[] { "usd", "EUR", "XXX", null });
        assertEquals(4, currencies.size());
        // The input "usd" gives "USD" and "EUR" gives "eur": the id is matched ignoring case, and
        // the returned currency keeps the stored spelling.
        assertEquals("USD", currencies.get(0).getID());
        assertEquals("eur", currencies.get(1).getID());
        assertNull(currencies.get(2));
        assertNull(currencies.get(3));
    }

    @Test
    public void nullArrayGivesEmptyList() {
        assertTrue(new CurrencyResolver(dc).getCurrenciesFor(null).isEmpty());
    }
}
