/*
 * Reads typed settings for a proxied application from a Properties map under the PK_ keys. The
 * classpath and product directory getters return null when an entry is missing or is not a String.
 * The list getters split a string into an array and return an empty array instead of null. The
 * update directory and update files are derived from the product directory plus "updates".
 */
package com.wm.proxy;

import com.wm.util.ClasspathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Properties describing a proxied application: classpath, product directory,
 * main method parameters, name, version and update settings.
 */
@SuppressWarnings("unchecked")
public class ApplicationProperties
    extends 
        Properties
    implements 
        ProxyConstants
{
    public ApplicationProperties()
    {
    }

    public String getClasspath()
    {
        Object cp = get(PK_CLASSPATH);
        // get bypasses the Properties defaults that getProperty would consult, and instanceof is
        // already false for null.
        if (cp != null && cp instanceof String)
        {
            return (String)cp;
        }
        return null;
    }

    public String[] getMainMethodParams()
    {
        Object args = get(PK_MAIN_METHOD_PARAMS);
        if ((args != null) && (args instanceof String))
        {
            // Runs of spaces collapse, so "-a  b" gives ["-a", "b"].
            StringTokenizer stringTknzr = new StringTokenizer((String)args, " ");
            List<String> argsList = new ArrayList<String>();
            while(stringTknzr.hasMoreTokens())
            {
                argsList.add(stringTknzr.nextToken());
            }
            return  argsList.toArray(new String[argsList.size()]);
        }
        return new String[0];
    }

    public String getProductDir()
    {
        Object pd = get(PK_PRODUCT_DIRECTORY);
        if (pd != null && pd instanceof String)
        {
            return (String)pd;
        }
        return null;
    }

    public String getUpdatesClasspath()
    {
        return ClasspathUtils.getClasspathFromFiles(getUpdateFiles());
    }

    public String getUpdateDir()
    {
        // With no product directory set, concatenation yields a path starting with "null".
        return getProductDir() + File.separator + "updates";
    }

    public File[] getUpdateFiles()
    {
        String updatesDir = getProductDir() + File.separator + "updates";
        File f = new File(updatesDir);
        // listFiles returns null when the directory is missing or not a directory.
        return f.listFiles();
    }

    public String getApplicationName()
    {
        // Returns SS_NONE, "none", when the key is absent.
        return this.getProperty(PK_NAME, SS_NONE);
    }

    public String getApplicationVersion()
    {
        return this.getProperty(PK_VERSION, SS_NONE);
    }

    public String[] getUpdateVoidList()
    {
        String o = this.getProperty(PK_UPDATE_VOID_LIST);
        if (o == null)
        {
            return new String[0];
        }
        // A value of only whitespace also gives an empty array.
        if (o.trim().equals(""))
        {
            return  new String[0] ;
        }
        // Empty tokens are dropped, so "a;;b" gives ["a", "b"].
        StringTokenizer stringTknzr = new StringTokenizer(o, ";");
        ArrayList<String> argsList = new ArrayList<String>();
        while (stringTknzr.hasMoreTokens())
        {
            argsList.add(stringTknzr.nextToken());
        }
        return  argsList.toArray(new String[argsList.size()]) ;
        
    }
}
