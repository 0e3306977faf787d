/*
 * Decides which log files get uploaded or deleted, and runs UploadTasks one at a time.
 * PeriodicSaver calls trimFiles before each save and queues tasks; runNext executes the head task,
 * and a task that finds files hands them to LogUploader and sets uploading, which holds back
 * further tasks until the uploader calls that task's run. Each task first removes expired date
 * folders, at most once every 12 hours.
 */
package com.elravo.sdk.stats.upload;

import com.elravo.sdk.business.context.BusinessContext;
import com.elravo.sdk.util2.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

/**
 * 上传文件的调度，其中包括检查各种删除条件，队列处理。
 *
 */
public final class UploadScheduler {
	UploadConfig config;
	private BusinessContext context;
	LogUploader uploader;
	/**
	 * True while a LogUploader run is in progress; cleared only by UploadTask.run.
	 */
	boolean uploading = false;
	/**
	 * Filled by PeriodicSaver.upload, which trims it so at most two tasks wait.
	 */
	Queue<UploadTask> taskQueue = new LinkedList<UploadTask>();
	private long lastCleanTime;

	public UploadScheduler(BusinessContext context, UploadConfig config, LogUploader uploader) {
		this.context = context;
		this.config = config;
		this.uploader = uploader;
	}

	final void trimFiles(File dirFile) {
		//根据每日文件数量来判断是否删除不重要的旧的日志文件。
		File[] files = dirFile.listFiles(new FileFilter() {
			@Override
			public final boolean accept(File pathname) {
				return pathname.isFile() && !pathname.getName().endsWith(".bak");
			}
		});

		// Nothing is trimmed below maxFileCount finished files; .bak files are not counted.
		if (files == null || files.length < config.maxFileCount) {
			return;
		}

		// 文件按照修改时间进行排序
		Arrays.sort(files, new Comparator<File>() {
			public final int compare(File file, File other) {
				long lastModified = file.lastModified();
				long otherLastModified = other.lastModified();
				if (lastModified > otherLastModified) {
					return -1;
				} else if (lastModified == otherLastModified) {
					return 0;
				} else {
					return 1;
				}
			}
		});
		// Deletes keepCount files from the end of the newest-first array: with 250 files and
		// keepCount 50, indices 249 down to 200 go and 200 remain; if keepCount is at or above the
		// file count, nothing is deleted.
		int keepCount = config.keepCount;
		int length = files.length;
		if (length > keepCount) {
			for (int i = length - 1; i >= length - keepCount; i--) {
				FileUtils.deleteFile(files[i]);

				String[] logArgs = {"delete exceed file for day", "filepath:" + files[i].getPath()};
			}

			Map<String, String> args = new HashMap<String, String>();
			args.put("_stf_count", String.valueOf(keepCount));
			args.put("_stf_type", uploader.getDirName());
			context.getBidder().logEvent("performance", "stats_dlf_ed", args);
		}
	}

	/**
	 * Tries queued tasks in order until one starts an upload; tasks that find nothing are dropped,
	 * and an empty queue ends the loop.
	 */
	final void runNext() {
		while (!uploading) {
			UploadTask task = taskQueue.poll();
			if (task == null) {
				break;
			}
			if (task.execute()) {
				uploading = true;
				break;
			}
		}
	}

	/**
	 * 删除过期的文件目录，每12小时执行一次。
	 */
	final void removeExpiredFiles(File dirPath) {
		long currentTimeMillis = System.currentTimeMillis();
		// 12 hours is 43,200,000 ms; lastCleanTime starts at 0, so the first call always cleans.
		if (currentTimeMillis - lastCleanTime < 12 * 60 * 60 * 1000) {
			return;
		}
		lastCleanTime = currentTimeMillis;
		File[] files = dirPath.listFiles(new FileFilter() {
			@Override
			public final boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});
		//查找出过期的日志目录。
		if (files != null && files.length > 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			long expireTime = config.expireDays * 24L * 60 * 60 * 1000;//毫秒数
			int deleteDirCount = 0;
			for (File file : files) {
				try {
					Date logDate = sdf.parse(file.getName());
					long logTime = logDate.getTime();
					long nowTime = System.currentTimeMillis();
					// Kept only if the parsed date is after 0, not later than now, and at most
					// expireDays old: with 7 days, a folder dated eight days ago is deleted, and
					// so is one dated tomorrow.
					if (logTime > 0 && logTime <= nowTime && (nowTime - logTime) <= expireTime) {
						continue;
					}

				} catch (ParseException e) {
					//目录名不是日期格式，跳过。
					continue;
				}

				FileUtils.deleteFilePath(file.getPath());

				deleteDirCount += 1;

				String[] logArgs = {"delete out of date data", "file path:" + file.getPath()};
			}
			if (deleteDirCount > 0) {
				Map<String, String> args = new HashMap<String, String>();
				args.put("_stf_count", String.valueOf(deleteDirCount));
				args.put("_stf_type", uploader.getDirName());
				context.getBidder().logEvent("performance", "stats_dlf_ofd", args);
			}
		}
	}

	public final class UploadTask implements Task {
		/**
		 * Returns true only when an upload run was started; false lets runNext try the next task.
		 */
		public final boolean execute() {
			(new String[1])[0] = "upload task start";

			File dirPath = new File(BusinessContext.getAppContext().getFilesDir() + File.separator + config.dirName);

			//清除过期的目录
			removeExpiredFiles(dirPath);

			//获取日期目录。
			File logDirArr[] = dirPath.listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.isDirectory();
				}
			});
			if (logDirArr == null || logDirArr.length <= 0) {
				return false;
			}

			List<File> watingUploadFiles = new ArrayList<File>();

			for (File file : logDirArr) {
				File[] filesArr = file.listFiles(new FileFilter() {
					@Override
					public boolean accept(File pathname) {
						return pathname.isFile() && !pathname.getName().endsWith(".bak");
					}
				});

				if (filesArr != null) {
					Collections.addAll(watingUploadFiles, filesArr);
				}
			}

			// Clearing the queue here also discards every waiting task, so runNext's loop stops at
			// its next poll.
			if (watingUploadFiles.isEmpty()) {
				taskQueue.clear();

				(new String[1])[0] = "none watting upload file";
				return false;
			}
			// Newest first, so the uploader's filterFiles sees the most recent logs at the front.
			Collections.sort(watingUploadFiles, new Comparator<File>() {
				@Override
				public int compare(File file1, File file2) {
					if (file1.lastModified() > file2.lastModified()) {
						return -1;
					} else if (file1.lastModified() == file2.lastModified()) {
						return 0;
					}
					return 1;
				}
			});

			// callback must be set before upload, which reports the end of the run through it.
			uploader.callback = this;
			uploader.prepare(watingUploadFiles);

			String[] logArgs = {"upload task run", "watting upload file count:" + watingUploadFiles.size()};

			uploader.upload();
			return true;
		}

		/**
		 * Called by LogUploader when its run ends; frees the scheduler and starts the next queued
		 * task.
		 */
		@Override
		public final void run() {
			uploading = false;
			runNext();
		}
	}


	public interface Task {
		void run();
	}

}
