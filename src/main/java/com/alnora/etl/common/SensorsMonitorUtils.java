/*
 * Takes one snapshot per collectStatistics call of OS, CPU, physical memory, per-filesystem disk,
 * JVM heap and thread figures, reading /proc where it exists and the platform management beans
 * otherwise. Each snapshot is stored in mapStatistics under the time of the call. Each figure is a
 * string of fields joined by SEP, with percentages formatted to two decimals in Locale.ROOT and
 * sizes in whole MB. Snapshots accumulate in the map, and nothing here removes them; two calls
 * within the same second share a key, so the later one replaces the earlier.
 */
package com.alnora.etl.common;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadMXBean;
import java.nio.file.FileStore;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Collects one sample of the host's and this JVM's figures for the cache server's system monitor
 * (JiangETLServerJobWorkflowCacheThread.ThreadSystemMonitor), which stores each value in
 * JETL_T_SYSTEM_MONITOR under the type named after its key. The outer key of getMapStatistics is the
 * sample time "yyyy-MM-dd HH:mm:ss"; each value is a list of fields joined by "||JETL||", the first
 * numeric field being the one SystemMonitorDAO orders by (for a filesystem the first field is its
 * name, which SystemMonitorDAO filters on).
 */
public class SensorsMonitorUtils {

	static final String SEP = "||JETL||";
	/**
	 * Divisor for whole megabytes; integer division truncates, so 1,572,864 bytes is reported as
	 * 1.
	 */
	static final long MB = 1024L * 1024L;

	Logger logger;
	/**
	 * Insertion-ordered, so snapshots come back in the order they were collected.
	 */
	LinkedHashMap<String, LinkedHashMap<String, String>> mapStatistics = new LinkedHashMap<String, LinkedHashMap<String, String>>();

	public SensorsMonitorUtils(Logger _logger) {
		logger = _logger;
	}

	public LinkedHashMap<String, LinkedHashMap<String, String>> getMapStatistics() {
		return mapStatistics;
	}

	public void collectStatistics() {
		LinkedHashMap<String, String> mapTmp = new LinkedHashMap<String, String>();
		// The key is fixed before any sampling, so a slow collection is still filed under its
		// start time.
		String strCollectDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		try {
			java.lang.management.OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();

			// Boot time and uptime from the kernel where /proc exists (Linux), else from the JVM's start
			long lngBootTime = readBootTime();
			// btime is epoch time, so now minus boot gives host uptime; for example, a boot
			// 1,000,000 ms ago gives 1000 s. Without /proc the JVM uptime is used, and os-uptime
			// then measures this process rather than the host.
			long lngUptimeSeconds = lngBootTime > 0 ? (System.currentTimeMillis() - lngBootTime) / 1000 : ManagementFactory.getRuntimeMXBean().getUptime() / 1000;
			// os-booted is written only when the kernel gave a boot time.
			if (lngBootTime > 0) {
				mapTmp.put("os-booted", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(lngBootTime)));
			}
			// Processor name first, then the count of processors available to the JVM.
			mapTmp.put("processor-name", new StringBuilder().append(readProcessorName()).append(SEP).append(osBean.getAvailableProcessors()).toString());
			mapTmp.put("os-version", new StringBuilder().append(osBean.getName()).append(" ").append(osBean.getVersion()).append(" (").append(osBean.getArch()).append(")").toString());
			mapTmp.put("os-uptime", String.valueOf(lngUptimeSeconds));

			// A -1 sentinel is kept when the extended bean is absent; percent renders it as 0.00.
			double dblSystemLoad = -1;
			double dblProcessLoad = -1;
			long lngTotalMemory = 0;
			long lngFreeMemory = 0;
			// Only the com.sun extension exposes CPU load and memory sizes; without it, total
			// memory stays 0 and memory-physical is not written.
			if (osBean instanceof com.sun.management.OperatingSystemMXBean) {
				com.sun.management.OperatingSystemMXBean sunOsBean = (com.sun.management.OperatingSystemMXBean) osBean;
				dblSystemLoad = sunOsBean.getCpuLoad();
				dblProcessLoad = sunOsBean.getProcessCpuLoad();
				lngTotalMemory = sunOsBean.getTotalMemorySize();
				lngFreeMemory = sunOsBean.getFreeMemorySize();
			}
			// Fields are system CPU percent, process CPU percent and load average.
			// getSystemLoadAverage is negative where the platform has none and is written
			// unchanged, for example -1.00.
			mapTmp.put("processor-cpu-statistics", new StringBuilder().append(percent(dblSystemLoad)).append(SEP).append(percent(dblProcessLoad)).append(SEP).append(String.format(java.util.Locale.ROOT, "%.2f", osBean.getSystemLoadAverage())).toString());
			if (lngTotalMemory > 0) {
				// Fields are used percent, total, used and free in MB; for example, 8192 MB total
				// with 2048 MB free gives 75.00||JETL||8192||JETL||6144||JETL||2048.
				mapTmp.put("memory-physical", new StringBuilder().append(String.format(java.util.Locale.ROOT, "%.2f", (lngTotalMemory - lngFreeMemory) * 100.0 / lngTotalMemory)).append(SEP).append(lngTotalMemory / MB).append(SEP).append((lngTotalMemory - lngFreeMemory) / MB).append(SEP).append(lngFreeMemory / MB).toString());
			}

			// The counter advances only for stores actually recorded, so the
			// filesystem-statistics-N keys run 1, 2, 3 without gaps.
			int intFileSystem = 0;
			LinkedHashMap<String, String> mapFileSystem = new LinkedHashMap<String, String>();
			for (FileStore fileStore : FileSystems.getDefault().getFileStores()) {
				try {
					long lngTotal = fileStore.getTotalSpace();
					// Stores of zero size and the virtual kernel types listed in
					// isPseudoFileSystem are skipped.
					if (lngTotal <= 0 || isPseudoFileSystem(fileStore.type())) {
						continue;
					}
					long lngFree = fileStore.getUsableSpace();
					// Used is total minus unallocated, while free is usable space, which excludes
					// reserved blocks. The percent is therefore used/(used+free), not used/total:
					// total 100, unallocated 10 and usable 5 give 90/95 = 94.74.
					long lngUsed = lngTotal - fileStore.getUnallocatedSpace();
					String strName = fileStore.toString();
					// The same store seen twice under one name, as with repeated mounts, is
					// recorded only once.
					if (!mapFileSystem.containsKey(strName)) {
						mapFileSystem.put(strName, strName);
						mapTmp.put(new StringBuilder().append("filesystem-statistics-").append(++intFileSystem).toString(), new StringBuilder().append(strName).append(SEP).append(String.format(java.util.Locale.ROOT, "%.2f", lngUsed * 100.0 / (lngUsed + lngFree))).append(SEP).append(lngTotal / MB).append(SEP).append(lngUsed / MB).append(SEP).append(lngFree / MB).toString());
					}
				} catch (Exception ex) {
					logger.debug(new StringBuilder().append("[SensorsMonitorUtils] ").append(fileStore.toString()).append(" - ").append(ex.toString()).toString());
				}
			}

			MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
			// getMax is -1 when the heap has no defined limit, so the committed size stands in as
			// the denominator.
			long lngHeapMax = heap.getMax() > 0 ? heap.getMax() : heap.getCommitted();
			mapTmp.put("jvm-heap-statistics", new StringBuilder().append(String.format(java.util.Locale.ROOT, "%.2f", heap.getUsed() * 100.0 / lngHeapMax)).append(SEP).append(lngHeapMax / MB).append(SEP).append(heap.getUsed() / MB).append(SEP).append(heap.getCommitted() / MB).toString());

			ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
			mapTmp.put("jvm-live-threads-statistics", new StringBuilder().append(threadBean.getThreadCount()).append(SEP).append(threadBean.getPeakThreadCount()).append(SEP).append(threadBean.getDaemonThreadCount()).toString());
		} catch (Exception ex) {
			logger.error(new StringBuilder().append("[SensorsMonitorUtils] Error - ").append(ex.toString()).toString());
		}
		// Stored even when empty or partial, so each call adds exactly one entry.
		mapStatistics.put(strCollectDate, mapTmp);
	}

	static String percent(double dblLoad) {
		// The bean reports a 0..1 fraction, so 0.257 becomes 25.70; negative means unavailable and
		// becomes 0.00.
		return dblLoad < 0 ? "0.00" : String.format(java.util.Locale.ROOT, "%.2f", dblLoad * 100.0);
	}

	static boolean isPseudoFileSystem(String strType) {
		// The cgroup prefix covers both cgroup and cgroup2 mounts.
		return strType.equals("proc") || strType.equals("sysfs") || strType.equals("devpts") || strType.equals("tmpfs") || strType.equals("devtmpfs")
				|| strType.startsWith("cgroup") || strType.equals("mqueue") || strType.equals("nsfs") || strType.equals("securityfs") || strType.equals("debugfs")
				|| strType.equals("tracefs") || strType.equals("pstore") || strType.equals("bpf") || strType.equals("autofs") || strType.equals("binfmt_misc")
				|| strType.equals("fusectl") || strType.equals("configfs") || strType.equals("hugetlbfs") || strType.equals("squashfs");
	}

	/** Boot time in epoch milliseconds from the "btime" line of /proc/stat, 0 where there is none. */
	static long readBootTime() {
		try {
			File fileStat = new File("/proc/stat");
			if (fileStat.exists()) {
				for (String strLine : Files.readAllLines(fileStat.toPath())) {
					// btime is in seconds since the epoch and is scaled to milliseconds; any read
					// or parse error falls through to 0.
					if (strLine.startsWith("btime ")) {
						return Long.parseLong(strLine.substring(6).trim()) * 1000L;
					}
				}
			}
		} catch (Exception ex) {
		}
		return 0;
	}

	static String readProcessorName() {
		try {
			File fileCpuInfo = new File("/proc/cpuinfo");
			if (fileCpuInfo.exists()) {
				List<String> lstLines = Files.readAllLines(fileCpuInfo.toPath());
				for (String strLine : lstLines) {
					// Takes the first model name line and trims the value after the colon, since
					// every core repeats the same line.
					if (strLine.startsWith("model name") && strLine.indexOf(':') > 0) {
						return strLine.substring(strLine.indexOf(':') + 1).trim();
					}
				}
			}
		} catch (Exception ex) {
		}
		// Falls back to the PROCESSOR_IDENTIFIER environment variable found on Windows, and
		// otherwise to the JVM's architecture name.
		String strIdentifier = System.getenv("PROCESSOR_IDENTIFIER");
		return strIdentifier != null ? strIdentifier : System.getProperty("os.arch");
	}
}
