package com.selvaren.app;

import android.app.Activity;

/**
 * A screen outside this code, declared so that the screens here can open it.
 */
public class ExchangeListActivity extends Activity {
}
