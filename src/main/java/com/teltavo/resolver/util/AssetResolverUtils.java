/*
 * Builds the key/value query used to resolve an asset: the asset id goes under "id", and a
 * non-blank currency and country go under "market.Currency" and "market.Country". When countryId
 * equals the marker "Country ID in Suffix", the country instead comes from a two-character final
 * dash segment of the asset id, and that segment is cut off the id. The private helpers share
 * hasCountryIDSuffix, so the id and the country are always split at the same dash.
 */
package com.teltavo.resolver.util;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public final class AssetResolverUtils
{
	private static final Logger LOG = Logger.getLogger( AssetResolverUtils.class );
	
	private AssetResolverUtils()
	{
	}
	
	public static Map<String, String> buildAssetResolveQueryMap( String assetId, @Nullable String currencyId, @Nullable String countryId )
    {
        Preconditions.checkArgument( assetId != null, "Asset Id cannot be null." );
        String actualAssetId;
        String actualCountryId;
    	// In marker mode the marker itself is never sent as a country: "ABC-DE" gives id "ABC" and
    	// country "DE", while "ABC-DEF" keeps id "ABC-DEF" and gives no country.
    	if (isCountryIDinSuffixSelected(countryId)) {
	        actualAssetId  = getAssetIdForCountryIDInSuffix( assetId );
	        actualCountryId = getCountryIDForCountryIDInSuffix( assetId );
    	} else {
    		actualAssetId = assetId;
    		actualCountryId = countryId;
    	}
        
        Map<String, String> query = new HashMap<String, String>();
        query.put( "id", actualAssetId );
        
        
        // Blank or null values are left out of the map rather than stored as empty entries.
        if ( StringUtils.isNotBlank( currencyId ) )
        {
            query.put( "market.Currency", currencyId );
        }
        if ( StringUtils.isNotBlank( actualCountryId ) )
        {
            query.put( "market.Country", actualCountryId );
        }
        
        return query;
    }
    
    private static String getAssetIdForCountryIDInSuffix( String composedAssetId )
    {
        if ( hasCountryIDSuffix( composedAssetId ) )
        {
            // The last dash always starts the final split segment, so this cut matches the segment
            // that was checked.
            return composedAssetId.substring( 0, composedAssetId.lastIndexOf( '-' ) );
        }
        
        return composedAssetId;
    }
    
    private static @Nullable String getCountryIDForCountryIDInSuffix( String composedAssetId )
    {
        if ( hasCountryIDSuffix( composedAssetId ) )
        {
            return composedAssetId.substring( composedAssetId.lastIndexOf( '-' ) + 1 );
        }
        
        return null;
    }
    
    private static boolean hasCountryIDSuffix( String composedAssetId )
    {
        if ( composedAssetId.contains("-") )
        {
            String[] tokens = composedAssetId.split( "-" );
            int lastTokenIndex = tokens.length - 1;
            // String.split drops trailing empty strings, so "ABC-" yields ["ABC"] and fails the
            // check, while "-US" yields ["", "US"] and passes with an empty asset id.
            return tokens[ lastTokenIndex ].length() == 2;
        }

        return false;
    }
    
    private static boolean isCountryIDinSuffixSelected( @Nullable String countryID ) {
    	return "Country ID in Suffix".equals( countryID );
    }
}
