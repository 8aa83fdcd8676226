/*
 * Supplies a Random by returning randomHolder.get() on each read of random.
 */
package app.random

import java.util.Random

class ThreadLocalRandomProvider : RandomProvider() {
    private val randomHolder = RandomHolder()

    override val random: Random
        get() {
            return randomHolder.get()
        }
}
