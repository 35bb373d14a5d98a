/*
 * Loads a calculator document's formpages from table formpage in position order and parses each
 * blob into typed controls. Formpage reads the control count and offsets, looks at the type byte
 * at each offset, and builds the matching Control subclass. Each control opens its own stream on
 * the whole blob at that offset. The base constructor reads the shared header, then the subclass
 * constructor reads its data from the same stream, so header and data are read in that order. Read
 * errors end parsing quietly, and fields keep their defaults.
 */
package pelsaTra.iface.vReader;

import android.database.Cursor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import pelsaTra.vReader.SQLiteImpl;
import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;

/**
 * A calculator: formpages of controls, each formpage blob laid out as the vReader_7 books lay it out (u16
 * control count, u16 offsets from the formpage start, then the controls, little-endian).
 */
public class CalculatorDocument extends Document {

	public enum ControlType {
		ctListbox, ctEditbox, ctWeightbox, ctHeightbox, ctDatebox, ctTimebox,
		ctCheckbox, ctLabelbox, ctOutputbox, ctImprovedEditbox, ctUndefined;

		/**
		 * Values outside 0..9 map to ctUndefined: 3 gives ctHeightbox, while 10 or -1 gives
		 * ctUndefined.
		 */
		public static ControlType convertFromInt(int i) {
			if (i < 0 || i >= ctUndefined.ordinal())
				return ctUndefined;
			return values()[i];
		}
	}

	public enum ControlFlags {
		cfNewLine(0x0001), cfHasValue(0x0002), cfValidWhenEmpty(0x0004), cfLeftLabelBold(0x0008),
		/**
		 * cfWeightboxShowGrams and cfHeightboxShowMeters share bit 0x0020, so its meaning depends
		 * on the control type.
		 */
		cfRightLabelBold(0x0010), cfWeightboxShowGrams(0x0020), cfHeightboxShowMeters(0x0020),
		cfListboxSelectedIsLabel(0x0100), cfHighlightWhenEmpty(0x0200);

		/**
		 * Bit mask tested against a control's flags, as in flags_ & cfHasValue.i.
		 */
		public int i;

		ControlFlags(int x) {
			i = x;
		}
	}

	/**
	 * Header: type byte, u32 flags, width, left and right label widths (percent), left and right
	 * labels (zero-terminated); the control's own data follows.
	 */
	public static class Control {
		protected ControlType control_type_;
		protected int flags_;
		protected int width_;
		protected int lwidth_;
		protected int rwidth_;
		protected String llabel_ = "";
		protected String rlabel_ = "";
		/**
		 * Stays positioned after the header so subclass constructors continue reading from there.
		 */
		protected SuperDataInputStream data_;

		public Control(byte[] buf, int startpos) {
			data_ = new SuperDataInputStream(new ByteArrayInputStream(buf));
			// A short or damaged buffer stops reading; fields not yet reached keep their defaults:
			// empty labels, zero widths and a null type.
			try {
				// Skipping startpos bytes puts the stream at the control's type byte, the same
				// byte Formpage already checked.
				data_.skip(startpos);
				control_type_ = ControlType.convertFromInt(data_.readUnsignedByte());
				// A u32 cast to int keeps the bit pattern, so a value with bit 31 set turns
				// negative while bit tests still work.
				flags_ = (int) data_.readUnsignedIntRevers();
				width_ = data_.readUnsignedByte();
				lwidth_ = data_.readUnsignedByte();
				rwidth_ = data_.readUnsignedByte();
				llabel_ = data_.readStringMy();
				rlabel_ = data_.readStringMy();
			} catch (IOException e) {
			}
		}

		public ControlType GetType() { return control_type_; }
		public int GetFlags() { return flags_; }
		public int GetWidth() { return width_; }
		/**
		 * Controls without a height byte are one row high; subclasses that read one override this.
		 */
		public int GetHeight() { return 1; }
		public int GetLWidth() { return lwidth_; }
		public int GetRWidth() { return rwidth_; }
		public String GetLLabel() { return llabel_; }
		public String GetRLabel() { return rlabel_; }
		public void SetRWidth(int new_width) { rwidth_ = new_width; }
	}

	/** The data is one height byte (in rows). */
	public static class Checkbox extends Control {
		private int height_ = 1;

		public Checkbox(byte[] buf, int startpos) {
			super(buf, startpos);
			try {
				// The height byte comes straight after the shared header.
				height_ = data_.readUnsignedByte();
			} catch (IOException e) {
			}
		}

		@Override
		public int GetHeight() { return height_; }
	}

	/** With cfHasValue the data is the value as a little-endian double. */
	public static class Editbox extends Control {
		private double value_ = 0;

		public Editbox(byte[] buf, int startpos) {
			super(buf, startpos);
			// Without cfHasValue nothing more is read and the value stays 0.
			if ((flags_ & ControlFlags.cfHasValue.i) != 0) {
				try {
					value_ = data_.readDoubleRevers();
				} catch (IOException e) {
				}
			}
		}

		public double GetValue() { return value_; }
	}

	/** Free-text edit box: with cfHasValue the data is the text, zero-terminated. */
	public static class ImprovedEditbox extends Control {
		private String value_ = "";

		public ImprovedEditbox(byte[] buf, int startpos) {
			super(buf, startpos);
			// Without cfHasValue the value stays the empty string.
			if ((flags_ & ControlFlags.cfHasValue.i) != 0) {
				try {
					value_ = data_.readStringMy();
				} catch (IOException e) {
				}
			}
		}

		public String GetValue() { return value_; }
	}

	/** The value is read as an Editbox's; the units are flag bits 6-7. */
	public static class Weightbox extends Editbox {
		public Weightbox(byte[] buf, int startpos) {
			super(buf, startpos);
		}

		/**
		 * Example: flags 0x80 gives (0x80 >> 6) & 3 = 2.
		 */
		public int GetUnits() { return (flags_ >> 6) & 3; }
	}

	public static class Heightbox extends Editbox {
		public Heightbox(byte[] buf, int startpos) {
			super(buf, startpos);
		}

		/**
		 * Same two bits as in Weightbox: flags 0x40 gives units 1.
		 */
		public int GetUnits() { return (flags_ >> 6) & 3; }
	}

	/** The data is the label text, zero-terminated, then a height byte. */
	public static class Labelbox extends Control {
		private String value_ = "";
		private int height_ = 1;

		public Labelbox(byte[] buf, int startpos) {
			super(buf, startpos);
			try {
				// The text is read first and the height byte after it.
				value_ = data_.readStringMy();
				height_ = data_.readUnsignedByte();
			} catch (IOException e) {
			}
		}

		public String GetValue() { return value_; }

		@Override
		public int GetHeight() { return height_; }
	}

	/** The data is u16 item count, u16 selected item, the item values (doubles), then the item texts. */
	public static class Listbox extends Control {
		private Vector<Double> values_ = new Vector<Double>();
		private Vector<String> texts_ = new Vector<String>();
		private int selected_item_;

		public Listbox(byte[] buf, int startpos) {
			super(buf, startpos);
			try {
				// All values are read before any text. GetItemCount counts texts, so a blob cut
				// off among the texts gives fewer texts than values.
				int num_items = data_.readUnsignedShortRevers();
				selected_item_ = data_.readUnsignedShortRevers();
				for (int i = 0; i < num_items; i++)
					values_.add(data_.readDoubleRevers());
				for (int i = 0; i < num_items; i++)
					texts_.add(data_.readStringMy());
			} catch (IOException e) {
			}
		}

		public int GetItemCount() { return texts_.size(); }
		public int GetSelectedItem() { return selected_item_; }
		public String GetText(int idx) { return texts_.get(idx); }
		public double GetValue(int idx) { return values_.get(idx); }
	}

	/**
	 * The data is a height byte, the u32 id of the function document, a u16 parameter count, then
	 * per parameter its type (0 number, 1 boolean, 2 string), page, control and property bytes.
	 */
	public static class Outputbox extends Control {
		public static class Param {
			public int type_;
			public int page_;
			public int control_;
			public int property_;
		}

		private int height_ = 1;
		private int function_;
		private Param[] params_ = new Param[0];

		public Outputbox(byte[] buf, int startpos) {
			super(buf, startpos);
			try {
				height_ = data_.readUnsignedByte();
				function_ = (int) data_.readUnsignedIntRevers();
				// Each parameter takes four bytes, read in the order type, page, control,
				// property.
				params_ = new Param[data_.readUnsignedShortRevers()];
				for (int i = 0; i < params_.length; i++) {
					params_[i] = new Param();
					params_[i].type_ = data_.readUnsignedByte();
					params_[i].page_ = data_.readUnsignedByte();
					params_[i].control_ = data_.readUnsignedByte();
					params_[i].property_ = data_.readUnsignedByte();
				}
			} catch (IOException e) {
			}
		}

		public int GetFunction() { return function_; }
		public int GetParamCount() { return params_.length; }
		public Param GetParam(int idx) { return params_[idx]; }

		@Override
		public int GetHeight() { return height_; }
	}

	public static class Formpage {
		private Vector<Control> controls_ = new Vector<Control>();

		/**
		 * Controls of an unknown type are left out.
		 */
		public Formpage(byte[] data) {
			SuperDataInputStream sdis = new SuperDataInputStream(new ByteArrayInputStream(data));
			try {
				// The offset table follows the count: two controls at offsets 10 and 40 are stored
				// as 02 00 0A 00 28 00.
				int num_controls = sdis.readUnsignedShortRevers();
				for (int i = 0; i < num_controls; i++) {
					int offset = sdis.readUnsignedShortRevers();
					// The type byte is read straight from the array and made unsigned by & 0xff;
					// the control then reads it again through its own stream.
					switch (ControlType.convertFromInt((int) data[offset] & 0xff)) {
					case ctListbox: controls_.add(new Listbox(data, offset)); break;
					case ctEditbox: controls_.add(new Editbox(data, offset)); break;
					case ctWeightbox: controls_.add(new Weightbox(data, offset)); break;
					case ctHeightbox: controls_.add(new Heightbox(data, offset)); break;
					case ctDatebox:
					// Date and time boxes carry only the shared header.
					case ctTimebox: controls_.add(new Control(data, offset)); break;
					case ctCheckbox: controls_.add(new Checkbox(data, offset)); break;
					case ctLabelbox: controls_.add(new Labelbox(data, offset)); break;
					case ctOutputbox: controls_.add(new Outputbox(data, offset)); break;
					case ctImprovedEditbox: controls_.add(new ImprovedEditbox(data, offset)); break;
					// Skipped entries shift the later controls down, so controlCount can be below
					// the stored count.
					default: break;
					}
				}
			} catch (IOException e) {
			}
		}

		public int controlCount() { return controls_.size(); }

		public Control controlAtIndex(int idx) { return controls_.get(idx); }
	}

	private Vector<Formpage> formpages_ = new Vector<Formpage>();

	public CalculatorDocument(DocumentId document_id) {
		super(document_id);
		// ORDER BY position keeps formpageAtIndex in the book's order; when there is no cursor the
		// list stays empty.
		Cursor c = SQLiteImpl.executeRequest("SELECT data FROM formpage WHERE document_id=? ORDER BY position", idArgs());
		if (c != null) {
			while (c.moveToNext())
				formpages_.add(new Formpage(c.getBlob(0)));
			c.close();
		}
	}

	public int formpageCount() { return formpages_.size(); }

	public Formpage formpageAtIndex(int i) { return formpages_.get(i); }
}
