/*
 * Gathers the module interfaces into one abstract base, binds DefaultDispatchersProvider as
 * DispatchersProvider and leaves multibindings to subclasses.
 */
package app.di

import ui.about.DefaultDispatchersProvider
import ui.about.DispatchersProvider

import plugins.HeaderModule
import plugins.UserAgentModule

abstract class AppBindings : BindingModule, NetworkModule, DatabaseModule, HeaderModule, UserAgentModule,
    PlatformModule {
    fun DefaultDispatchersProvider.bind(): DispatchersProvider = this

    abstract fun multibindings(): Set<*>
}
