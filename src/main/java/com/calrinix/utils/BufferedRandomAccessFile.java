package com.calrinix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile whose writes are collected in a buffer and written out in one go when the
 * buffer is full, and before a seek or close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;
	/**
	 * Buffered bytes reach the file only on flush, seek, close or a write that does not fit.
	 */
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private int count = 0;// 缓冲区中未写出的字节数

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	/**
	 * 把缓冲区写到文件
	 */
	private void flush() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		// A write at least as large as the buffer goes straight to the file, after the buffered
		// bytes, so the order is kept.
		if (len >= BUFFER_SIZE) {
			flush();
			super.write(b, off, len);
			return;
		}
		// Worked example: with 60K buffered, an 8K write first flushes the 60K and then buffers
		// the 8K.
		if (len > BUFFER_SIZE - count) {
			flush();
		}
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		// Flush first, so buffered bytes land at the old position.
		flush();
		super.seek(pos);
	}

	@Override
	public void close() throws IOException {
		// The file is closed even if the last flush throws.
		try {
			flush();
		} finally {
			super.close();
		}
	}
}
