/*
 * Starts and stops the server through the application ClassLoader given to the constructor.
 * Proxy's constructor calls registerProxyMethods, which records the "main" and "shutdown"
 * signatures. start and stop then reach the server's static main and shutdown methods reflectively
 * through invokeStaticMethod. Failures in start and stop are printed, not thrown.
 */
package com.wm.app.server;

import com.wm.app.Launcher;
import com.wm.proxy.MethodRegistry;
import com.wm.proxy.Proxy;
import com.wm.proxy.ProxyException;

public class ServerProxy 
        extends 
            Proxy
        implements
            Launcher,
            ServerConstants
{

    public ServerProxy(ClassLoader appClassLoader) 
    {
        // A null loader makes Proxy fall back to this class's own loader before it calls
        // registerProxyMethods.
        super(appClassLoader);
    }

    public void registerProxyMethods(MethodRegistry methodRegistry)
    {
        if (methodRegistry == null)
        {
            throw new IllegalStateException("methodRegistry was null");
        }
        //-----------------------------------------------------------------------------------
        //  --- Register Server Bootstrapping Methods ----
        //-----------------------------------------------------------------------------------
        methodRegistry.registerMethod("main", new String[]{"[Ljava.lang.String;"});
        // Type names stay strings here; MethodRegistry resolves them to classes through the
        // application loader on first invocation.
        methodRegistry.registerMethod("shutdown", new String[]{"java.lang.String"});
        
        // Proxy's constructor stores this same registry again after this method returns.
        setMethodRegistry(methodRegistry);
    }

    //--------------------------------------------------------------------------------
    //
    //  Proxy Method Impls
    //
    //--------------------------------------------------------------------------------

    public void ServerMain_main(String[] args)
        throws ProxyException
    {
        // Wrapping args in an Object[] passes the whole String[] as main's single argument instead
        // of spreading it.
        invokeStaticMethod("main", new Object[]{args}, "com.wm.app.b2b.server.Main");
    }

    public void Server_shutdown(String shutdownMsg)
            throws ProxyException
    {
        invokeStaticMethod("shutdown", new Object[]{shutdownMsg}, "com.wm.app.b2b.server.Server");
    }

    public void stop(final Object[] stopArgs)
    {
        try
        {
            // Only the first element is used; an empty array or a non-String element throws, and
            // the catch prints it.
            Server_shutdown((java.lang.String) stopArgs[0]);
        }
        catch (final Exception shutdownException)
        {
            shutdownException.printStackTrace();
        }
    }

    public Object start(final Object[] startArgs)
    {
        try
        {
            // The cast fails unless the array's runtime type is String[]; that failure is also
            // only printed.
            ServerMain_main((java.lang.String[]) startArgs);
        }
        catch(final Exception startupException)
        {
            startupException.printStackTrace();
        }
        // The result is always null, whether main returned or failed.
        return null;
    }
}
