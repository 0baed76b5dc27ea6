package com.torrovo.iptv;

/**
 * native-lib loads on first use of this class, and a missing library throws UnsatisfiedLinkError.
 */
public class SecurityHelper {
    static {
        System.loadLibrary("native-lib");
    }

    /**
     * Lấy đường dẫn M3U từ thư viện native.
     */
    public static native String getM3uUrl();
    
    /**
     * Kiểm tra chữ ký của APK trong mã native.
     */
    public native static void verifySignature(Object context);
}
