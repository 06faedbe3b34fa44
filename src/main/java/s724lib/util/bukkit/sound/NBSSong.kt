package s724lib.util.bukkit.sound

import java.io.DataInput
import java.io.IOException

import org.bukkit.Location
import org.bukkit.Sound
import org.bukkit.entity.Player

/**
 * NBS Song
 *
 * Contains tracks data, play Sounds for players.
 */
class NBSSong(input: DataInput) {
    private val data: HashMap<Int, HashMap<Int, Pair<Sound, Float>>>
    private val volumes: Array<Float>

    val length: Int
    val tempo: Double
    val tempoDelay: Long
    val lastTick: Int

    val metaName: String
    val metaAuthor: String
    val metaAuthorOriginal: String
    val metaDescription: String

    init {
        // header
        length = readShortLE(input).toInt()
        val layers = readShortLE(input).toInt()
        data = HashMap(length + 1)
        volumes = Array(layers) { 1f }
        // meta
        metaName = readStringNBS(input)
        metaAuthor = readStringNBS(input)
        metaAuthorOriginal = readStringNBS(input)
        metaDescription = readStringNBS(input)

        // default tempo
        tempo = readShortLE(input) / 100.0
        require(tempo >= 0) { "Tempo can't be negative" }
        // minecraft tick time 10^3/20 = 50ms
        tempoDelay = (20.0 / tempo).toLong()

        // Header fields this parser does not use.
        input.skipBytes(23)
        readStringNBS(input)

        // data
        var softMaxTick = 0
        // Starting at -1 makes a first jump of 1 land on tick 0; jumps 1, 2 give ticks 0 and 2. A
        // jump of 0 ends the list.
        var tick = -1
        while (true) {
            val jumpTicks = readShortLE(input).toInt()
            if (jumpTicks == 0) break
            tick += jumpTicks
            val currentLayers = data.computeIfAbsent(tick) { HashMap(layers) }
            if (tick > softMaxTick) softMaxTick = tick

            var layer = -1
            while (true) {
                val jumpLayers = readShortLE(input).toInt()
                if (jumpLayers == 0) break
                layer += jumpLayers
                // Instruments above 4 throw, aborting the whole parse.
                val sound = getSound(input.readUnsignedByte())
                // Key 45 gives index 12, pitch 1.0; notes outside 0..24 are dropped.
                val note = input.readUnsignedByte() - 33
                // noteX is (-12..12), (0..24)
                if (note < 0 || note >= NOTE_TO_PITCH.size) continue

                // A later note on the same tick and layer overwrites the earlier one.
                currentLayers[layer] = sound to NOTE_TO_PITCH[note]
            }
        }
        lastTick = softMaxTick

        // One name and percent volume per layer; the name is discarded and 100 becomes 1.0.
        for (i in volumes.indices) {
            readStringNBS(input)
            volumes[i] = input.readUnsignedByte() / 100f
        }
    }

    /**
     * Play a tick to location to all player
     *
     * If tick is greater than song length, nothing happens.
     *
     * @param loc location to play sound
     * @param tick tick
     * @param volume global volume scale, multiply to each track. Note masking may occur when > 1
     */
    fun playTick(loc: Location, tick: Int, volume: Float = 1f) {
        (data[tick] ?: return).forEach { (layer, note) ->
            val (sound, pitch) = note
            // Notes on layers beyond the header's layer count are skipped.
            loc.world.playSound(loc, sound, (volumes.getOrNull(layer) ?: return@forEach) * volume, pitch)
        }
    }

    /**
     * Play a tick to location to specified player
     *
     * If tick is greater than song length, nothing happens.
     *
     * @param player target player
     * @param loc location to play sound
     * @param tick tick
     * @param volume global volume scale, multiply to each track. Note masking may occur when > 1
     */
    fun playTick(player: Player, loc: Location, tick: Int, volume: Float = 1f) {
        (data[tick] ?: return).forEach { (layer, note) ->
            val (sound, pitch) = note
            player.playSound(loc, sound, (volumes.getOrNull(layer) ?: return@forEach) * volume, pitch)
        }
    }


    private companion object {
        /**
         * all note to pitch prepared
         */
        private val NOTE_TO_PITCH = FloatArray(25) { StrictMath.pow(2.0, (it - 12.0) / 12.0).toFloat() }

        fun readShortLE(input: DataInput): Short {
            val b1 = input.readUnsignedByte()
            val b2 = input.readUnsignedByte()
            return (b1 + (b2 shl 8)).toShort()
        }

        fun readIntLE(input: DataInput): Int {
            val b1 = input.readUnsignedByte()
            val b2 = input.readUnsignedByte()
            val b3 = input.readUnsignedByte()
            val b4 = input.readUnsignedByte()
            // Bytes 05 00 00 00 give 5.
            return b1 + (b2 shl 8) + (b3 shl 16) + (b4 shl 24)
        }

        fun readStringNBS(input: DataInput): String {
            val length = readIntLE(input)
            val builder = StringBuilder(length)
            repeat(length) {
                var ch = input.readUnsignedByte()
                // nbs format: carriage return should be space
                if (ch == 13) ch = ' '.code
                // Each byte maps to one char; no multibyte decoding.
                builder.append(ch.toChar())
            }
            return builder.toString()
        }

        fun getSound(instrument: Int) = when (instrument) {
            0 -> Sound.NOTE_PIANO
            1 -> Sound.NOTE_BASS_GUITAR
            2 -> Sound.NOTE_BASS_DRUM
            3 -> Sound.NOTE_SNARE_DRUM
            4 -> Sound.NOTE_STICKS
            else -> throw IOException("Unknown instrument: $instrument")
        }
    }
}
