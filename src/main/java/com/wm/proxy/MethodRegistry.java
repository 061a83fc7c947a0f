package com.wm.proxy;

import java.util.Hashtable;

/**
 * Maps a method name to its parameter types. These are stored either as class names, resolved on
 * first lookup, or as Class objects.
 */
public class MethodRegistry
{
    private ClassLoader classLoader;
    /**
     * Values are always String[] or Class[]: registerMethod replaces a null array with an empty
     * one, and Hashtable rejects null values.
     */
    private Hashtable registry;

    public MethodRegistry(ClassLoader aClassLoader)
    {
        classLoader = aClassLoader;
        registry = new Hashtable(10);
    }

    /**
     * Adds a method representation to this registry for the specified method
     * name and parameterTypes (Class names eg: "java.lang.String", or,
     * "java.lang.Integer.TYPE").
     *
     * NOTE:  Attempting to register a method with the same name as an existing
     * method in this registry <em>overwrites</em> any previously existing
     * value.
     *
     * @param aMethodName the name of the method to add to this registry.
     * @param someParameterTypeClassNames the names of the parameter types
     * required by the aMethodName that is being registered.  NOTE: It should
     * be the full package prepended name of each parameter
     * eg: "java.lang.String", "java.lang.Integer", and: "java.lang.Integer.TYPE"
     * for primitive integers, etc.
     */
    public void registerMethod(String aMethodName, String[] someParameterTypeClassNames)
    {
        if(aMethodName == null)
        {
            throw new IllegalArgumentException("aMethodName");
        }
        if(someParameterTypeClassNames == null)
        {
            // A null type array registers a method that takes no parameters.
            registry.put(aMethodName, new String[0]);
            return;
        }
        // The array is cloned, so later changes to the caller's array do not alter the
        // registration.
        String[] clone = someParameterTypeClassNames.clone();
        registry.put(aMethodName, clone);
    }

    /**
     * Adds a method representation to this registry for the specified method
     * name and parameterTypes (Classes eg: String.class, Integer.class,
     * Integer.TYPE (for int), etc.)
     *
     * NOTE:  Attempting to register a method with the same name as an existing
     * method in this registry <em>overwrites</em> any previously existing
     * value.
     *
     * @param aMethodName the name of the method to add to this registry.
     * @param someParameterTypes the actual Class types required by
     * the aMethodName that is being registered.
     */
    public void registerMethod(String aMethodName, Class[] someParameterTypes)
    {
        if(aMethodName == null)
        {
            throw new IllegalArgumentException("aMethodName");
        }
        if(someParameterTypes == null)
        {
            registry.put(aMethodName, new Class[0]);
            return;
        }

        Class[] clone = someParameterTypes.clone();
        registry.put(aMethodName, clone);
    }

    /**
     * Returns the Class[] that corresponds to the parameterTypes for
     * the registered method specifed by aRegisteredMethodName; an empty array for
     * a method that has no paramaters. Class names registered as strings are
     * resolved and the method is re-registered with the resolved classes.
     * @param aRegisteredMethodName the name of the registered method
     * @return the ClassTypes[] of the registered method.
     * @throws ClassNotFoundException if the Class does not exist.
     */
    public Class[] getParameterTypes(String aRegisteredMethodName)
            throws ClassNotFoundException
    {
        // An unregistered name raises an unchecked IllegalStateException, not
        // ClassNotFoundException.
        if(!registry.containsKey(aRegisteredMethodName))
        {
            throw new IllegalStateException(aRegisteredMethodName + " is not a registered method");
        }
        Class[] requiredClasses = null;
        Object registeredValue = registry.get(aRegisteredMethodName);
    	if (registeredValue == null){
    		return null;
    	}
        if(registeredValue instanceof Class[])
        {
            requiredClasses = (Class[])registeredValue;

        }
        // Names are resolved through the registry's ClassLoader without initializing the classes.
        // For example, {"java.lang.String", "java.lang.Integer.TYPE"} resolves to {String.class,
        // int.class}.
        if(registeredValue instanceof String[])
        {
            String[] classNames = (String[])registeredValue;
            requiredClasses = new Class[classNames.length];
            for(int i = 0; i < classNames.length; i++)
            {
                String name = classNames[i];
                Class clas;
                // Names without ".TYPE" include array binary names such as "[Ljava.lang.String;".
                if(!name.endsWith(".TYPE"))
                {
                    clas = Class.forName(name, false, classLoader);
                }
                else
                {
                    if(name.equals("java.lang.Integer.TYPE"))
                    {
                        clas = Integer.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Boolean.TYPE"))
                    {
                        clas = Boolean.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Byte.TYPE"))
                    {
                        clas = Byte.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Character.TYPE"))
                    {
                        clas = Character.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Double.TYPE"))
                    {
                        clas = Double.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Float.TYPE"))
                    {
                        clas = Float.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Long.TYPE"))
                    {
                        clas = Long.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Short.TYPE"))
                    {
                        clas = Short.TYPE;
                    }
                    else
                    if(name.equals("java.lang.Void.TYPE"))
                    {
                        // void cannot be a parameter type, so it is rejected rather than resolved.
                        throw new IllegalArgumentException("java.lang.Void.Type is not valid parameter type");
                    }
                    else
                    {
                        // Any other ".TYPE" name is treated as an unknown class.
                        throw new ClassNotFoundException(name);
                    }
                }
                requiredClasses[i] = clas;
            }
            // The resolved Class[] replaces the names, so later lookups skip resolution. If
            // resolution fails partway through, the names stay registered. Two threads may both
            // resolve and re-register the same types.
            registerMethod(aRegisteredMethodName, requiredClasses);
        }
        return requiredClasses;
    }

    /**
     * Tests if a method name is registered in this registry.
     *
     * @param aMethodName the name of the method to test for.
     * @return boolean <code>true</code> if the aMethodName was registered in this registry.
     */
    public boolean hasRegisteredMethod(String aMethodName)
    {
        return registry.containsKey(aMethodName);
    }

    public ClassLoader getRegistryClassLoader()
    {
        return classLoader;
    }
}
