/*
 * Pairs each account source with a numeric code and a source-name string, and maps a code back to
 * its type.
 */
package com.yy.only.base.account;

/**
 * 账号类型
 */
public enum AccountType {

    /**
     * 未定义类型
     */
    NONE(0, "none"),

    /**
     * 微信
     */
    WECHAT(1, "wechat"),

    /**
     * 新浪微博
     */
    WEIBO(2, "sina"),

    /**
     * QQ
     */
    QQ(3, "qq");

    private int mCode;

    private String mSourceName;

    private AccountType(int code, String sourceName) {
        mCode = code;
        mSourceName = sourceName;
    }

    public int getCode() {
        return mCode;
    }

    public String getSourceName() {
        return mSourceName;
    }

    /**
     * Codes 1 to 3 map to their types; 0 and every other unknown code fall through to NONE.
     */
    public static AccountType getAccountTypeByCode(int code) {
        switch (code) {
            case 1:
                return WECHAT;
            case 2:
                return WEIBO;
            case 3:
                return QQ;
        }
        return NONE;
    }
}
