/*
 * Holds the player's current hard and soft currency balances in SessionState as two maps from
 * currency type to a string amount. `lorletro.spendCredits` events and putWithTag merge entries
 * in, putString drops a single key, and remove or reset clear one map or both. Sections are chosen
 * by the literal names "hardCurrency" and "softCurrency", and any other name does nothing.
 * contains and put are empty.
 */
package ai.lorletro.core.handlers

import ai.lorletro.convert.asMap
import ai.lorletro.convert.asString
import ai.lorletro.session.SessionState
import di.Injector
import model.TrackedEvent
import maps.MapMerger

/** Records `lorletro.spendCredits` into the session's currency snapshots, bucketed by credit class. */
internal class CurrencyHandler : EventRecorder, CounterStore {

    /**
     * SessionState is obtained through the Injector.lazy delegate rather than passed in.
     */
    private val store: SessionState by Injector.lazy(SessionState::class.java)

    override fun reset() {
        store.currentHardCurrencies = null
        store.currentSoftCurrencies = null
    }

    override fun remove(name: String) {
        when (name) {
            "hardCurrency" -> store.currentHardCurrencies = null
            "softCurrency" -> store.currentSoftCurrencies = null
        }
    }

    override fun contains(name: String) {
    }

    override fun put(name: String, value: Any?) {
    }

    // Removes [key] from the section's map; an empty result is stored as null.
    override fun putString(section: String, key: String) {
        when (section) {
            "hardCurrency" -> {
                val currencies = store.currentHardCurrencies?.asMap() ?: return
                val filtered = currencies.filter { it.key is String && it.value is String && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as String }

                // Example: {"gold": "10", "gem": "5"} with key "gold" stores {"gem": "5"};
                // removing "gem" afterwards stores null, not an empty map.
                store.currentHardCurrencies = filtered.ifEmpty { null }
            }

            "softCurrency" -> {
                val currencies = store.currentSoftCurrencies?.asMap() ?: return
                val filtered = currencies.filter { it.key is String && it.value is String && it.key != key }
                    .mapKeys { it.key as String }
                    .mapValues { it.value as String }

                store.currentSoftCurrencies = filtered.ifEmpty { null }
            }
        }
    }

    // Merges [key] and [value] into the section's map.
    override fun putWithTag(section: String, key: String, value: Any?) {
        when (section) {
            "hardCurrency" -> {
                // Values that asString cannot convert are ignored and the map keeps its old state.
                val stringValue = value.asString() ?: return
                store.currentHardCurrencies = MapMerger.merge(store.currentHardCurrencies, mapOf(key to stringValue))
            }

            "softCurrency" -> {
                val stringValue = value.asString() ?: return
                store.currentSoftCurrencies = MapMerger.merge(store.currentSoftCurrencies, mapOf(key to stringValue))
            }
        }
    }

    override fun recordEvent(event: TrackedEvent) {
        if (event.name != "lorletro.spendCredits") return

        val attrs = event.attributes ?: return
        // creditClass, creditType and creditCurrent are all required; if any is missing, nothing
        // is written.
        val creditClass = attrs["creditClass"]?.asString() ?: return
        val creditType = attrs["creditType"]?.asString() ?: return
        val creditCurrent = attrs["creditCurrent"]?.asString() ?: return

        // The balance is kept as the string from creditCurrent, keyed by creditType; for example,
        // soft/"coin"/"120" gives soft {"coin": "120"}.
        val entry = mapOf(creditType to creditCurrent)
        // A creditClass other than "soft" or "hard" is silently ignored.
        when (creditClass) {
            "soft" -> store.currentSoftCurrencies = MapMerger.merge(store.currentSoftCurrencies, entry)
            "hard" -> store.currentHardCurrencies = MapMerger.merge(store.currentHardCurrencies, entry)
        }
    }
}
