/*
 * Reads hardware details from Linux pseudo-files. It takes cpu0's maximum frequency from sysfs,
 * the text after the first colon on /proc/cpuinfo's first line, and total memory from
 * /proc/meminfo's first line rounded up to megabytes. Each method opens its file and reads a
 * single line. Caught failures become 0, null or "0" respectively.
 */
package com.ixnobex.feature.activation.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class CpuInfoUtil {

    private static int maxFreqCheckCount = 1;

    /**
     * get cpu max freq
     *
     * @return 0 while exception raise
     */
    public static int getMaxCpuFreq() {
        int result = 0;
        StringBuilder maxfreq = new StringBuilder();
        // Only cpu0 is read, via /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq.
        maxfreq.append("/sys/devices/system/cpu/cpu");
        maxfreq.append(0);
        maxfreq.append("/cpufreq/cpuinfo_max_freq");
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader(maxfreq.toString());
            br = new BufferedReader(fr);
            String text = br.readLine();
            // The file holds one integer, in kHz on Linux. A missing file, an empty read or
            // non-numeric text lands in a catch and leaves result at 0.
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static String getCpuModel() {
        String cpuModel = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/cpuinfo");
            br = new BufferedReader(fr);
            String text = br.readLine();
            // Splits at the first colon plus following whitespace into at most two parts. For
            // example, "Processor\t: AArch64 rev 4" gives "AArch64 rev 4" as array[1].
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            // A first line with no colon-and-whitespace yields one part. array[1] then throws
            // ArrayIndexOutOfBoundsException, which the IOException handlers do not catch.
            cpuModel = array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return cpuModel;
    }

    /**
     * return total memory(MB)
     */
    public static String getTotalMemoryMb() {
        String result = null;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 8192);
            // The first line looks like "MemTotal:  3824512 kB"; splitting on whitespace puts the
            // kB count at array[1].
            String text = br.readLine();
            String[] array = text.split("\\s+");
            result = array[1];
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The kB count divided by 1024 is rounded up. For example, 3824512 / 1024 = 3734.875 gives
        // "3735". A failed read leaves result null and returns "0".
        int res = result != null ? (int) Math.ceil(new Float(Float.valueOf(
                result) / 1024.0F).doubleValue()) : 0;
        return String.valueOf(res);
    }
}
