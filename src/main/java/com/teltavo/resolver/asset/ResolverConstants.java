/*
 * Constant keys and patterns for asset resolution: query and attribute keys, plus the separator
 * regex and empty replacement used to normalize tickers.
 */
package com.teltavo.resolver.asset;

public final class ResolverConstants {

   public static final String ATTR_DESCRIPTION = "market.Description";
   public static final String ATTR_COUNTRY = "market.Country";
   public static final String ATTR_CURRENCY = "market.Currency";
   public static final String PRIMARY_SYMBOL = "primary_symbol";
   /**
    * Key every query map must contain; matching throws IllegalArgumentException when it is absent.
    */
   public static final String ID = "id";
   public static final String ATTR_TICKER = "market.Ticker";
   public static final String ATTR_TICKER_NORMALIZED = "normalized.Ticker";
   
   /**
    * Matches a single '.', '-' or '/'; replacing each match with EMPTY turns "AB.C" into "ABC".
    */
   public static final String REGEX_MATCH_ON_COMMON_SEPARATORS = "\\.|\\-|\\/";
   public static final String EMPTY = "";

   public static final String MARKET_ID_PREFIX = "market.";
   public static final String TELTAVO_ID = "teltavo id";
   public static final String COUNTRY_ID_IN_SUFFIX = "Country ID in Suffix";
   
   private ResolverConstants() {
	   // Hide implicit public constructor
   }
}
