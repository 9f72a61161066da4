/*
 * Loads every currency from the data controller once, at construction, into a map keyed by
 * upper-cased id, and answers lookups by id regardless of case. Currencies added to the controller
 * afterwards are not seen by an existing instance.
 */
package com.teltavo.resolver;

import com.teltavo.idatacontroller.IDataController;
import com.teltavo.model.currency.Currency;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class CurrencyResolver {
    
    private static final Logger LOG = Logger.getLogger(CurrencyResolver.class);
    private Map<String, Currency> supportedCurrenciesMap = null;
    
    public CurrencyResolver(IDataController dataController) {
        populateCurrencyMap(dataController);
    }
    
    /**
     * Keys are stored upper-cased, as getCurrencyFor upper-cases its argument, so lookups ignore
     * case.
     */
    private void populateCurrencyMap(IDataController dc) {
        Set<Currency> cSet = dc.getCurrencySet();
        // An empty set is allowed: a warning is logged, the map stays empty, and every later
        // lookup returns null.
        if(cSet.isEmpty()) {
            LOG.warn("No currency data loaded, no currencies will be resolvable until currency data is loaded.");
        }
        supportedCurrenciesMap = new HashMap<String, Currency>();
        for(Currency c : cSet) {
            supportedCurrenciesMap.put(c.getID().toUpperCase(), c);
        }
    }
    
    public Currency getCurrencyFor(String currencyId) {
        if(currencyId == null) {
            return null;
        }
        return supportedCurrenciesMap.get(currencyId.toUpperCase());
    }
    
    /**
     * The output keeps the input order and length. Unknown or null ids yield null entries, and a
     * null array yields an empty list.
     */
    public List<Currency> getCurrenciesFor(String[] currencyIds) {
        List<Currency> retList = new ArrayList<Currency>();
        if(currencyIds != null) {
            for(String currency : currencyIds) {
                retList.add(getCurrencyFor(currency));
            }
        }
        return retList;
    }

}
