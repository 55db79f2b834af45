package com.dy.imgloader.cache.disc;

import java.io.File;

/**
 * 用于磁盘缓存的接口定义，使用Url作为Key加载文件作为值
 */
public interface DiscCacheAware {

    /**
     * 从磁盘缓存中获取该key的文件
     */
    File get(String key);

    /**
     * 在磁盘缓存中保存一个文件
     */
    void put(String key, File file);

    /**
     * 清空磁盘缓存
     */
    void clear();
}
