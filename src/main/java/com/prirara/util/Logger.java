/*
 * Static logging entry points by level, each taking a tag and a message, plus ld, which splits a
 * long message into 2000-character slices and passes each to d in order.
 */
package com.prirara.util;

public class Logger {

    private static String attachThreadId(String msg) {
        long threadId = Thread.currentThread().getId();
        msg = threadId + " " + msg;
        return msg;
    }

    public static void v(String tag, String msg) {
    }

    public static void w(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    /**
     * 解决系统打印长log不全问题
     */
    public static void ld(String tag, String msg) {
        // A 4500-character message gives slices 0–2000, 2000–4000 and 4000–4500; a length that is
        // an exact multiple of 2000 also passes a final empty slice.
        for (int i = 0; i <= (msg.length() / 2000); i++) {
            int startPos = i * 2000;
            int endPos = Math.min((i + 1) * 2000, msg.length());
            String post = msg.substring(startPos, endPos);
            d(tag, post);
        }
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String msg, Throwable th) {
    }
}
