/*
 * Each default method returns its given plugin typed as Plugin, which lets a graph implementing
 * these interfaces bind it under that type.
 */
package plugins

import app.core.HeaderPlugin
import app.core.Plugin
import app.core.UserAgentPlugin

/** Puts the header plugin into the graph's set of start-up plugins. */
interface HeaderModule {
    fun headerPlugin(plugin: HeaderPlugin): Plugin = plugin
}

/** Puts the user-agent plugin into the graph's set of start-up plugins. */
interface UserAgentModule {
    fun userAgentPlugin(plugin: UserAgentPlugin): Plugin = plugin
}
