package com.uc.crashsdk.export;

/**
 * Stand-in for the maker's crash SDK (com.uc.crashsdk.export): who writes the logs and where.
 */
public class CustomInfo {
    public String mAppId;
    public String mPackageName;
    public String mLogFolder;
    public String mCrashType;
}
