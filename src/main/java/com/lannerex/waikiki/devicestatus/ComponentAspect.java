package com.lannerex.waikiki.devicestatus;

import com.lannerex.api.AxError;
import com.lannerex.waikiki.devicestatus.components.PropertyWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An aspect made of named properties and of components, each keyed by its id, that answer them.
 */
public final class ComponentAspect implements AspectProvider
{
	/**
	 * Raw collections: properties holds Strings and components holds PropertyWatchers; the casts
	 * below rely on that.
	 */
	private List properties;
	
	private Map components;
	
	public ComponentAspect()
	{
		this.properties = new ArrayList();
		this.components = new HashMap();
	}
	
	@SuppressWarnings("unchecked")
	public final void addProperty(String propertyName)
	{
		// Duplicates are kept, so getPropertyNames lists a name once for each add.
		properties.add(propertyName);
	}
	
	@SuppressWarnings("unchecked")
	public final void addComponent(String componentId, PropertyWatcher component)
	{
		// A second add with the same id replaces the first component.
		components.put(componentId, component);
	}
	
	/**
	 * Throws AxError 8 for a component id that was never added.
	 */
	public final PropertyWatcher getComponent(String componentId)
	{
		if (!components.containsKey(componentId)) {
			throw new AxError(
				8,
				"The component \"" + componentId + "\" is invalid.");
		}
		
		return (PropertyWatcher)components.get(componentId);
	}
	
	/**
	 * Throws AxError 8 for a property or a component that the aspect does not have.
	 */
	public final Object getAspectValue(String componentId, String propertyName)
	{
		// The property is checked first, so an unknown property is reported even when the
		// component is unknown too.
		if (!hasProperty(propertyName)) {
			throw new AxError(
				8,
				"The property \"" + propertyName + "\" is invalid.");
		}
		
		return getComponent(componentId).get(propertyName);
	}
	
	public final boolean hasProperty(String propertyName)
	{
		return properties.contains(propertyName);
	}
	
	@SuppressWarnings("unchecked")
	public final String[] getPropertyNames()
	{
		// A new array each call; changing it does not change the aspect.
		return (String[])properties.toArray(new String[properties.size()]);
	}
}
