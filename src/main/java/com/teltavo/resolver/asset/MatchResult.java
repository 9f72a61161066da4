/*
 * Collects the MatchDetail entries a resolver produced for one query, together with an optional
 * original id and a flag for a result rejected by the market-alive check. The helper methods scan
 * the details by match type or by matched identifier name.
 */
package com.teltavo.resolver.asset;

import java.util.ArrayList;
import java.util.List;

public class MatchResult {

    private static final String DETAIL_SEPARATOR = "\n";

    private final List<MatchDetail> details;
    private String originalId = null;
    private boolean marketAliveRejected;

    public MatchResult() {
        this(new ArrayList<MatchDetail>());
    }

    public MatchResult(final List<MatchDetail> details) {
        // The list is stored as given, so later changes the caller makes to it show up in this
        // result.
        this.details = details;
        this.marketAliveRejected = false;
    }

    /**
     * Has no details but sets the rejection flag, so callers can tell a liveness rejection apart
     * from an empty search.
     */
    public static MatchResult createMarketAliveRejectedResult() {
        MatchResult result = new MatchResult();
        result.marketAliveRejected = true;
        return result;
    }

    /**
     * Returns all the details of matches the {@link IAssetMatcher} found. If the list is empty no matches were
     * found.
     */
    public List<MatchDetail> getDetails() {
        return this.details;
    }

    public boolean containsAnyMatches() {
        return !this.details.isEmpty();
    }

    /**
     * True only for exactly one Exact detail. For example, details [Exact, Partial, Exact] count
     * two and return false, and Partial details alone count zero.
     */
    public boolean hasUniqueExactMatch() {
        int numExact = 0;
        for (final MatchDetail detail : this.details) {
            if (detail.getMatchType() == MatchDetail.MatchType.Exact) {
                numExact++;
            }
        }
        return numExact == 1;
    }

    /**
     * Returns the first Exact detail in list order, or null, without checking that it is unique.
     */
    public MatchDetail getExactMatch() {
        for (final MatchDetail detail : this.details) {
            if (detail.getMatchType() == MatchDetail.MatchType.Exact) {
                return detail;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Each detail is preceded by a newline, so the output starts with one, and an empty result
        // gives an empty string.
        final StringBuffer s = new StringBuffer("");
        for (final MatchDetail detail : this.details) {
            s.append(DETAIL_SEPARATOR + detail);
        }
        return s.toString();
    }

    /**
     * @return the originalId
     */
    public String getOriginalId() {
        return this.originalId;
    }

    /**
     * @param originalId
     *            the originalId to set
     */
    public void setOriginalId(final String originalId) {
        this.originalId = originalId;
    }

    /**
     * True only when there is exactly one detail and it matched on primary_symbol; two
     * primary-symbol details give false.
     */
    public boolean isPrimarySymbolMatchOnly() {
        if (this.details.size() != 1) {
            return false;
        }
        final MatchDetail detail = this.details.get(0);
        return detail.isPrimarySymbolMatch();
    }

    public boolean isMarketAliveRejected() {
        return this.marketAliveRejected;
    }

    public boolean containsPrimarySymbolMatch() {
        for (final MatchDetail detail : this.details) {
            if (detail.isPrimarySymbolMatch()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same single-detail rule as isPrimarySymbolMatchOnly, but tests for a
     * normalized.Ticker match.
     */
    public boolean isAssetClassDelimiterMatch() {
        if (this.details.size() != 1) {
            return false;
        }
        final MatchDetail detail = this.details.get(0);
        return detail.isTickerNormalized();
    }
}
