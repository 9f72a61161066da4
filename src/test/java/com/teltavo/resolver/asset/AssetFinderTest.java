/*
 * Checks that AssetFinder throws DataException when a symbol lookup hits two assets, once an
 * earlier miss has loaded every asset.
 */
package com.teltavo.resolver.asset;

import static org.junit.Assert.assertThrows;

import com.teltavo.idatacontroller.exception.DataException;
import com.teltavo.resolver.DatabaseTestCase;

import org.junit.Test;

public class AssetFinderTest extends DatabaseTestCase {

    @Test
    public void twoAssetsUnderOneSymbolRaiseOnHit() {
        finder.getAsset("Dup"); // the miss loads every asset
        assertThrows(DataException.class, () -> finder.getAsset("dup"));
    }
}
