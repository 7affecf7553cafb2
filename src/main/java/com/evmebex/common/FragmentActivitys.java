package com.evmebex.common;

import android.app.Activity;

/**
 * 带ActionBar的界面的基类（网页、设置、推送消息）
 */
public class FragmentActivitys extends Activity {
}
