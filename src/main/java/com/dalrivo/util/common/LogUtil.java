/*
 * Hands out a single shared commons-logging logger, named after this class, to callers.
 */
package com.dalrivo.util.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LogUtil {
    private static final Log logger = LogFactory.getLog(LogUtil.class);

    public static Log getLogger() {
        return logger;
    }
}
