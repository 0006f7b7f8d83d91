package com.lannerex.waikiki.devicestatus;

import com.lannerex.waikiki.devicestatus.components.PropertyWatcher;

/**
 * This interface is a provider an Aspect of a requested device.
 */
public interface AspectProvider {
	/**
	 * Return the component to get status information.
	 * The component is dependent on specified Aspect.
	 */
	public PropertyWatcher getComponent(String componentId);
	/**
	 * Return the value of specified aspect's property.
	 */
	public Object getAspectValue(String componentId, String propertyName);
	/**
	 * Return the value of specified aspect property is exists or not.
	 */
	public boolean hasProperty(String propertyName);
	/**
	 * Return the array of specified aspect's property name.
	 */
	public String[] getPropertyNames();
}
