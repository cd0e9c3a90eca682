/*
 * Stand-in for zxinglibrary's Constant: the intent keys of the scanner (the app writes them as the
 * literals "zxingConfig" and "codedContent").
 */
package com.yzq.zxinglibrary.common;

public class Constant {
    public static final String INTENT_ZXING_CONFIG = "zxingConfig";
    public static final String CODED_CONTENT = "codedContent";
}
