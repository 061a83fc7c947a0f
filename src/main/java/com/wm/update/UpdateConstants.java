/*
 * Property keys that createUpdate looks up in an update's config properties, plus update file-name
 * constants; UpdateUtils reads them by implementing this interface.
 */
package com.wm.update;

import com.wm.util.MiscConstants;

public interface UpdateConstants extends MiscConstants {

    public static final String PK_UPDATE_PRODUCT_NAME        = "updateProductName";
    public static final String PK_UPDATE_PRODUCT_VERSION     = "updateProductVersion";
    public static final String PK_UPDATE_VOID_LIST           = "updateVoidList";
    public static final String PK_UPDATE_NAME                = "updateName";
    public static final String PK_UPDATE_PRECEDES_LIST       = "updatePrecedeList";
    /**
     * Update parses this as an int; a non-numeric value falls back to 3, which requires all three
     * version parts to match.
     */
    public static final String PK_UPDATE_VERSION_GRANULARITY = "updateVersionGranularity";
    
    public static final String UPDATES_SUFFIX                = ".updates";
    
    public static final String UPDATE_CONFIG_FILE_NAME       = "update.cnf";  // this MUST be at the top level of the jar
}
