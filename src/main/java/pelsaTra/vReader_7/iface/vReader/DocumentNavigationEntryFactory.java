/*
 * Builds the starting navigation entry for a document id, choosing the entry class by the id's
 * type and, for rich-text types, resolving a section title to its index.
 */
package pelsaTra.vReader_7.iface.vReader;

public class DocumentNavigationEntryFactory {

	public static DocumentNavigationEntry CreateEntry(DocumentId document_id, String sectionName) 
	{
		DocumentNavigationEntry entry = null;

		switch (document_id.GetType()) 
		{
			case dtDocument:
			case dtTabbedDocument:
			case dtAlgorithmStart:
			{
				//we open document begining with defined section

				//find id of section by it's name

				int sectionNum = 0;
				
				// A null, empty or unmatched name starts at section 0. Only the first section
				// whose title equals the name is used, and the Document is loaded only when a name
				// is given.
				if (sectionName != null && !sectionName.equals("")) 
				{
					Document doc = new Document(document_id);
					for (int sec=0; sec<doc.GetNumSections(); sec++) 
					{
						if (sectionName.equals(doc.GetSectionTitle(sec)))
						{
							sectionNum = sec;
							break;
						}
					}
				}
				
				entry = new DocumentNavigationEntry.RichtextDocumentNavigationEntry(document_id, sectionNum, 0);
				break;
			}
			
			case dtPlugin:
			{
				entry = new DocumentNavigationEntry.PluginNavigationEntry(document_id, 0, 0);
				break;
			}
			
			case dtImageDocument:
			{
				entry = new DocumentNavigationEntry(document_id);
				break;
			}
			
			case dtIndexDocument:
			{
				entry = new DocumentNavigationEntry.IndexDocumentNavigationEntry(document_id, "", 0);
				break;
			}
			case dtCalculatorDocument:
			{
				entry = new DocumentNavigationEntry(document_id);
				break;
			}
			case dtAlgorithmStep:
			case dtAlgorithmEnd:
			{
				//we open document (or step) with defined score id, pass score
				//in SectionName
				long score = Long.parseLong(sectionName);
				
				entry = new DocumentNavigationEntry.AlgorithmDocumentNavigationEntry(document_id, score);
				break;
			}
			// Every other type, such as images, modules and function documents, returns null.
			default:
				break;
		}

		return entry;
	}
}
