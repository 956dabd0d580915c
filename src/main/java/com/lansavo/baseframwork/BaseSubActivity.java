package com.lansavo.baseframwork;

import android.app.Activity;

/**
 * 显示在BaseActivityGroup底部标签页容器中的页面
 */
public class BaseSubActivity extends Activity {
}
