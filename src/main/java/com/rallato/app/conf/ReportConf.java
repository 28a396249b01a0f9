/*
 * Static settings for report output: an on/off flag, plus the directory and file name under
 * external storage where reports go.
 */
package com.rallato.app.conf;

import android.os.Environment;

/**
 * 描述:上报配置 <br/>
 */
public class ReportConf {

    public static final int REPORT_SWITH = ReportSwith.OFF;
    /**
     * Built once when the class initializes, from the external storage root plus
     * "/AppData/Report".
     */
    public static final String FILE_PATH = Environment.getExternalStorageDirectory() + "/AppData/Report";
    public static final String FILE_NAME = "app_report.txt";

    public class ReportSwith {
        public static final int ON = 1;
        public static final int OFF = 0;
    }
}
