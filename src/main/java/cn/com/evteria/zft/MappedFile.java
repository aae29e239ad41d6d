/*
 * Exposes a region of a file as a MappedByteBuffer that is mapped lazily. The constructor only
 * records the settings and creates a missing file when writing is allowed, and the first getBuffer
 * call opens the file and maps the region. The buffer, channel and file handle belong to this
 * object until close, which drops the buffer and closes both handles; a later getBuffer maps
 * again.
 */
package cn.com.evteria.zft;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

final class MappedFile {
	private FileChannel channel;
	private RandomAccessFile file;
	private MappedByteBuffer buffer;
	private String path;
	private boolean readable;
	private boolean writable;
	private long offset;
	private long length;

	
	
	public MappedFile(String path,long length,boolean readable,boolean  writable) throws IOException{
		initialize(path,0, length, readable, writable);
	}
	
	/**
	 * 
	 * @param path    the file to be mapped
	 * @param offset   start of the mapped region
	 * @param length   region size
	 * @param canRead
	 * @param canWrite
	 * @throws IOException
	 */
	private void initialize(String path,long offset,long length,boolean canRead,boolean canWrite) throws IOException{
		 this.readable=canRead;
		 this.writable=canWrite;
		 this.offset=offset;
		 this.length=length;
		 this.path=path;
		File file=new File(path);
		if(!file.exists()&&canWrite){
			file.createNewFile();
		}
		
	}
	private void mapFile(){
		try {
			String  mode=(readable&&writable?"rw":(readable?"r":"w"));
			file= new RandomAccessFile(path,mode);
			channel=file.getChannel();
			// A read-write mapping past the end of the file grows the file to offset plus length,
			// which is how a new store gets its 5000 bytes.
			if(readable&&writable)
				buffer=channel.map(FileChannel.MapMode.READ_WRITE, offset, length);
			else 
				buffer=channel.map(FileChannel.MapMode.READ_ONLY, offset, length);
			buffer.load();
		} catch ( Exception e) {
			// Errors are only printed, leaving buffer null so that getBuffer returns null.
			e.printStackTrace();
		}	 
	}
	
	public void close(){
		if(buffer!=null){
			buffer=null;
		}
	 
		try {
			if(channel!=null)
				channel.close();
			if(file!=null)
				file.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Maps the file on first use.
	 * @return the mapped buffer, or null if mapping failed
	 */
	public MappedByteBuffer getBuffer(){
		if(buffer==null)
			mapFile();
		return buffer;
	}
 
}
