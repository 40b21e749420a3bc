/*
 * Fixed-size hash map from Type to value, keyed by object identity. Buckets are chosen by masking
 * System.identityHashCode and hold chained entries; new entries are prepended, and the table never
 * grows.
 */
package com.alibaba.fastjson.c;

import java.lang.reflect.Type;

public class b_2<V> {

	protected static final class a_2<V> {
		public final Type  b;
		public V  c;
		public final a_2<V> d;
		public final int a;
		
		public a_2(Type key, V obj, int hash, a_2<V> next){
			this.b = key;
			this.c = obj;
			this.d = next;
			this.a = hash;
		}
	}
	
	private final int b;
	private final a_2<V>[] a;
	/**
	 * tableSize must be a power of two for the mask to reach every bucket; for example, 1024 gives
	 * mask 1023.
	 */
	public b_2(int tableSize){
		this.b = tableSize - 1; 
		a = new a_2[tableSize];
	}

	// lookup by identity of the type, not by equals
	public final V a(Type type) {
	     int bucket = System.identityHashCode(type) & b;
	     for(a_2<V> entry = a[bucket]; entry != null; entry = entry.d){
	         if(type == entry.b){
	        	 return entry.c;
	         }
	     }
	     return null;
	}

	/**
	 * Overwrites the value and returns true when the same Type object is already present;
	 * otherwise prepends a new entry and returns false.
	 */
	public boolean a(Type type, V value) {
		final int hash = System.identityHashCode(type);
		final int bucket = hash & this.b;
        for(a_2<V> entry = a[bucket]; entry != null; entry = entry.d){
        	if (type == entry.b){
        		entry.c = value;
				return true;
			}
		}
		a_2<V> entry = new a_2<>(type, value, hash, a[bucket]);
		a[bucket] = entry;
		return false;
	}
}
