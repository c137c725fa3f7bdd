package cn.zaldanix.ski;

import android.app.TabActivity;

/**
 * Base of the tab screen.
 */
public class BaseTabActivity extends TabActivity {
}
