/*
 * Names a cache file by the decimal text of the URI string's hash code.
 */
package com.dy.imgloader.cache.disc.naming;

/**
 * 通过hashing修改为图片Url
 *
 */
public class HashCodeFileNameGenerator implements FileNameGenerator {

	@Override
	public String generate(String imageUri) {
		return String.valueOf(imageUri.hashCode());
	}

}
