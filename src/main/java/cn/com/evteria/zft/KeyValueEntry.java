/*
 * Minimal mutable Map.Entry holding a key and a value; setValue replaces the value and returns the
 * old one, while equals and hashCode stay Object's identity versions.
 */
package cn.com.evteria.zft;

import java.util.Map;

final class KeyValueEntry<K,V> implements Map.Entry<K,V>{
	K key;
	V value;
	
	public KeyValueEntry(K key, V value) {
		super();
		this.key = key;
		this.value = value;
	}

	@Override
	public K getKey() {
	 
		return key;
	}

	@Override
	public V getValue() {
		return value;
	}

	@Override
	public V setValue(V value) {
		V old=this.value;
		this.value=value;
		return old;
	}

}
