/*
 * Shares loaded drawables across views by resource id: the first request loads one from the
 * context's resources, and later requests return that same Drawable object.
 */
package com.ixvono.free.views;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.WeakHashMap;

public class DrawableCache {

	private static DrawableCache instance;
	
	private WeakHashMap<Integer, CacheEntry> entries = new WeakHashMap<Integer, CacheEntry>(20);
	
	public static DrawableCache getInstance(){
		if (instance == null) {
			instance = new DrawableCache();
		}
		
		return instance;
	}
	
	public Drawable getDrawable(Context context, int resid){
		CacheEntry entry = entries.get(resid);
		if (entry == null) {
			entry = new CacheEntry();
			entry.resId = resid;
			entry.drawable = context.getResources().getDrawable(resid);
			entries.put(resid, entry);
		}
		// Counts each hand-out, including the first, so a single getDrawable call leaves refCount
		// at 1.
		entry.refCount++;
		return entry.drawable;
	}
	
	
	class CacheEntry{
		int resId;
		Drawable drawable;
		int refCount;
	}
}
