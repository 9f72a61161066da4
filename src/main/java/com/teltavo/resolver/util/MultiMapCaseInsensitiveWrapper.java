/*
 * Copies a Guava multimap with every key upper-cased, so lookups in any letter case reach the same
 * value list. Keys that differ only by case merge into one list, with values kept in their
 * iteration order.
 */
package com.teltavo.resolver.util;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A multimap wrapper that transforms keys to upper case in order to find entries case insensitive.
 */
public class MultiMapCaseInsensitiveWrapper<V>
{
    private final ArrayListMultimap<String, V> multiMap = ArrayListMultimap.create();
    
    public MultiMapCaseInsensitiveWrapper( ArrayListMultimap<String, V> initialMap )
    {
        for ( Map.Entry<String, V> eachEntry : initialMap.entries() )
        {
            // A null key in the source map throws here, because toUpperCase is called on it.
            multiMap.put( eachEntry.getKey().toUpperCase(), eachEntry.getValue() );
        }
    }

    public List<V> get( String key )
    {
        if ( StringUtils.isEmpty( key ) )
        {
            return Lists.newArrayList();
        }

        // Guava returns a live view that is empty for unknown keys and writes through to the
        // wrapped multimap.
        return multiMap.get( key.toUpperCase() );
    }

    public boolean isEmpty()
    {
        return multiMap.isEmpty();
    }
}
