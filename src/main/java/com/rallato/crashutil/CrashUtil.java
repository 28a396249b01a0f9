/*
 * Appends messages at debug level to a log4j file under external storage, configuring the shared
 * static logger on the first save.
 */
package com.rallato.crashutil;

import android.os.Environment;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CrashUtil {
    private static Logger gLogger;
    
    public void saveCrashLog(String logMsg) {
        if (gLogger == null) {
            initLogConfig();
        }
        gLogger.debug(logMsg);
    }

    private void initLogConfig() {
        final LogConfigurator logConfigurator = new LogConfigurator();
        // The date is taken once, at configuration, so all messages from one process go to the
        // file named for the day of the first save.
        SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyyMMdd");
        logConfigurator.setFileName(Environment.getExternalStorageDirectory()
                + "/RallaTo/Logs/" + "YOP日志" + "_" + YYYYMMDD.format(new Date()) + ".log");
        logConfigurator.setRootLevel(Level.DEBUG);
        // Messages from org.apache loggers are kept only at ERROR level and above.
        logConfigurator.setLevel("org.apache", Level.ERROR);
        logConfigurator.configure();
        gLogger = Logger.getLogger("有谱Work");
    }

}
