/*
 * Holds the build's vendor and variant, fixed once when the object initializes, and derives a type
 * code and a city permission from them. The init block always selects Vendor.ANY, because its
 * string comparison is constant. It always looks up SELTETIA by name and throws if no variant has
 * that name.
 */
package unnamed

import unnamed.Constants.ALLOWED_WCITY

object AppVariant
{
	val vendor:Vendor
		@JvmName("vendorValue") get() = currentVendor
	val variant:Variant
		@JvmName("variantValue") get() = currentVariant;

	val currentVendor:Vendor
	val currentVariant:Variant

	fun getVendor(): Vendor = currentVendor
	fun getVariant(): Variant = currentVariant
	fun getGcmType(): Int = gcmType

	/** The brands the analytics keys are chosen by, one per [Variant]. */
	object Brand {
		val SELTETIA = Variant.SELTETIA
		val LUULUU = Variant.LUULUU
		val TAPPY = Variant.TAPPY
		val CITYMOBIL = Variant.CITYMOBIL
	}

	fun isWCityAllowed(wCity:String):Boolean
	{
		// Cities are compared in lower case. A city outside the list is still allowed when the
		// stored password is non-empty and equals a fixed value.
		val allowed = ALLOWED_WCITY.contains(wCity.lowercase());

		if (!allowed)
		{
			val password = AccountManager.getPassword()
			if (password.isNotEmpty())
			{
				return password == "70000000000"
			}
		}

		return allowed;
	}

	init {
		currentVendor = if("ANY".equals("HUAWEI", true)) {
			Vendor.HUAWEI
		} else {
			Vendor.ANY
		}
		// The lookup matches the enum name case-insensitively.
		currentVariant = Variant.values().firstOrNull { it.name.equals("seltetia", true) }
		  ?: throw IllegalArgumentException("seltetia not found in Build.Variant")
	}

	enum class Vendor {
		ANY, HUAWEI
	}

	enum class Variant(val appN: String) {
		SELTETIA("tf"),
		AUTOFLOT("af"),
		JUSGO("jsg"),
		TAPPY("tpp"),
		UL_BIRZHA("ul_b"),
		LUULUU("lulu"),
		CRM("crm"),
		CITYMOBIL("ctmbl")
	}

	// Type code per variant. SELTETIA and LUULUU depend on vendor, and CRM shares 1000 with
	// non-HUAWEI SELTETIA.
	val gcmType: Int
		@JvmName("gcmTypeValue") get() {
			return when (currentVariant) {
				Variant.SELTETIA -> if (currentVendor == Vendor.HUAWEI) 1001 else 1000
				Variant.LUULUU -> if (currentVendor == Vendor.HUAWEI) 1002 else 1003
				Variant.TAPPY -> 1004
				Variant.AUTOFLOT -> 1005
				Variant.UL_BIRZHA -> 1006
				Variant.JUSGO -> 1007
				Variant.CITYMOBIL -> 1008
				Variant.CRM -> 1000
				else -> throw IllegalArgumentException("Build.get_gcm_type $currentVariant not implemented")
		 }
	}
}
