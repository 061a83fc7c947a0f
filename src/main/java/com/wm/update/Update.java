package com.wm.update;

import java.io.File;

/**
 * A data structure to represent an Update.  An update includes a file name, plus meta data specifying the 
 * product and version that it applies to, and the names of other updates it precedes or voids.
 */
class Update {

   private String _name;
   private String _filePath;
   private String _fileName;
   private String[] _voidsNames;
   private String[] _precedesNames;
   private String _targetApplicationVersion;
   private String _targetApplicationName;
   private int _versionGranularity;
   
   public Update(String aName, 
                 String aFilePath, 
                 String theTargetAppName, 
                 String theTargetAppVersion, 
                 String[] somePrecedesNames,
                 String[] someVoidsNames,
                 String theVersionGranularity) {
      
      _name = aName;
      _filePath = aFilePath;
      _targetApplicationName = theTargetAppName;
      _targetApplicationVersion = theTargetAppVersion;
      _precedesNames = somePrecedesNames;
      _voidsNames = someVoidsNames;
      // Keeps the text after the last platform separator; with none, lastIndexOf gives -1 and the
      // whole path is kept. E.g. "/u/a.jar" becomes "a.jar" where the separator is '/'.
      _fileName = aFilePath.substring(aFilePath.lastIndexOf(File.separatorChar) + 1);
      
      try{
         // A null or non-numeric value falls back to 3, the strictest granularity.
         _versionGranularity = Integer.parseInt(theVersionGranularity);
      } catch (NumberFormatException nfe) {
         // will use default of three
         _versionGranularity = 3;
      }
   }
   
   public String getFileName() {
      return _fileName;
   }
   
   public String getFilePath() {
      return _filePath;
   }
   
   public String getName(){
      return _name;
   }

   /**
    * The arrays are returned as held, so changes made by a caller show in this Update.
    */
   public String[] getVoidsNames(){
      return _voidsNames;
   }
   
   public String[] getPrecedesNames(){
      return _precedesNames;
   }
   
   public String getApplicationNameFor() {
      return _targetApplicationName;
   }
   
   public String getApplicationVersionFor() {
      return _targetApplicationVersion;
   }
   
   public int getVersionGranularity(){
      return _versionGranularity;
   }
   
}
