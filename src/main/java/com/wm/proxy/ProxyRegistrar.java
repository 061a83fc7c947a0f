package com.wm.proxy;

import java.util.Hashtable;

/**
 * Maps method names to parameter types exactly as registered. Unlike MethodRegistry, it never
 * resolves class names.
 */
public class ProxyRegistrar
{
    /**
     * This is only the starting size; the table grows as methods are added.
     */
    private static final int INITIAL_CAPACITY = 10;
    private Hashtable registry;

    public ProxyRegistrar()
    {
        registry = new Hashtable(INITIAL_CAPACITY);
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
     * @param theRequiredParamClassNames the names of the parameter types
     * required by the aMethodName that is being registered.  NOTE: It should
     * be the full package prepended name of each parameter
     * eg: "java.lang.String", "java.lang.Integer", and: "java.lang.Integer.TYPE"
     * for primitive integers, etc.
     */
    public void registerMethod(String aMethodName, String[] theRequiredParamClassNames)
    {
        if(aMethodName == null)
        {
            throw new IllegalArgumentException("aMethodName");
        }
        if(theRequiredParamClassNames == null)
        {
            // A null type array registers a method that takes no parameters.
            registry.put(aMethodName, new String[0]);
            return;
        }
        // The array is cloned, so later changes to the caller's array do not alter the
        // registration.
        String[] clone = theRequiredParamClassNames.clone();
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
     * @param requiredParamClasses the parameter types
     * required by the aMethodName that is being registered.
     */
    public void registerMethod(String aMethodName, Class[] requiredParamClasses)
    {
        if(aMethodName == null)
        {
            throw new IllegalArgumentException("aMethodName");
        }
        if(requiredParamClasses == null)
        {
            registry.put(aMethodName, new Class[0]);
            return;
        }

        Class[] clone = requiredParamClasses.clone();
        registry.put(aMethodName, clone);
    }

    /**
     * Returns the String[] OR Class[] that correpsonds to the parameterTypes for
     * the registered method specifed by aRegisteredMethodName; an empty array for
     * a method that has no paramaters.
     * @param aRegisteredMethodName the name of the registered method
     * @return the Class[] -OR- String[] of the registered method.
     * @throws ProxyException if the aRegisteredMethodName was not registered
     */
    public Object getRequiredClasses(String aRegisteredMethodName)
            throws ProxyException
    {
        // An unregistered name raises a checked ProxyException here, whereas MethodRegistry raises
        // IllegalStateException.
        if(registry.containsKey(aRegisteredMethodName))
        {
            // Returns the stored array itself, so a caller that modifies it changes the
            // registration.
            return registry.get(aRegisteredMethodName);
        }
        else
        {
            throw new ProxyException(aRegisteredMethodName + " is not a registered proxy method");
        }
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
}
