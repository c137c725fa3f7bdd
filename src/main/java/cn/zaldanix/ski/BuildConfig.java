package cn.zaldanix.ski;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
