package com.wm.app;

import com.wm.proxy.ApplicationProperties;

/**
 * The properties read from an application's ini file.
 */
public class IniProperties extends ApplicationProperties implements IniConstants {
}
