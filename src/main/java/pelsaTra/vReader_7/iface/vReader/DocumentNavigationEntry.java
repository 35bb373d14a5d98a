/*
 * Defines navigation entries that record which document was opened and, per subclass, where in it:
 * a section and offset for rich text, a search string and first row for indexes, a score for
 * algorithm steps, and a state pair for plugins. Each class has a copy constructor and a fixed
 * serialVersionUID, so stored entries stay readable as long as the fields are kept compatible.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.Serializable;

public class DocumentNavigationEntry extends NavigationEntry implements Serializable
{
	private static final long serialVersionUID = -6803213681262609710L;
	
	/**
	 * Copies share this DocumentId object rather than duplicating it, so changing it through one
	 * entry changes it for every copy.
	 */
	public DocumentId document_id_;
	
	
	public DocumentNavigationEntry(DocumentId document_id) 
	{ 
		super(NavigationEntry.EntryType.etDocument);
		document_id_ = document_id;
	}
	
	/**
	 * Keeps the source entry's type. The subclass copy constructors go through the DocumentId
	 * constructor instead, so they always get etDocument.
	 */
	public DocumentNavigationEntry(DocumentNavigationEntry entry) 
	{
		super(entry.getType());
		document_id_ = entry.document_id_;
	}
	
	
	public static class IndexDocumentNavigationEntry extends DocumentNavigationEntry implements Serializable
	{
		private static final long serialVersionUID = -1680962371644009372L;
		
		public String search_string_;
		public int first_row_; 
		
		public IndexDocumentNavigationEntry(DocumentId document_id, String search_string, int first_row) 
		{ 
			super(document_id); 
			search_string_ = search_string;
			first_row_ = first_row;
		}
		
		public IndexDocumentNavigationEntry(IndexDocumentNavigationEntry entry) 
		{
			super(entry.document_id_);
			search_string_ = entry.search_string_;
			first_row_ = entry.first_row_;
		}
	}	
	
	public static class RichtextDocumentNavigationEntry extends DocumentNavigationEntry implements Serializable
	{
		private static final long serialVersionUID = -8100669935902620879L;
		
		public int section_;
		public int document_offset_;
		
		public RichtextDocumentNavigationEntry(DocumentId document_id, int section, int document_offset) 
		{ 
			super(document_id); 
			section_ = section;
			document_offset_ = document_offset;
		}
		
		public RichtextDocumentNavigationEntry(RichtextDocumentNavigationEntry entry) 
		{
			super(entry.document_id_);
			section_ = entry.section_;
			document_offset_ = entry.document_offset_;
		}
	}	
	
	
	public static class AlgorithmDocumentNavigationEntry extends DocumentNavigationEntry implements Serializable
	{
		private static final long serialVersionUID = 3308840654702605389L;
		
		/**
		 * The factory fills this from the section-name string for algorithm steps and ends.
		 */
		public long score_;
		
		public AlgorithmDocumentNavigationEntry(DocumentId document_id,  long score) 
		{
			super(document_id); 
			score_ = score;
		}
		
		public AlgorithmDocumentNavigationEntry(AlgorithmDocumentNavigationEntry entry) 
		{
			super(entry.document_id_);
			score_ = entry.score_;
		}
	}	
	
	
	public static class PluginNavigationEntry extends DocumentNavigationEntry implements Serializable
	{
		private static final long serialVersionUID = 3941209849633937328L;
		
		public int state_size_;
		public int state_;
		
		public PluginNavigationEntry(DocumentId document_id, int state_size, int state) 
		{
			super(document_id); 
			state_size_ = state_size;
			state_ = state;
		}
		
		public PluginNavigationEntry(PluginNavigationEntry entry) 
		{
			super(entry.document_id_);
			state_size_ = entry.state_size_;
			state_ = entry.state_;
		}
	}	
	
	
	
}
