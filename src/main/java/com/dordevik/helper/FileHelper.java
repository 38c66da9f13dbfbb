/*
 * Thin wrappers over java.io.File that test, create or remove a path, ignoring the boolean results
 * of the File calls.
 */
package com.dordevik.helper;

import java.io.File;

/** 本地文件辅助类 */
public class FileHelper {
    public static boolean exists(String path) {
        return new File(path).exists();
    }

    /** 创建整条路径的目录 */
    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /** 删除文件或空目录，不存在时忽略 */
    public static void delete(String path) {
        new File(path).delete();
    }
}
