/*
 * Loads the items of an index on the IO dispatcher and publishes them through LiveData. getIndex
 * builds the list either from a JSON array of multi-index entries or from a single index document
 * fetched by IndexItemUseCase. Every document id it meets goes into indexItemDocIds. It then asks
 * CheckDocumentExistsUsCase which of those ids exist, filters and sorts the items, and posts them
 * to items. indexItemDocIds is not cleared between calls, so ids from earlier calls are checked
 * again.
 */
package com.torretro.android.core.couchbase.indexItem

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument
import com.torretro.android.core.couchbase.data.model.LexiIndexDocument.IndexSectionItem
import com.torretro.android.core.couchbase.data.model.LexiMultiIndexItem
import com.torretro.android.core.couchbase.usecase.index.CheckDocumentExistsUsCase
import com.torretro.android.core.couchbase.usecase.index.IndexItemUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class IndexItemViewModel(
    private val indexItemUseCase: IndexItemUseCase,
    private val checkDocumentExistsUsCase: CheckDocumentExistsUsCase
) : ViewModel() {
    val index = MutableLiveData<LexiIndexDocument>()
    val items = MutableLiveData<List<IndexSectionItem>>()
    var filteredDocIds: List<String> = mutableListOf()
    var indexItemDocIds: MutableSet<String> = mutableSetOf()

    fun getIndex(
        datasetCode: String,
        indexId: String,
        isMultipleIndexes: Boolean,
        indexItemsJson: String? = null
    ): Job = viewModelScope.launch(Dispatchers.IO) {
        // Reassigned after filtering, so it is declared as var.
        var itemsList = mutableListOf<IndexSectionItem>()
        if (isMultipleIndexes){
            indexItemsJson?.let {
                val multiIndexItems: List<LexiMultiIndexItem> =
                    Gson().fromJson(it, object : TypeToken<List<LexiMultiIndexItem>>() {}.type)
                // Each multi-index entry becomes an item with one document id and the entry's
                // title as its name.
                multiIndexItems.forEach { item ->
                    val indexSectionItem = IndexSectionItem(
                        name = item.title,
                        documentIds = mutableListOf("${item.docId}")
                    )
                    indexItemDocIds.add("${item.docId}")
                    itemsList.add(indexSectionItem)
                }
            }
        } else {
            val singleIndex = indexItemUseCase.invoke(datasetCode, indexId)
            // Posted before the items are built, and posted even when the use case returns null.
            index.postValue(singleIndex)
            var itemsReplaced = false
            indexItemsJson?.let {
                val items = Gson().fromJson(it, IndexSectionItem::class.java).documentIds

                // True whenever the JSON has non-null documentIds, even an empty list. For
                // example, documentIds [] gives no items and still skips the section fallback
                // below.
                itemsReplaced = items?.map { docId ->
                    val title = singleIndex?.content?.titles?.get(docId)
                    val indexSectionItem = IndexSectionItem(
                        name = title,
                        documentIds = mutableListOf(docId)
                    )
                    indexItemDocIds.add(docId)

                    indexSectionItem
                }?.let { list -> itemsList.addAll(list) } != null

            }

            // Without replacement ids, every item from every section of the fetched index is used.
            if (!itemsReplaced) {
                try{
                    singleIndex?.content?.sections
                        ?.forEach { section ->
                            section.items?.forEach { item ->
                                item.documentIds?.forEach { docId ->
                                    indexItemDocIds.add(docId)
                                }
                                itemsList.add(item)
                            }
                        }
                }catch (e: Throwable){
                    // Failures while collecting section items are ignored
                }
            }
        }

        filteredDocIds = checkDocumentExistsUsCase.invoke(indexItemDocIds)

        // When no id is found to exist, the unfiltered list is kept. Otherwise an item survives
        // only if all its ids exist, and items with null documentIds are dropped.
        if(filteredDocIds.isNotEmpty()){
            itemsList = itemsList.filter { item ->
                item.documentIds?.all {
                    filteredDocIds.contains(it)
                } ?: false
            }.toMutableList()
        }

        // Names starting with a letter first, then alphabetical ignoring case
        itemsList.sortWith(compareBy(
            { !(it.name?.firstOrNull()?.isLetter() ?: false) },
            { it.name?.lowercase() ?: "" }
        ))
        // postValue is needed because this runs off the main thread. As an example, the names
        // "beta", "2x" and "Alpha" end up as "Alpha", "beta", "2x".
        items.postValue(itemsList)
    }
}
