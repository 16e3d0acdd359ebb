package com.torretro.android.core.model.analysis;

/**
 * One table-of-contents entry of the IV compatibility database: the index item (tocId, name), the
 * document it points to and its index type (1: drug, 2: solution).
 */
public class IVCTocItem {

	private final int tocId;
	private final String name;
	private final int documentId;
	private final int indexTypeId;

	public IVCTocItem(int tocId, String name, int documentId, int indexTypeId) {
		this.tocId = tocId;
		this.name = name;
		this.documentId = documentId;
		this.indexTypeId = indexTypeId;
	}

	public int getTocId() {
		return tocId;
	}

	public String getName() {
		return name;
	}

	public int getDocumentId() {
		return documentId;
	}

	public int getIndexTypeId() {
		return indexTypeId;
	}
}
