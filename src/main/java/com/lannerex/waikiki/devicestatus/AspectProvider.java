package com.lannerex.waikiki.devicestatus;

import com.lannerex.waikiki.devicestatus.components.PropertyWatcher;

/**
 * This interface is a provider an Aspect of a requested device.
 */
public abstract interface AspectProvider {
	/**
	 * Return the component to get status information.
	 * The component is dependent on specified Aspect.
	 */
	public abstract PropertyWatcher getComponent(String attributeName);
	/**
	 * Return the value of specified aspect's property.
	 */
	public abstract Object getAspectValue(String attributeName, String identifier);
	/**
	 * Return the value of specified aspect property is exists or not.
	 */
	public abstract boolean hasProperty(String attributeName);
	/**
	 * Return the array of specified aspect's property name.
	 */
	public abstract String[] getPropertyNames();
}
