/*
 * Pairs a MatchResult with a MatchInfo that says how it was found, and is built only through the
 * three static factories. shouldCheckIfAssetIsAlive tells callers whether the result still needs a
 * liveness check.
 */
package com.teltavo.resolver.asset;

public final class Match {

    private final MatchResult result;
    private final MatchInfo info;

    private Match(final MatchResult result, final MatchInfo info) {
        this.result = result;
        this.info = info;
    }

    public static Match exactMatch(final MatchResult result) {
        // An exact result whose single detail matched on primary_symbol counts as a primary-symbol
        // match; any other exact result counts as a same-day match.
        final MatchInfo info = (result.isPrimarySymbolMatchOnly()) ? MatchInfo.PRYMARY_SYMBOL_MATCH
                : MatchInfo.DAY_MATCH;
        return new Match(result, info);
    }

    public static Match otherDayMatch(final MatchResult result) {
        return new Match(result, MatchInfo.OTHER_DAY_MATCH);
    }

    public static Match noMatch() {
        return new Match(new MatchResult(), MatchInfo.NO_MATCH);
    }

    public MatchResult getResult() {
        return this.result;
    }

    public MatchInfo getMatchInfo() {
        return this.info;
    }

    public boolean shouldCheckIfAssetIsAlive() {
        return MatchInfo.OTHER_DAY_MATCH.equals(this.info) || MatchInfo.PRYMARY_SYMBOL_MATCH.equals(this.info);
    }
}
