/*
 * Reads hardware facts directly from Linux kernel files: the maximum frequency of the first CPU
 * core, the value on the first line of /proc/cpuinfo, and total memory from /proc/meminfo. Each
 * method reads only the first line of its file. When reading fails, the methods return 0, null or
 * "0" respectively.
 */
package com.lanreza.starhalo.utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * 硬件相关信息工具类
 *
 */
public class HardwareInfoUtil {
	public static int getMaxCpuFreq() {
		FileReader fr = null;
		BufferedReader br = null;
		int result = 0;
		try {
			fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
			br = new BufferedReader(fr);
			String text = br.readLine();
			// The cpufreq file holds a single integer in kHz; a missing file, an empty file or
			// unparsable text returns 0.
			result = Integer.parseInt(text.trim());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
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

	public static String readCpuInfoField() {
		FileReader fr = null;
		BufferedReader br = null;
		String result = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			String text = br.readLine();
			// Splits at the first colon followed by whitespace, so a line such as "processor : 0"
			// gives "0" as the second element, which becomes the result.
			String[] array = text.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			result = array[1];
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = null;
		} catch (IOException e) {
			e.printStackTrace();
			result = null;
		} finally {
			try {
				if (fr != null) {
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static String getTotalMemoryMb() {
		BufferedReader br = null;
		int result = 0;
		String memTotal = null;
		try {
			br = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
			memTotal = br.readLine().split("\\s+")[1];
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (memTotal != null) {
			// The first line reads like "MemTotal: 3882048 kB"; the second field is in kB and is
			// rounded up to MB, so 3882048 / 1024 = 3791.06 becomes 3792.
			result = (int) Math.ceil(Float.valueOf(memTotal) / 1024);
		}
		return String.valueOf(result);
	}
}
