/*
 * Answers questions about SDK identity, country and attributes from the injected LorletroOption
 * and the shared SdkInfo instance; InferenceRepositoryImpl uses the country check to gate
 * requests.
 */
package ai.lorletro.event

import ai.lorletro.LorletroOption
import di.Injector
import ai.lorletro.convert.SdkInfo
import util.Attributes

internal class LorletroInfoProvider : CountryGate {
    private val option: LorletroOption by Injector.inject(LorletroOption::class.java)

    private val sdkInfoProvider: SdkInfo = SdkInfo.INSTANCE

    override fun sdkName(): String = sdkInfoProvider.sdkName()

    override fun sdkVersion(): String = sdkInfoProvider.sdkVersion()

    override fun country(): String = sdkInfoProvider.country()

    /**
     * A null sdkAttributes gives an empty map, and entries with null values are dropped.
     */
    override fun getSdkAttributes(): Map<String, Any> = option.sdkAttributes.orEmpty()
        .filterKeys { it is String }
        .mapKeys { it.key as String }
        .filterValues { it != null }
        .mapValues { it.value as Any }

    /**
     * For example, an allowlist of ["kr"] allows the country "KR". An empty or null allowlist
     * rejects every country unless the allow-all flag is set.
     */
    override fun isCountryAllowed(): Boolean {
        if (option.allowEveryCountryEnabled) {
            return true
        }

        return option.countryAllowlist.orEmpty().any { it.equals(country(), ignoreCase = true) }
    }

    override fun appKey(): String? = option.name

    /**
     * The hash is taken over the filtered map, so entries with null values do not change it.
     */
    override fun getAttributesHash(): String = Attributes.hash(getSdkAttributes())
}
