package com.wm.update;

import com.wm.util.ClasspathUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Various geeky utility methods for resolving Updates.
 */
public class UpdateUtils implements UpdateConstants {
    
    public static final String VERSION_DELIM            = ".";
    public static final String ILLEGAL_VERSION_PREFIX   = "illegal version format: ";
    /**
     * Appended to each IllegalArgumentException from conditionVersionString.
     */
    public static final String VERSION_FORMAT           = "\"[major#]" + VERSION_DELIM + "[minor#]" + VERSION_DELIM + "[maintenance#]\" (all #s non-negative)";
    
    /**
     * Gathers the void names from a set of updates.
     */
    public static String[] getVoidNamesFromUpdates(Update[] updates) {
    
        // The capacity is only an initial size. Duplicates are kept, and updates that are
        // themselves voided still contribute. Each update's voids array must not be null.
        List<String> voidNames = new ArrayList<String>(updates.length * 2);  // a wag as to typical array size
        Update update = null;
        String vNames[] = null;
        
        for(int i = 0; i < updates.length; i++) {
        
            update = updates[i];
            vNames = update.getVoidsNames();
            
            for(int j = 0; j < vNames.length; j++){
                voidNames.add(vNames[j]);
            }
        }
        return voidNames.toArray(new String[voidNames.size()]);
    }
    
    public static String getUpdatesClasspath(Update[] updates) {
        
        // calc size? we'll just guess about it for now
        StringBuffer cpBuffer = new StringBuffer(Math.max(updates.length * 2 - 1, 0));
        
        // Paths are joined with PATH_SEPARATOR and no trailing separator; no updates give an empty
        // string. The initial capacity is a guess and the buffer grows as needed.
        for(int i = 0; i < updates.length; i++){
            
            cpBuffer.append(updates[i].getFilePath());
            
            if(i != updates.length - 1){
                cpBuffer.append(PATH_SEPARATOR);
            }
        }
        return cpBuffer.toString();
    }
    
    public static String[] getFilePaths(Update[] updates) {
        // A null array yields an empty result, which getAppliedUpdateFiles relies on before load()
        // has run.
        if (updates == null) {
            return new String[0];
        }
        
        String[] names = new String[updates.length];
        
        for(int i = 0; i < updates.length; i++) {
        	
            names[i] = updates[i].getFilePath();
        }
        
        return names;
    }
    
    public static String[] getFileNames(List updates){
        if (updates == null) {
            return new String[0];
        }
        String[] names = new String[updates.size()];
        for (int i = 0; i < updates.size(); i++) {
            names[i] = ((Update) updates.get(i)).getFileName();
        }
        return names;
    }
    
    public static String[] getFilePaths(List updates){
        if (updates == null) {
           return new String[0];
        }
        String[] names = new String[updates.size()];
        for (int i = 0; i < updates.size(); i++) {
            names[i] = ((Update) updates.get(i)).getFilePath();
        }
        return names;
     }
    
    public static String[] getFileNames(Update[] updates) {

        if(updates == null) {
            return new String[0];
        }
        
        String[] names = new String[updates.length];
        
        for(int i = 0; i < updates.length; i++) {
        
            names[i] = updates[i].getFileName();
        }
        return names;
    }

    public static Update createUpdate(Properties updateCnfProperties, String updateFilePath) {

        String updateName               = updateCnfProperties.getProperty(PK_UPDATE_NAME, "none");
        // A missing product name defaults to "none", which verifyVersions matches only against an
        // application named "none".
        String updateTargetAppName      = updateCnfProperties.getProperty(PK_UPDATE_PRODUCT_NAME, "none");
        // A missing version defaults to "0.0.0" and a missing granularity to "3", so such an
        // update only fits an application version of 0, 0.0 or 0.0.0.
        String updateVersionFor         = updateCnfProperties.getProperty(PK_UPDATE_PRODUCT_VERSION, "0.0.0");
        String updateVoids              = updateCnfProperties.getProperty(PK_UPDATE_VOID_LIST, "none");
        String updatePrecedes           = updateCnfProperties.getProperty(PK_UPDATE_PRECEDES_LIST, "none");
        String versionGranularity       = updateCnfProperties.getProperty(PK_UPDATE_VERSION_GRANULARITY, "3");

        return new Update(updateName,
                updateFilePath,
                updateTargetAppName, 
                updateVersionFor,
                ClasspathUtils.parseClasspath(updatePrecedes),
                ClasspathUtils.parseClasspath(updateVoids),
                versionGranularity);
    }
    
   /**
    * Returns the names of a list of Update objects.
    */
   public static String[] getNames(List updates) {
      if (updates == null) {
          return new String[0];
      }
      String[] names = new String[updates.size()];
      for (int i = 0; i < updates.size(); i++) {
          names[i] = ((Update) updates.get(i)).getName();
      }
      return names;
  }
    
  public static String[] getNames(Update[] updates) {
      // A null array yields an empty result, which getAppliedUpdateNames relies on before load()
      // has run.
      if (updates == null) {
          return new String[0];
      }
      String[] names = new String[updates.length];
      for (int i = 0; i < updates.length; i++) {
          names[i] = updates[i].getName();
      }
      return names;
  }
    
    /**
     * Returns a list of updates, currently as an array.  It's the same as updates, less the updates whose file names 
     * are voided by any of the given updates.
     */
    public static Update[] removeVoidedUpdates(Update[] updates, String[] targetAppVoidList) {
    
        if(updates == null){
            throw new IllegalArgumentException("updates");
        }
        
        ArrayList<Update> validUpdates = new ArrayList<Update>(updates.length);
        // Voiding matches file names, not update names. Voids come from every input update,
        // including ones that are themselves voided, and an update may void itself.
        String[] voidedNames = getVoidNamesFromUpdates(updates);
        
        String updateName = null;
        String voidName = null;
        Update update = null;
        int addToIndx = 0;
        
        outerloop: for(int i = 0; i < updates.length; i++) {
        	
            update = updates[i];
            updateName = update.getFileName();
            
            // The application's own void list is matched against file names too; a null list voids
            // nothing.
            if (targetAppVoidList != null && Arrays.asList(targetAppVoidList).contains(updateName)) {
                continue;
            }
            
            for (int j = 0; j < voidedNames.length; j++) {
            
                voidName = voidedNames[j];
                if (updateName.equals(voidName)) {
                    
                    continue outerloop;
                }
            }
            
            // addToIndx always equals the list size, so this appends and keeps the input order.
            validUpdates.add(addToIndx, update);
            addToIndx++;
            
            // clear out loop vars
            voidName = null;
        }
        
        validUpdates.trimToSize();
        return validUpdates.toArray(new Update[validUpdates.size()]);
        
    }
    
    /**
     * The big daddy, the primo sausage meat grinder, the master of all that is bloody:
     * <li>determines which updates are allowed to be installed, i.e. not voided and correct version 
     * <li>orders the surviving updates according to preceds list
     * <li>returns an array of ordered, non-colliding updates
     * <p>
     */
    public static Update[] resolveUpdates(Update[] updates, 
                                          String applicationName,
                                          String applicationVersion,
                                          String[] applicationVoidList){
        
        
        if(updates == null) {
            return new Update[0];
        }
        Update[] resolvedUpdates = updates;
        // Order matters: filtering by version first means only compatible updates take part in
        // ordering and voiding, and voiding last removes entries without disturbing the order of
        // the rest. A null applicationVersion throws here once updates is non-null.
        resolvedUpdates = verifyVersions(resolvedUpdates, applicationName, applicationVersion);
        resolvedUpdates = sortByPrecedence(resolvedUpdates);
        resolvedUpdates = removeVoidedUpdates(resolvedUpdates, applicationVoidList);
        
        return resolvedUpdates;
    }
    
    public static Update[] sortByVersion(Update[] someUpdates){
        
        throw new java.lang.UnsupportedOperationException("Method sortByVersion() not yet implemented.");
    }
    
    public static Update[] sortByName(Update[] someUpdates){
        
        throw new java.lang.UnsupportedOperationException("Method sortByName() not yet implemented.");
    }
    
    /**
     * Sorts updates in order required to resolve the "precedes" links
     */
    public static Update[] sortByPrecedence(Update[] someUpdates){

        // orderedUpdates and synchedNameList must stay index-aligned; the name list is rebuilt
        // after every move.
        List<Update> orderedUpdates     = new ArrayList<Update>(Arrays.asList(someUpdates));
        List<String> synchedNameList    = new ArrayList<String>(Arrays.asList(getFileNames(someUpdates)));
        Map precedesMap                 = makePrecedesMap(someUpdates);
        
        String[] precedesList;
        String updateName;
        int updateNameIndex;
        // Starts true so the first pass runs; with no updates no pass runs and an empty array is
        // returned.
        boolean moved = true;
        
        // passes repeat until nothing moves; a cycle of precedes links ends after one pass per update
        for (int pass = 0; moved && pass < someUpdates.length; pass++) {
        moved = false;
        // Iterates the input order, not the current order; only orderedUpdates is rearranged.
        for (int j = 0; j < someUpdates.length; j++) {
            
            Update update = someUpdates[j];
            updateName = update.getFileName();
            // Keys are Update instances, and Update does not override equals, so lookup is by
            // identity.
            precedesList = (String[]) precedesMap.get(update);
            
            if(precedesList != null){
                
                for (int k = 0; k < precedesList.length; k++) {

                    String precedesName = precedesList[k];
                    
                    // check for updates that precede (or say they precede) themselves
                    if(precedesName.equals(update.getName())){  
                        continue;
                    }
                    
                    // check for updates that precede nonexistent updates
                    if(synchedNameList.indexOf(precedesName) == -1){
                        continue;
                    }
                    
                    // Precedes names are looked up among file names, not update names.
                    int precedeNameIndex = synchedNameList.indexOf(precedesName);
                    updateNameIndex = synchedNameList.indexOf(updateName);
                    
                    // reorder updates list
                    // this can put the update ahead of one that must precede it,
                    // which a later pass moves ahead again
                    if (updateNameIndex > precedeNameIndex) {
                        
                        // Inserting at precedeNameIndex shifts the old entry one place right,
                        // hence the +1. E.g. [A,B,C] with C preceding A: the insert gives
                        // [C,A,B,C], and removing index 3 gives [C,A,B].
                        orderedUpdates.add(precedeNameIndex, update);
                        orderedUpdates.remove(updateNameIndex + 1);
                        synchedNameList = new ArrayList<String>(Arrays.asList(getFileNames(orderedUpdates)));
                        moved = true;
                    }
                }
            }
        }
        }
        
        return orderedUpdates.toArray(new Update[orderedUpdates.size()]);
    }
    
    /**
     * Returns a list of updates whose version targets are compatible with the specified application, i.e. whose names 
     * and versions compare as compatible with the product versioning scheme.
     */
    public static Update[] verifyVersions(Update[] potentialUpdates,
                                          String applicationName,
                                          String applicationVersion) {
        
        if (potentialUpdates == null) {
            return new Update[0];
        }

        if (applicationVersion == null) {
            throw new IllegalArgumentException("applicationVersion");
        }
        
        ArrayList<Update> verifiedUpdates = new ArrayList<Update>(potentialUpdates.length);
        // A null application name matches only updates whose product name is the empty string.
        String targetProductName = applicationName == null? "" : applicationName;
        
        for (int i = 0; i < potentialUpdates.length; i++) {
            
            Update update = potentialUpdates[i];
            String updateProductName = update.getApplicationNameFor();
            int versionGranularity = update.getVersionGranularity();
            
            boolean namesMatch = targetProductName.equals(updateProductName);
            // A malformed version on either side throws IllegalArgumentException and ends the
            // whole verification.
            boolean versionsCompatible = versionsCompatible(applicationVersion, update.getApplicationVersionFor(), versionGranularity);
            
            if (namesMatch && versionsCompatible) {
                
                verifiedUpdates.add(update);
            }
        }
        return verifiedUpdates.toArray(new Update[verifiedUpdates.size()]);
    }
    
    /**
     * Decides whether a given update of theUpdateVersion is compatible with a given theTargetProductVersion. Both 
     * versions are zero filled to major.minor.maintenance form, then compared down to the given granularity.
     *
     * @param theTargetProductVersion
     *          The version number of the target product
     * @param theUpdateVersion
     *          The version number of the update
     * @param theVersionGranularity
     *          The number of version parts that must be equal.  The supported granularities are 1, 2, or 3 
     *          and are designated as follows:
     *                <ul>  
     *                <li>1 - major upgrade.  
     *                <li>2 - minor upgrade.
     *                <li>3 - fixes/patches.  
     *                </ul>
     *          Any other granularity is never compatible.
     * @return true if compatible
     */
    public static boolean versionsCompatible(String theTargetProductVersion,
                                             String theUpdateVersion,
                                             int theVersionGranularity) {

        boolean versionOk = false;
        
        // After conditioning, both strings hold exactly three tokens, so the nextToken calls below
        // cannot run out.
        String targetProductVersion = conditionVersionString(theTargetProductVersion);
        String updateVersion = conditionVersionString(theUpdateVersion);
        StringTokenizer product_tknzr = new StringTokenizer(targetProductVersion, VERSION_DELIM);
        StringTokenizer update_tknzr = new StringTokenizer(updateVersion, VERSION_DELIM);
        
        String productMajor = product_tknzr.nextToken();
        String productMinor = product_tknzr.nextToken();
        String productMaint = product_tknzr.nextToken();
        
        String updateMajor = update_tknzr.nextToken();
        String updateMinor = update_tknzr.nextToken();
        String updateMaint = update_tknzr.nextToken();
        
        // Parts are compared as text, so "07" and "7" differ even though both parse to 7. E.g.
        // 7.1.3 against 7.1 (conditioned to 7.1.0) is compatible at granularity 1 or 2, not 3.
        switch (theVersionGranularity) {

        // just major needs to be equal
        case 1:  versionOk = productMajor.equals(updateMajor);
                 break;

        // major and minor need to be equal
        case 2: versionOk = productMajor.equals(updateMajor) && productMinor.equals(updateMinor);
                break;
        
        // all three have to be equal
        case 3: versionOk = (productMajor.equals(updateMajor) && productMinor.equals(updateMinor) && productMaint.equals(updateMaint));
                break;
        
        default: versionOk = false;
        }
        
        return versionOk;
    }
    
    /**
     * Zero fills missing bits. Throws<pre>IllegalArgumentException</pre> on badly formed or negative version numbers.
     * Examples of conditioned version strings:
     * <p>
     * <pre> in          out
     *       2          2.0.0
     *       7.0        7.0.0
     *       2.0.7      2.0.7
     *       0.0.0      0.0.0
     *       7..        7.0.0
     *       7.1        7.1.0
     * </pre>
     * @param aVersionNumber
     * @return the version in major.minor.maintenance form
     */
    private static String conditionVersionString(String aVersionNumber) {
        
        String version = aVersionNumber;
        
        String majorReleaseNumber = "0";
        String minorReleaseNumber = "0";
        String maintReleaseNumber = "0";
        
        // StringTokenizer drops empty tokens, so "7.." and ".7" both count one token and become
        // 7.0.0; four or more parts, or none, are rejected.
        StringTokenizer tknzr = new StringTokenizer(version, VERSION_DELIM);
        int tokenCount = tknzr.countTokens();
        
        // if version is in MAJOR format
        if(tokenCount == 1){
            majorReleaseNumber = tknzr.nextToken();
            
            
        } else if (tokenCount == 2) {
            
            majorReleaseNumber = tknzr.nextToken();
            minorReleaseNumber = tknzr.nextToken();
            
            // if version is in MAJOR.MINOR.MAINTENANCE format already
        } else if (tokenCount == 3) {
            
            majorReleaseNumber = tknzr.nextToken();
            minorReleaseNumber = tknzr.nextToken();
            maintReleaseNumber = tknzr.nextToken();
            
        } else {
            throw new IllegalArgumentException(ILLEGAL_VERSION_PREFIX + "\"" + version + "\"; "+VERSION_FORMAT);
        }
        
        try {
            // Parsing only validates; the original token text is what gets returned. A part beyond
            // int range fails parsing and is rejected.
            int major = Integer.parseInt(majorReleaseNumber);
            int minor = Integer.parseInt(minorReleaseNumber);
            int maint = Integer.parseInt(maintReleaseNumber);
            
            // error on negative version numbers
            if (major < 0 || minor < 0 || maint < 0) {
                throw new IllegalArgumentException(ILLEGAL_VERSION_PREFIX + "\"" + version + "\"; "+VERSION_FORMAT);
            }
            
        } catch (NumberFormatException nfe) {
            throw new IllegalArgumentException(ILLEGAL_VERSION_PREFIX + "\"" + version + "\"; "+VERSION_FORMAT);
        }
        
        StringBuffer sb = new StringBuffer();
        sb.append(majorReleaseNumber);
        sb.append(VERSION_DELIM);
        sb.append(minorReleaseNumber);
        sb.append(VERSION_DELIM);
        sb.append(maintReleaseNumber);
        
        return sb.toString();
    }

    /**
     * Returns a Map with the keys being an Update and the values being a String array of the names of the other 
     * updates that Update precedes.
     */
    public static Map makePrecedesMap(Update[] updates){
        // A raw map whose values are String arrays.
        if(updates == null){
            return new HashMap();
        }
        Map<Update, String[]> updateToPrecedesMap = new HashMap<Update, String[]>();
        String[] precedesNames = null;
        
        for(int i = 0; i < updates.length; i++) {
            
            precedesNames = updates[i].getPrecedesNames();
            // Updates with a null precedes array get no entry, so sortByPrecedence finds no list
            // for them.
            if(precedesNames != null){
                updateToPrecedesMap.put(updates[i], precedesNames);
            }
            precedesNames = null;
        }
        return updateToPrecedesMap;
    }
    
    public static void printUpdateFilePaths(Update[] updates){

        if(updates != null) {

            for (int i = 0; i < updates.length; i++) {

                System.out.println("\t" + updates[i].getFilePath());
            }
        }
    }    
}
