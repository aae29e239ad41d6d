/*
 * Memory-maps a region of a file, read-only or read-write, the first time getBuffer is called; the
 * public constructor always starts the region at offset 0. A missing file is created only when
 * writable. close drops the buffer and closes the channel and file, so a later getBuffer maps the
 * region again.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedFile {
	private String path;
	private long offset;
	private long length;
	private RandomAccessFile file;
	private FileChannel channel;
	private MappedByteBuffer buffer;
	private boolean readable;
	private boolean writable;

	public MappedFile(String file, long length, boolean readable,
			boolean writable) {
		init(file, 0, length, readable, writable);
	}

	private void init(String file, long offset, long length, boolean readable,
			boolean writable) {
		this.readable = readable;
		this.writable = writable;
		this.offset = offset;
		this.length = length;
		this.path = file;
		File f = new File(path);
		// A missing file is left uncreated when read-only, so the later mapping fails and
		// getBuffer returns null.
		if (!f.exists() && writable) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void map() {
		try {
			// A file can't be opened write-only, so a writable one is opened and mapped read-write.
			file = new RandomAccessFile(path, writable ? "rw" : "r");
			channel = file.getChannel();
			if (writable) {
				// Mapping read-write past the current end of the file extends the file to offset
				// plus length.
				this.buffer = channel.map(FileChannel.MapMode.READ_WRITE,
						offset, length);
			} else {
				this.buffer = channel.map(FileChannel.MapMode.READ_ONLY,
						offset, length);
			}
			// load asks the system to bring the mapped pages into physical memory up front.
			this.buffer.load();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the buffer stays null, so each later getBuffer call tries to map
			// again.
			close();
		}
	}

	public void close() {
		if (this.buffer != null) {
			this.buffer = null;
		}
		try {
			if (this.channel != null) {
				this.channel.close();
			}
			if (this.file != null) {
				this.file.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public MappedByteBuffer getBuffer() {
		if (buffer == null) {
			map();
		}
		return buffer;
	}
}
