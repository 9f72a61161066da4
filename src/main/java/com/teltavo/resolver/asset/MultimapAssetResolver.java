package com.teltavo.resolver.asset;

import com.teltavo.model.asset.Asset;
import com.teltavo.resolver.util.MultiMapCaseInsensitiveWrapper;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * An asset matcher that operates mostly in-memory, using a given implementation of an {@link IAssetIdProvider}.
 */
public class MultimapAssetResolver implements IAssetMatcher
{

   public static final int DEFAULT_ASSET_RESOLVER_CACHE_SIZE = 5;

   private static final Logger LOG = Logger.getLogger(MultimapAssetResolver.class);

   /**
    * One index per date and identifier type list, as the provider reads only the listed types. Capacity comes from
    * getMaxCacheSize.
    */
   private final Cache<Map.Entry<LocalDate, List<String>>, MultiMapCaseInsensitiveWrapper<MatchedAsset>> cache;
   /**
    * An asset alias map - if non-empty this will be searched first for a match, before anything else, regardless of the requested date.<br>
    * The map's key is the original id, and the values are all the AssetAliases that match that key. The AssetAlias objects also store the first date and last date that the
    * mapping is valid.
    */
   private final Map<String, List<AssetAlias>> aliasMap;

   private final IAssetIdProvider assetIdProvider;
   private final List<String> fields;
   private final Pattern regexPattern;
   private boolean useLastKnownIdentifierResolution;

   // for stats/tracking
   private int cacheHitCount, cacheMissCount;
   private int directHitCount, searchHitCount;
   private final AssetFinder assetFinder;

   /**
    * Built lazily and kept for the resolver's lifetime; clearMarketAliveCache does not touch it.
    */
   private MultiMapCaseInsensitiveWrapper<MatchedAsset> lastKnownIdentifiermmap;

   /**
    * @param assetIdProvider is used for bulk loading of asset details required to build a search index for future queries
    * @param fieldsInput specifies which asset attributes to include in the index
    * @param assetAliases is used to relate identifiers that are used for the same instrument/asset - but which are not already
    * part of the same Teltavo asset
    * @param useLastKnownIdentifierResolution if true then when an asset cannot be matched with the passed date - it should be matched against the 
    * most recent identifiers it has been seen with
    */
   public MultimapAssetResolver(IAssetIdProvider assetIdProvider, List<String> fieldsInput, List<AssetAlias> assetAliases,
            boolean useLastKnownIdentifierResolution, AssetFinder assetFinder)
   {
      super();
      this.assetIdProvider = assetIdProvider;
      this.useLastKnownIdentifierResolution = useLastKnownIdentifierResolution;
      this.assetFinder = assetFinder;
      this.lastKnownIdentifiermmap = new MultiMapCaseInsensitiveWrapper<MatchedAsset>(ArrayListMultimap.<String, MatchedAsset> create());
      this.aliasMap = Maps.newHashMap();
      this.regexPattern = Pattern.compile(ResolverConstants.REGEX_MATCH_ON_COMMON_SEPARATORS);

      // A null alias list leaves the alias map empty, so no query id is ever rewritten.
      if (assetAliases != null)
         this.loadAliasMap(assetAliases);

      // Provider defaults are copied into a new list; a given list is used as is.
      if (fieldsInput == null) {
         /*
          * Default to the fields on the gives IAssetIdProvider
          */
         fields = Lists.newArrayList(assetIdProvider.getDefaultFields());
      }
      else
         fields = fieldsInput;
      // Soft values let the garbage collector drop cached multimaps under memory pressure; a
      // dropped date is rebuilt from the provider on its next use. A size of 0 keeps nothing
      // cached, and CacheBuilder rejects a negative size.
      cache = CacheBuilder.newBuilder().maximumSize(getMaxCacheSize()).softValues().build();
   }

   /**
    * @param assetIdProvider is used for bulk loading of asset details required to build a search index for future queries
    * @param fields specifies which asset attributes to include in the index; if null then the default fields for the given IAssetIdProvider are used
    * @param assetAliases is used to relate identifiers that are used for the same instrument/asset - but which are not already
    * part of the same Teltavo asset
    */
   public MultimapAssetResolver(IAssetIdProvider assetIdProvider, AssetFinder assetFinder, List<String> fields, List<AssetAlias> assetAliases)
   {
      this(assetIdProvider, fields, assetAliases, false, assetFinder);
   }

   /**
    * @param assetIdProvider
    */
   public MultimapAssetResolver(IAssetIdProvider assetIdProvider, AssetFinder assetFinder)
   {
      this(assetIdProvider, assetFinder, null, null);
   }

   /**
    * @see com.teltavo.resolver.asset.IAssetMatcher#isUseLastKnownIdentifierResolution()
    */
   @Override
   public boolean isUseLastKnownIdentifierResolution()
   {
      return useLastKnownIdentifierResolution;
   }

   /**
    * @see com.teltavo.resolver.asset.IAssetMatcher#setUseLastKnownIdentifierResolution(boolean)
    */
   @Override
   public void setUseLastKnownIdentifierResolution(boolean useLastKnownIdentifierResolution)
   {
      this.useLastKnownIdentifierResolution = useLastKnownIdentifierResolution;
   }

   /* (non-Javadoc)
    * @see com.teltavo.resolver.asset.IAssetMatcher#resolveAsset(java.util.Map, org.joda.time.LocalDate, int, java.util.List, SearchDirection)
    */
   @Override
   public MatchResult resolveAsset(Map<String, String> query, LocalDate centerDate, int buffer, List<String> identifierTypes,
            SearchDirection searchDirection)
   {
      Preconditions.checkNotNull(centerDate, "date passed to matchAsset() cannot be null");

      Match match = getMatch(ResolverConstants.PRIMARY_SYMBOL, query, centerDate, buffer, identifierTypes, searchDirection);

      // A failed alive check replaces the whole result with a rejected one.
      if (match.shouldCheckIfAssetIsAlive()) {
         return checkIfAssetIsAlive(match.getResult(), centerDate);
      }
      return match.getResult();
   }

   /* (non-Javadoc)
    * @see com.teltavo.resolver.asset.IAssetMatcher#resolveAsset(java.util.Map, org.joda.time.LocalDate, java.util.List, int)
    */
   @Override
   public MatchResult resolveAsset(Map<String, String> query, LocalDate centerDate, List<String> identifierTypes, int buffer)
   {
      return resolveAsset(query, centerDate, buffer, identifierTypes, SearchDirection.BOTH);
   }

   /*
    * This method offers batch resolution of Asset id's for a given date and search limit, and an optional list of parsed identifiers.
    * 
    * NOTE THIS WILL NOT PERFORM THE LAST KNOWN IDENTIFIER PROCESSING FOR BULK ASSET RESOLUTION
    * @see com.teltavo.resolver.asset.IAssetMatcher#resolveAssets(java.util.Map, org.joda.time.LocalDate, java.util.List, int)
    */
   @Override
   public Map<String, MatchResult> resolveAssets(Map<String, Map<String, String>> queries, LocalDate date, List<String> identifierTypes,
            int searchLimit)
   {

      Preconditions.checkNotNull(date, "date passed to matchAsset() cannot be null");
      Map<String, MatchResult> results = Maps.newHashMap();
      Map<String, MatchResult> checkIfAssetIsAlive = Maps.newHashMap();
      Set<String> assetIds = queries.keySet();
      // Each query goes through getMatch, so alias rewriting of its query map and the date search
      // apply entry by entry.
      for (String assetId : assetIds) {
         Map<String, String> query = queries.get(assetId);
         Match match = getMatch(ResolverConstants.PRIMARY_SYMBOL, query, date, searchLimit, identifierTypes, SearchDirection.BOTH);
         if (match.shouldCheckIfAssetIsAlive()) {
            checkIfAssetIsAlive.put(assetId, match.getResult());
         }
         results.put(assetId, match.getResult());
      }
      // Entries that went through the alive check overwrite the unchecked results put in the loop;
      // the rest keep theirs.
      results.putAll(checkIfAssetIsAlive(checkIfAssetIsAlive, date));
      return results;
   }

   /**
    * {@link IAssetMatcher#matchAsset(String)}
    */
   @Override
   public MatchResult matchAsset(String assetId)
   {
      Preconditions.checkArgument(assetId != null, "AssetId cannot be null");
      return matchAsset(assetId, null, true);
   }

   /*
    * Exact match search
    */
   @Override
   public MatchResult matchAsset(String assetId, LocalDate date)
   {
      Preconditions.checkArgument(assetId != null, "AssetId cannot be null");
      Preconditions.checkArgument(date != null, "date cannot be null");
      return matchAsset(assetId, date, false);
   }

   @Override
   public MatchResult matchAsset(String assetId, LocalDate date, Boolean skipLiveAssetCheck)
   {
      Preconditions.checkArgument(assetId != null, "AssetId cannot be null");
      // The date may be null only when the live check is skipped.
      Preconditions.checkArgument(skipLiveAssetCheck || (date != null), "Cannot check for market alive and date being null");
      List<MatchDetail> matchDetails = Lists.newArrayList();
      Asset asset = assetFinder.getAsset(assetId);
      // An unknown id yields an empty result that still carries the original id.
      if (asset != null) {
         if (skipLiveAssetCheck) {
            matchDetails.add(buildMatchDetailForExactTeltavoIDMatch(asset, date));
         }
         else if (assetFinder.checkIfMarketAssetAlive(asset.getSymbol(), date)) {
            matchDetails.add(buildMatchDetailForExactTeltavoIDMatch(asset, date));
         }
         else {
            // A rejected result is returned without the original id.
            return MatchResult.createMarketAliveRejectedResult();
         }
      }
      MatchResult matchResult = new MatchResult(matchDetails);
      matchResult.setOriginalId(assetId);
      return matchResult;
   }

   @Override
   public Map<String, MatchResult> matchAssets(Collection<String> assetIds, LocalDate date, Boolean skipLiveAssetCheck)
   {
      Map<String, MatchResult> result = Maps.newHashMap();
      for (String assetId : assetIds) {
         result.put(assetId, matchAsset(assetId, date, skipLiveAssetCheck));
      }
      return result;
   }

   @Override
   public void clearMarketAliveCache()
   {
      assetFinder.clearDates();
   }

   // control cache size with a system property
   private Integer getMaxCacheSize()
   {
      int maxCacheSize = DEFAULT_ASSET_RESOLVER_CACHE_SIZE; // default
      String maxAssetResolverCacheDaysProp = System.getProperty("maxAssetResolverCacheDays", "unset");
      // "unset" marks an absent property and is compared ignoring case.
      if (!"unset".equalsIgnoreCase(maxAssetResolverCacheDaysProp)) {
         LOG.info("maxAssetresolverCacheDays set from system property");
         // The value must parse as an int, or NumberFormatException escapes the constructor. For
         // example -DmaxAssetResolverCacheDays=10 keeps up to 10 dates and logs a memory warning.
         maxCacheSize = Integer.parseInt(maxAssetResolverCacheDaysProp);
      }
      else {
         LOG.info("maxAssetresolverCacheDays using default (can be set with system property -DmaxAssetResolverCacheDays=X)");
      }
      LOG.info("Maximum AssetResolver cache days set to:" + maxCacheSize);
      if (maxCacheSize == 0) {
         LOG.warn("maxCacheSize is set to 0, no date/asset caching will be used during asset resolution process(high database overhead)");
      }
      else if (maxCacheSize > DEFAULT_ASSET_RESOLVER_CACHE_SIZE) {
         LOG.warn("maxCacheSize ("
                  + maxCacheSize
                  + ") is larger than default ("
                  + DEFAULT_ASSET_RESOLVER_CACHE_SIZE
                  + "), this could use a lot of memory, make sure memory settings are set accordingly");
      }
      return maxCacheSize;
   }

   private void loadAliasMap(List<AssetAlias> assetAliases)
   {
      for (AssetAlias assetAlias : assetAliases) {
         // Keys are upper-cased so the lookup in checkAssetAliasMap ignores case. Aliases sharing
         // a key keep their input order.
         List<AssetAlias> assetAliasesList = aliasMap.get(assetAlias.getAlias().toUpperCase());
         if (assetAliasesList == null) {
            assetAliasesList = Lists.newArrayList();
            assetAliasesList.add(assetAlias);
            aliasMap.put(assetAlias.getAlias().toUpperCase(), assetAliasesList);
         }
         else {
            assetAliasesList.add(assetAlias);
         }
      }
   }

   /*
    * Create a multimap of possible Asset Id matches. The MultimapCaseInsensitive wrapper will enforce case-insensitivity
    */
   private MultiMapCaseInsensitiveWrapper<MatchedAsset> createMultimap(List<AssetIdInfo> list, List<String> identifierTypes)
   {
      // the Ticker might contain a period, and if the id in the query map contains it as well..then it won't match - so add a key without a period..
      ArrayListMultimap<String, MatchedAsset> mmap = ArrayListMultimap.create(list.size()
               * (identifierTypes == null ? 1 : identifierTypes.size()), 1);
      for (AssetIdInfo entry : list) {
         Map<String, String> identifiers = entry.getIdentifiers();
         for (String field : fields) { // For each of the fields (e.g. Ticker, SEDOL, etc.)
            String id = identifiers.get(field);
            if (id != null) {
               // A ticker with separators is also indexed under its stripped form, so a query of
               // "BRK.B", "BRK-B" or "BRKB" reaches the same entry.
               if (isCandidateForNormalizing(field, id)) {
                  addNormalizedTickerEntry(mmap, id, entry);
               }
               // Create a MatchedAsset object and add the original/unaltered row which we can use later
               mmap.put(id, new MatchedAsset(field, entry));
            }
         }
      }
      return new MultiMapCaseInsensitiveWrapper<MatchedAsset>(mmap);
   }

   /*
    * Multimaps are cached using the LocalDate and identifier types key if a search on the given date with those types hasn't been performed previously..
    */
   private MultiMapCaseInsensitiveWrapper<MatchedAsset> getMultimapForDate(IAssetIdProvider assetIdProvider, LocalDate date,
            List<String> identifierTypes)
   {
      // A miss loads the whole asset list for that date from the provider. The counters feed debug
      // logging only.
      MultiMapCaseInsensitiveWrapper<MatchedAsset> mmap = cache.getIfPresent(Maps.immutableEntry(date, identifierTypes));
      if (mmap == null) { // see if we've seen this date yet..
         cacheMissCount++;
         LOG.debug("getMultimapForDate - creating new multimap for date:" + date);
         List<AssetIdInfo> list = assetIdProvider.getList(date, identifierTypes);
         mmap = createMultimap(list, identifierTypes);
         cache.put(Maps.immutableEntry(date, identifierTypes), mmap);
      }
      else {
         cacheHitCount++;
         LOG.debug("getMultimapForDate - found existing multimap for date:" + date);
      }

      LOG.debug("   cacheHitCount:" + cacheHitCount);
      LOG.debug("   cacheMissCount:" + cacheMissCount);

      return mmap;
   }

   private Match getMatch(String idAttributeName, Map<String, String> query, LocalDate centerDate, int buffer, List<String> identifierTypes,
            SearchDirection searchDirection)
   {

      LOG.debug("matchAsset - idAttributeName:" + idAttributeName + " query:" + query + " centerDate:" + centerDate + " buffer:" + buffer + " searchDir:"
               + searchDirection);
      Match match = match(idAttributeName, query, centerDate, buffer, identifierTypes, searchDirection);
      // The last-known fallback runs only when the flag is on and neither the requested date nor
      // any day in its buffer matched.
      if (MatchInfo.NO_MATCH.equals(match.getMatchInfo()) && useLastKnownIdentifierResolution) {
         match = matchForLastKnownIdentifier(idAttributeName, query, identifierTypes);
      }
      LOG.debug("matchAsset - directHitCount:" + directHitCount + "  searchHitCount:" + searchHitCount);

      return match;
   }

   /*
    * Asset resolves normally on the requested date all failures then re match using the last known identifiers from the database
    * Any unmatched from this final resolution attempt will return a  NO_MATCH status
    * Any single match will return an OTHER_DAY match status
    */
   private Match matchForLastKnownIdentifier(String idAttributeName, Map<String, String> query, List<String> identifierTypes)
   {
      List<AssetIdInfo> list = assetIdProvider.getLastKnowIdentifiers(identifierTypes);
      // The map is built only on a call that finds it empty. An empty provider list leaves it
      // empty, so the build is tried again on the next call.
      if (this.lastKnownIdentifiermmap.isEmpty()) { //create the last known id map once for the lifetime of the resolver
         this.lastKnownIdentifiermmap = createMultimap(list, identifierTypes);
      }
      // Today's date is used because these identifiers are not tied to the requested date.
      MatchResult result = matcher(idAttributeName, query, lastKnownIdentifiermmap, LocalDate.now());
      // Partial or ambiguous matches are discarded here and reported as NO_MATCH.
      if (result.hasUniqueExactMatch()) {
         return Match.otherDayMatch(result); //any unique match is an "OTHER DAY" match
      }
      return Match.noMatch(); //any fails are correctly reported as NO_MATCH
   }

   private Match match(String idAttributeName, Map<String, String> query, LocalDate centerDate, int buffer, List<String> identifierTypes,
            SearchDirection searchDirection)
   {

      // See if there's an asset alias map, if so try to use it..
      String originalId = checkAssetAliasMap(query, centerDate);

      MatchResult result = getResultForDate(idAttributeName, query, originalId, centerDate, identifierTypes);
      if (result != null) {
         directHitCount++;
         return Match.exactMatch(result);
      }
      else {
         result = getResultForOtherDate(idAttributeName, query, originalId, centerDate, buffer, identifierTypes, searchDirection);
      }
      if (result != null) {
         return Match.otherDayMatch(result);
      }
      return Match.noMatch();
   }

   private MatchResult getResultForOtherDate(String idAttributeName, Map<String, String> query, String originalId, LocalDate centerDate, int buffer,
            List<String> identifierTypes, SearchDirection searchDirection)
   {
      MatchResult result;
      LocalDate date;
      // Days are probed outward one at a time. For BOTH the earlier day goes first, so a buffer of
      // 2 around day 10 tries 9, 11, 8 and 12, stopping at the first hit. A buffer of 0 or less
      // probes nothing and returns null.
      for (int offset = 1; offset <= buffer; offset++) {
         if ((searchDirection == SearchDirection.BACKWARD)
                  || (searchDirection == SearchDirection.BOTH)) { // "minus" buffer..the negative direction is tried first "in the case of a tie"
            date = centerDate.minusDays(offset);
            // Each probed date can load and cache its own multimap. With the default cache of 5
            // dates, a buffer of 3 in both directions touches 7 dates and evicts older ones.
            result = getResultForDate(idAttributeName, query, originalId, date, identifierTypes);
            if (result != null) {
               searchHitCount++;
               return result;
            }
         }
         if ((searchDirection == SearchDirection.FORWARD)
                  || (searchDirection == SearchDirection.BOTH)) {// "plus" buffer
            date = centerDate.plusDays(offset);
            result = getResultForDate(idAttributeName, query, originalId, date, identifierTypes);
            if (result != null) {
               searchHitCount++;
               return result;
            }
         }
      }
      return null;
   }

   /*
    * See if there's an asset alias map, if so try to use it..
    */
   private String checkAssetAliasMap(Map<String, String> query, LocalDate centerDate)
   {
      // The query must hold an id. It is upper-cased to match the keys written by loadAliasMap.
      String id = query.get(ResolverConstants.ID).toUpperCase();
      if (aliasMap.containsKey(id)) {
         List<AssetAlias> assetAliases = aliasMap.get(id);
         for (AssetAlias assetAlias : assetAliases) { // potentially multiple aliases mapped to the same original id
            boolean isMatch = false;
            String newId = null;
            LocalDate firstDate = assetAlias.getFirstDate();
            LocalDate lastDate = assetAlias.getLastDate();
            // A null bound leaves that side of the window open; with both bounds null the alias
            // applies on every date.
            if ((firstDate == null) && (lastDate == null)) {
               isMatch = true; // no valid dates set for this asset id mapping..
               newId = assetAlias.getPrimarySymbol();
            }
            else if ((firstDate != null) && (lastDate != null)) {
               // Both bounds are inclusive, so a window from day 1 to day 5 accepts days 1 through
               // 5. The first alias in list order whose window covers the date wins; later ones
               // are not looked at.
               if (((firstDate.isEqual(centerDate)) || (firstDate.isBefore(centerDate)))
                        && ((lastDate.isEqual(centerDate)) || (lastDate.isAfter(centerDate)))) {
                  isMatch = true;
                  newId = assetAlias.getPrimarySymbol();
               }
            }
            else if ((firstDate != null) && (lastDate == null)) {
               if ((firstDate.isEqual(centerDate)) || (firstDate.isBefore(centerDate))) {
                  isMatch = true;
                  newId = assetAlias.getPrimarySymbol();
               }
            }
            else if ((firstDate == null) && (lastDate != null)) {
               if ((lastDate.isEqual(centerDate)) || (lastDate.isAfter(centerDate))) {
                  isMatch = true;
                  newId = assetAlias.getPrimarySymbol();
               }
            }
            if (isMatch) {
               String originalId = query.get(ResolverConstants.ID);
               // The caller's query map is changed in place. Its id becomes the alias's primary
               // symbol, and the id as given, not upper-cased, is returned so results can report
               // it.
               query.put(ResolverConstants.ID, newId);
               return originalId;
            }
         }
      }
      return null;
   }

   /**
    * Gets the {@link MatchResult} and checks if it is alive for a set of assets.
    * 
    * @param results Current resolved {@link MatchResult}
    * @param date Date on which asset should be alive
    * @return Updated {@link MatchResult} for each asset
    */
   private Map<String, MatchResult> checkIfAssetIsAlive(Map<String, MatchResult> results, LocalDate date)
   {
      Map<String, MatchResult> retVal = Maps.newHashMap();
      Map<String, String> primarySymbols = Maps.newHashMap();
      for (Map.Entry<String, MatchResult> entry : results.entrySet()) {
         String assetId = entry.getKey();
         MatchResult result = entry.getValue();
         String primarySymbol = getPrimarySymbolFromResult(result);
         if (primarySymbol != null) {
            primarySymbols.put(assetId, primarySymbol);
         }
         else {
            // Results without a primary symbol pass through unchecked.
            retVal.put(assetId, result);
         }

      }

      // Distinct symbols go to the provider in one call, so queries resolving to the same symbol
      // share one answer. The returned set must not be null.
      Set<String> symbols = new HashSet<String>(primarySymbols.values());
      Set<String> aliveAssets = assetIdProvider.areMarketAssetLive(symbols, date);

      for (Map.Entry<String, String> entry : primarySymbols.entrySet()) {
         String assetId = entry.getKey();
         String symbol = entry.getValue();
         if (aliveAssets.contains(symbol)) {
            retVal.put(assetId, results.get(assetId));
         }
         else {
            retVal.put(assetId, MatchResult.createMarketAliveRejectedResult());
         }
      }

      return retVal;
   }

   private MatchResult checkIfAssetIsAlive(MatchResult result, LocalDate dateExpectedMatchOn)
   {
      String primarySymbol = getPrimarySymbolFromResult(result);
      // Without a primary symbol the result is returned unchecked.
      if (primarySymbol != null && !assetIdProvider.isMarketAssetLive(primarySymbol, dateExpectedMatchOn)) {
         return MatchResult.createMarketAliveRejectedResult();
      }
      else {
         return result;
      }
   }

   /**
    * Extract a primary symbol from a single pass/MatchResult.
    * 
    * @param result
    * @return primary symbol; null if unknown
    */
   private String getPrimarySymbolFromResult(MatchResult result)
   {
      MatchDetail exactMatch = result.getExactMatch();
      // A non-unique exact match yields no symbol, so such a result skips the live check.
      if (result.hasUniqueExactMatch()) {
         return exactMatch.getPrimarySymbol();
      }
      else {
         // With no exact match, a symbol is taken only from a primary-symbol or
         // asset-class-delimiter match.
         if ((exactMatch == null) && result.containsAnyMatches()) {
            return getSymbolForPartialMatch(result);
         }
         return null;
      }
   }

   /* gets a primary symbol for matches that aren't exact
    */
   private String getSymbolForPartialMatch(MatchResult result)
   {
      if (result.containsPrimarySymbolMatch() || result.isAssetClassDelimiterMatch()) {
         // Only the first detail's symbol is used, even when several assets matched.
         MatchDetail detail = result.getDetails().get(0);
         return detail.getPrimarySymbol();
      }
      return null;

   }

   private MatchResult getResultForDate(String idAttributeName, Map<String, String> query, String originalId, LocalDate date,
            List<String> identifierTypes)
   {
      MultiMapCaseInsensitiveWrapper<MatchedAsset> mmap = getMultimapForDate(assetIdProvider, date, identifierTypes);
      MatchResult result = matcher(idAttributeName, query, mmap, date);

      // The original id is set even when null, meaning no alias applied, and even when the result
      // is then discarded.
      result.setOriginalId(originalId);
      // Only return a result if we had an exact match or a potential match
      if (result.hasUniqueExactMatch() || result.containsAnyMatches()) {
         return result;
      }
      return null;
   }

   private MatchResult matcher(String idAttributeName, Map<String, String> query, MultiMapCaseInsensitiveWrapper<MatchedAsset> mmap, LocalDate date)
   {

      if (!query.containsKey(ResolverConstants.ID)) {
         throw new IllegalArgumentException("The query Map must contain an element for the key 'id'");
      }

      String assetIdentifier = query.get(ResolverConstants.ID);
      List<MatchedAsset> matches = mmap.get(assetIdentifier);

      // The stripped retry runs only when the direct lookup found nothing and the query id
      // contains a separator.
      if (matches.isEmpty() && containsSpecialCharacters(assetIdentifier)) {
         // check again with common separators removed
         String normalizedAssetIdentifier = regexPattern.matcher(assetIdentifier).replaceAll(ResolverConstants.EMPTY);
         matches = mmap.get(normalizedAssetIdentifier);
      }

      List<MatchDetail> matchDetails = Lists.newArrayList();
      Set<Asset> processedAssets = new HashSet<Asset>();
      for (MatchedAsset matchedRow : matches) {
         Asset asset = matchedRow.getAssetIdInfo().getAsset();
         // One asset can appear several times under one key, for example through a ticker and its
         // stripped form. Only its first row yields a MatchDetail. Rows for a key keep insertion
         // order: provider list order, then fields order.
         if (!processedAssets.contains(asset)) {
            processedAssets.add(asset);
            matchDetails.add(MatchDetail.create(idAttributeName, matchedRow, query, date));
         }
      }

      return new MatchResult(matchDetails);
   }

   private boolean isCandidateForNormalizing(String field, String id)
   {
      // Only tickers are normalized; other fields are indexed under their own values only.
      if (ResolverConstants.ATTR_TICKER.equals(field)) {
         return containsSpecialCharacters(id);
      }
      return false;
   }

   private boolean containsSpecialCharacters(String id)
   {
      // A null id counts as having no separators.
      return id != null && regexPattern.matcher(id).find();
   }

   private void addNormalizedTickerEntry(ArrayListMultimap<String, MatchedAsset> mmap, String id, AssetIdInfo entry)
   {
      String normalizedId = regexPattern.matcher(id).replaceAll(ResolverConstants.EMPTY);
      // The stripped ticker is written into the entry's own identifiers map, so that entry gains a
      // normalized.Ticker field alongside the original one.
      entry.getIdentifiers().put(ResolverConstants.ATTR_TICKER_NORMALIZED, normalizedId);
      mmap.put(normalizedId, new MatchedAsset(ResolverConstants.ATTR_TICKER_NORMALIZED, entry));
   }

   @SuppressWarnings("boxing")
   private MatchDetail buildMatchDetailForExactTeltavoIDMatch(Asset asset, LocalDate date)
   {
      Map<String, String> matchedIdentifiers = Maps.newHashMap();
      matchedIdentifiers.put(ResolverConstants.PRIMARY_SYMBOL, asset.getSymbol());

      AssetIdInfo assetIdInfo = new AssetIdInfo(asset, matchedIdentifiers);
      // Builds an exact primary-symbol match whose only identifier is the asset's symbol. The date
      // may be null when the live check is skipped.
      return new MatchDetail(asset.getSymbol(), date, MatchDetail.MatchType.Exact, ResolverConstants.PRIMARY_SYMBOL, matchedIdentifiers, assetIdInfo);
   }

}
