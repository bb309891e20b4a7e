/*
 * Variant of LegalItem whose getEvent returns an OpenActivityEvent for the given activity class
 * instead of a URL-loading event.
 */
package com.jaltatia.fragments;

import android.app.Activity;

import com.jaltatia.events.OpenActivityEvent;

public class LegalItemLocal extends LegalItem{

	private Class<? extends Activity> classOf;

	public LegalItemLocal(String name, Class<? extends Activity> classOf) {
		super(name,"");
		this.classOf=classOf;
	}	
	
	@Override
	public Object getEvent() {		
		return new OpenActivityEvent(classOf);
	}
}
