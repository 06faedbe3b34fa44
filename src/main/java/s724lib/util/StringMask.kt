/*
 * Parses a template once into literal text parts and named %word% placeholder parts, then fills it
 * from name-value pairs on each call. A placeholder name that appears twice maps to one shared
 * part, so a single pair fills both spots. invoke is synchronized because the placeholder values
 * and the output builder are shared state that each call sets, reads and clears.
 */
package s724lib.util

class StringMask(val def: String) {

    private companion object {
        val PLACEHOLDER_REGEX = Regex("%\\w+%")
    }

    private interface StringPart {
        fun append(builder: StringBuilder)
    }

    private class StaticPart(val value: String): StringPart {
        override fun append(builder: StringBuilder) {
            builder.append(value)
        }

    }

    private class PlaceholderPart(val name: String): StringPart {
        var value: String? = null
        override fun append(builder: StringBuilder) {
            // An unfilled placeholder prints a visible marker containing its name instead of
            // failing.
            builder.append(value ?: "<!!! Not set: $name !!!>")
        }
    }

    private val parts = ArrayList<StringPart>(16)
    private val placeholders = HashMap<String, PlaceholderPart>()
    private val builder = StringBuilder(256)

    init {
        var position = 0
        for (match in PLACEHOLDER_REGEX.findAll(def)) {
            val range = match.range

            // If there is text between the last placeholder and this placeholder, add that static text
            val between = def.substring(position, range.first)
            if (between.isNotEmpty()) {
                parts.add(StaticPart(between))
            }

            // range.last is inclusive, so this drops both percent signs: in "Hi %name%!" the match
            // spans 3..8, giving "name", and position becomes 9, leaving "!" as a static part.
            val placeholderName = def.substring(range.first + 1, range.last)
            parts.add(placeholders.computeIfAbsent(placeholderName) {
                PlaceholderPart(placeholderName)
            })

            position = range.last + 1
        }

        // If there's any remaining text, add it as a static part
        if (position < def.length) {
            parts.add(StaticPart(def.substring(position)))
        }
    }

    @Synchronized
    operator fun invoke(vararg args: Pair<String, Any>): String {
        // With no placeholders, the template is returned unchanged and args are ignored.
        if (!hasPlaceholders()) return def

        for (pair in args) {
            // Names not found in the template are ignored, and a repeated name keeps the value
            // from its last pair.
            placeholders[pair.first]?.value = pair.second.toString()
        }

        for (part in parts) {
            part.append(builder)
        }

        // Reset placeholder values
        for (placeholder in placeholders.values) {
            // Clearing the values makes each call stand alone, so a placeholder left out shows the
            // marker rather than an earlier value.
            placeholder.value = null
        }

        val result = builder.toString()
        // Empties the shared builder so the next call starts from empty text.
        builder.setLength(0)
        return result
    }

    fun hasPlaceholders(): Boolean = placeholders.isNotEmpty()
}
