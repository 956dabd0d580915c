package com.lansavo.pellavio.activity;

import android.app.Activity;

/**
 * 独立页面的基类；子类多在super.onCreate之前setContentView，这里不再设置界面
 */
public class BaseActivity extends Activity {
}
