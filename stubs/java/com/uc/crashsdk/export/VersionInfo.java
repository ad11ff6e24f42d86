package com.uc.crashsdk.export;

/**
 * Stand-in for the maker's crash SDK (com.uc.crashsdk.export): the version written into each log.
 */
public class VersionInfo {
    public String mVersion;
    public String mSubVersion;
    public String mBuildSeq;
}
