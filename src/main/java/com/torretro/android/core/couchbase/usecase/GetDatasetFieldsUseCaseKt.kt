@file:JvmName("GetDatasetFieldsUseCaseKt")

package com.torretro.android.core.couchbase.usecase

private const val fields_key = "fields" // Key of fields from dataset
