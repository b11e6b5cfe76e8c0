/*
 * Builds paths for temporary JPEG files in the ROOT_NAME directory on external storage, creating
 * that directory when a path is requested. getTempMediaFile returns null when storage is not
 * mounted.
 */
package tv.buka.android.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /**
     * SD卡是否正常使用
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getTempMediaFile() {
        File file = null;
        if (isSDCardAvailable()) {
            // Only the parent directory is created; the image file itself is not written here.
            file = new File(getTempMediaFileName());
        }
        return file;
    }

    /**
     * 拼接图片文件的缓存路径
     */
    public static String getTempMediaFileName() {
        StringBuilder buffer = new StringBuilder();
        // The result takes the form <external storage>/LiveClassTv/image<time>.jpg, so two names
        // differ only if PackageUtil.getCurrentTime returns different values.
        buffer.append(getParentPath())
                .append("image")
                .append(PackageUtil.getCurrentTime())
                .append(".jpg");
        return buffer.toString();
    }

    /**
     * 获取存储媒体文件的父目录，不存在时创建
     */
    private static String getParentPath() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Environment.getExternalStorageDirectory()).append(File.separator)
                .append(ConstantUtil.ROOT_NAME).append(File.separator);
        String path = buffer.toString();
        mkdirs(path);
        return path;
    }

    public static void mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates any missing intermediate directories.
            file.mkdirs();
        }
    }
}
