// Stand-in for Cicerone 5's ru.terrakok.cicerone API, which no registry serves: its names hand on
// to com.github.terrakok:cicerone 7.1, which does the routing.
package ru.terrakok.cicerone

typealias Router = com.github.terrakok.cicerone.Router
typealias Navigator = com.github.terrakok.cicerone.Navigator
typealias NavigatorHolder = com.github.terrakok.cicerone.NavigatorHolder

class Cicerone<T : Router> private constructor(private val cicerone: com.github.terrakok.cicerone.Cicerone<T>) {
    val router: T get() = cicerone.router
    val navigatorHolder: NavigatorHolder get() = cicerone.getNavigatorHolder()

    companion object {
        // Only the default router; Cicerone 5 also has create(customRouter).
        fun create() = Cicerone(com.github.terrakok.cicerone.Cicerone.create())
    }
}
