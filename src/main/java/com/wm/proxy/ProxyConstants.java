/*
 * Holds the string constants shared by the proxy classes: file extensions, URL scheme prefixes,
 * the "none" sentinel, and property keys. The application.* keys are read by
 * ApplicationProperties; the update* keys name update metadata.
 */
package com.wm.proxy;

/**
 *
 * <code>ProxyConstants</code> are common constants used by the proxy classes.
 */
public interface ProxyConstants extends com.wm.util.MiscConstants
{
    public static final java.lang.String SS_JAR = "jar";
    public static final java.lang.String SS_ZIP = "zip";
    public static final java.lang.String SS_CLASS = "class";
    /**
     * Read from the "classpath.separator" system property when the interface is initialized; it is
     * null if that property is unset.
     */
    public static final java.lang.String SS_CLASSPATH_SEPARATOR = System.getProperty("classpath.separator");
    public static final java.lang.String SS_URL_SCHEME_GOPHER = "gopher:";
    public static final java.lang.String SS_URL_SCHEME_FILE = "file:";
    public static final java.lang.String SS_URL_SCHEME_HTTP = "http:";
    /**
     * Matches the single space that getMainMethodParams splits on.
     */
    public static final java.lang.String SS_MAIN_PARAMS_DELIM = " ";
    /**
     * Default that getApplicationName and getApplicationVersion return for a missing key.
     */
    public static final java.lang.String SS_NONE = "none";
    public static final java.lang.String SS_UPDATE_CONFIG_FILE_NAME = "update.cnf";



    public static final java.lang.String PK_UPDATE_NAME = "updateName";
    public static final java.lang.String PK_UPDATE_PRODUCT_NAME = "updateProductName";
    public static final java.lang.String PK_UPDATE_PRODUCT_VERSION = "updateProductVersion";
    public static final java.lang.String PK_UPDATE_PRODUCT_VOID_LIST = "updateVoidList";

    public static final java.lang.String PK_CLASSPATH = "application.classpath";
    public static final java.lang.String PK_PRODUCT_DIRECTORY = "application.productDirectory";
    public static final java.lang.String PK_MAIN_METHOD_PARAMS = "application.mainMethodParams";
    public static final java.lang.String PK_NAME = "application.name";
    public static final java.lang.String PK_VERSION = "application.version";
    /**
     * Its value is a ';'-separated list split by getUpdateVoidList.
     */
    public static final java.lang.String PK_UPDATE_VOID_LIST = "application.updateVoidList";
}
