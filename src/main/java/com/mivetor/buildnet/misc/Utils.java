/*
 * Maps a file path to a MIME type by its extension alone.
 */
package com.mivetor.buildnet.misc;

public class Utils {

    /**
     * 按扩展名取得网页所加载文件的 MIME 类型
     */
    public static String getMimeType(String path) {
        // Takes the text after the last dot, lower-cased, so "Site.CSS" gives "css". With no dot,
        // lastIndexOf gives -1, so the whole path is compared.
        String extension = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        switch (extension) {
            case "html":
            case "htm":
                return "text/html";
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            case "json":
                return "application/json";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "svg":
                return "image/svg+xml";
            case "ico":
                return "image/x-icon";
            case "woff":
                return "font/woff";
            case "woff2":
                return "font/woff2";
            case "ttf":
                return "font/ttf";
            // Unknown extensions fall here. So does anything after the dot that is not a bare
            // extension, such as "js?v=2".
            default:
                return "application/octet-stream";
        }
    }
}
