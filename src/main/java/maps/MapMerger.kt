package maps

object MapMerger {
    /**
     * The entries of [first], if any, with those of [second] put over them.
     */
    @JvmStatic
    fun <K, V> merge(first: Map<K, V>?, second: Map<K, V>): Map<K, V> = (first ?: emptyMap()) + second
}
