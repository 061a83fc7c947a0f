package com.wm.update;

import com.wm.proxy.ProxyException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Searches the given directories (non-recursively) for "update" jar files, loads them, and creates Update objects from them.
 * Then resolves the updates into a full set of non-colliding updates in the proper order and then sets the results.
 * <p>
 * The resulting updates can be retrieved with getAppliedUpdateNames().
 */
public class UpdateLoader implements UpdateConstants {

   /**
    * Stays null until load() runs; getAppliedUpdateNames and getAppliedUpdateFiles then return
    * empty arrays.
    */
   private Update[] _resolvedUpdates;
   
   private String[] _updateDirPaths;
   private String _targetAppName;
   private String _targetAppVersion;
   private String[] _appVoidedUpdateNames;
   
   
   public UpdateLoader(String[] someUpdateDirPaths,
                       String theTargetAppName,
                       String theTargetAppVersion,
                       String[] someAppVoidedUpdates){

      _updateDirPaths = someUpdateDirPaths;
      _targetAppName = theTargetAppName;
      _targetAppVersion = theTargetAppVersion;
      _appVoidedUpdateNames = someAppVoidedUpdates;
   }
   
   public UpdateLoader(String anUpdateDirPath,
                       String theTargetAppName,
                       String theTargetAppVersion,
                       String[] someAppVoidedUpdateNames){
      this(new String[] {anUpdateDirPath}, 
            theTargetAppName,
            theTargetAppVersion,
            someAppVoidedUpdateNames);
   }
   
   /**
    * @param updateFiles      jar files to create Update objects from 
    */
   private Update[] buildUpdates(File[] updateFiles) throws ProxyException{
      if(updateFiles == null){
         return new Update[0];
      }
      
      ArrayList<Update> updates = new ArrayList<Update>(updateFiles.length);
      InputStream is = null;
      ZipFile zf = null;

      for (int i = 0; i < updateFiles.length; i++) {
    	 
         try {
            File f = updateFiles[i];
            
            // Skips null and missing entries and any name not ending in "jar"; the test has no
            // dot, so it is a plain suffix match.
            if(f == null || !f.exists() || !f.getName().endsWith("jar")){
               continue;
            }

            zf = new ZipFile(f);
            ZipEntry ze = zf.getEntry(UPDATE_CONFIG_FILE_NAME);
            
            // A jar without a top-level update.cnf is not an update. The continue still runs the
            // finally block, which closes zf.
            if(ze == null) {
               continue;
            }
            
            is = zf.getInputStream(ze);
            
            Properties p = new Properties();
            p.load(is);
            updates.add(UpdateUtils.createUpdate(p, f.getAbsolutePath()));
            
         } catch (IOException e) {
            
         	// One unreadable jar aborts the whole build; load() then ends with no updates rather
         	// than the ones already read.
         	throw new ProxyException(e, "IOException");
         } finally {
            // closing the zip file closes its entry stream too
            try {
               if (zf != null) zf.close();
            } catch (IOException e) {
               // the update is read by now, or its failure already thrown
            }
            // Cleared so that a later iteration skipped before a new ZipFile is opened does not
            // close this one again.
            zf = null;
         }
      }

      updates.trimToSize();
      return updates.toArray(new Update[updates.size()]);
   }
   
   /**
    * Any failure, such as a malformed version or a null target version, leaves an empty result
    * rather than a partial one.
    */
   public void load() {
      try {
         
    	  
    	Update[] updates = buildUpdates(getUpdateFiles());
        _resolvedUpdates = UpdateUtils.resolveUpdates(updates, _targetAppName, _targetAppVersion, _appVoidedUpdateNames);

      } catch(Exception e) {
        
         e.printStackTrace();
         _resolvedUpdates = new Update[0];
      }
   }
   
   public String[] getAppliedUpdateNames() {
      return UpdateUtils.getNames(_resolvedUpdates);
   }
   
   public String[] getAppliedUpdateFiles() {
      return UpdateUtils.getFilePaths(_resolvedUpdates);
   }
   
   /**
    * Preprocesses the update directory to get a list of update files
    */
   private File[] getUpdateFiles() {
	   
	  // With no directories configured there are no update files.
	  if(_updateDirPaths == null) return new File[0];
	  
      ArrayList<File> allUpdateFiles = new ArrayList<File>(10);
      
      for (int i = 0; i < _updateDirPaths.length; i++) {
    	  String dirPath = _updateDirPaths[i];
	      File dir = new File(dirPath);
	      
	      if(!dir.exists()|| !dir.isDirectory()){
	         continue;
	      }
	      
	      // listFiles gives no defined order, and that order is the starting order for
	      // sortByPrecedence. A directory named twice contributes its files twice.
	      File[] dirFiles = dir.listFiles();
	      for(int j = 0; j < dirFiles.length; j++){
	    	  allUpdateFiles.add(dirFiles[j]);
	      }   
      }

      return allUpdateFiles.toArray(new File[allUpdateFiles.size()]);
   }

}
