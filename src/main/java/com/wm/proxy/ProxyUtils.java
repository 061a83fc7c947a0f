package com.wm.proxy;

/**
 * Static checks that the arguments for a registered method fit its declared parameter types before
 * it is invoked.
 */
public class ProxyUtils {
   

    /**
     * Does a brute force comparison between the passed in params and the required params.<br>
     * <br>
     * Algorithm:
     * <ol>
     * <li>An unregistered method is never valid.</li>
     * <li>Load all required param class types for a method from the registry (getParameterTypes()).</li>
     * <li>If the instances are null and no params are required it's considered valid.</li>
     * <li>If the counts differ, or only one side has params, it's invalid.</li>
     * <li>Otherwise verify each non-null instance is an instance of the required class.</li>
     * </ol>
     * 
     * @param aRegisteredMethodName
     *           Name of the method the caller would like invoked
     * @param aMethodRegistry
     *           Object containing registered method information
     * @param someParamInstances
     *           The instances that the caller's intention is to use for invocation
     * 
     * @return true if the method's parameter info matches required param info
     * @throws ProxyException if a required parameter type cannot be loaded
     */
    public static boolean paramsAreValid(String aRegisteredMethodName, MethodRegistry aMethodRegistry,
       Object[] someParamInstances) throws ProxyException {
       // Never invoke an unregistered method
       if (!aMethodRegistry.hasRegisteredMethod(aRegisteredMethodName))
          return false;
       
       // make sure we have param lists we can do brute force comparisons on
       try {

          // A ClassNotFoundException from loading the types is wrapped in a ProxyException below.
          // A null result is treated the same as an empty one throughout.
          Class[] requiredParamClasses = aMethodRegistry.getParameterTypes(aRegisteredMethodName);
            
          // Anything goes here, some methods take no params
          if (someParamInstances == null && (requiredParamClasses == null || requiredParamClasses.length == 0)) {
             // An empty argument array with no required types falls through the checks below and
             // also ends as valid.
             return true;
          }
            
          String errMsg = null;
            
          // if we have some params specified but the list is empty that's bad
          // if we have no params specified but the list is not empty that's bad
          if (requiredParamClasses != null && someParamInstances != null
                  && requiredParamClasses.length != someParamInstances.length) {
             // Both arrays are non-null here; e.g. 2 required types and 3 arguments fails. The
             // branches below handle a null array on either side.
             errMsg = "Parameter validation error: # of required params not equal to # of params passed into "
                     + aRegisteredMethodName;
             System.err.println(errMsg);
             return false;

          } else if ((requiredParamClasses == null || requiredParamClasses.length == 0)
                  && (someParamInstances != null && someParamInstances.length > 0)) {

             // Only reachable when the required types are null, since a non-null empty array with
             // arguments already failed the count check above.
             errMsg = "Parameter validation error: cannot invoke " + aRegisteredMethodName
                     + " with with parameters";
             System.err.println(errMsg);
             return false;

          } else if (someParamInstances == null && requiredParamClasses != null
                  && requiredParamClasses.length > 0) {

             // A null argument array against one or more required types gets the same count
             // message.
             errMsg = "Parameter validation error: # of required params not equal to # of params passed into "
                     + aRegisteredMethodName;
             System.err.println(errMsg);
             return false;
            
          } else if ((someParamInstances != null) && (requiredParamClasses != null)) {
                
             // for every parameter specified
             for (int j = 0; j < someParamInstances.length; j++) {
            
                Object o = someParamInstances[j];
                boolean invalidType;
                boolean equal;
                
                // null instances can match any type, so they are not checked
                if(o != null){      

                   // an instance may be a subtype or implementation of the required param type and is
                   // still a valid parameter, so check assignability rather than class equality
                   // a primitive type is given as its wrapper, which Method.invoke unboxes
                   Class required = java.lang.invoke.MethodType.methodType(requiredParamClasses[j]).wrap().returnType();
                   // isInstance on a primitive class is always false, so int.class must become
                   // Integer.class first; reference types pass through wrap unchanged.
                   invalidType = !required.isInstance(o);

                   if (invalidType) {

                      // log whether the classloaders match to help diagnose the mismatch
                      equal = o.getClass().getClassLoader() == requiredParamClasses[j].getClassLoader();
                    
                      System.out.println("Required param classloader is equal to the arg classloader: " + equal);
                    
                      // The first mismatch ends the check; later arguments are not examined.
                      return false;
                   }
                }
             }
          }

       } catch(ClassNotFoundException cnfe) {
         throw new ProxyException(cnfe, "failed to validate parameters");
       }
       
       // Reached when every non-null argument fits its required type.
       return true;
   }

       
       
   
   
    /**
     * Builds an error message describing which of the passed in parameters do not match the required types of the
     * registered method.
     * 
     * @param someParams
     *           The instances that were passed to invoke()
     * @throws ProxyException if a required parameter type cannot be loaded
     */
    public static String formatInvalidParametersMsg(String aMethodName, MethodRegistry aMethodRegistry,
       Object[] someParams) throws ProxyException {

       // Returns a fixed text without consulting the registry.
       if (aMethodName == null || someParams == null)
          return "no details available";

       StringBuilder errMsg = new StringBuilder();

       try {

          errMsg.append("Could not invoke ");
          errMsg.append(aMethodName);
          errMsg.append("; the parameters passed in were not the required types:\n");
          Class[] requiredParams = aMethodRegistry.getParameterTypes(aMethodName);
          
          // loop through them all and report each mismatch
          for (int j = 0; j < someParams.length && j < requiredParams.length; j++) {
          
             // Only positions present in both arrays are compared, so surplus arguments or surplus
             // types go unreported.
             String requiredName = requiredParams[j].getName();
             String givenName = someParams[j] != null ? someParams[j].getClass().getName() : "null";
          
             // Compares exact class names, unlike the assignability check in paramsAreValid, so a
             // subtype or boxed primitive argument is listed too; a null argument always is.
             if (!givenName.equals(requiredName)) {
                errMsg.append("\n\t\t");
                errMsg.append(requiredName);
                errMsg.append(" was ");
                errMsg.append(givenName);
             }
          }
          
          errMsg.append('\n');

       } catch(ClassNotFoundException cnfe){
         throw new ProxyException(cnfe, "failed to validate parameters");
       }
          
       return errMsg.toString();
   }
   
}
