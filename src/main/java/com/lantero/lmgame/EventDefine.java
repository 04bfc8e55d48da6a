/*
 * Event ids used in script callbacks, e.g. AppExt's DOWNLOAD_PROGRESS reports.
 */
package com.lantero.lmgame;

public class EventDefine {

    public static int FOCUS_CHANGE = 100;

    public static int DOWNLOAD_PKG = 101;

    public static int DOWNLOAD_PROGRESS = 102;
}
