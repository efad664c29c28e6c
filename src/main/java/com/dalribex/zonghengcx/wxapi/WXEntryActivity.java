/*
 * Activity that closes itself as soon as it is created and shows nothing.
 */
package com.dalribex.zonghengcx.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class WXEntryActivity extends Activity{

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		finish();
	}
	
}
