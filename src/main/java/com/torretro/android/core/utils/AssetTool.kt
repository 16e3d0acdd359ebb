/*
 * Turns a served Asset back into text or a Gson-parsed object by undoing its encoding in a fixed
 * order: Base64 decode, then decrypt, then inflate. Each step runs only when the asset's matching
 * flag is set. decodeString drives that chain, and both decodeObject overloads parse its result.
 * decodeAssetById first fetches the asset through ServiceDataManager and yields null when none
 * comes back.
 */
package com.torretro.android.core.utils

import android.util.Base64
import com.google.gson.Gson
import com.torretro.android.core.model.AssetInfo
import com.torretro.android.core.service.edge.ServiceDataManager
import com.renmevan.microservice.lexicomp.mobile.edge.model.asset.Asset
import com.renmevan.microservice.lexicomp.mobile.edge.model.tools.DataEncryptor
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.lang.reflect.Type
import java.util.zip.InflaterInputStream

class AssetTool {

    companion object {
        private const val kKeySecret = "ASSET_KEY_SECRET_PLACEHOLDER"

        fun decodeString(asset: Asset): String {
            return IOUtils.readInputStreamToString(
                    uncompressData(asset, decryptData(asset, removeBase64Encoding(asset))))
        }

        fun <T> decodeObject(asset: Asset, klass: Class<T>?): T {
            return Gson().fromJson(decodeString(asset), klass)
        }

        fun <T> decodeObject(asset: Asset, typeOfT: Type?): T {
            return Gson().fromJson<T>(
                decodeString(asset),
                typeOfT)
        }

        private fun removeBase64Encoding(asset: Asset): ByteArray {
            return if (asset.isBase64) {
                Base64.decode(asset.data.toString().toByteArray(), Base64.DEFAULT)
            } else {
                asset.data.toString().toByteArray()
            }
        }

        // decrypt the data, if necessary
        private fun decryptData(asset: Asset, data: ByteArray): ByteArray {
            return if (asset.isEncrypted) {
                // The key passed to DataEncryptor is kKeySecret followed directly by
                // asset.assetKey.
                DataEncryptor.decrypt(kKeySecret + asset.assetKey, data)
            } else {
                data
            }
        }

        // get an appropriate input stream
        private fun uncompressData(asset: Asset, data: ByteArray): InputStream {
            return if (asset.isCompressed) {
                // InflaterInputStream with its default Inflater expects zlib-wrapped deflate data
                // and decompresses lazily as the caller reads.
                InflaterInputStream(ByteArrayInputStream(data))
            } else {
                ByteArrayInputStream(data)
            }
        }

        /**
         * Because this is inline with a reified T, T::class.java is resolved at the call site. For
         * example, decodeAssetById<Foo>(info, id) parses into Foo.
         */
        inline fun <reified T> decodeAssetById(asset: AssetInfo, id: String): T? {
            ServiceDataManager.asset(asset, id)?.let {
                return decodeObject(it, T::class.java)
            }
            return null
        }
    }
}
