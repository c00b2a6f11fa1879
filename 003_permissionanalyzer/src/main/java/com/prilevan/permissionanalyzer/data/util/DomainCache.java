package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility for domain lookups
 */
public class DomainCache {
	
	private static final Logger logger = LoggerFactory.getLogger(DomainCache.class.getName());
	// domain id map
	private static final Map<String,Integer> domainIds = new HashMap();
	private static List<Domain> domains;
	// domain aliases
	private static final Map<String,String> aliases = new HashMap();
	// error prefix
        private static final String errorPrefix = decodeString(decodeChars(""));

	public static Integer getDomainId(String aDomain) {
		aDomain = aDomain.toUpperCase();
		try {
			// search cache of domain names
			if (domainIds.containsKey(aDomain)) {
				return domainIds.get(aDomain);
			}
			// rebuild the id map from a freshly loaded domain list
			domainIds.clear();
			List<Domain> domainList = loadDomains(true);
			for(Domain domain : domainList) {
				domainIds.put(domain.q(), domain.o());
			}
			if (domainIds.containsKey(aDomain)) {
				return domainIds.get(aDomain);
			}
			
			Domain domain = new Domain(aDomain);
			domain.n();
			domainIds.put(aDomain, domain.o());
			domainList.add(domain);
			return domain.o();
			
		} catch (DBException x) {
			logger.error(errorPrefix + aDomain, x);
		}
		
		return null;
	}
	
	public static void clear(){
		domainIds.clear();
		aliases.clear();
		domains = null;
	}

	/**
	 * Load a list with all domains. If the reload parameter is true then the list
	 * is reloaded.
	 * @param reload when true then the list is reloaded when
         * already present
	 * @return a list with all domains
	 * @throws DBException when a problem occurred loading the domains
	 */
	public static List<Domain> loadDomains(boolean reload) throws DBException {
		if (domains == null || reload) {
			domains = Domain.p();
		}
		return domains;
	}
	
	public static Domain findDomain(Integer aDomainId) throws DBException {
		for (Domain domain : loadDomains(false)) {
			if (domain.o().equals(aDomainId)) {
				return domain;
			}
		}
		return null;
	}
	
	public static Map<String,String> getAliases() {
		// return a reference, so it can be updated
		return aliases;
	}

    private static char[] decodeChars(String str){
        	char[] strChars = str.toCharArray();
    		if (strChars.length == 1) {
        		strChars[0] ^= (short)10;
        	}
        	return strChars;
	}

    private static String decodeString(char[] decodeStr){
        for(int i=0,k=0,l=decodeStr.length; i < l; i++, k = i%5){
            switch(k){
                case 3:
                	decodeStr[i] ^= (short)40;
                    break;
            case 2:
            	decodeStr[i] ^= (short)43;
                break;
            case 1:
            	decodeStr[i] ^= (short)26;
                break;
            case 0:
            	decodeStr[i] ^= (short)104;
                break;
            default:
            	decodeStr[i] ^= (short)10;
            }
        }
		return (new String(decodeStr)).intern();
    }

}
