/*
 * Holds the game's package name and the install size; a test checks the size against the bytes
 * copied.
 */
package com.dalmeria.permission;

/**
 * 安装器所安装游戏的配置
 */
public class AppConstants {

    public static final String APK_PACKAGE_NAME = "com.dalmeria.game";

    /**
     * 安装内容（assets/sdcard）的总字节数
     */
    public static String getTotalSize() {
        return "66";
    }

}
