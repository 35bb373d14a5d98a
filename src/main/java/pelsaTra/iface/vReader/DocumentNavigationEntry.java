/*
 * Navigation entries that point at a document, with nested subtypes for index, rich-text and
 * algorithm documents. Every subtype has type etDocument, so they differ only by class and by
 * their added fields.
 */
package pelsaTra.iface.vReader;

public class DocumentNavigationEntry extends NavigationEntry {

	/**
	 * Fixed serialVersionUIDs let saved navigation stacks be read back as long as these classes
	 * stay compatible.
	 */
	private static final long serialVersionUID = 6126004434541838313L;

	public DocumentId document_id_;

	public DocumentNavigationEntry(DocumentId document_id) {
		super(EntryType.etDocument);
		document_id_ = document_id;
	}

	public static class IndexDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = -4792203893460327713L;

		public IndexDocumentNavigationEntry(DocumentId document_id) {
			super(document_id);
		}
	}

	public static class RichtextDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = 1833052329380409954L;

		/**
		 * section_ starts at 0 for a new entry.
		 */
		public int section_;

		public RichtextDocumentNavigationEntry(DocumentId document_id, String section_name) {
			super(document_id);
			section_ = 0;
		}
	}

	public static class AlgorithmDocumentNavigationEntry extends DocumentNavigationEntry {

		private static final long serialVersionUID = -7683437335017771209L;

		/**
		 * score_ holds the value given at construction.
		 */
		public long score_;

		public AlgorithmDocumentNavigationEntry(DocumentId document_id, long score) {
			super(document_id);
			score_ = score;
		}
	}
}
