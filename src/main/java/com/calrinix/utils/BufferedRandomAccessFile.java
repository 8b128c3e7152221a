package com.calrinix.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * RandomAccessFile whose writes are collected in a buffer and written out in one go when the
 * buffer is full, and before any seek, read, length query or close.
 */
public class BufferedRandomAccessFile extends RandomAccessFile {

	private static final int BUFFER_SIZE = 64 * 1024;
	private final byte[] buffer = new byte[BUFFER_SIZE];
	private int count = 0;// 缓冲区中未写出的字节数

	public BufferedRandomAccessFile(File file, String mode) throws FileNotFoundException {
		super(file, mode);
	}

	/**
	 * 把缓冲区写到文件
	 */
	public void flush() throws IOException {
		if (count > 0) {
			super.write(buffer, 0, count);
			count = 0;
		}
	}

	@Override
	public void write(int b) throws IOException {
		if (count >= BUFFER_SIZE) {
			flush();
		}
		buffer[count++] = (byte) b;
	}

	@Override
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		if (len >= BUFFER_SIZE) {
			flush();
			super.write(b, off, len);
			return;
		}
		if (len > BUFFER_SIZE - count) {
			flush();
		}
		System.arraycopy(b, off, buffer, count, len);
		count += len;
	}

	@Override
	public void seek(long pos) throws IOException {
		flush();
		super.seek(pos);
	}

	@Override
	public long getFilePointer() throws IOException {
		return super.getFilePointer() + count;
	}

	@Override
	public long length() throws IOException {
		flush();
		return super.length();
	}

	@Override
	public void setLength(long newLength) throws IOException {
		flush();
		super.setLength(newLength);
	}

	@Override
	public int read() throws IOException {
		flush();
		return super.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		flush();
		return super.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		flush();
		return super.read(b, off, len);
	}

	@Override
	public void close() throws IOException {
		try {
			flush();
		} finally {
			super.close();
		}
	}
}
