// Stand-in for the host application's PropertyUtilities: typed access to the user properties.
package org.freehep.application;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class PropertyUtilities
{
    // A missing or unparsable value gives the default.
    public static String getString(Properties properties, String key, String def)
    {
        return properties.getProperty(key, def);
    }

    public static int getInteger(Properties properties, String key, int def)
    {
        try
        {
            return Integer.parseInt(properties.getProperty(key));
        }
        catch (NumberFormatException x)
        {
            return def;
        }
    }

    public static boolean getBoolean(Properties properties, String key, boolean def)
    {
        String value = properties.getProperty(key);
        return "true".equals(value) || (def && !"false".equals(value));
    }

    public static void setString(Properties properties, String key, String value)
    {
        properties.setProperty(key, value);
    }

    public static void setBoolean(Properties properties, String key, boolean value)
    {
        properties.setProperty(key, String.valueOf(value));
    }

    // A collection is kept as its size under the key, and its items under key.0, key.1, ...
    public static Collection getStringCollection(Properties properties, String key, Collection def)
    {
        int size = getInteger(properties, key, -1);
        if (size < 0)
            return def;
        List list = new ArrayList();
        for (int i = 0; i < size; i++)
            list.add(properties.getProperty(key + "." + i, ""));
        return list;
    }

    public static void setStringCollection(Properties properties, String key, Collection items)
    {
        properties.setProperty(key, String.valueOf(items.size()));
        int i = 0;
        for (Iterator it = items.iterator(); it.hasNext(); i++)
            properties.setProperty(key + "." + i, String.valueOf(it.next()));
        // Items left from a longer list go, so that none of them comes back.
        while (properties.remove(key + "." + i++) != null);
    }
}
