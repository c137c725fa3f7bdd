package cn.zaldanix.ski;

/**
 * Trails of one ski field. ShowSnowActivity builds an intent for it but does not start it.
 */
public class ShowSnowTrailActivity extends BaseActivity {
}
