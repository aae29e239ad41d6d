/*
 * Keeps up to 100 fixed-size key/value records in a memory-mapped file, so that values saved
 * earlier on the same day can be read back. open maps the file through MappedFile and first
 * discards a file that is too short or was last modified over 12 hours ago. save and
 * loadTodayRecords return false or null until open has succeeded. Records are packed from offset
 * 0, and every scan stops at the first slot whose first byte is 0, so used slots must stay
 * contiguous.
 */
package cn.com.evteria.zft;

import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Stores the data in a 5000 byte file, each record being {key(20Byte)}+{value(20Byte)}+{save time(8Byte long)} --> 48byte.
 * Can save up to 100 records. Keys and values are cut to 20 bytes.
 * A record is found directly by its key. A slot whose first byte is 0 is treated as empty.
 */
final class DailyRecordStore {

	/**
	 * Null until open succeeds; every public method checks it before touching the buffer.
	 */
	private MappedFile store;

	/**
	 * @param key
	 * @return the offset of the record begin. If the key is found, it points to the begin of the existing record,
	 *         otherwise to the begin of a free slot, or -1 if there is none.
	 */
	private int findSlot(String key) {
		if (store == null)
			return -1;
		MappedByteBuffer buffer = store.getBuffer();
		if (buffer != null) {
			{
				// Only 41 bytes of each 48-byte slot are read, which is enough for the key and the
				// empty-slot marker; the position is then set explicitly to the next slot start.
				byte[] b = new byte[20 + 20 + 1];// key (20byte),value(20byte) time(1 byte)
				byte[] k = key.getBytes();
				// The key is cut and trimmed the same way it is stored, so a 25-byte key matches
				// the record saved under its first 20 bytes.
				String storedKey = new String(k, 0, k.length > 20 ? 20 : k.length).trim();// keys are stored cut to 20 bytes
				buffer.position(0);
				for (int i = 0; i < 100; i++) {
					buffer.get(b);
					if (b[0] == 0) {
						break;// break if find a empty slot!
					}
					else if(storedKey.equals(new String(b, 0, 20).trim())){
						 // Slot i starts at i*48; for example, the third slot (i = 2) starts at
						 // offset 96.
						 return i*48;
					}
					buffer.position((i + 1) * (20 + 20+8));
				}
				// Reached on the first empty slot or after all 100 slots are checked; findFreeSlot
				// rescans from 0 and returns -1 when no slot is empty.
				return findFreeSlot();
			}
		}
		return -1;
	}

	/**
	 * Decodes 8 bytes as a big-endian long, the inverse of writeLong; masking with 0xFF stops
	 * negative bytes from sign-extending into the higher bits.
	 */
	private long readLong(byte[] buf, int start) {
		long b7 = buf[start + 0] & 0xFF;
		long b6 = buf[start + 1] & 0xFF;
		long b5 = buf[start + 2] & 0xFF;
		long b4 = buf[start + 3] & 0xFF;
		long b3 = buf[start + 4] & 0xFF;
		long b2 = buf[start + 5] & 0xFF;
		long b1 = buf[start + 6] & 0xFF;
		long b0 = buf[start + 7] & 0xFF;
		return b7 << 56 | b6 << 48 | b5 << 40 | b4 << 32 | b3 << 24 | b2 << 16 | b1 << 8 | b0 << 0;
	}

	/**
	 * Writes v most significant byte first; for example, 258 becomes 0,0,0,0,0,0,1,2.
	 */
	private void writeLong(byte[] buf, int start, long v) {
		buf[start + 0] = (byte) (v >> 56 & 0xFF);
		buf[start + 1] = (byte) (v >> 48 & 0xFF);
		buf[start + 2] = (byte) (v >> 40 & 0xFF);
		buf[start + 3] = (byte) (v >> 32 & 0xFF);
		buf[start + 4] = (byte) (v >> 24 & 0xFF);
		buf[start + 5] = (byte) (v >> 16 & 0xFF);
		buf[start + 6] = (byte) (v >> 8 & 0xFF);
		buf[start + 7] = (byte) (v >> 0 & 0xFF);
	}

	private int findFreeSlot() {
		MappedByteBuffer buffer = store.getBuffer();
		if (buffer != null) {
			buffer.position(0);
			for (int i = 0; i < 100; i++) {
				byte b = buffer.get();
				if (b == 0) {
					// position() is one past the byte just read, so subtracting 1 gives the slot's
					// start offset.
					return buffer.position() - 1;
				}
				buffer.position((i + 1) * (20 + 20+8));
			}
			return -1;
		}
		return -1;

	}

	public DailyRecordStore() {
	}

	public boolean open() {
		if (store == null) {
			File f = new File("/sdcard/zft/");
			if (!f.exists())
				f.mkdirs();

			File f1 = new File(f, "ds");
			// A file shorter than the 5000-byte region is removed, and MappedFile then creates it
			// again.
			if (f1.exists() && f1.length() < 5000)
				f1.delete();

			// Records older than 12 hours are expired by deleting the whole file, not single
			// slots.
			if (f1.exists() && System.currentTimeMillis() - f1.lastModified() > 12 * 3600 * 1000) {// 12小时失效
				f1.delete();
			}
			try {
				// Any failure leaves store null, so later calls keep returning false or null and
				// open can be called again.
				store = new MappedFile(f1.getAbsolutePath(), 5000, true, true);
				return true;
			} catch (Exception e) {
			}
			return false;
		}
		return true;
	}

	/**
	 * Saves a record, overwriting the one with the same key if present.
	 * 
	 * @param key the record key, at most 20 bytes are stored
	 * @param value the record value, at most 20 bytes are stored
	 * @return true if the record was written
	 */
	public boolean save(String key,String value) {
		if (store == null)
			return false;
		// Taken before the slot lookup; its millisecond value becomes the record's save time.
		Calendar cur = Calendar.getInstance();
		final int offset = findSlot(key);
		if (offset == -1)
			return false;

		{

			// Unused key and value bytes stay 0, and trim removes them on reading; an empty key
			// leaves the first byte 0, so the slot reads as empty.
			byte[] buf = new byte[48];
			byte[] k = key.getBytes();
			byte[] v = value.getBytes();
			System.arraycopy(k, 0, buf, 0, k.length > 20 ? 20 : k.length);
			System.arraycopy(v, 0, buf, 20, v.length > 20 ? 20 : v.length);// 存入bytes...
			writeLong(buf, 40, cur.getTimeInMillis());

			MappedByteBuffer m = store.getBuffer();
			m.position(offset);
			m.put(buf);
			// Flushes the written slot to the file before success is reported.
			m.force();
			return true;
		}
	}

	/**
	 * Holds one decoded record; only loadTodayRecords fills it, and time has no getter.
	 */
	public static final class CacheRecord {
		private String key;
		private String value;
		private long time;
		public String getKey() {
			return key;
		}
		public String getValue() {
			return value;
		}
	}

	public void close() {
		if (store != null) {
			store.close();
		}
	}

	/**
	 * Records saved on the current day.
	 * @return the records, or null if the store is not open
	 */
	public CacheRecord[] loadTodayRecords() {
		if (store == null)
			return null;

		List<CacheRecord> rets = new ArrayList<CacheRecord>(10);
		// Today is matched by month and day of month only, both taken in the default time zone.
		int day = Calendar.getInstance().get(Calendar.DATE);
		int month = Calendar.getInstance().get(Calendar.MONTH);
		// now read the data from store to see what will return
		{
			MappedByteBuffer buffer = store.getBuffer();
			if (buffer == null)
				return new CacheRecord[0];
			try {
				byte[] b = new byte[40 + 8];
				buffer.position(0);
				for (int i = 0; i < 100; i++) {
					buffer.get(b);

					if (b[0] == 0) {
						break;// break if find a empty slot!
					}

					{
						long time = readLong(b, 40);
						Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(time);
						if (month == cal.get(Calendar.MONTH) && day == cal.get(Calendar.DATE))// 同一天
						{
							CacheRecord record = new CacheRecord();
							record.key = new String(b, 0, 20).trim();
							record.value = new String(b, 20, 20).trim();
							record.time = readLong(b, 40);
							rets.add(record);
						}
					}
					buffer.position((i + 1) * (20 + 20+8));
				}
			} catch (Exception e) {
				// On a read failure the backing file is deleted so the next open starts empty;
				// records collected so far are still returned.
				e.printStackTrace();
				File file=new File("/sdcard/zft/ds");
				if(file.exists())
				  file.delete();
			}
			return rets.toArray(new CacheRecord[0]);
		}
	}

}
