package com.lanvitra.tag.basic;

import java.io.File;
import java.util.Map;

/**
 * 用于支持多文件上传
 */
public interface MultiPartRequest {

    /**
     * Adds a file upload.
     * 添加文件
     * @param paramName the parameter name
     * @param file the file
     */
    public void addFileUpload(String paramName, File file);

    /**
     * Gets the file uploads.
     * 获取文件
     * @return the file uploads
     */
    public Map<String, File> getFileUploads();

    /**
     * Adds a string upload.
     * 添加字符串
     * @param paramName the parameter name
     * @param stringData String data
     */
    public void addStringUpload(String paramName, String stringData);

    /**
     * Gets the string uploads.
     * 获取字符串
     * @return the string uploads
     */
    public Map<String, String> getStringUploads();
}
