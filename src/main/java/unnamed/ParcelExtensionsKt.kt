/*
 * Typed extension helpers that read an intent extra, a bundle value or a parcelable, each
 * returning null-able values. readParcelable uses the requested class's own class loader.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable

fun <T> Intent.getIntentExtra(key: String, clazz: Class<T>): T? = IntentExtras.get(this, key, clazz)

fun <T : Any> Bundle.getBundleExtra(key: String, clazz: Class<T>): T? = BundleValues.get(this, key, clazz)

fun <T : Parcelable> Parcel.readParcelable(clazz: Class<T>): T? {
    return readParcelableWithLoader(clazz.classLoader, clazz)
}

fun <T : Parcelable> Parcel.readParcelableWithLoader(loader: ClassLoader?, clazz: Class<T>): T? =
    ParcelReader.read(this, loader, clazz)
