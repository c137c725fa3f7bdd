// Stand-in for the Umeng SDK, which no package registry serves.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
