/*
 * Binds the Couchbase-backed index layer in Koin. Two repositories sit on a shared
 * DataSetRepository and LexiDataSource<ResultSet>. Use cases wrap IndexRepository, and two
 * view-model factories take those use cases. Data moves upward through these layers: the data
 * source and the dataset repository feed IndexRepositoryImpl, each index use case wraps that
 * repository, and the factories receive the use cases. Every definition is a lazy singleton, so
 * one IndexRepository instance is built and shared by all three use cases that ask for it.
 */
package com.torretro.android.core.couchbase.di

import com.couchbase.lite.ResultSet
import com.torretro.android.core.couchbase.IndexItemViewModelFactory
import com.torretro.android.core.couchbase.IndexViewModelFactory
import com.torretro.android.core.couchbase.data.DataSetRepository
import com.torretro.android.core.couchbase.data.DataSetsGateway
import com.torretro.android.core.couchbase.data.DocumentRepository
import com.torretro.android.core.couchbase.data.DocumentRepositoryImpl
import com.torretro.android.core.couchbase.data.IndexRepository
import com.torretro.android.core.couchbase.data.IndexRepositoryImpl
import com.torretro.android.core.couchbase.data.LexiDataSource
import com.torretro.android.core.couchbase.usecase.index.CheckDocumentExistsImpl
import com.torretro.android.core.couchbase.usecase.index.CheckDocumentExistsUsCase
import com.torretro.android.core.couchbase.usecase.index.DatasetIndexesUseCase
import com.torretro.android.core.couchbase.usecase.index.DatasetIndexesUseCaseImpl
import com.torretro.android.core.couchbase.usecase.index.IndexItemUseCase
import com.torretro.android.core.couchbase.usecase.index.IndexItemUseCaseImpl
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCase
import com.torretro.android.core.couchbase.usecase.library.StartWorkManagerUseCaseImplementation
import com.torretro.android.core.model.LexiApplication
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val indexModule = module {

    // The same instance is also injected into LiveSearchUseCaseImpl in baseModule, so search and
    // document access share one repository.
    single<DocumentRepository> {
        DocumentRepositoryImpl(
            application = androidApplication(),
            dataSetRepository = get<DataSetRepository>(),
            dataSource = get<LexiDataSource<ResultSet>>()
        )
    }

    single<StartWorkManagerUseCase> {
        StartWorkManagerUseCaseImplementation(
            dataSetsGateway = get<DataSetsGateway>()
        )
    }

    single<IndexRepository> {
        IndexRepositoryImpl(
            dataSetRepository = get<DataSetRepository>(),
            dataSource = get<LexiDataSource<ResultSet>>()
        )
    }

    single<DatasetIndexesUseCase> {
        DatasetIndexesUseCaseImpl(
            indexRepository = get<IndexRepository>()
        )
    }
    // The cast throws ClassCastException on first resolution if the Koin-started application is
    // not a LexiApplication. `androidApplication()` itself requires Koin to have been started with
    // an Android context.
    single {
        IndexViewModelFactory(
            application = androidApplication() as LexiApplication,
            datasetIndexesUseCase = get<DatasetIndexesUseCase>()
        )
    }
    single<IndexItemUseCase> {
        IndexItemUseCaseImpl(
            indexRepository = get<IndexRepository>()
        )
    }

    single<CheckDocumentExistsUsCase> {
        CheckDocumentExistsImpl(
            indexRepository = get<IndexRepository>()
        )
    }

    // Both use cases passed here wrap the same IndexRepository singleton, so item loading and the
    // existence check read from one repository instance.
    single {
        IndexItemViewModelFactory(
            application = androidApplication() as LexiApplication,
            indexItemUseCase = get<IndexItemUseCase>(),
            checkDocumentUseCase = get<CheckDocumentExistsUsCase>()
        )
    }
}
