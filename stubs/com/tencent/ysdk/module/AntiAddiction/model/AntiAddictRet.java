package com.tencent.ysdk.module.AntiAddiction.model;

/**
 * Stand-in for YSDK's anti-addiction instruction: the fields that the adapter reads.
 */
public class AntiAddictRet {
    public int ret;
    public String msg;
    public String ruleFamily;
    public String title;
    public String content;
    public String url;
    public int type;
    public int modal;
}
