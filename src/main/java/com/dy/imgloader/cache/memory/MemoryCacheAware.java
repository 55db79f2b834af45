package com.dy.imgloader.cache.memory;

import java.util.Collection;

/**
 * 用于内存缓存的接口
 * 
 */
public interface MemoryCacheAware<K, V> {

	/**
	 * 尝试在内存中缓存一个对象
	 * 
	 * @return true - 如果对象成功被缓存到内存中; false - 本地错误发生
	 */
	boolean put(K key, V value);

	/**
	 * 从内存中获取一个对象
	 * 
	 * @return 底层存储获得的对象，如果没有找到就是null
	 */
	V get(K key);

	/**
	 * 从缓存中移除一个对象
	 */
	void remove(K key);

	/**
	 * 获取底层缓存的关键值
	 * 
	 * @return 键的集合
	 */
	Collection<K> keys();

	/**
	 * 清空缓存
	 */
	void clear();
}
