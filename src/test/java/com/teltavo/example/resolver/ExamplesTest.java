/*
 * Runs the main methods of the two resolver examples and checks what they print. printed points
 * the examples at the test database through the db.url and db.credential system properties, swaps
 * System.out for a UTF-8 buffer while the example runs, and restores the real stream in finally,
 * so a failing example does not leave later tests printing into a dead buffer. Each test then
 * searches the captured text.
 */
package com.teltavo.example.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.resolver.DatabaseTestCase;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;

public class ExamplesTest extends DatabaseTestCase {

    private interface Main {
        void run() throws Exception;
    }

    private static String printed(Main main) throws Exception {
        System.setProperty("db.url", URL);
        System.setProperty("db.credential", CREDENTIAL);
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before the buffer is read at the
        // end.
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            main.run();
        }
        finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test
    public void resolverExamplePrintsBothMatches() throws Exception {
        String out = printed(() -> ResolverExample.main(new String[0]));
        // The example resolves two ids, and both are expected to be exact hits: the cash symbol,
        // and the IBM ticker that maps to US_IBM.
        assertEquals(2, StringUtils.countMatches(out, "Exact match was found"));
        assertTrue(out, out.contains("Matching id is primary_symbol = 'CSH_USD__'"));
        assertTrue(out, out.contains("Matching id is market.Ticker = 'IBM', description = 'null', primary_symbol='US_IBM'"));
    }

    @Test
    public void resolverMainExampleCountsIdsAndFindsCash() throws Exception {
        String out = printed(() -> ResolverMainExample.main(new String[0]));
        // 18 identifiers live on 2009-06-01, plus the two the example adds
        assertTrue(out, out.contains("Number of unique ids: 20\n"));
        assertTrue(out, out.contains("Matching id is primary_symbol = 'CSH_USD__'"));
        assertTrue(out, out.contains("1 # foundMatches\n0 # notfoundMatches"));
    }
}
