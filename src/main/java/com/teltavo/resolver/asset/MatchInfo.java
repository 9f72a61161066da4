/*
 * Kinds of match outcome; Match reads them to decide whether a liveness check is needed.
 */
package com.teltavo.resolver.asset;

public enum MatchInfo {
    DAY_MATCH, OTHER_DAY_MATCH, PRYMARY_SYMBOL_MATCH, NO_MATCH;
}
