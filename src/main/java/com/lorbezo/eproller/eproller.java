/*
 * Builds the main screen as a tab host with three tabs: the standard roll, the opposed roll and
 * damage. Each tab shows its own activity through an intent, with a tag, a label string and an
 * icon.
 */
package com.lorbezo.eproller;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

public class eproller extends TabActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Resources res = getResources();
        TabHost tabHost = getTabHost();
        TabHost.TabSpec spec;
        Intent intent;
        
    	intent = new Intent().setClass(this, SimpleRoll.class);
    	// The tag passed to newTabSpec identifies the tab within the host. The label and icon come
    	// from resources.
    	spec = tabHost.newTabSpec("simple")
    							.setIndicator(getString(R.string.StandardRoll), res.getDrawable(R.drawable.ic_tab_simple))
    							.setContent(intent);
    	tabHost.addTab(spec);
    	
    	intent = new Intent().setClass(this, OpposedRoll.class);
    	spec = tabHost.newTabSpec("opposed")
    							.setIndicator(getString(R.string.OpposedRoll), res.getDrawable(R.drawable.ic_tab_opposed))
    							.setContent(intent);
    	tabHost.addTab(spec);
    	
    	intent = new Intent().setClass(this, DamageRoller.class);
    	spec = tabHost.newTabSpec("damage")
    							.setIndicator(getString(R.string.Damage), res.getDrawable(R.drawable.ic_tab_gun))
    							.setContent(intent);
    	tabHost.addTab(spec);
    }
}
