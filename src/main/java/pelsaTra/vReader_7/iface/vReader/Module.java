/*
 * Loads a module record through ObjectFactory and decodes it into an id, a name, index ids, flags
 * and two icon images. packed_record reads a ten-byte header of two-byte fields: id, large and
 * small icon sizes, flags and index count. It keeps the remaining bytes. The constructor then
 * reads from those bytes, in order, the index ids, the name, an optional pad byte and the two icon
 * byte arrays. If reading stops with an IOException, fields not yet reached stay null.
 */
package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import pelsaTra.vReader_7.iface.vReader.Impl.ModuleImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;

public class Module {
    private ModuleImpl impl_;
    private packed_record packed_;
    private int[] index_ids_;
    private ModuleId id_;
    private String name_;
    private byte[] large_icon_;
    private byte[] small_icon_;

    public Module(ModuleId moduleId) {
        impl_ = ObjectFactory.GetInstance().CreateModule(moduleId);
        packed_ = new packed_record(impl_.GetRecord());
        SuperDataInputStream sdis = null;
	try
	{
            sdis = new SuperDataInputStream(new java.io.ByteArrayInputStream(packed_.data_));
            // Index ids take two bytes each, so the count must fit in the bytes left; a negative
            // count is rejected too.
            if (packed_.index_count_ < 0 || packed_.index_count_ > sdis.available() / 2)
                throw new IOException("Invalid module index count");
            index_ids_ = new int[packed_.index_count_];
            for (int i = 0; i < packed_.index_count_; i++) 
                index_ids_[i] = sdis.readUnsignedShortRevers();

            id_ = new ModuleId(packed_.id_);
            name_ = sdis.readStringMy();

            // The name and its terminator must fill an even number of bytes before the icons. A
            // 4-character name takes 5 bytes, so one pad byte is read; a 5-character name takes 6
            // bytes and needs none.
            if (((name_.length() + 1) % 2) != 0)
                sdis.readByte();
            
            large_icon_ = new byte[packed_.large_icon_size_];
            sdis.read(large_icon_);
            small_icon_ = new byte[packed_.small_icon_size_];
            sdis.read(small_icon_);
            
            sdis.close();
        }
        catch (IOException e) { 
            if (sdis != null)
                try {
                    sdis.close();
                } catch (IOException e1) {}
        }
    }

	// Accessors
	public IndexId GetIndex(int i) { return new IndexId(index_ids_[i]); }
	public int GetIndexCount() { return packed_.index_count_; }

	public ModuleId GetId() { return id_; }
	public String GetName() { return name_; } 
	public int GetFlags() { return packed_.flags_; } 
	public byte [] GetSmallIcon() { return small_icon_; };  
	public byte [] GetLargeIcon() { return large_icon_; };  
	public int GetLargeIconSize () { return packed_.large_icon_size_; }
	public int GetSmallIconSize () { return packed_.small_icon_size_; }

    
    private class packed_record
    {
        public packed_record(byte[] buf)
		{
            try
			{
                SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));

                id_ = sdis.readUnsignedShortRevers();

                large_icon_size_ = sdis.readUnsignedShortRevers();
                small_icon_size_ = sdis.readUnsignedShortRevers();

                flags_ = sdis.readUnsignedShortRevers();
                index_count_ = sdis.readShortRevers();

                // Everything after the ten header bytes becomes data_, which the outer constructor
                // parses.
                byte[] temp = new byte[sdis.available()];
                sdis.read(temp);
                data_=temp;
                sdis.close();		
            }
            catch (IOException e) {}
        }

        // field offset 0
        public  int id_;
        public  int large_icon_size_;
        public  int small_icon_size_;
        public  int flags_;
        public  int index_count_;
        public  byte[] data_;
    }
}
