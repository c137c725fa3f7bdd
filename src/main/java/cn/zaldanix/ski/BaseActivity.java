package cn.zaldanix.ski;

import android.app.Activity;

/**
 * Base of every screen.
 */
public class BaseActivity extends Activity {
}
