package com.dy.imgloader.cache.disc.naming;

/**
 * 文件命名生成接口
 *
 */
public interface FileNameGenerator {

    /**
     * 根据Url生成独一无二的文件名
     *
     * @param imageUri 原始图片Url
     * @return 生成的文件名
     */
    String generate(String imageUri);

}
