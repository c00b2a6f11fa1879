package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainCache
{
    private final static Logger logger = LoggerFactory.getLogger(DomainCache.class.getName());

    private static final Map<String, Integer> idByName = new HashMap<String, Integer>(); // Domain ID by Domain name
    private static final Map<String, String> settings = new HashMap<String, String>();  // Settings
    private static List<Domain> domainList = null;  // All domains in the cache

    private static final String errorPrefix = decodeXor(toXorChars(""));

    /**
     * Convenience routine
     *
     * @param domain The domain name
     * @return the domain id, or null on database access error
     */
    public static Integer getIdByName(String domain)
    {
        Integer id = null;
        String domainName = domain.toUpperCase();
        try
        {
            // If the domain exists in the cache, return its key
            if (idByName.containsKey(domainName))
                id = idByName.get(domainName);

            // If not, update the domain map for all of them and try again...
            else
            {
                idByName.clear();
                for (Domain d : loadDomains(true))
                    idByName.put(d.getName(), d.getId());

                if (idByName.containsKey(domainName))
                    id = idByName.get(domainName);

                // If the domain still doesn't exist, create it
                else
                {
                    Domain d = new Domain(domainName);
                    d.save();

                    idByName.put(domainName, d.getId());

                    id = d.getId();
                    domainList.add(d); // Add to domain list
                }
            }
        }
        catch (DBException e)
        {
            logger.error(errorPrefix + domainName, e);
        }
        return id;
    }

    /**
     * Clear all objects from the domain cache.
     */
    public static void clearCache()
    {
        idByName.clear();
        settings.clear();
        domainList = null;
    }

    /**
     * Load all domains into the cache.
     *
     * @throws DBException on database access error
     */
    public static List<Domain> loadDomains(boolean forceReload) throws DBException
    {
        if (domainList == null || forceReload)
            domainList = Domain.findAll();

        return domainList;
    }

    /**
     * Return a id found in the domain collection that
     * matches the database id.
     *
     * @param id The database id to search for
     * @return the domain object or null if not found
     * @throws DBException on database access error
     */
    public static Domain findDomain(Integer id) throws DBException
    {
        Domain result = null;
        for (Domain d : loadDomains(false))
        {
            if (d.getId().equals(id))
            {
                result = d;
                break;
            }
        }
        return result;
    }

    /**
     * Return the settings map.
     *
     * @return the current settings
     */
    public static Map<String, String> getSettings()
    {
        return settings;
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1) chars[0] ^= 45;
        return chars;
    }

    private static String decodeXor(char[] chars)
    {
        for (int i = 0, n = chars.length; n > i; i++)
            chars[i] = (char)(chars[i] ^ switch(i % 5)
            {
                case 0 -> 107;
                case 1 -> 108;
                case 2 -> 64;
                case 3 -> 97;
                default -> 45;
            });
        return new String(chars).intern();
    }
}
