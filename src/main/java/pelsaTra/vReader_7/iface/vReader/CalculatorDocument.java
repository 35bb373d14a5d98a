package pelsaTra.vReader_7.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pelsaTra.vReader_7.iface.vReader.Impl.CalculatorDocumentImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;
import pelsaTra.vReader_7.zalnorix.vReader.vreader;

/**
 * This class is intended to be used for retrieving all the information 
 * in a vReader calculator document.
 */
public class CalculatorDocument
{
    //------------------------------------------------------------------------
    //defines, enums, typedefs
    /**
     * Supported calculator formpage controls.
     */
    public enum ControlType
    {
          ctListbox(0)
        , ctEditbox(1)
        , ctWeightbox(2)
        , ctHeightbox(3)
        , ctDatebox(4)
        , ctTimebox(5)
        , ctCheckbox(6)
        , ctLabelbox(7)
        , ctOutputbox(8)
        , ctUndefined(9);

        public int i;
        ControlType(int x)
        {
            i = x;
        }

        /**
         * Maps a raw type number by enum position, not by the field i, so the constants must stay
         * declared in number order. Any number outside 0..9, negative ones included, yields
         * ctUndefined.
         */
        public static ControlType ConvertFromInt(int i)
        {
            ControlType t;
                    try {
                        t = ControlType.values()[i];
                        
                    } catch (ArrayIndexOutOfBoundsException e) {
                       t = ControlType.ctUndefined;    //unknown type numbers
                    }
            return t;
        }
    }
    ;

    /**
     * Bitmasks for various flags as they occur in the header of calculator 
     * controls.
     */
    public enum ControlFlags
    {
        /**
         * The units field is bits 6 and 7, read as (flags >> 6) & 3: 0x0040 gives 1, 0x0080 gives
         * 2, and 0 means pounds, so cfWeightboxUnitsLb cannot be tested with a mask. Bit 0x0020 is
         * shared and means grams or meters depending on the control type.
         */
        cfNewLine(0x0001)
        , cfHasValue(0x0002)      //whether the control value is set and can be retrieved with the
                                           //associated method.
        , cfValidWhenEmpty(0x0004)
        , cfLeftLabelBold(0x0008)
        , cfRightLabelBold(0x0010)
        , cfWeightboxShowGrams(0x0020)
        , cfHeightboxShowMeters(0x0020)
        , cfWeightboxUnitsLb(0x0000)
        , cfWeightboxUnitsKg(0x0040)
        , cfWeightboxUnitsG(0x0080)
        , cfListboxSelectedIsLabel(0x0100)
        , cfHighlightWhenEmpty(0x0200);

        public int i;
        private ControlFlags(int x)
        {
            i = x;
        }
    }
    ;

    //------------------------------------------------------------------------
    //class definitions
    /**
     * Represents a calculator control.
     * <p>
     * The following methods can be used for all controls:
     * GetType, GetFlags, GetWidth, GetHeight, GetLWidth, GetRWidth,
     * GetLLabel and GetRLabel.
     */
    public class Control
    {

        protected ControlType control_type_
        ;
        protected int flags_
        ;
        protected int width_
        ;
        protected int lwidth_
        ;
        protected int rwidth_
        ;
        protected String llabel_
        ;
        protected String rlabel_
        ;
        protected byte[] control_data_
        ;

        /**
         * Header layout from startpos: type byte, 4-byte flags, width, left and right label widths
         * as single bytes, then the left and right label strings. If a read fails, that field and
         * all later ones keep their defaults.
         */
        public Control(byte[] buf, int startpos)
        {
            SuperDataInputStream sdis = null;
            try
            {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
                sdis.skip(startpos);
                
                control_type_ = ControlType.ConvertFromInt(sdis.readUnsignedByte());
                flags_ = (int) sdis.readUnsignedIntRevers();
                width_ = sdis.readUnsignedByte();
                lwidth_ = sdis.readUnsignedByte();
                rwidth_ = sdis.readUnsignedByte();
                llabel_ = sdis.readStringMy();
                rlabel_ = sdis.readStringMy();
                
                //everything after the header is control specific data
                byte[] temp = new byte[sdis.available()];
                // The copy runs to the end of buf, not to the end of this control, so it also
                // holds the controls that follow; subclasses parse only from its start.
                sdis.read(temp);
                control_data_ = temp;
            } catch (IOException e1){
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
            }
            
        }

        /**
         * Retrieve this controls type.
         * @return the control type
         */
        public ControlType GetType()
        {
            return control_type_;
        }

        /**
         * Retrieve this controls flags.
         * @return the flags bitmask, see ControlFlags
         */
        public int GetFlags()
        {
            return flags_;
        }

        /**
         * Retrieve this controls width.
         * @return the width
         */
        public int GetWidth()
        {
            return width_;
        }

        /**
         * Retrieve this controls height in lines. Defaults to 1; controls 
         * with their own height override this.
         * 
         * @return 1
         */
        public int GetHeight()
        {
            // Base height; Checkbox, Labelbox and Outputbox replace it with a height byte from
            // their own data.
            return 1;
        }

        /**
         * Retrieve the width of this controls left label.
         * @return the width
         */
        public int GetLWidth()
        {
            return lwidth_;
        }

        /**
         * Retrieve the width of this controls right label.
         * @return the width
         */
        public int GetRWidth()
        {
            return rwidth_;
        }

        /**
         * @return the left label for this control.
         */
        public String GetLLabel()
        {
            return llabel_;
        }

        /**
         * @return the right label for this control.
         */
        public String GetRLabel()
        {
            return rlabel_;
        }

        /**
         * Sets the width of this controls right label.
         * 
         * @param new_width the new width
         */
        public void SetRWidth(int new_width)
        {
            rwidth_ = new_width;
        }
    };

    public class Checkbox extends Control
    {

        private int height_;

        public Checkbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
        	SuperDataInputStream sdis = null;
            try
            {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                // The first byte of the control-specific data is the height.
                height_ = sdis.readUnsignedByte();
            } catch (IOException e1){
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
            }
        }

        @Override
        public int GetHeight()
        {
            return height_;
        }
    }

    ;

    public class Datebox extends Control
    {

        public Datebox(byte[] buf, int startpos)
        {
            super(buf, startpos);
        }
    }
    ;

    /**
     * Represents an editbox control
     */
    public class Editbox extends Control
    {

        private double value_
        ;

        public Editbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            value_ = 0;
            SuperDataInputStream sdis = null;
            // The value is only stored when cfHasValue is set; otherwise GetValue returns 0.
            if ((flags_ & ControlFlags.cfHasValue.i) != 0)
            {
                try
                {
                    sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                    value_ = sdis.readDoubleRevers();
                } catch (IOException e1){
                	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
                }
            }
        }

        public double GetValue()
        {
            return value_;
        }
    };

    /**
     * Represents a formpage of a calculator document.
     * 
     * @see Control
     * @see Editbox
     * @see Weightbox
     * @see Heightbox
     * @see Listbox
     * @see Labelbox
     * @see Checkbox
     * @see Datebox
     * @see Timebox
     * @see Outputbox
     */
    public class Formpage
    {
        /**
         * Builds one control per offset, choosing the subclass from the type byte at the control's
         * start. Types that map to ctUndefined are skipped, so GetControlCount can be less than
         * num_controls and later indexes shift down.
         */
        public Formpage(PackedFormpage pfp)
        {
            for (int i = 0; i < pfp.num_controls; i++)
            {
                // The byte is signed, so values of 0x80 and above become negative and end up as
                // ctUndefined.
                int ict = pfp.data[pfp.startpos + pfp.control_offsets[i]];
                ControlType ct = ControlType.ConvertFromInt(ict);

                switch (ct)
                {
                    case ctListbox:
                        controls_.add(new Listbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctEditbox:
                        controls_.add(new Editbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctWeightbox:
                        controls_.add(new Weightbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctHeightbox:
                        controls_.add(new Heightbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctDatebox:
                        controls_.add(new Datebox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctTimebox:
                        controls_.add(new Timebox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctCheckbox:
                        controls_.add(new Checkbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));
                        break;
                    case ctLabelbox:
                        controls_.add(new Labelbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));

                        break;
                    case ctOutputbox:
                        controls_.add(new Outputbox(pfp.data, pfp.startpos + pfp.control_offsets[i]));

                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Retrieve the number of controls on this formpage.
         * 
         * @return the number of controls
         */
        public int GetControlCount()
        {
            return controls_.size();
        }

        /**
         * Retrieve the control at position idx from this formpage.
         * 
         * @param idx The 0 based index of the control to retrieve.
         * @return the control at that position
         */
        public Control GetControl(int idx)
        {
            // Vector.get throws ArrayIndexOutOfBoundsException for idx outside
            // 0..GetControlCount()-1.
            return controls_.get(idx);
        }
        private Vector<Control> controls_ = new Vector<Control>();
    }
    ;

    public class Heightbox extends Control
    {

        /**
         * Value of this Heightbox.
         */
        private double value_
                ;

        public Heightbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            value_ = 0;
            SuperDataInputStream sdis = null;
            // As with Editbox, the value is only read when cfHasValue is set, else it stays 0.
            if ((flags_ & ControlFlags.cfHasValue.i) != 0)
            {
                try
                {
                    sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                    value_ = sdis.readDoubleRevers();
                } catch (IOException e1){
                	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
                }
            }
        }

        /**
        * @return this controls value
        */
        public double GetValue()
        {
            return value_;
        }

        /**
        * @return this controls flags_ >> 6 & 3
        */
        public int GetUnits()
        {
            // Bits 6 and 7 of the flags: 0x0040 gives 1, 0x0080 gives 2, neither gives 0.
            return (flags_ >> 6) & 3;
        }

        /**
        * @return (flags_ & cfHeightboxShowMeters) == 0;
        */
        public boolean ShowMetres()
        {
            // True when the shared 0x0020 bit is clear, the reverse sense of Weightbox.ShowGrams,
            // which is true when it is set.
            return (flags_ & ControlFlags.cfHeightboxShowMeters.i) == 0;
        }
    }
    ;

    public class Labelbox extends Control
    {

        private String value_;
        private int height_;

        public Labelbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            SuperDataInputStream sdis = null;
            
            try
            {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                // The label text comes first, then one height byte.
                value_ = sdis.readStringMy();
                height_ = sdis.readUnsignedByte();
            } catch (IOException e1){
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
            }
        }

        public String GetValue()
        {
            return value_;
        }

        @Override
        public int GetHeight()
        {
            return height_;
        }
    };

    /**
     * Represents listbox controls.
     * Selectable items should be doubles, the labels will be the displayed text.
     */
    public class Listbox extends Control
    {

        private Vector<String> texts_ = new Vector<String>();
        private Vector<Double> values_ = new Vector<Double>();
        private int num_items_;
        private int selected_item_;

        public Listbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            SuperDataInputStream sdis = null;
            try
            {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));

                // Layout: item count, selected index, all values, then all texts, as two separate
                // runs rather than pairs. selected_item_ is kept as stored, not checked against
                // the count.
                num_items_ = sdis.readUnsignedShortRevers();
                selected_item_ = sdis.readUnsignedShortRevers();

                // If the data runs out, values_ and texts_ can end up shorter than num_items_, and
                // the getters throw for the missing indexes.
                for (int i = 0; i < num_items_; i++)
                {
                    values_.add(new Double(sdis.readDoubleRevers()));
                }

                for (int i = 0; i < num_items_; i++)
                {
                    texts_.add(sdis.readStringMy());
                }
            } catch (IOException e1){
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
            }
        }

        public int GetItemCount()
        {
            return num_items_;
        }

        public int GetSelectedItem()
        {
            return selected_item_;
        }

        public String GetText(int idx)
        {
            return texts_.get(idx);
        }

        public double GetValue(int idx)
        {
            return values_.get(idx).doubleValue();
        }
    };

    /**
     * Header of the packed calculator document record.
     */
    public class packed_record
    {

        /**
         * The header is 4 + 4 + 2 + 1 = 11 bytes, which is why record offsets are reduced by
         * headerSize. A null or empty buffer leaves every field at its default, with inner_data_
         * null.
         */
        public packed_record(byte[] buf)
        {
            if (buf != null && buf.length > 0)
            {
                SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
                try
                {
                    document_id_ = (int) sdis.readUnsignedIntRevers();
                    publication_date_ = (int) sdis.readUnsignedIntRevers();
                    num_formpages_ = sdis.readUnsignedShortRevers();
                    is_tabbed_ = sdis.readBoolean();
                    byte[] temp = new byte[sdis.available()];
                    sdis.read(temp);
                    inner_data_ = temp;
                } catch (IOException e)
                {
                }
            }            
        }
        public int document_id_;
        public int publication_date_;
        public int num_formpages_;
        public boolean is_tabbed_
        ;
        //Remaining data of the record after the header
        public byte[] inner_data_
        ;
    }
    ;

    public class Outputbox extends Control
    {

        private int height_;
        int function_;
        int num_params_;

        public class Param
        {

            public int type_;
            public int page_;
            public int control_;
            public int property_;
        }
        Param params_[];

        /**
         * Layout: height byte, 4-byte function, 2-byte parameter count, then 4 bytes per
         * parameter; for example 3 parameters take 12 bytes after the 7-byte preamble.
         */
        public Outputbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            SuperDataInputStream sdis = null;
            try
            {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                height_ = sdis.readUnsignedByte();
                function_ = (int) sdis.readUnsignedIntRevers();
                num_params_ = sdis.readUnsignedShortRevers();

                // If the data ends mid-loop, the remaining params_ entries stay null while
                // GetParamCount still reports num_params_.
                params_ = new Param[num_params_];
                for (int i = 0; i < num_params_; i++)
                {
                    params_[i] = new Param();
                    params_[i].type_ = sdis.readUnsignedByte();
                    params_[i].page_ = sdis.readUnsignedByte();
                    params_[i].control_ = sdis.readUnsignedByte();
                    params_[i].property_ = sdis.readUnsignedByte();
                }
            } catch (IOException e)
            {
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}            	
            }
        }

        public int GetFunction()
        {
            return function_;
        }

        public int GetParamCount()
        {
            return num_params_;
        }

        @Override
        public int GetHeight()
        {
            return height_;
        }

        public void SetHeight(int newheight)
        {
            height_ = newheight;
        }

        public Param GetParam(int idx)
        {
            return params_[idx];
        }
    }
    ;

    private class PackedFormpage
    {

        /**
         * Layout from startpos: 2-byte control count, then one 2-byte offset per control. The
         * offsets are relative to the formpage start, so startpos is kept for Formpage to add to
         * each one.
         */
        public PackedFormpage(byte[] buf, int startpos)
        {
            data = buf;
            this.startpos = startpos;
            SuperDataInputStream sdis = null;
            
            try {
                sdis = new SuperDataInputStream(new ByteArrayInputStream(buf));
                sdis.skip(startpos);
                
                num_controls = sdis.readUnsignedShortRevers();
                control_offsets = new int[num_controls];
                for (int i = 0; i < num_controls; i++) {
                    control_offsets[i] = sdis.readUnsignedShortRevers();
                }
                sdis.close();
            } catch (IOException e1){
            	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
            }
        }
        public byte[] data;
        public int startpos;
        public int num_controls;
        public int[] control_offsets;
    };

    public class Timebox extends Control
    {

        public Timebox(byte[] buf, int startpos)
        {
            super(buf, startpos);
        }
    };

    /**
     * Represents weightbox controls.
     */
    public class Weightbox extends Control
    {

        /**
         * Value of this Weightbox.
         */
        private double value_
        ;

        public Weightbox(byte[] buf, int startpos)
        {
            super(buf, startpos);
            value_ = 0;
            SuperDataInputStream sdis = null;
            // The value is only read when cfHasValue is set, else it stays 0.
            if ((flags_ & ControlFlags.cfHasValue.i) != 0)
            {
                try
                {
                    sdis = new SuperDataInputStream(new ByteArrayInputStream(control_data_));
                    value_ = sdis.readDoubleRevers();
                } catch (IOException e1){
                	if (sdis != null) try { sdis.close(); } catch (IOException e2) {}
                }
            }
        }

        /**
        * @return this controls value
        */
        public double GetValue()
        {
            return value_;
        }

        /**
        * @return this controls flags_ >> 6 & 3
        */
        public int GetUnits()
        {
            // Bits 6 and 7 of the flags: 0x0040 gives 1 (kg), 0x0080 gives 2 (g), neither gives 0
            // (lb).
            return (flags_ >> 6) & 3;
        }

        /**
        * @return (flags_ & cfWeightboxShowGrams) != 0;
        */
        public boolean ShowGrams()
        {
            return (flags_ & ControlFlags.cfWeightboxShowGrams.i) != 0;
        }
    }

    ;

    //------------------------------------------------------------------------
    //variables
    //offsets stored in the record count from the start of the record; inner_data_ starts 11 bytes later
    private static final int headerSize = 11;
    private CalculatorDocumentImpl impl_;
    packed_record packed_;
    public String docref_;
    public int[] formpage_title_offsets_;
    public int[] formpage_offsets_;
    public int num_calcrefs_;
    public int calcref_docids_offset_;
    public int calcref_titles_offset_;

    /**
     * Construct new CalculatorDocument with given id.
     * 
     * @param document_id the identifier
     */
    public CalculatorDocument(DocumentId document_id)
    {
        impl_ = ObjectFactory.GetInstance().CreateCalculatorDocument(document_id);
        
        packed_ = new packed_record(impl_.GetRecord());
        // When invalid, docref_, the offset arrays and the calcref fields stay null or 0.
        if (!IsValid())
                return;

        SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(packed_.inner_data_));
        try 
        {
            // The title comes first; only its length is needed here, since GetTitle rereads it
            // from offset 0.
            int p;
            p = sdis.readStringMy().length();
            docref_ = sdis.readStringMy();
            // One pad byte follows when the title and docref lengths add up to an even number:
            // lengths 5 and 3 give 8, so a byte is skipped; 5 and 4 give 9, so none. Getting this
            // wrong shifts every later read by one byte.
            if ((p + docref_.length()) % 2 == 0) sdis.readByte();

            // Title offsets come first, then formpage offsets, one 2-byte entry per formpage in
            // each table; entries not reached before a read failure stay 0.
            formpage_title_offsets_ = new int[packed_.num_formpages_];
			int i;
            for (i = 0; i < packed_.num_formpages_; i++) {
                    formpage_title_offsets_[i] = sdis.readUnsignedShortRevers();
            }
            formpage_offsets_ = new int[packed_.num_formpages_];
            for (i = 0; i < packed_.num_formpages_; i++) {
                    formpage_offsets_[i] = sdis.readUnsignedShortRevers();
            }

//Calcref information is only present from reader version 6 on
            vReaderApp app = vReaderApp.getInstance();
            // Without a running app instance the calcref fields are not read and the count stays
            // 0.
            if(app != null && app.getBook().GetReaderVersion() >= 6)
            {
                num_calcrefs_ = sdis.readUnsignedShortRevers();    //Setting up calcref information
                calcref_docids_offset_ = sdis.readUnsignedShortRevers();
                calcref_titles_offset_ = sdis.readUnsignedShortRevers();
            } else {
                num_calcrefs_ = 0;
            }
        } catch (IOException e){
        }           
    }

    /**
     * Checks for validity of the calculator document.
     * 
     * @return true if document is valid
     */
    public boolean IsValid()
    {
        return (packed_ != null && impl_ != null && impl_.IsValid());
    }

    /**
     * Retrieve this documents id.
     * @return this documents id
     */
    public DocumentId GetId()
    {
        return new DocumentId(packed_.document_id_);
    }

    /**
     * Retrieve this documents reference number
     * @return this documents reference number
     */
    public String GetDocumentRef()
    {
        return docref_;
    }

    /**
     * Retrieve this documents date of publication
     * @return this documents date of publication
     */
    public int GetPublicationDate()
    {
        return packed_.publication_date_;
    }

    /**
     * Retrieve this documents title.
     * @return this documents title
     */
    public String GetTitle()
    {
        // The title is the first string of inner_data_, right after the 11-byte header.
        return vreader.getStringFromBuf(packed_.inner_data_, 0);
    }

    /**
     * Retrieve this calculator documents number of formpages.
     * @return the number of formpages, 0 if the document is invalid
     */
    public int GetNumFormpages()
    {
        return IsValid() ? packed_.num_formpages_ : 0;
    }

    /**
     * Retrieve this documents isTabbed attribute.
     * @return true if the document is tabbed.
     */
    public boolean IsTabbedP()
    {
        return packed_.is_tabbed_;
    }

    /**
     * Returns the number of calc references for this calculator document.
     * 
     * @return the number of calc references, 0 for reader versions below 6
     */
    public int GetNumCalcRefs()
    {
        return num_calcrefs_;
    }

    /**
     * Retrieve the title of the form page with the given number.
     * @param number the 0 based formpage index
     * @return the formpage title
     */
    public String GetFormpageTitle(int number)
    {
        // Stored offsets count from the record start: a stored offset of 40 is index 29 in
        // inner_data_.
        return vreader.getStringFromBuf(packed_.inner_data_, formpage_title_offsets_[number]-headerSize);
    }

    /**
     * Retrieve and fill the formpage for the given number.
     * @param number the 0 based formpage index
     * @return the formpage
     */
    public Formpage GetFormpage(int number)
    {
        // Parses the formpage again on every call, so repeated calls return separate Formpage
        // objects with separate control instances.
        PackedFormpage pfrmp = new PackedFormpage(packed_.inner_data_, formpage_offsets_[number]-headerSize);
        return new Formpage(pfrmp);
    }

    /**
     * Retrieve the document id of a calculator reference by supplying 
     * an index between 0 and (GetNumCalcRefs()-1).
     * 
     * @param idx between 0 and (GetNumCalcRefs()-1)
     * @return the document id of the referenced document
     */
    public DocumentId GetCalcRefDocumentId(int idx)
    {
        byte[] buf = new byte[4];
        // Each id takes 4 bytes: with calcref_docids_offset_ 100, idx 2 starts at 100 - 11 + 8 =
        // 97 in inner_data_. System.arraycopy throws IndexOutOfBoundsException if those bytes lie
        // past the end.
        System.arraycopy(packed_.inner_data_, calcref_docids_offset_ - headerSize + (idx * 4), buf, 0, buf.length);
        SuperDataInputStream sdis = null;
        int doc_id = 0;
        try 
        {
            sdis = new SuperDataInputStream( new ByteArrayInputStream(buf));
            doc_id = (int) sdis.readUnsignedIntRevers();
        } catch (IOException e){	
        	if (sdis != null) 
        		try { sdis.close(); } 
        		catch (IOException e1) {}
        } 
        // A failed read yields a DocumentId built from 0.
        return new DocumentId(doc_id);
    }

    /**
     * Retrieve the reference titles of all calcref documents.
     * @return the titles, one per calc reference
     */
    public String[] GetCalcRefTitles()
    {
        // Titles are stored back to back from calcref_titles_offset_. The array is empty when
        // num_calcrefs_ is 0, and entries after a failed read stay null.
        String[] returnValue = new String[num_calcrefs_];

        SuperDataInputStream sdis = null;
        try
        {
            sdis = new SuperDataInputStream(new ByteArrayInputStream(packed_.inner_data_));
            sdis.skip(calcref_titles_offset_ - headerSize);
            for (int i = 0; i < num_calcrefs_; i++) 
            {
                returnValue[i] = sdis.readStringMy();
            }
            sdis.close();
	    } catch (IOException e)
        {
			if (sdis != null) try { sdis.close(); } catch (IOException ex) {}
	    }

	    return returnValue;
    }
}
