/*
 * Loads Calc a second time in a URLClassLoader without a parent and invokes it through
 * ApplicationProxy by class name. CalcProxy registers only twice, with one int parameter named by
 * the string "java.lang.Integer.TYPE". The tests invoke it, pass wrong argument counts or types,
 * and call a name that was never registered.
 */
package com.wm.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.URL;
import java.net.URLClassLoader;

import org.junit.Before;
import org.junit.Test;

public class ApplicationProxyTest {

  public static class Calc {
    public static int twice(int value) {
      return 2 * value;
    }
  }

  private static class CalcProxy extends ApplicationProxy {
    public void registerProxyMethods() {
      getMethodRegistry().registerMethod("twice", new String[] {"java.lang.Integer.TYPE"});
    }

    public String getApplicationKey() {
      return "calc";
    }
  }

  private static final String CALC = Calc.class.getName();

  private CalcProxy proxy;

  @Before
  public void setUp() {
    // the test classes again, in a class loader of their own
    URL classes = Calc.class.getProtectionDomain().getCodeSource().getLocation();
    proxy = new CalcProxy();
    // A null parent leaves the loader only the test classes and the bootstrap classes, so its Calc
    // is a different class from the test's own.
    proxy.init(new ApplicationProperties(), new URLClassLoader(new URL[] {classes}, null));
  }

  @Test
  public void invokesAMethodWithAPrimitiveParameterInTheApplicationClassLoader() throws Exception {
    // The boxed Integer 21 is expected to be accepted for the int parameter.
    assertEquals(42, proxy.invokeStaticMethod("twice", new Object[] {21}, CALC));
  }

  @Test
  public void refusesAWrongCountOrTypeNamingTheRequiredType() {
    // Too many arguments, a String and a Long must each be refused. A Long is not narrowed to int,
    // and each message is expected to name int.
    Object[][] wrongParams = {{21, 22}, {"21"}, {21L}};
    for (Object[] params : wrongParams) {
      try {
        proxy.invokeStaticMethod("twice", params, CALC);
        fail("invoked with " + params.length + " " + params[0].getClass());
      } catch (ProxyException e) {
        assertTrue(e.getMessage(), e.getMessage().contains("int was "));
      }
    }
  }

  @Test
  public void refusesAnUnregisteredMethod() {
    try {
      proxy.invokeStaticMethod("thrice", new Object[] {21}, CALC);
      fail("invoked an unregistered method");
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("thrice"));
    }
  }
}
