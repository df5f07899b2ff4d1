/*
 * Looks up a process name by PID among the running processes that ActivityManager reports,
 * returning null when that list is unavailable or no entry matches.
 */
package com.privivio.juba.tools;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class OsUtils {
	/**
	 * 根据进程PID获取进程的名称
	 * @param cxt
	 * @param pid
	 * @return
	 */
	public static String getProcessName(final Context cxt, final int pid) {
		String processName = null;
		ActivityManager am = (ActivityManager) cxt
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if (runningApps == null) {
			return processName;
		}
		for (RunningAppProcessInfo procInfo : runningApps) {
			if (procInfo.pid == pid) {
				processName = procInfo.processName;
				// PIDs are unique among running processes, so the first match is the answer.
				break;
			}
		}
		return processName;
	}
}
