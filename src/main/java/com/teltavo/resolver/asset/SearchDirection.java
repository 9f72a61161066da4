package com.teltavo.resolver.asset;

/**
 * Which days around the requested date are probed: earlier ones, later ones, or both.
 */
public enum SearchDirection {
    BACKWARD, FORWARD, BOTH;
}
