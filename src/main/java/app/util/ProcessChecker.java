/*
 * Reports whether any process's command line contains a given substring by scanning the numeric
 * entries of /proc and reading each cmdline file. When /proc is missing, is not a directory or is
 * empty, it answers true. Any exception during the scan gives false.
 */
package app.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ProcessChecker {
    /**
     * An empty string counts as numeric, because the loop never runs.
     */
    public static boolean isNumeric(String s) {
        for (int i = s.length(); --i >= 0; ) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    public static boolean isProcessRunning(String processName)
    {
        try {
            String pidStr;
            File file = new File("/proc/");
            if (!file.exists()) {
                Logger.log("proc not exist!");
                return true;
            }

            if (!file.isDirectory()) {
                return true;
            }

            File[] files = file.listFiles();
            if (files.length == 0) {
                return true;
            }

            for (File file1 : files) {
                pidStr = file1.getName();
                if (isNumeric(pidStr)) {

                    String cmdPath = "/proc/" + pidStr + "/cmdline";
                    BufferedReader bs =
                            new BufferedReader(new FileReader(cmdPath));

                    String line = null;

                    try {
                    // cmdline separates arguments with NUL bytes rather than newlines, so the
                    // whole command usually arrives as one line and the match is a plain substring
                    // test.
                    while ((line = bs.readLine()) != null) {
                        if (line.contains(processName)) {
                            bs.close();
                            Logger.log("find process:" + processName + ", pid:" + pidStr);
                            return true;
                        }
                    }
                    } finally {
                        bs.close();
                    }

                }
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

}
