package com.wm.proxy;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 *
 * <code>ApplicationProxy</code> should be implemented for each application
 * that needs to be accessed via proxy through its own ClassLoader.
 */
@SuppressWarnings(value={"unchecked"})
public abstract class ApplicationProxy
    implements
        ProxyConstants
{
    private ClassLoader _appClassLoader;
    
    private MethodRegistry methodRegistry;
    
    // The registry must exist before registerProxyMethods runs so subclasses can fill it via
    // getMethodRegistry. Any registration failure is printed and replaced by a RuntimeException
    // that does not carry the original cause.
    protected void init(
            final ApplicationProperties someApplicationProperties,
            final ClassLoader aClassLoader)
    {
        methodRegistry = new MethodRegistry(aClassLoader);
        _appClassLoader = aClassLoader;
        try
        {
            registerProxyMethods();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new RuntimeException(getClass().getName()
                    + ": cannot access proxy target application; " +
                            "initialization failure");
        }
    }

    public ClassLoader getProxyClassLoader()
    {
        return _appClassLoader;
    }

    /**
     * Invokes the specified static method using the proxy ClassLoader and specified the parameter types and values.
     * @param aMethodName the name of the method that should be invoked.
     * @param someParamInstances the value (must be Objects) of each parameter.
     * @param aClassName  name of class that contains the specified static method.
     * @return the result of the execution of specified static method
     * @throws ProxyException if the method wasn't invoked for any reason
     * @see #registerProxyMethods()
     */
    public Object invokeStaticMethod(String aMethodName, Object[] someParamInstances, String aClassName)
            throws ProxyException
    {
        //parameter validation:
        if(!ProxyUtils.paramsAreValid(aMethodName, methodRegistry, someParamInstances))
        {
            // Validation runs before the null checks below, so a null name reaches ProxyUtils
            // first.
            throw new ProxyException(ProxyUtils.formatInvalidParametersMsg(aMethodName, methodRegistry, someParamInstances));
        }

        try
        {
            //Either one being null is insufficient.
            if(aClassName == null | aMethodName == null)
            {
                // If both are null, the message names aClassName. The IllegalArgumentException is
                // caught below and wrapped in a ProxyException.
                String errMsg = (aClassName == null) ? "aClassName" : "aMethodName";
                throw new IllegalArgumentException(errMsg);
            }

            // With null arguments the registry is not consulted. getMethod treats null types as
            // "no parameters", which suits no-arg methods. Types are looked up under the full
            // registered name, so this must happen before the '$' suffix is cut.
            Class[] paramTypes = (someParamInstances == null) ? null : methodRegistry.getParameterTypes(aMethodName);

            // A '$' suffix lets several registrations, such as overloads with different parameter
            // types, map to one Java method. For example, "run$2" is invoked as "run".
            if(aMethodName.indexOf('$') != -1)
            {
                aMethodName = aMethodName.substring(0, aMethodName.indexOf('$'));
            }

            // initialize is true, so the class's static initializers run before the method is
            // looked up.
            Class c = Class.forName(aClassName, true, getProxyClassLoader());
            Method m = c.getMethod(aMethodName, paramTypes);
            // For a static method the receiver argument is ignored.
            return m.invoke(c, someParamInstances);
        }
        catch(Exception e)
        {
            e.printStackTrace();
            throw new ProxyException(e, "failed to invoke proxy method");
        }
    }

    /**
     * Invokes the specified instance method using this proxy's ClassLoader and specified parameter types and values
     * @param aMethodName the name of the method that should be invoked
     * @param someParamInstances the value (must be Objects) of each parameter.
     * @param theClassInstance the instance of the class that should be contain the method with the specified name.
     * @return the result of the execution of specified instance method.
     * @throws ProxyException if the method wasn't invoked for any reason
     * @see #registerProxyMethods()
     */
    public Object invokeInstanceMethod(String aMethodName, Object[] someParamInstances, Object theClassInstance)
            throws ProxyException
    {
        //parameter validation:
        if(!ProxyUtils.paramsAreValid(aMethodName, methodRegistry, someParamInstances))
        {
            throw new ProxyException(ProxyUtils.formatInvalidParametersMsg(aMethodName, methodRegistry, someParamInstances));
        }

        try
        {
            //Either one being null is insufficient.
            if(theClassInstance == null | aMethodName == null)
            {
                String errMsg = (theClassInstance == null) ? "theClassInstance" : "aMethodName";
                throw new IllegalArgumentException(errMsg);
            }

            Class[] paramTypes = (someParamInstances == null) ? null : methodRegistry.getParameterTypes(aMethodName);

            if(aMethodName.indexOf('$') != -1)
            {
                aMethodName = aMethodName.substring(0, aMethodName.indexOf('$'));
            }

            // The instance's class is looked up by name through the proxy loader without
            // initializing it. The instance must belong to that same class; otherwise invoke
            // rejects it and the error is wrapped below.
            Class theClass = Class.forName(theClassInstance.getClass().getName(), false, getProxyClassLoader());
            Method m = theClass.getMethod(aMethodName, paramTypes);
            return m.invoke(theClassInstance, someParamInstances);
        }
        catch(NoSuchMethodException nsme)
        {
            // The ProxyException message is the method name after the '$' suffix has been removed.
            throw new ProxyException(nsme, aMethodName);
        }
        catch(Exception e)
        {
            throw new ProxyException(e, "failed to invoke proxy method");
        }
    }
    
    /**
     * This method enables each <code>ApplicationProxy</code> to register
     * the methods it will use to proxy the target applications functionality.
     */
    public abstract void registerProxyMethods();

    /**
     * Every ApplicationProxy must have a name, an internal ApplicationKey.
     * @return the internal ApplicationKey.
     */
    public abstract String getApplicationKey();

    protected MethodRegistry getMethodRegistry()
    {
        return methodRegistry;
    }
    
    /**
     * Invokes the specified instance method using the proxy ClassLoader and specified the parameter types and values.
     * @param aMethodName the name of the method that should be invoked.
     * @param aCollection - Params.
     * @param anInstance - Instance.
     * @return Object
     * @throws ProxyException if the method wasn't invoked for any reason
     * @see #registerProxyMethods()
     */
    protected Object invokeInstanceMethod(String aMethodName, Collection aCollection, Object anInstance)
            throws ProxyException
    {
        // aCollection must not be null. Its iteration order becomes the parameter order.
        return invokeInstanceMethod(aMethodName, aCollection.toArray(), anInstance);
    }
    
    /**
     * Invokes the specified static method using the proxy ClassLoader and specified the parameter types and values.
     * @param aMethodName the name of the method that should be invoked.
     * @param aCollection - Params.
     * @param aClassName  name of class that contains the specified static method.
     * @return Object
     * @throws ProxyException if the method wasn't invoked for any reason
     * @see #registerProxyMethods()
     */
    protected Object invokeStaticMethod(String aMethodName, Collection aCollection, String aClassName)
            throws ProxyException
    {
        return invokeStaticMethod(aMethodName, aCollection.toArray(), aClassName);
    }

}
