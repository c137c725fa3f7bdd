// Stand-in for the Umeng SDK, which no package registry serves: keeps the platforms to share to.
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.List;

public class SocializeConfig {
	private List<SHARE_MEDIA> platforms;

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = Arrays.asList(platforms);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
