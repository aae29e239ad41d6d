/*
 * Keeps per-day usage counts as pairs of a yyyy-MM-dd key and a count, stored in a binary file
 * named "log" in the app's files directory. The constructor loads that file, increment,
 * removeStale and updateDate change the in-memory state, and only save writes it back. The file
 * layout is the lastDate string, a short entry count, then each key string and int count, and load
 * reads the same order.
 */
package unnamed;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class UsageLog {

	String lastDate;
	ArrayList<Pair<String,Integer>> counts = new ArrayList<Pair<String,Integer>>(10);
	private Context context;
	
	public UsageLog(Context context) {
		this.context =context;
		this.load();
	}
	
	private void load() {
		File file = new File(context.getFilesDir(),"log");
		if(file.exists()){
			try (FileInputStream fis = new FileInputStream(file)) {
				DataInputStream dis = new DataInputStream(fis);
				this.lastDate = dis.readUTF();
				// The count is read as a signed short to match the writeShort in save.
				int count = dis.readShort();
				Pair<String, Integer> pair;
				for(int i=0;i<count;i++){
					pair =  new Pair<String, Integer>(dis.readUTF(),dis.readInt());
					this.counts.add(pair);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private String today(){
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	/**
	 * lastDate changes only through load and updateDate. An empty list counts as up to date
	 * whatever lastDate holds.
	 */
	public boolean isUpToDate(){
		return today().equals(this.lastDate)||this.counts.size()==0;
	}
	
	/**
	 * Entries for other days keep their counts, but today's entry is always written as 1. With
	 * yesterday at 5 and today at 3, the result is "yesterdayKey,5;todayKey,1;".
	 */
	public String serialize(){
		String key = this.today();
		StringBuffer buffer=new StringBuffer();
		for(int i=0;i<this.counts.size();i++){
			if(!key.equals(this.counts.get(i).key)){
				buffer.append(this.counts.get(i).key);
				buffer.append(",");
				buffer.append(this.counts.get(i).value);
				buffer.append(";");
			}
		}
		buffer.append(key+",1;");
		return buffer.toString();
	}
	
	public void removeStale(){
		String key = this.today();
		// Walking backwards lets remove(i) shift only entries already visited.
		for(int i=this.counts.size()-1;i>-1;i--){
			if(!key.equals(this.counts.get(i).key)){
				this.counts.remove(i);
			}
		}
	}

	/**
	 * Only the first pair with today's key is bumped. Otherwise a new pair starting at 1 is
	 * appended.
	 */
	public void increment(){
		String key = this.today();
		Pair<String,Integer> pair;
		for(int i=0;i<this.counts.size();i++){
			if(key.equals(this.counts.get(i).key)){
				pair = this.counts.get(i);
				pair.value++;
				return;
			}
		}
		this.counts.add(new Pair<String, Integer>(key, 1));
	}
	
	public void updateDate(){
		this.lastDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
	
	public void save(){
		File file = new File(context.getFilesDir(),"log");
		try (FileOutputStream fos = new FileOutputStream(file)) {
			DataOutputStream dos = new DataOutputStream(fos);
			// A null lastDate is stored as an empty string, so the next load reads back an empty
			// string rather than null.
			dos.writeUTF(this.lastDate==null?"":this.lastDate);
			dos.writeShort(counts.size());
			for(Pair<String,Integer> pair:counts){
				dos.writeUTF(pair.key);
				dos.writeInt(pair.value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
