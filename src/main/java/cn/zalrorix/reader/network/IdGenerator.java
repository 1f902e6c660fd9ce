/*
 * Keeps a lazily created counter for the whole process. Both getInstance and nextId are
 * synchronized, so no two callers get the same id, and the first id handed out is 1.
 */
package cn.zalrorix.reader.network;

/**
 * Hands out notification ids, a new one on each call, unique within the process.
 */
public class IdGenerator {
	private static IdGenerator instance;
	private int lastId = 0;

	public static synchronized IdGenerator getInstance() {
		if (instance == null) {
			instance = new IdGenerator();
		}
		return instance;
	}

	public synchronized int nextId() {
		return ++lastId;
	}
}
