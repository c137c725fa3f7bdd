// Stand-in for the Umeng SDK, which no package registry serves.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA, TENCENT
}
