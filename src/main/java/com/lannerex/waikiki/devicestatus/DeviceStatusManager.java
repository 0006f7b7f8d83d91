/*
 * Resolves device-status aspect names to AspectProvider objects for one runtime context, and
 * serves property reads and watches on them. Every public lookup goes through findAspect. It asks
 * createAspect to build or reuse a provider from the default name list first and the active name
 * list second, then applies the matching permission flag. Providers are built lazily and cached
 * per list, so each aspect's components are created once per manager. Watches made by subscribe
 * are kept in a map keyed by watch ID, which getWatchedValue, unsubscribe and stopAll then read.
 */
package com.lannerex.waikiki.devicestatus;

import com.lannerex.api.AxError;
import com.lannerex.api.AxRuntimeContext;
import com.lannerex.waikiki.devicestatus.catalog.AspectNameLists;
import com.lannerex.waikiki.devicestatus.components.BatteryComponent;
import com.lannerex.waikiki.devicestatus.components.CellularHardwareComponent;
import com.lannerex.waikiki.devicestatus.components.CellularNetworkComponent;
import com.lannerex.waikiki.devicestatus.components.DeviceComponent;
import com.lannerex.waikiki.devicestatus.components.DisplayComponent;
import com.lannerex.waikiki.devicestatus.components.MemoryUnitBuiltInComponent;
import com.lannerex.waikiki.devicestatus.components.MemoryUnitExtensionComponent;
import com.lannerex.waikiki.devicestatus.components.OperatingSystemComponent;
import com.lannerex.waikiki.devicestatus.components.PropertyWatcher;
import com.lannerex.waikiki.devicestatus.components.WebRuntimeComponent;
import com.lannerex.waikiki.devicestatus.components.WiFiHardwareComponent;
import com.lannerex.waikiki.devicestatus.components.WiFiNetworkComponent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class DeviceStatusManager
{
	private AxRuntimeContext runtimeContext;
	/**
	 * Checked on every lookup, not only when a provider is built, so a cached provider still
	 * raises AxError code 18 when its list is not allowed.
	 */
	private boolean defaultAllowed;
	private boolean activeAllowed;
	
	/**
	 * Caches of built providers keyed by aspect name, one per name list; only non-null providers
	 * are stored, so an unknown name is searched again on each call.
	 */
	private Map defaultAspects;
	private Map activeAspects;
	
	/**
	 * Watch ID, boxed to Long on both put and containsKey, mapped to the Subscription holding the
	 * component and property it watches.
	 */
	private Map subscriptions;
	
	public DeviceStatusManager(AxRuntimeContext runtimeContext, boolean defaultAllowed, boolean activeAllowed)
	{
		// Only the context is null-checked; the two flags decide which name lists may be served.
		if (null == runtimeContext) {
			throw new NullPointerException("AxRuntimeContext must not be null.");
		}
		
		this.runtimeContext = runtimeContext;
		this.defaultAllowed = defaultAllowed;
		this.activeAllowed = activeAllowed;
		
		this.defaultAspects = new HashMap();
		this.activeAspects = new HashMap();
		
		this.subscriptions = new HashMap();
	}
	
	private AspectProvider createAspect(
		Map cached, String[] available, String aspectType)
	{
		AspectProvider aspectProvider = null;
		// A cache hit skips the name list entirely, so the provider for a name never changes once
		// it has been built.
		if (cached.containsKey(aspectType)) {
			aspectProvider = (AspectProvider)cached.get(aspectType);
		} else {
			
			// The loop stops as soon as a provider is set; a name that is in the list but matches
			// no branch below leaves the provider null, and the search runs to the end.
			for (int i = 0, length = available.length;
				null == aspectProvider && i < length; ++i)
			{
				if (available[i].equals(aspectType)) {
					AxRuntimeContext context = runtimeContext;
					
					// Only the aspect which is specified supported platform or component
					// can have valid aspect provider.
					if      ("Battery".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("batteryLevel");
						aspect.addProperty("batteryBeingCharged");
						
						aspect.addComponent("_default", new BatteryComponent(context));
						
						aspectProvider = aspect;
					} else if ("CellularHardware".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("status");
						
						aspect.addComponent("_default", new CellularHardwareComponent(context));
						
						aspectProvider = aspect;
					} else if ("CellularNetwork".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("isInRoaming");
						aspect.addProperty("mcc");
						aspect.addProperty("mnc");
						aspect.addProperty("signalStrength");
						aspect.addProperty("operatorName");
					
						aspect.addComponent("_default", new CellularNetworkComponent(context));
						
						aspectProvider = aspect;
					} else if ("Device".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("imei");
						aspect.addProperty("model");
						aspect.addProperty("version");
						aspect.addProperty("vendor");
						
						aspect.addComponent("_default", new DeviceComponent(context));
						
						aspectProvider = aspect;
					} else if ("Display".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("resolutionWidth");
						aspect.addProperty("resolutionHeight");
						aspect.addProperty("dpiX");
						aspect.addProperty("dpiY");
						aspect.addProperty("pixelAspectRatio");
						aspect.addProperty("colorDepth");
					
						// One DisplayComponent instance is shared by the "_default" and "_active"
						// IDs, so a watch set through either ID changes the same object.
						DisplayComponent displayComponent = new DisplayComponent(context);
						aspect.addComponent("_default", displayComponent);
						aspect.addComponent("_active", displayComponent);
						
						aspectProvider = aspect;
					} else if ("MemoryUnit".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("size");
						aspect.addProperty("removable");
						aspect.addProperty("availableSize");
					
						// "_default" and "built-in" share one instance while "extension" gets its
						// own, so the default memory unit is the built-in one.
						MemoryUnitBuiltInComponent builtinComponent = 
							new MemoryUnitBuiltInComponent();
						aspect.addComponent("_default", builtinComponent);
						aspect.addComponent("built-in", builtinComponent);
						aspect.addComponent("extension", new MemoryUnitExtensionComponent());
						
						aspectProvider = aspect;
					} else if ("OperatingSystem".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("language");
						aspect.addProperty("version");
						aspect.addProperty("name");
						aspect.addProperty("vendor");
					
						OperatingSystemComponent componentProvider = 
							new OperatingSystemComponent();
						aspect.addComponent("_default", componentProvider);
						aspect.addComponent("_active", componentProvider);
					
						aspectProvider = aspect;
					} else if ("WebRuntime".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("wacVersion");
						aspect.addProperty("supportedImageFormats");
						aspect.addProperty("version");
						aspect.addProperty("name");
						aspect.addProperty("vendor");
					
						WebRuntimeComponent componentProvider = new WebRuntimeComponent();
						aspect.addComponent("_default", componentProvider);
						aspect.addComponent("_active", componentProvider);
					
						aspectProvider = aspect;
					} else if ("WiFiHardware".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("status");
					
						aspect.addComponent("_default", new WiFiHardwareComponent(context));
					
						aspectProvider = aspect;
					} else if ("WiFiNetwork".equals(aspectType)) {
						ComponentAspect aspect = new ComponentAspect();
						
						aspect.addProperty("ssid");
						aspect.addProperty("signalStrength");
						aspect.addProperty("networkStatus");
						
						WiFiNetworkComponent componentProvider = new WiFiNetworkComponent(context);
						aspect.addComponent("_default", componentProvider);
						aspect.addComponent("_active", componentProvider);
					
						aspectProvider = aspect;
					}
				}
			}
			
			// Failures are not cached, which keeps the caches limited to aspects that resolved.
			if (null != aspectProvider) {
				cached.put(aspectType, aspectProvider);
			}
		}
		
		return aspectProvider;
	}
	
	private AspectProvider findAspect(String aspectType)
	{
		AspectProvider provider = null;
		// The default list is tried first; if a name appeared in both lists, only the default
		// provider and the defaultAllowed flag would ever apply.
		provider = createAspect(defaultAspects, AspectNameLists.defaultNames, aspectType);
		if (null != provider) {
			if (!defaultAllowed) {
				throw new AxError(
					18,
					"");
			}
		} else {
			// Reached only when the default list yields nothing; an active provider is gated by
			// activeAllowed in the same way.
			provider = createAspect(activeAspects, AspectNameLists.activeNames, aspectType);
			if (null != provider) {
				if (!activeAllowed) {
					throw new AxError(
						18, 
						"");
				}
			} else {
				provider = null;
			}
		}
		
		return provider;
	}
	
	@SuppressWarnings("unchecked")
	public final Object getValue(String aspect, String componentId, String propertyName)
	{
		AspectProvider aspectProvider = findAspect(aspect);
		
		if (null == aspectProvider) {
			// An unknown aspect name is reported with code 8 and the name in the message; a known
			// but disallowed one has already thrown code 18 inside findAspect.
			throw new AxError(
				8,
				"The aspect \"" + aspect + "\" is invalid.");
		}
		
		return aspectProvider.getAspectValue(componentId, propertyName);
	}
	
	@SuppressWarnings("unchecked")
	public final Object subscribe(String aspect, String componentId, String propertyName, long watchId)
	{
		AspectProvider aspectProvider = findAspect(aspect);
		
		if (null == aspectProvider) {
			throw new AxError(
				8,
				"The aspect \"" + aspect + "\" is invalid.");
		}
		
		// The component is chosen by ID within the aspect, and setProperty ties the watched
		// property to this watch ID before the subscription is recorded.
		PropertyWatcher component = aspectProvider.getComponent(componentId);
		component.setProperty(propertyName, watchId);
		
		// A repeated watch ID replaces the earlier entry without resetting the earlier component.
		subscriptions.put(watchId, new Subscription(component, propertyName));
		
		// The current value is returned at once, so the caller has a starting value before any
		// change is watched.
		return aspectProvider.getAspectValue(componentId, propertyName);
	}
	
	@SuppressWarnings("unchecked")
	public final void stopAll() {
		// Resets every watched component but leaves the entries in the map, so the IDs stay known
		// to getWatchedValue and unsubscribe; a component shared by several watches is reset once
		// per watch.
		Iterator iterator = subscriptions.values().iterator();
		
		while (iterator.hasNext()) {
			((Subscription)iterator.next()).getComponent().reset();
		}
	}
	
	/**
	 * The entry is removed from the map before the component is reset, so an exception thrown there
	 * still leaves the ID unsubscribed.
	 */
	public final void unsubscribe(long watchId) {
		// A watch ID that has not been subscribed is an error.
		if (!subscriptions.containsKey(watchId)) {
			throw new AxError(0, null);
		} else {
			PropertyWatcher component = 
				((Subscription)subscriptions.remove(watchId)).getComponent();
			component.reset();
		}
	}
	
	public final boolean hasProperty(String aspect, String property) {
		// Returns false for an unknown aspect, but a known aspect whose list is not allowed still
		// throws from findAspect.
		boolean value = false;
		
		AspectProvider aspectProvider = findAspect(aspect);
		if (null != aspectProvider) {
			value = aspectProvider.hasProperty(property);
		}
		
		return value;
	}
	
	public final String[] getPropertyNames(String aspect) {
		// Null, not an empty array, signals an unknown aspect.
		String[] names = null;
		
		AspectProvider aspectProvider = findAspect(aspect);
		if (null != aspectProvider) {
			names = aspectProvider.getPropertyNames();
		}
		
		return names;
	}
	
	@SuppressWarnings("unchecked")
	public final Object getWatchedValue(long watchId) {
		Object value = null;
		
		// A watch ID that has not been subscribed is an error.
		if (!subscriptions.containsKey(watchId)) {
			throw new AxError(0, null);
		} else {
			// The value is read from the component on each call rather than stored at subscribe
			// time.
			value = ((Subscription)subscriptions.get(watchId)).getValue();
		}
		
		return value;
	}
	
	/**
	 * Pairs a watched component with its property name, so later reads and resets need only the
	 * watch ID.
	 */
	private final class Subscription {
		/**
		 * Main Component
		 */
		private PropertyWatcher component;
		
		/**
		 * Identifier of the watched value
		 */
		private String property;
		
		Subscription(PropertyWatcher component,
			String property)
		{
			this.component = component;
			this.property = property;
		}

		public final Object getValue() {
			return component.get(property);
		}
		
		public final PropertyWatcher getComponent()
		{
			return component;
		}
	}

}
