package com.wm.app;

import com.wm.proxy.ProxyConstants;

/**
 * Keys of an application's ini file.
 */
public interface IniConstants extends ProxyConstants {
}
