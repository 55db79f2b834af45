package com.dy.imgloader.core.assist;

/**
 * 不加载图片的失败引用
 *
 */
public enum FailReason {

    /**
     * 下载图片时发生I/O异常
     */
    IO_ERROR,

    /**
     * 因为OutOfMemoryError导致图片解码失败
     */
    OUT_OF_MEMORY,

    /**
     * 未知错误
     */
    UNKNOWN

}
