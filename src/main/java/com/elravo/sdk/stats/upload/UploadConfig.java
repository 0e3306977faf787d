/*
 * Holds the settings shared by PeriodicSaver, LogUploader and UploadScheduler; instances come only
 * from Builder, whose setters fill one object in place, and copyFrom overwrites every field from
 * another config.
 */
package com.elravo.sdk.stats.upload;

/**
 * 上传日志的配置。
 *
 */
public final class UploadConfig {
	String dirName = "";
	/**
	 * Seconds; getSendIntervalMillis turns the default 60 into 60,000 ms.
	 */
	int sendInterval = 1 * 60;
	int saveInterval = 1 * 60;
	public int maxFileSize = 2 * 1024;
	/**
	 * Days a date folder is kept; removeExpiredFiles deletes older ones.
	 */
	int expireDays = 7;
	/**
	 * Once a day's folder holds this many finished files, trimFiles deletes keepCount of the
	 * oldest.
	 */
	int maxFileCount = 250;
	int keepCount = 50;
	public String uploadUrl = "https://log.example/collect";
	public int batchSize = 50;
	public String extraInfo = "";
	/**
	 * Minutes; LogUploader ends a run after 10 * 60 * 1000 = 600,000 ms by default.
	 */
	int uploadTimeout = 10;

	/**
	 * @return milliseconds
	 */
	public final long getSendIntervalMillis() {
		// The product is computed in int before widening, so intervals above 2,147,483 seconds
		// wrap.
		return sendInterval * 1000;
	}

	/**
	 * @return milliseconds
	 */
	public final long getSaveIntervalMillis() {
		return saveInterval * 1000;
	}

	public final void copyFrom(UploadConfig other) {
		this.dirName = other.dirName;
		this.uploadUrl = other.uploadUrl;
		this.keepCount = other.keepCount;
		this.maxFileSize = other.maxFileSize;
		this.maxFileCount = other.maxFileCount;
		this.sendInterval = other.sendInterval;
		this.batchSize = other.batchSize;
		this.expireDays = other.expireDays;
		this.uploadTimeout = other.uploadTimeout;
		this.extraInfo = other.extraInfo;
		this.saveInterval = other.saveInterval;
	}

	public static final class Builder {
		/**
		 * The object under construction; setter calls still change it after it has been handed
		 * out.
		 */
		public UploadConfig config = new UploadConfig();

		public final Builder setDirName(String dirName) {
			this.config.dirName = dirName;
			return this;
		}

		public final Builder setSendInterval(int sendInterval) {
			this.config.sendInterval = sendInterval;
			return this;
		}

		public final Builder setSaveInterval(int saveInterval) {
			this.config.saveInterval = saveInterval;
			return this;
		}

		public final Builder setMaxFileSize(int maxFileSize) {
			this.config.maxFileSize = maxFileSize;
			return this;
		}

		public final Builder setExpireDays(int expireDays) {
			this.config.expireDays = expireDays;
			return this;
		}

		public final Builder setMaxFileCount(int maxFileCount) {
			this.config.maxFileCount = maxFileCount;
			return this;
		}

		public final Builder setKeepCount(int keepCount) {
			this.config.keepCount = keepCount;
			return this;
		}

		public final Builder setUploadUrl(String uploadUrl) {
			this.config.uploadUrl = uploadUrl;
			return this;
		}

		public final Builder setBatchSize(int batchSize) {
			this.config.batchSize = batchSize;
			return this;
		}

		public final Builder setExtraInfo(String extraInfo) {
			this.config.extraInfo = extraInfo;
			return this;
		}

		public final Builder setUploadTimeout(int uploadTimeout) {
			this.config.uploadTimeout = uploadTimeout;
			return this;
		}
	}

	private UploadConfig() {
	}
}
