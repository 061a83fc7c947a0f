package com.wm.proxy;

import java.lang.reflect.InvocationTargetException;

public class ProxyException extends Exception
{
    /**
     * Set only by the wrapping constructor, and null otherwise.
     */
    Throwable _wrappedException;

    /**
     * Constructs an exception with no detail message.
     * A detail message is a String that describes this particular exception.
     */
    public ProxyException()
    {
    }

    /**
     * Constructs an exception with the specified detail message.
     * A detail message is a String that describes this particular exception.
     * The String specifed is saved for later retrieval by the Throwable.getMessage() method.
     *
     * @param anErrorMessage - the detail message.
     */
    public ProxyException(String anErrorMessage)
    {
        super(anErrorMessage);
    }

    public ProxyException(Exception anExceptionToBeWrapped, String anErrorMessage)
    {
        // The cause also goes to the superclass, so getCause and the standard stack trace include
        // it.
        super(anErrorMessage, anExceptionToBeWrapped);
        _wrappedException = anExceptionToBeWrapped;
    }

    /**
     * Appends the wrapped message on its own line, e.g. "failed to invoke proxy method\nboom\n". A
     * wrapped exception with no message adds the text "null".
     */
    public String getMessage()
    {
        String msg = (super.getMessage() != null) ? super.getMessage() : "";
        StringBuffer msgBuffer = new StringBuffer(msg);
        if(_wrappedException != null)
        {
            msgBuffer.append("\n");
            msgBuffer.append(_wrappedException.getMessage());
            msgBuffer.append("\n");
        }
        return msgBuffer.toString();
    }

    /**
     * The standard trace already shows the cause chain. The extra target trace repeats the
     * innermost failure.
     */
    public void printStackTrace()
    {
        super.printStackTrace();
        printInvocationTargetStackTrace();
    }

    public void printInvocationTargetStackTrace()
    {
        if(_wrappedException == null)
        {
            return ;
        }
        else
        if(_wrappedException instanceof java.lang.reflect.InvocationTargetException)
        {
            // The header goes to stdout while the trace goes to stderr, so in captured output they
            // may appear apart.
            System.out.println("\nProxy invocation target stack trace:");
            ((InvocationTargetException)_wrappedException).getTargetException().printStackTrace();
        }
    }

    public Throwable getWrappedException()
    {
        return _wrappedException;
    }

}
