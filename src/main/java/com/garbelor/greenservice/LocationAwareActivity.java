/*
 * Base screen with a location hook that does nothing unless a subclass overrides it.
 */
package com.garbelor.greenservice;

import com.garbelor.greenservice.model.LocationEntity;

/**
 * 定位可感activity
 */
public class LocationAwareActivity extends BaseActivity {

	public void onLocationReceived(LocationEntity location) {
	}
}
