/*
 * Runs a command string through Runtime.exec and offers four ways to handle its output: ignore it,
 * print each line to standard output, return a reader over it, or collect it into one string.
 * Failures are caught and printed to the stack trace instead of being thrown.
 */
package com.sy.perfermence.tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用来执行cmd命令
 * */
public class CmdTools {
	private static String TAG = CmdTools.class.getSimpleName();

	public static void execCmd(String cmd) {
		try {
			Runtime.getRuntime().exec(cmd);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void execCmdPrint(String cmd) {
		BufferedReader reader = null;
		String line = null;
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns a reader over the process's standard output, or null if the process fails to start;
	 * the caller must close it.
	 */
	public static BufferedReader execCmdBR(String cmd) {
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			return new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String execCmdStr(String cmd) {
		BufferedReader reader = null;
		String line = null;
		StringBuffer sb = new StringBuffer();
		try {
			Process proc = Runtime.getRuntime().exec(cmd);
			reader = new BufferedReader(new InputStreamReader(proc.getInputStream(), "UTF-8"));
			while ((line = reader.readLine()) != null) {
				// Each line gets a tab and a newline appended. On failure, the text read so far is
				// returned, and it may be empty.
				sb.append(line + "\t\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return sb.toString();
	}

}
