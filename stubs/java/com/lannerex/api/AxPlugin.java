/*
 * Stand-in for the hybrid runtime's plug-in interface (the runtime itself is not part of this
 * project): what every plug-in that script calls implements.
 */
package com.lannerex.api;

public interface AxPlugin {
	void activate(AxRuntimeContext runtimeContext);

	void deactivate(AxRuntimeContext runtimeContext);

	void execute(AxPluginContext pluginContext);
}
