// Stand-in for the Umeng SDK, which no package registry serves.
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
