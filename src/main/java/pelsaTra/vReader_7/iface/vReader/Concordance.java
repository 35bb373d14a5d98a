package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.Impl.ConcordanceImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;

public class Concordance
{
	private ConcordanceImpl impl_;
//-----------------------------------------------------------------------------
// Name	: Concordance
//-----------------------------------------------------------------------------
	public Concordance	(String index)
	{
		impl_ = ObjectFactory.GetInstance().CreateConcordance(index);
	}
//-----------------------------------------------------------------------------
// Name	: IsValid
//-----------------------------------------------------------------------------
	public boolean IsValid() 
	{
		// Without a valid impl_, GetDocumentIDsForWord returns an empty vector.
		return (impl_ != null) && (impl_.isValid());
	}
		

//-----------------------------------------------------------------------------
// Name	: GetDocumentIDsForWord
//-----------------------------------------------------------------------------
	public Vector<Integer> GetDocumentIDsForWord	(String word)		/// Get the IDs of all documents containing the given word.
	{
		/*
		Structure of a concordance entry:
			- the terminated entry word
			- padding up to the next 4 byte boundary
			- 4 bytes: number of document ids following
			- "count" document ids of 4 bytes each
		*/

		Vector<Integer> docids = new Vector<Integer>();

		if (IsValid())
		{
			int index = impl_.FindEntry(word);
			// A negative index means the word has no entry, giving an empty result.
			if(index >= 0)
			{			
                SuperDataInputStream sdis = null;
                try
                {
                    sdis = new SuperDataInputStream(new ByteArrayInputStream(impl_.GetRecord(index)));

                    //Skip the entry word
                    int p = sdis.readStringMy().length();
					// Counts the terminator, so a 3-letter word takes 4 bytes and needs no
					// padding, while a 4-letter word takes 5 and is followed by 3 pad bytes.
					p++;
                    //Seek to the next 4 byte boundary
                    while(p%4 != 0)
					{
						p++;
                        sdis.readByte();
                    }
					
					int count = (int) sdis.readUnsignedIntRevers();
                    for (int i = 0; i < count; i++)
                    {
                        // Ids read before a failure are still returned.
                        docids.add(new Integer((int) sdis.readUnsignedIntRevers()));
                    }
                    sdis.close();
                } catch (IOException e1){
                	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
                }
			}	
		}
		return docids;
	}

//-----------------------------------------------------------------------------

};
