/*
 * Tees a download into the disk cache. Bytes pass through to the caller while being written to a
 * temporary file beside the target, and only a read that reaches end of stream moves that file
 * into place. Closing before the end discards the temporary file, so the target is only ever
 * written from a complete read.
 */
package com.lanreza.starhalo.web.cache

import com.ixnobex.library.base.util.FileDeleteUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.UUID

/**
 * Copies every byte read from [source] into a temporary file, which is
 * transferred to [target] once the source has been read to the end.
 */
class CacheWritingStream(
    private val source: InputStream,
    private val target: File
) : InputStream() {

    /**
     * The random UUID is appended directly to the target path, so the temporary file lives in the
     * target's directory.
     */
    private val tempFile = File(target.absolutePath + UUID.randomUUID())

    private var fileOut: FileOutputStream? = null
    private var finished = false

    init {
        if (tempFile.exists()) {
            tempFile.delete()
        }

        fileOut = FileOutputStream(tempFile)
    }

    override fun close() {
        // Both closes are attempted even if the first fails; when both fail, the second exception
        // is the one thrown.
        super.close()
        var follow: Throwable? = null

        try {
            source.close()
        } catch (e: Throwable) {
            follow = e
        }

        try {
            fileOut?.also {
                it.close()

                if (!finished && tempFile.exists()) {
                    tempFile.delete()
                }
            }
        } catch (e: Throwable) {
            follow = e
        }

        if (follow != null) {
            throw follow
        }
    }

    /**
     * Only the single-byte read is overridden, so InputStream's bulk reads come through here once
     * per byte.
     */
    override fun read(): Int {
        return try {
            source.read().also {
                if (it != -1) {
                    fileOut?.write(it)
                } else {
                    // At end of stream the file is synced, copied to target and removed. fileOut
                    // then becomes null, so later -1 results and close skip this work.
                    finished = true

                    fileOut?.also { out ->
                        with(out) {
                            flush()
                            fd.sync()
                            close()

                            FileDeleteUtils.copyFile(tempFile, target)
                            FileDeleteUtils.deleteFile(tempFile.absolutePath)
                        }
                    }

                    fileOut = null
                }
            }
        } catch (e: Throwable) {
            // Any other failure, including one from the copy, is wrapped so that callers only ever
            // see IOException.
            throw if (e is IOException) e else IOException(e)
        }
    }
}
