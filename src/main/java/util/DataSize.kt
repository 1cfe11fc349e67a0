package util

/**
 * An amount of data, in bytes.
 */
@JvmInline
value class DataSize(val bytes: Long) : Comparable<DataSize> {
    override fun compareTo(other: DataSize): Int = bytes.compareTo(other.bytes)

    companion object {
        fun of(bytes: Long): DataSize = DataSize(bytes)

        /**
         * The size of [kibibytes] KiB.
         */
        fun toSize(kibibytes: Long): DataSize = DataSize(kibibytes * 1024)
    }
}
