package com.wm.proxy;

import com.wm.util.ClasspathUtils;
import com.wm.util.MiscConstants;

import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

public abstract class Proxy implements MiscConstants 
{
    private ClassLoader classLoader;
    private MethodRegistry methodRegistry;

    //--------------------------------------------------------------------------------
    //
    // Constructors
    //
    //--------------------------------------------------------------------------------
    
    protected Proxy(String primaryClasspath, String updatesClasspath) throws ProxyException
    {
        // Updates come before the primary entries. The parent loader is still searched first, then
        // the updates, then the primary classpath. For example, updates "u.jar" and primary
        // "p.jar" give "u.jar" + sep + "p.jar".
        String classpath = updatesClasspath + PATH_SEPARATOR + primaryClasspath;
        URL[] pathUrls = ClasspathUtils.getURLsFromClasspath(classpath);
        setClassLoader(new java.net.URLClassLoader(pathUrls, this.getClass().getClassLoader()));

        // registerProxyMethods runs inside the constructor, before subclass fields are
        // initialized. Overrides may use only the registry they are given. The registry is stored
        // afterwards, replacing any registry set during registration.
        MethodRegistry registry = new MethodRegistry(getClassLoader());
        registerProxyMethods(registry);
        setMethodRegistry(registry);
    }

    /**
     * Creates a proxy that accesses the target application through the given ClassLoader
     * and registers the proxy methods.
     *
     * @param anApplicationClassLoader the ClassLoader which should be used
     * to access the target application's core classes.
     * IF <code>null</code> then the ClassLoader of this Proxy's class is used.
     */
    protected Proxy(ClassLoader anApplicationClassLoader)
    {
        // A null loader falls back to the loader of the concrete subclass.
        if(anApplicationClassLoader != null)
        {
            setClassLoader(anApplicationClassLoader);
        }
        else
        {
            setClassLoader(this.getClass().getClassLoader());
        }
        MethodRegistry registry = new MethodRegistry(getClassLoader());
        registerProxyMethods(registry);
        setMethodRegistry(registry);
    }

    /**
     * Subclasses should override this method to register each of the methods
     * that this task will use to proxy the target application's functionality.
     * The subclass should register it's methods in the method registry passed in methodRegistry.
     */
    protected abstract void registerProxyMethods(MethodRegistry methodRegistry);

    /**
     * Whether this <code>Proxy</code> has been initialized, i.e. its <code>classLoader</code>
     * and <code>methodRegistry</code> have been set.
     */
    protected boolean isInitialized()
    {
        return 
            ((getClassLoader() != null) && (getMethodRegistry() != null));
    }

    public final MethodRegistry getMethodRegistry()
    {
        return this.methodRegistry;
    }

    /**
     * Invokes the specified static method using the Proxy's ClassLoader and specified the parameter types and
     * values.
     * @param aMethodName the name of the method that should be invoked.
     * @param someParamInstances the value (must be Objects) of each parameter.
     * @param aClassName  name of class that contains the specified static method.
     * @return the result of the execution of specified static method
     * @throws ProxyException if the method wasn't invoked for any reason
     * @see #registerProxyMethods(MethodRegistry)
     */
    public Object invokeStaticMethod(String aMethodName, Object[] someParamInstances, String aClassName)
            throws ProxyException
    {
        //parameter validation:
        if(!ProxyUtils.paramsAreValid(aMethodName,
                                      getMethodRegistry(),
                                      someParamInstances))
        {
            throw new ProxyException(ProxyUtils.formatInvalidParametersMsg(aMethodName,
                                                                           getMethodRegistry(),
                                                                           someParamInstances));
        }

        try
        {
            //Either one being null is insufficient.
            if(aClassName == null | aMethodName == null)
            {
                String errMsg = (aClassName == null) ? "aClassName" : "aMethodName";
                throw new IllegalArgumentException(errMsg);
            }

            // Parameter types are looked up under the full registered name, before the '$' suffix
            // is removed below.
            Class[] paramTypes = (someParamInstances == null) ? null : getMethodRegistry().getParameterTypes(aMethodName);

            if(aMethodName.indexOf('$') != -1)
            {
                aMethodName = aMethodName.substring(0, aMethodName.indexOf('$'));
            }

            // load the java.util.logging variant of the ESAPI log factory through
            // the application's ClassLoader before the target class
            try { 
                // This runs on every static call, with static initialization enabled. A missing
                // class is only reported on stdout. Other linkage errors, such as
                // ExceptionInInitializerError, are Errors rather than Exceptions, so they escape
                // this method unwrapped.
                Class.forName("org.owasp.esapi.logging.java.JavaLogFactory", true, getClassLoader()); 
            } catch (NoClassDefFoundError t) {
                System.out.println("JavaLogFactory failed to initialize"); 
            } catch (ClassNotFoundException nce) {
                System.out.println("JavaLogFactory not found"); 
            }
            Class c = Class.forName(aClassName, true/*initialize*/, getClassLoader());
            Method m = c.getMethod(aMethodName, paramTypes);
            return m.invoke(c, someParamInstances);
        }
        catch(Exception e)
        {
            // Unlike ApplicationProxy, the failure is wrapped without being printed.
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
     * @see #registerProxyMethods(MethodRegistry)
     */
    public Object invokeInstanceMethod(String aMethodName, Object[] someParamInstances, Object theClassInstance)
            throws ProxyException
    {
        //parameter validation:
        if(!ProxyUtils.paramsAreValid(aMethodName,
                                      getMethodRegistry(),
                                      someParamInstances))
        {
            throw new ProxyException(ProxyUtils.formatInvalidParametersMsg(aMethodName,
                                                                           getMethodRegistry(),
                                                                           someParamInstances));
        }

        try
        {
            //Either one being null is insufficient.
            if(theClassInstance == null | aMethodName == null)
            {
                String errMsg = (theClassInstance == null) ? "theClassInstance" : "aMethodName";
                throw new IllegalArgumentException(errMsg);
            }

            Class[] paramTypes = (someParamInstances == null) ? null : getMethodRegistry().getParameterTypes(aMethodName);

            if(aMethodName.indexOf('$') != -1)
            {
                aMethodName = aMethodName.substring(0, aMethodName.indexOf('$'));
            }

            // The instance's class must be the one this loader returns for that name; otherwise
            // invoke rejects the instance.
            Class theClass = Class.forName(theClassInstance.getClass().getName(), false, getClassLoader());
            Method m = theClass.getMethod(aMethodName, paramTypes);
            return m.invoke(theClassInstance, someParamInstances);
        }
        catch(NoSuchMethodException nsme)
        {
            throw new ProxyException(nsme, aMethodName);
        }
        catch(Exception e)
        {
            throw new ProxyException(e, "failed to invoke proxy method");
        }
    }

    /**
     * Not final, so a subclass that sets its own registry during registration has it overwritten
     * when the constructor finishes.
     */
    protected void setMethodRegistry(MethodRegistry aMethodRegistry)
    {
        methodRegistry = aMethodRegistry;
    }

    protected final ClassLoader getClassLoader()
    {
        return this.classLoader;
    }

    /**
     * Private, so the loader is fixed once the constructor has run.
     */
    private void setClassLoader(ClassLoader aClassLoader)
    {
        this.classLoader = aClassLoader;
    }
}
