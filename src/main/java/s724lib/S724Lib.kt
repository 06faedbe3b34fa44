/*
 * Plugin contract adding a version, database queue settings, and one shared random generator.
 */
package s724lib

import s724lib.plugin.S724Plugin
import s724lib.util.DBQueueConfig
import java.util.Random

interface S724Lib : S724Plugin {
    val version: Long

    val dbQueueConfig: DBQueueConfig

    companion object {

        /**
         * Anyone can read this, but only the companion can reassign it.
         */
        var RANDOM = Random()
            private set
    }
}
