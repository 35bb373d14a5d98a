/*
 * Evaluates calculator scripts, which are trees of opcode nodes fetched by document id from
 * FunctionDocument, and returns the text that a top-level program yields. runCalculatorProgram
 * checks the root opcode's range and passes the tree to a CalculatorFunctions instance, whose
 * jumpTable sends each node to a handler. Handlers find their child nodes by adding up the length
 * fields of earlier siblings, then evaluate each child by calling jumpTable again, so evaluation
 * is a depth-first recursion over one byte array. Function opcodes load another document and push
 * a CalculatorParams block, which parameter opcodes read from the top of a shared stack until the
 * call returns.
 */
package pelsaTra.iface.vReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Stack;

import pelsaTra.vReader_7.zalnorix.vReader.SuperDataInputStream;

/** @brief Interpreter for calculator scripts.
 * 
 * A calculator script is a tree of opcodes stored as the data of a function document.
 * Every node starts with a one-byte opcode, a one-byte argument (parameter index, parameter
 * count or boolean value) and a little-endian two-byte node length; operands start at offset 4.
 * 
 * Opcodes 0-24 yield numbers, 80-98 yield booleans and 160-172 yield strings.
 */
public class CalculatorEngine
{
	/** @brief Main entry point to calculator program interpreter.
	 * 
	 * Only programs returning a string are run.
	 */
    public static String runCalculatorProgram(int documentId, CalculatorParams params)
    {
    	// The root node always sits at offset 0 of the document data, so byte 0 is the opcode that
    	// decides the program's result type.
    	byte[] data = FunctionDocument.getDataForId(documentId);
    	int opcode = data[0]&0xff;
    	// The class comes only from the numeric range of the opcode, using the bounds in
    	// CalculatorFunctions; no other check of the data is made here.
    	CalculatorFunctions.CalculatorOpcodeClass opclass = CalculatorFunctions.opcodeToClass(opcode);
    	
    	switch (opclass) {
    	case OpcodeClassString:
    		// A new handler object is built for every run, so its parameter stack starts with just
    		// the caller's block; the cast holds because every handler in the string range returns
    		// a String.
    		return (String) new CalculatorFunctions(params).jumpTable(opcode,data,0);
    	default:
    		// Roots that yield numbers, booleans or an unknown class are never evaluated and get
    		// this fixed message instead.
    		return "An error occurred in the calculator.";
    	}
    }
    
	/** @brief Opcode handlers of the interpreter.
	 * 
	 * Keeps a stack of parameter blocks; function opcodes push a new block for the
	 * called program and pop it when it returns.
	 */
    public static class CalculatorFunctions
    {
    	/**
    	 * Groups opcodes by the Java type their handler returns: Double, Boolean or String;
    	 * opcodeToClass chooses the group.
    	 */
    	enum CalculatorOpcodeClass
    	{
    		OpcodeClassNumeric,
    		OpcodeClassBoolean,
    		OpcodeClassString,
    		OpcodeClassUnknown,
    	}
    	
        /**
         * These are exclusive upper bounds for opcodeToClass: below 25 is numeric, 25 to 98 is
         * boolean, 99 to 172 is string, and 173 or more is unknown. The bands are wider than the
         * opcodes defined below, so a value such as 50 counts as boolean even though jumpTable has
         * no case for it.
         */
        private static final int OpcodeLastNumeric = 25;
        private static final int OpcodeLastBoolean = 99;
        private static final int OpcodeLastString  = 173;

        /**
         * The top element is the parameter block of the program now being evaluated; the bottom is
         * the block given to the constructor, and function opcodes push and pop above it.
         */
        private Stack<CalculatorParams> paramsStack = new Stack<CalculatorParams>();

        //
        // Constructor
        //
        
        public CalculatorFunctions(CalculatorParams params)
        {
            // This seeds the stack so that parameter opcodes in the top-level program read the
            // caller's values.
            paramsStack.push(params);
        }

        //
        // Utility Functions
        //
        
        public static CalculatorOpcodeClass opcodeToClass(int opcode)
        {
            // The tests run from the lowest bound upward. For example, opcode 164 is not below 25
            // or 99 but is below 173, so it is classed as a string opcode.
            return (opcode < OpcodeLastNumeric) 
                ? CalculatorOpcodeClass.OpcodeClassNumeric 
                : (opcode < OpcodeLastBoolean) 
                ? CalculatorOpcodeClass.OpcodeClassBoolean 
                : (opcode < OpcodeLastString) 
                ? CalculatorOpcodeClass.OpcodeClassString 
                : CalculatorOpcodeClass.OpcodeClassUnknown; 
        }

        /**
         * Opcodes whose handlers return Double; each value matches its case label in jumpTable and
         * the byte stored in a node header.
         */
        private static final int kOpConst      =  0;
        private static final int kOpParam      =  1;
        private static final int kOpFunc       =  2;
        private static final int kOpCond       =  3;
        private static final int kOpAdd        =  4;
        private static final int kOpSub        =  5;
        private static final int kOpMul        =  6;
        private static final int kOpDiv        =  7;
        private static final int kOpDivExact   =  8;
        private static final int kOpMod        =  9;
        private static final int kOpLog        = 10;
        private static final int kOpLog10      = 11;
        private static final int kOpRound      = 12;
        private static final int kOpPower      = 13;
        private static final int kOpMin        = 14;
        private static final int kOpMax        = 15;
        private static final int kOpTime       = 16;
        private static final int kOpDate       = 17;
        private static final int kOpMul3       = 18;
        private static final int kOpMul4       = 19;
        private static final int kOpAdd3       = 20;
        private static final int kOpAdd4       = 21;
        private static final int kOpAbs        = 22;
        private static final int kOpERSROUND   = 23;
        private static final int kOpMkDate     = 24;

        /**
         * Opcodes whose handlers return Boolean; they fall inside the boolean band because 80 to
         * 98 are all below OpcodeLastBoolean.
         */
        private static final int kOpBConst     = 80;
        private static final int kOpBParam     = 81;
        private static final int kOpBFunc      = 82;
        private static final int kOpBGt        = 83;
        private static final int kOpBLt        = 84;
        private static final int kOpBGe        = 85;
        private static final int kOpBLe        = 86;
        private static final int kOpBEq        = 87;
        private static final int kOpBNe        = 88;
        private static final int kOpBAnd       = 89;
        private static final int kOpBOr        = 90;
        private static final int kOpBXor       = 91;
        private static final int kOpBNot       = 92;
        private static final int kOpBCond      = 93;
        private static final int kOpBStreq     = 94;
        private static final int kOpBAnd3      = 95;
        private static final int kOpBAnd4      = 96;
        private static final int kOpBOr3       = 97;
        private static final int kOpBOr4       = 98;

        /**
         * Opcodes whose handlers return String, from 160 to 172, just below OpcodeLastString.
         */
        private static final int kOpSConst     = 160;
        private static final int kOpSParam     = 161;
        private static final int kOpSFunc      = 162;
        private static final int kOpSCond      = 163;
        private static final int kOpSConcat    = 164;
        private static final int kOpSNumToStr  = 165;
        private static final int kOpSWeightToStr = 166;
        private static final int kOpSHeightToStr = 167;
        private static final int kOpSColor     = 168;
        private static final int kOpSDateToStr = 169;
        private static final int kOpSTimeToStr = 170;
        private static final int kOpSDobToStr  = 171;
        private static final int kOpSLink      = 172;
        
        //
        // Opcode dispatch
        //

        public Object jumpTable(int function, byte[] p, int startpos)
        {
            // Each handler gets the whole buffer plus the offset of its own node header, not of
            // its operands, and finds its children from there. Callers cast the Object result to
            // the type that the opcode's band implies.
            Object o;
            
            switch(function) {
                case kOpConst    :  o = handleOpcodeNumberConstant(p, startpos);        break;
                case kOpParam    :  o = handleOpcodeNumberParam(p, startpos);           break;
                case kOpFunc     :  o = handleOpcodeNumberFunction(p, startpos);        break;
                case kOpCond     :  o = handleOpcodeCondnum(p, startpos);               break;
                case kOpAdd      :  o = handleOpcodeAdd(p, startpos);                   break;
                case kOpSub      :  o = handleOpcodeSub(p, startpos);                   break;
                case kOpMul      :  o = handleOpcodeMul(p, startpos);                   break;
                case kOpDiv      :  o = handleOpcodeDiv(p, startpos);                   break;
                case kOpDivExact :  o = handleOpcodeDivexact(p, startpos);              break;
                case kOpMod      :  o = handleOpcodeMod(p, startpos);                   break;
                case kOpLog      :  o = handleOpcodeLog(p, startpos);                   break;
                case kOpLog10    :  o = handleOpcodeLog10(p, startpos);                 break;
                case kOpRound    :  o = handleOpcodeRound(p, startpos);                 break;
                case kOpPower    :  o = handleOpcodePower(p, startpos);                 break;
                case kOpMin      :  o = handleOpcodeMin(p, startpos);                   break;
                case kOpMax      :  o = handleOpcodeMax(p, startpos);                   break;
                case kOpTime     :  o = handleOpcodeTime(p, startpos);                  break;
                case kOpDate     :  o = handleOpcodeDate(p, startpos);                  break;
                case kOpMul3     :  o = handleOpcodeMul3(p, startpos);                  break;
                case kOpMul4     :  o = handleOpcodeMul4(p, startpos);                  break;
                case kOpAdd3     :  o = handleOpcodeAdd3(p, startpos);                  break;
                case kOpAdd4     :  o = handleOpcodeAdd4(p, startpos);                  break;
                case kOpAbs      :  o = handleOpcodeAbs(p, startpos);                   break;
                case kOpERSROUND :  o = handleOpcodeERSRound(p, startpos);              break;
                case kOpMkDate   :  o = handleOpcodeMkdate(p, startpos);                break;
                case kOpBConst   :  o = handleOpcodeBooleanConstant(p, startpos);       break;
                case kOpBParam   :  o = handleOpcodeBooleanParam(p, startpos);          break;
                case kOpBFunc    :  o = handleOpcodeBooleanFunction(p, startpos);       break;
                case kOpBGt      :  o = handleOpcodeGt(p, startpos);                    break;
                case kOpBLt      :  o = handleOpcodeLt(p, startpos);                    break;
                case kOpBGe      :  o = handleOpcodeGe(p, startpos);                    break;
                case kOpBLe      :  o = handleOpcodeLe(p, startpos);                    break;
                case kOpBEq      :  o = handleOpcodeEq(p, startpos);                    break;
                case kOpBNe      :  o = handleOpcodeNe(p, startpos);                    break;
                case kOpBAnd     :  o = handleOpcodeAnd(p, startpos);                   break;
                case kOpBOr      :  o = handleOpcodeOr(p, startpos);                    break;
                case kOpBXor     :  o = handleOpcodeXor(p, startpos);                   break;
                case kOpBNot     :  o = handleOpcodeNot(p, startpos);                   break;
                case kOpBCond    :  o = handleOpcodeCondbool(p, startpos);              break;
                case kOpBStreq   :  o = handleOpcodeStreq(p, startpos);                 break;
                case kOpBAnd3    :  o = handleOpcodeAnd3(p, startpos);                  break;
                case kOpBAnd4    :  o = handleOpcodeAnd4(p, startpos);                  break;
                case kOpBOr3     :  o = handleOpcodeOr3(p, startpos);                   break;
                case kOpBOr4     :  o = handleOpcodeOr4(p, startpos);                   break;
                case kOpSConst   :  o = handleOpcodeStringConstant(p, startpos);        break;
                case kOpSParam   :  o = handleOpcodeStringParam(p, startpos);           break;
                case kOpSFunc    :  o = handleOpcodeStringFunction(p, startpos);        break;
                case kOpSCond    :  o = handleOpcodeCondstr(p, startpos);               break;
                case kOpSConcat  :  o = handleOpcodeConcat(p, startpos);                break;
                case kOpSNumToStr:  o = handleOpcodeNumtostr(p, startpos);              break;
                case kOpSWeightToStr: o = handleOpcodeWeighttostr(p, startpos);         break;
                case kOpSHeightToStr: o = handleOpcodeHeighttostr(p, startpos);         break;
                case kOpSColor   :  o = handleOpcodeColor(p, startpos);                 break;
                case kOpSDateToStr: o = handleOpcodeDatetostr(p, startpos);             break;
                case kOpSTimeToStr: o = handleOpcodeTimetostr(p, startpos);             break;
                case kOpSDobToStr:  o = handleOpcodeDatestoagestr(p, startpos);         break;
                case kOpSLink    :  o = handleOpcodeLink(p, startpos);                  break;
                // Opcodes with no case, including gaps inside a band such as 30 or 150, run the
                // empty handler and return null to the calling node.
                default:            handleOpcodeUndefined(p, startpos);                       
                                    o = null;
            }

            return o;
        }

        //
        // Undefined Opcode Function
        //

        private void handleOpcodeUndefined(byte[] p, int startpos)
        {}
        
        //
        // Numeric Opcode Functions
        //
        
        private Double handleOpcodeNumberConstant(byte[] p, int startpos)
        {
            // Each handler that parses with a stream opens a new one on the whole buffer and skips
            // forward, so that stream positions match buffer offsets.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            double ret = 0;
            // The operand of a numeric constant is an eight-byte double that starts just after the
            // four header bytes.
            long l = startpos + 4;
            try {
                st.skip(l);
                // The double is decoded by SuperDataInputStream.readDoubleRevers, in the byte
                // order that reader uses.
                ret = st.readDoubleRevers();
                st.close();
            } catch (IOException ignore) {
            }
            // If the read fails, the IOException is swallowed and the constant evaluates to 0.0.
            return ret;
        }
        
        private Double handleOpcodeNumberParam(byte[] p, int startpos)
        {
            // The block is read from the top of the stack, so inside a called program the index
            // refers to that call's arguments, not to the outer program's.
            CalculatorParams params = paramsStack.peek();
            // Byte 1 of the node holds the parameter index, masked to 0 to 255.
            int idx = (int)p[startpos+1]&0xff;
            // The stored value must be a Double for this cast to succeed.
            return (Double) params.paramAtIndex(idx);
        }
        
        private Double handleOpcodeNumberFunction(byte[] p, int startpos)
        {
            // A function node's operand is a four-byte unsigned document id at offset 4; it is
            // narrowed to int for the lookup.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int documentId = 0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                documentId = (int) st.readUnsignedIntRevers();
                st.close();
            } catch (IOException ignore)
            {}
            
            // Push a new parameter block for the called program and pop it once it returns.
            int numParams = (int)p[startpos+1]&0xff;
            
            // The block receives this interpreter, the argument count from byte 1, and the
            // location of the call node inside the caller's buffer.
            CalculatorParams params = new CalculatorParams(this, numParams, p, startpos);
            paramsStack.add(params);
   
            byte[] data = FunctionDocument.getDataForId(documentId);
            // The called program is a separate tree whose root is at offset 0 of its own data; its
            // result is cast to Double, so its root must be a numeric opcode.
            Double ret = (Double) jumpTable((int)data[0]&0xff, data, 0);

            // Popping after the call returns the caller's block to the top before this node's
            // value goes back up the tree.
            paramsStack.pop();
            return ret;
        }
        
        private Double handleOpcodeCondnum(byte[] p, int startpos)
        {
            // The operands are three child nodes in order: condition, true branch and false
            // branch. Only their header bytes are read here to find each child's opcode and
            // length.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            
            int condExp=0, condLen=0, trueExp=0, trueLen=0, falseExp=0;
            long l = startpos + 4;

            try {
                st.skip(l);
                condExp = st.readUnsignedByte();
                st.skip(1);
                condLen = st.readUnsignedShortRevers();
                // The four header bytes of the condition child have already been read, so skipping
                // its length minus 4 lands on the true child. For example, a condition of length 8
                // at startpos+4 puts the true child at startpos+12.
                st.skip(condLen-4);
                trueExp = st.readUnsignedByte();
                st.skip(1);
                trueLen = st.readUnsignedShortRevers();
                st.skip(trueLen-4);
                falseExp = st.readUnsignedByte();
                // The false child's length is never read, because nothing comes after it inside
                // this node.
                st.close();
            } catch (IOException ignore)
            {}
            
            // The condition is always evaluated, but only the chosen branch is evaluated
            // afterward.
            Boolean condExpRet = (Boolean)jumpTable(condExp,p,startpos+4);
            Double ret;
            
            if (condExpRet) {
                ret = (Double)jumpTable(trueExp,p,startpos+4+condLen);
            } else {
                // The false branch starts after both earlier children. With a condition of length
                // 8 and a true branch of length 12, it begins at startpos+24.
                ret = (Double)jumpTable(falseExp,p,startpos+4+condLen+trueLen);
            }

            return ret;
        }
        
        private Double handleOpcodeAdd(byte[] p, int startpos)
        {
            // get2NumericArgs evaluates the left child and then the right child. The same helper
            // supplies both operands for subtraction, division, modulo, power, min and max.
            Double[] ret = get2NumericArgs(p, startpos);
            return (ret[0] + ret[1]);
        }      
        
        private Double handleOpcodeSub(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            return (ret[0] - ret[1]);
        }
        
        private Double handleOpcodeMul(byte[] p, int startpos)
        {
            // Unlike Add, this handler parses the child headers itself so that it can stop after
            // the first operand.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            
            int oneExp=0, oneLen=0, twoExp=0;
            long l = startpos + 4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore)
            {}
            
            Double one = (Double)jumpTable(oneExp,p,startpos+4);
            // When the first factor is within 0.00001 of zero, the second child is never evaluated
            // and 0.0 is returned. So 0.000001 times 1e9 gives 0.0 here, not 1000.
            if (Math.abs(one) < .00001) {
                return 0.0;
            }
            Double two = (Double)jumpTable(twoExp,p,startpos+4+oneLen);
            return (one * two);
        }
        
        private Double handleOpcodeDiv(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // This is floor division on doubles: 7/2 gives 3.0 and -7/2 gives floor(-3.5), which
            // is -4.0. A zero divisor produces an infinity or NaN, with no exception.
            return Math.floor(ret[0]/ret[1]);
        }
        
        private Double handleOpcodeDivexact(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // This keeps the fraction, so 7/2 gives 3.5.
            return (ret[0]/ret[1]);
        }
        
        private Double handleOpcodeMod(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // Java's % on doubles takes the sign of the dividend, so -7 % 3 gives -1.0, not 2.0.
            return (ret[0]%ret[1]);
        }

        private Double handleOpcodeLog(byte[] p, int startpos)
        {
            double ret = get1NumericArg(p, startpos);
            // This is the natural logarithm; 0 gives negative infinity and negative inputs give
            // NaN.
            return Math.log(ret);
        }
        
        private Double handleOpcodeLog10(byte[] p, int startpos)
        {
            double ret = get1NumericArg(p, startpos);
            // This is the base-10 logarithm, with the same results as Log for zero and negative
            // inputs.
            return Math.log10(ret);
        }
        
        private Double handleOpcodeRound(byte[] p, int startpos)
        {
            double ret = get1NumericArg(p, startpos);
            // Halves round upward: 2.5 becomes 3.0 and -2.5 becomes floor(-2.0), which is -2.0.
            return Math.floor(0.5 + ret);
        }
        
        private Double handleOpcodePower(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            return Math.pow(ret[0], ret[1]);
        }
        
        private Double handleOpcodeMin(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // When the two values are equal, or either one is NaN, the comparison is false and the
            // right operand is returned.
            return (ret[0] < ret[1])?ret[0]:ret[1];
        }
        
        private Double handleOpcodeMax(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // As with Min, ties and NaN comparisons return the right operand.
            return (ret[0] > ret[1])?ret[0]:ret[1];
        }
        
        private Double handleOpcodeTime(byte[] p, int startpos)
        {
            // The result is seconds since local midnight. At 14:30:05 it gives 14*3600 + 30*60 +
            // 5, which is 52205.
            Date dt = new Date();
            return Double.valueOf(dt.getHours()*3600+dt.getMinutes()*60+dt.getSeconds());
        }
        
        private Double handleOpcodeDate(byte[] p, int startpos)
        {
            // Whole days elapsed since 1904-01-01
            return (double) (((new Date()).getTime() - (new Date(4,0,1)).getTime()) / 86400000L);
        }
        
        private Double handleOpcodeMul3(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore)
            {}
            
            double one = (Double)jumpTable(oneExp,p,startpos+4);
            if (one == 0) return 0.0; // Short-circuit uncomputed arguments
            // This second child starts after the first one's full length. With a first child of
            // length 12, it begins at startpos+16.
            double two = (Double)jumpTable(twoExp,p,startpos+4+oneLen);
            double three = (Double)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            // Here a first factor of exactly zero is the only skip; a tiny nonzero value still
            // evaluates all three children.
            return (one*two*three);
        }
        
        private Double handleOpcodeMul4(byte[] p, int startpos)
        {
            // This handler is laid out like Mul3 with a fourth child added, but its skips test the
            // first two factors against the 0.00001 tolerance instead of exact zero.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0, threeLen=0, fourExp=0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.skip(1);
                threeLen = st.readUnsignedShortRevers();
                st.skip(threeLen-4);
                fourExp = st.readUnsignedByte();
                st.close();
            } catch (IOException e) {
                // On a read failure the stack trace is printed, and evaluation then continues with
                // whatever opcodes and lengths were read before the failure.
                e.printStackTrace();
            }

            double one = (Double)jumpTable(oneExp,p,startpos+4);
            if (Math.abs(one) < .00001) return 0.0; // Short-circuit uncomputed arguments
            double two = (Double)jumpTable(twoExp,p,startpos+4+oneLen);
            if (Math.abs(two) < .00001) return 0.0;
            double three = (Double)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            // The fourth child's offset adds up all three earlier lengths: with lengths 12, 12 and
            // 8, it starts at startpos+36.
            double four = (Double)jumpTable(fourExp,p,startpos+4+oneLen+twoLen+threeLen);
            return (one*two*three*four);
        }
        
        private Double handleOpcodeAdd3(byte[] p, int startpos)
        {
            // The same header walk as Mul3, but every child is always evaluated because addition
            // has no short cut.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }

            double one = (Double)jumpTable(oneExp,p,startpos+4);
            double two = (Double)jumpTable(twoExp,p,startpos+4+oneLen);
            double three = (Double)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            // The sum runs left to right over the three values after each is unboxed.
            return one+two+three;
        }
        
        private Double handleOpcodeAdd4(byte[] p, int startpos)
        {
            // This handler parses four children like Mul4, but swallows IOExceptions and never
            // skips an operand.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0, threeLen=0, fourExp=0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.skip(1);
                threeLen = st.readUnsignedShortRevers();
                st.skip(threeLen-4);
                fourExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore)
            {}

            double one = (Double)jumpTable(oneExp,p,startpos+4);
            double two = (Double)jumpTable(twoExp,p,startpos+4+oneLen);
            double three = (Double)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            double four = (Double)jumpTable(fourExp,p,startpos+4+oneLen+twoLen+threeLen);
            return one+two+three+four;
        }
        
        private Double handleOpcodeAbs(byte[] p, int startpos)
        {
            double ret = get1NumericArg(p, startpos);
            // The single child starts right after this node's header.
            return Math.abs(ret);
        }
        
        /**
         * This rounds rate to a multiple of prec. dInt is the count of prec steps, mInt is that
         * count truncated, and mDec is the leftover fraction plus a bias of 0.00001. The count
         * goes up when mDec is over 0.500001, or when mDec is within 0.00001 of 0.5 and mInt is
         * odd. For example, 2.37 with a step of 0.05 gives about 47.4 steps and stays at 47, so
         * the result is 2.35; 2.5 with a step of 1 gives mDec 0.50001 and becomes 3.
         */
        private Double ERS_CInt(double rate, double prec)
        {
            double dInt = rate/prec;
            long   mInt = (long)dInt;
            double mDec = dInt - (double)(mInt) + 0.00001;
            
            if (mDec > 0.500001 || Math.abs(mDec - 0.5) < 0.00001 && mInt % 2 != 0)
                mInt++;
            return mInt * prec;
        }
        
        /**
         * The step size depends on the band the magnitude falls in, from 0.0001 below 0.01 up to
         * 10000 at a million or more. For example, 3.14 is in the 1.5 to 5 band with a step of
         * 0.05: 62.8 steps round to 63, giving 3.15. 1234 uses a step of 25: 49.36 steps round to
         * 49, giving 1225.
         */
        private Double ERS_Round(double rrate)
        {
            int neg = 1;
            
            // Negative inputs are rounded as positive values and the sign is put back at the end,
            // so -3.14 becomes -3.15.
            if (rrate < 0) {
                rrate *= -1;
                neg = -1;
            }
            
            if (rrate < .01) {
                rrate = ERS_CInt(rrate, .0001);
            } else if (rrate < .1) {
                rrate = ERS_CInt(rrate, .001);
            } else if (rrate < 1.5) {
                rrate = ERS_CInt(rrate, .01);
            } else if (rrate < 5) {
                rrate = ERS_CInt(rrate, .05);
            } else if (rrate < 15) {
                rrate = ERS_CInt(rrate, .1);
            } else if (rrate < 20) {
                rrate = ERS_CInt(rrate, .5);
            } else if (rrate < 100) {
                rrate = ERS_CInt(rrate, (double) 1);
            } else if (rrate < 200) {
                rrate = ERS_CInt(rrate, (double) 5);
            } else if (rrate < 1000) {
                rrate = ERS_CInt(rrate, (double) 10);
            } else if (rrate < 10000) {
                rrate = ERS_CInt(rrate, (double) 25);
            } else if (rrate < 100000) {
                rrate = ERS_CInt(rrate, (double) 100);
            } else if (rrate < 1000000) {
                rrate = ERS_CInt(rrate, (double) 1000);
            } else {
                rrate = ERS_CInt(rrate, (double) 10000);
            }
            return neg*rrate;
        }
        
        private Double handleOpcodeERSRound(byte[] p, int startpos)
        {
            // The single child's value is passed to ERS_Round, and the band rounding there decides
            // the result.
            double ret = get1NumericArg(p, startpos);
            return ERS_Round(ret);
        }
        
        private Double handleOpcodeMkdate(byte[] p, int startpos)
        {
            int yearExp, yearLen;
            Double year, day, month;
            Date date;
            
            // This reads the year child's opcode and its little-endian length from the child's own
            // header bytes 2 and 3, which are at startpos+6 and startpos+7.
            yearExp = (int)p[startpos+4]&0xff;
            yearLen = ((int)p[startpos+7]&0xff)<<8|(int)p[startpos+6]&0xff;
            year = (Double)jumpTable(yearExp, p, startpos+4);
            
            int monthExp, monthLen;
            // The month child comes right after the year child, at startpos+4 plus the year
            // length.
            monthExp = (int)p[startpos+4+yearLen]&0xff;
            monthLen = ((int)p[startpos+7+yearLen]&0xff)<<8|(int)p[startpos+6+yearLen]&0xff;
            month = (Double)jumpTable(monthExp,p,startpos+4+yearLen);
            
            int dayExp;
            // The day child follows the month child; its length is not needed because it is the
            // last operand.
            dayExp = (int)p[startpos+4+yearLen+monthLen]&0xff;
            day = (Double)jumpTable(dayExp,p,startpos+4+yearLen+monthLen);
            
            // Date takes a year offset from 1900 and a zero-based month, so a month value of 0
            // means January. Out-of-range months or days roll over into the next month or year.
            date = new Date((int)(year - 1900),month.intValue(),day.intValue());

            // Whole days since 1904-01-01, as the current-date opcode counts them; rounding takes
            // up a daylight-saving hour between the two local midnights.
            return (double) Math.round((date.getTime() - (new Date(4,0,1)).getTime()) / 86400000.0);
        }

        //
        // Boolean Opcode Functions
        //
        
        private Boolean handleOpcodeBooleanConstant(byte[] p, int startpos)
        {
            // A boolean constant has no operand: byte 1 is the value, and any nonzero byte counts
            // as true.
            return (p[startpos+1]&0xff) != 0;
        }
        
        private Boolean handleOpcodeBooleanParam(byte[] p, int startpos)
        {
            // This works like the numeric parameter opcode, but the value found at the index must
            // be a Boolean.
            CalculatorParams params = paramsStack.peek();
            int idx = (int)p[startpos+1]&0xff;
            return (Boolean) params.paramAtIndex(idx);
        }
        
        private Boolean handleOpcodeBooleanFunction(byte[] p, int startpos)
        {
            // This has the same call layout as the numeric function opcode: a four-byte document
            // id at offset 4 and the argument count in byte 1.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int documentId = 0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                documentId = (int) st.readUnsignedIntRevers();
                st.close();
            } catch (IOException ignore)
            {}
            
            // Push a new parameter block for the called program and pop it once it returns.
            int numParams = (int)p[startpos+1]&0xff;
            
            CalculatorParams params = new CalculatorParams(this, numParams, p, startpos);
            paramsStack.add(params);
   
            byte[] data = FunctionDocument.getDataForId(documentId);
            // The called program's root must be a boolean opcode for this cast to hold.
            Boolean ret = (Boolean) jumpTable((int)data[0]&0xff, data, 0);

            paramsStack.pop();
            return ret;
        }
        
        private Boolean handleOpcodeCondbool(byte[] p, int startpos)
        {
            // This uses the same three-child layout as the numeric conditional, but both branches
            // must yield Boolean.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int condExp=0, condLen=0, trueExp=0, trueLen=0, falseExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                condExp = st.readUnsignedByte();
                st.skip(1);
                condLen = st.readUnsignedShortRevers();
                st.skip(condLen-4);
                trueExp = st.readUnsignedByte();
                st.skip(1);
                trueLen = st.readUnsignedShortRevers();
                st.skip(trueLen-4);
                falseExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }
            
            Boolean condExpRet = (Boolean)jumpTable(condExp,p,startpos+4);
            Boolean ret;
            
            if (condExpRet) {
                ret = (Boolean)jumpTable(trueExp,p,startpos+4+condLen);
            } else {
                // Only the selected branch runs, so a branch that is not taken is never evaluated.
                ret = (Boolean)jumpTable(falseExp,p,startpos+4+condLen+trueLen);
            }

            return ret;
        }

        private Boolean handleOpcodeGt(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // Comparisons with NaN are false, so Gt, Lt, Ge and Le all return false when either
            // side is NaN.
            return (ret[0] > ret[1])?true:false;
        }
        
        private Boolean handleOpcodeLt(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            return (ret[0] < ret[1])?true:false;
        }
        
        private Boolean handleOpcodeGe(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            return (ret[0] >= ret[1])?true:false;
        }
        
        private Boolean handleOpcodeLe(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            return (ret[0] <= ret[1])?true:false;
        }
        
        private Boolean handleOpcodeEq(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // Values within 0.00001 of each other count as equal, so 0.1+0.2 compared with 0.3 is
            // true even though the doubles differ.
            return Math.abs(ret[0] - ret[1]) < 0.00001?true:false;
        }
        
        private Boolean handleOpcodeNe(byte[] p, int startpos)
        {
            Double[] ret = get2NumericArgs(p, startpos);
            // The test is strict, so values that differ by exactly 0.00001 or less give false.
            return Math.abs(ret[0] - ret[1]) > 0.00001?true:false;
        }
        
        private Boolean handleOpcodeAnd(byte[] p, int startpos)
        {
            // The child headers are parsed here instead of through get2BooleanArgs, so the second
            // child can be left unevaluated.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }
            
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            if (!one) return false; // Short-circuit uncomputed values
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            return two;
        }
        
        private Boolean handleOpcodeAnd3(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }

            // Unlike the two-operand And, all three children are evaluated before the result is
            // combined.
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            boolean three = (Boolean)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            return (one && two && three)?true:false;
        }
        
        private Boolean handleOpcodeAnd4(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0, threeLen=0, fourExp=0;
            long l = startpos + 4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.skip(1);
                threeLen = st.readUnsignedShortRevers();
                st.skip(threeLen-4);
                fourExp = st.readUnsignedByte();
                st.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // All four children are evaluated; the four-input And has no early exit.
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            boolean three = (Boolean)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            boolean four = (Boolean)jumpTable(fourExp,p,startpos+4+oneLen+twoLen+threeLen);
            return (one && two && three && four)?true:false;
        }
        
        private Boolean handleOpcodeOr(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }
            
            // The second operand is read only when the first is false.
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            if (one) return true; // Short-circuit uncomputed values
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            return two;
        }

        private Boolean handleOpcodeOr3(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }

            // All three children are evaluated, whatever the first value is.
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            boolean three = (Boolean)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            return ((one || two || three)?true:false);
        }
        
        private Boolean handleOpcodeOr4(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0, twoLen=0, threeExp=0, threeLen=0, fourExp=0;
            long l = startpos + 4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.skip(1);
                twoLen = st.readUnsignedShortRevers();
                st.skip(twoLen-4);
                threeExp = st.readUnsignedByte();
                st.skip(1);
                threeLen = st.readUnsignedShortRevers();
                st.skip(threeLen-4);
                fourExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore)
            {}

            // All four children are evaluated before the values are combined with ||.
            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            boolean two = (Boolean)jumpTable(twoExp,p,startpos+4+oneLen);
            boolean three = (Boolean)jumpTable(threeExp,p,startpos+4+oneLen+twoLen);
            boolean four = (Boolean)jumpTable(fourExp,p,startpos+4+oneLen+twoLen+threeLen);
            return ((one || two || three || four)?true:false);
        }

        private Boolean handleOpcodeXor(byte[] p, int startpos)
        {
            Boolean[] ret = get2BooleanArgs(p, startpos);
            // The result is true when exactly one of the two values is true; both children are
            // always evaluated.
            return ((ret[0] && !ret[1]) || (!ret[0] && ret[1]))?true:false;
        }

        private Boolean handleOpcodeNot(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                // Not has one child, so only its opcode is needed and its length is never read.
                oneExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }

            boolean one = (Boolean)jumpTable(oneExp,p,startpos+4);
            return !one;
        }

        private Boolean handleOpcodeStreq(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }

            String one = (String)jumpTable(oneExp,p,startpos+4);
            String two = (String)jumpTable(twoExp,p,startpos+4+oneLen);
            // String.equals compares the exact characters, so the test is case-sensitive.
            return one.equals(two);
        }

        //
        // String Opcode Functions
        //
        
        private String handleOpcodeStringConstant(byte[] p, int startpos)
        {
            // A string constant's operand is its byte length in two little-endian bytes at offsets
            // 4 and 5, followed by that many UTF-8 bytes from offset 6. For example, the bytes 05
            // 00 followed by five letters give a five-character string.
            int len = ((int)p[startpos+5]&0xff)<<8|(int)p[startpos+4]&0xff;
            String result = "";
        
            try {
                // UTF-8 is a charset every Java platform must support, so in practice the catch
                // never leaves the result empty.
                result = new String(p, startpos+6, len, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
            }
            
            return result;
        }

        private String handleOpcodeStringParam(byte[] p, int startpos)
        {
            // The value at the index in the top block must be a String.
            CalculatorParams params = paramsStack.peek();
            int idx = (int)p[startpos+1]&0xff;
            return (String) params.paramAtIndex(idx);
        }

        private String handleOpcodeStringFunction(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int documentId = 0;
            long l = startpos + 4;
            
            try {
                st.skip(l);
                // The id is read like the other function opcodes; the called root must be a string
                // opcode for the cast below.
                documentId = (int) st.readUnsignedIntRevers();
                st.close();
            } catch (IOException ignore) {
            }
            
            // Push a new parameter block for the called program and pop it once it returns.
            int numParams = (int)p[startpos+1]&0xff;
            
            CalculatorParams params = new CalculatorParams(this, numParams, p, startpos);
            paramsStack.add(params);
   
            byte[] data = FunctionDocument.getDataForId(documentId);
            String ret = (String) jumpTable((int)data[0]&0xff, data, 0);

            paramsStack.pop();
            return ret;
        }

        private String handleOpcodeCondstr(byte[] p, int startpos)
        {
            // This uses the same condition, true and false child layout as the numeric and boolean
            // conditionals.
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int condExp=0, condLen=0, trueExp=0, trueLen=0, falseExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                condExp = st.readUnsignedByte();
                st.skip(1);
                condLen = st.readUnsignedShortRevers();
                st.skip(condLen-4);
                trueExp = st.readUnsignedByte();
                st.skip(1);
                trueLen = st.readUnsignedShortRevers();
                st.skip(trueLen-4);
                falseExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }
            
            Boolean condExpRet = (Boolean)jumpTable(condExp,p,startpos+4);
            String ret;
            
            if (condExpRet) {
                ret = (String)jumpTable(trueExp,p,startpos+4+condLen);
            } else {
                ret = (String)jumpTable(falseExp,p,startpos+4+condLen+trueLen);
            }
            
            return ret;
        }

        private String handleOpcodeConcat(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            StringBuilder result = new StringBuilder();
            int argLen = 0;
            long l = startpos + 4;
            
            try {
                st.skip(l);

                // The first child gives the number of strings to join; the string children follow
                // it.
                int countExp = st.readUnsignedByte();
                st.skip(1);
                
                int countLen = st.readUnsignedShortRevers();
                // After this skip the stream sits on the first string child's header, matching
                // startpos+4+countLen.
                st.skip(countLen-4);
                
                // The count is truncated toward zero, so 2.9 joins two strings and any count below
                // 1 joins none.
                int count = ((Double)jumpTable(countExp, p, startpos+4)).intValue();
                for(int i = 0; i < count; i++) {
                    int argExp = st.readUnsignedByte();
                    st.skip(1);
                    // argLen is the total length of the strings already handled, so each child is
                    // evaluated at its own header. With a count child of length 12 and a first
                    // string of length 10, the second string starts at startpos+26.
                    String arg = (String)jumpTable(argExp,p,startpos+4+countLen+argLen);
                    int shift = st.readUnsignedShortRevers();
                    // The opcode and argument bytes were already read, so skipping the length
                    // minus 4 lands on the next string's header.
                    st.skip(shift-4);
                    argLen += shift;
                    result.append(arg);
                }
                // If a read fails partway, the strings already appended are still returned.
                st.close();
            } catch (IOException ignore)
            {}

            return result.toString();
        }
        
        private String handleOpcodeNumtostr(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            // The three children are the number to render, the digit count and a boolean that
            // turns padding on.
            int numExp=0, numLen=0, dpsExp=0, dpsLen=0, padDpsExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                numExp = st.readUnsignedByte();
                st.skip(1);
                numLen = st.readUnsignedShortRevers();
                st.skip(numLen-4);
                dpsExp = st.readUnsignedByte();
                st.skip(1);
                dpsLen = st.readUnsignedShortRevers();
                st.skip(dpsLen-4);
                padDpsExp = st.readUnsignedByte();
                st.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            Double num = (Double)jumpTable(numExp,p,startpos+4);
            Double dps = (Double)jumpTable(dpsExp,p,startpos+4+numLen);
            boolean padDps = (Boolean)jumpTable(padDpsExp,p,startpos+4+numLen+dpsLen);
            
            // A negative digit count is made positive, so -2 behaves like 2.
            if (dps < 0) {
                dps *= -1;
            }
            // intValue truncates the digit count, and renderDouble then caps it at 9.
            return renderDouble(num, dps.intValue(), padDps);
        }

        private String handleOpcodeWeighttostr(byte[] p, int startpos)
        {
            StringBuilder ret = new StringBuilder();
            // The first child is the weight in kilograms and the second is the coefficient that
            // sets the unit.
            Double[] params = get2NumericArgs(p, startpos);
            double weight = params[0];
            double coeff  = params[1];
            
            // Data is stored in kg
            weight *= coeff;
            if (weight < 0) weight *= -1;

            // A coefficient of 2.2 gives pounds and ounces. For example, 1.5 times 2.2 is 3.3,
            // which is 3 lb plus 0.3 times 16 = 4.8 oz; adding 0.5 and flooring gives 5, so the
            // output is "3lb, 5 oz".
            if (Math.abs(coeff - 2.2) < .00001) {
                double lbs = Math.floor(weight);
                double lbfrac = weight - lbs;
                double oz = Math.floor(16 * lbfrac + .5);
                
                // Rounding can reach 16 ounces; 3.98 lb gives floor(15.68+0.5), which is 16, and
                // this is carried into a whole pound to give "4lb".
                if (Math.abs(oz - 16) < .00001) {
                    lbs += 1;
                    oz = 0;
                }
                if (Math.abs(oz) < .00001) {
                    ret.append((int)lbs);
                    ret.append("lb");
                } else {
                    ret.append((int)lbs);
                    ret.append("lb, ");
                    ret.append((int)oz);
                    ret.append(" oz");
                }
            } else {
                // Any other coefficient prints the scaled value with at most three decimals and a
                // "kg" suffix.
                ret.append(renderDouble(weight, 3, false));
                ret.append("kg");
            }
            return ret.toString();
       }
        
        private String handleOpcodeHeighttostr(byte[] p, int startpos)
        {
            StringBuilder ret = new StringBuilder();
            // The first child is the height in centimetres and the second is the divisor that sets
            // the unit.
            Double[] params = get2NumericArgs(p, startpos);
            double height = params[0];
            double coeff  = params[1];
            String[] fractions;

            // Data is stored in cm
            height /= coeff;
            if (height < 0) height *= -1;

            // A divisor of 2.54 gives inches with eighths. For example, 180 divided by 2.54 is
            // about 70.866, and 0.866 times 8 plus 0.5 floors to 7, so the output is "70 7/8".
            if (Math.abs(coeff - 2.54) < .00001) {
                double ins = Math.floor(height);
                double infrac = height - ins;
                int frac = (int)Math.floor(8 * infrac + .5);
                
                // Rounding up to eight eighths is carried into a whole inch, so the index into
                // fractions stays between 0 and 7.
                if (frac == 8) {
                    ins += 1;
                    frac = 0;
                }
                fractions = new String[] {"", " 1/8", " 1/4", " 3/8", " 1/2", " 5/8", " 3/4", " 7/8" };
                ret.append((int)ins);
                ret.append(fractions[frac]);
            } else if (Math.abs(coeff - 100) < .00001) {
                ret.append(renderDouble(height, 2, false));
                ret.append("m");
            } else {
                ret.append(renderDouble(height, 1, false));
                ret.append("cm");
            }
            return ret.toString();
        }

        private String handleOpcodeColor(byte[] p, int startpos)
        {
            SuperDataInputStream st = new SuperDataInputStream(new ByteArrayInputStream(p));
            int oneExp=0, oneLen=0, twoExp=0;
            long l = startpos+4;

            try {
                st.skip(l);
                oneExp = st.readUnsignedByte();
                st.skip(1);
                oneLen = st.readUnsignedShortRevers();
                st.skip(oneLen-4);
                twoExp = st.readUnsignedByte();
                st.close();
            } catch (IOException ignore) {
            }
            
            Double one = (Double)jumpTable(oneExp,p,startpos+4);
            String two = (String)jumpTable(twoExp,p,startpos+4+oneLen);
            // Only the low 24 bits of the numeric child are used, so 255 gives "ff" and the loop
            // below pads it to "0000ff".
            String rgbString = Integer.toHexString(one.intValue() & 0xffffff);
            
            for (int i = rgbString.length(); i < 6; i++) {
                rgbString = "0" + rgbString;
            }
            // The second child's text is placed between the span tags exactly as evaluated.
            return "<span style = \"color:#" + rgbString + "\">" + two + "</span>";
        }

       private String handleOpcodeDatetostr(byte[] p, int startpos)
        {
            int dateExp, dateLen;
            Double dateValue;
            
            // This reads the date child's opcode and length from its own header, so the boolean
            // child can be found after it.
            dateExp = (int)p[startpos+4]&0xff;
            dateLen = ((int)p[startpos+7]&0xff)<<8|(int)p[startpos+6]&0xff;
            dateValue = (Double)jumpTable(dateExp, p, startpos+4);
            
            int longFormatExp;
            longFormatExp = (int)p[startpos+4+dateLen]&0xff;
            Boolean longFormat = (Boolean)jumpTable(longFormatExp,p,startpos+4+dateLen);
            
            // The day count is measured from 1904-01-01 local time. setDate rolls forward past the
            // end of January, so day 0 gives 1 January 1904 and day 31 gives 1 February 1904.
            Date date = new Date(4,0,1);
            date.setDate(dateValue.intValue() + 1);
            
            // The long form spells out the month name, the short form uses two-digit fields, and
            // both use the default locale.
            return ((longFormat) 
                        ? new SimpleDateFormat("yyyy MMMMM d").format(date)
                        : new SimpleDateFormat("yy.MM.dd").format(date));
        }

        private String handleOpcodeTimetostr(byte[] p, int startpos)
        {
            int timeExp;
            Double time;
            
            // The single child gives seconds since midnight.
            timeExp = (int)p[startpos+4]&0xff;
            time = (Double)jumpTable(timeExp, p, startpos+4);
            
            Date date = new Date(4,0,1);
            // setSeconds lets the seconds roll over into minutes and hours, so 52205 seconds
            // becomes 14:30:05 and is formatted as "2:30 PM".
            date.setSeconds(time.intValue());
            
            
            
            return new SimpleDateFormat("h:mm a").format(date.getTime());
        }

        private String handleOpcodeDatestoagestr(byte[] p, int startpos)
        {
            // The first child is the date of birth and the second is the reference date, both as
            // day counts.
            Double[] ret = get2NumericArgs(p, startpos);
            Double dob  = ret[0];
            Double asOf = ret[1];
            String s;

            // A birth date on or after the reference date gives an empty string.
            if (dob >= asOf) {
                s = "";
            } else {
                Double time = asOf - dob;
                Date date = new Date(4,0,1);
                // The day difference is laid over the calendar from January 1904, and the
                // resulting date's fields are read back as the age. A difference of 400 days gives
                // 3 February 1905, because 1904 is a leap year, so the age is 1 year, 1 month and
                // 3 days.
                date.setDate(time.intValue());

                // The year field counts from 1900, so subtracting 4 gives the years elapsed since
                // 1904.
                int years = date.getYear() - 4;
                int months = date.getMonth();
                int days = date.getDate();
                
                StringBuilder sb = new StringBuilder();
                
                if (years > 0) {
                    sb.append(years + " year");
                    if (years > 1) {
                        sb.append('s');
                    }
                }
                if (months > 0) {
                    // A comma goes before a part only when an earlier part was written; a count
                    // above 1 adds a plural "s".
                    if (years > 0) sb.append(", ");
                    sb.append(months + " month");
                    if (months > 1) {
                        sb.append('s');
                    }
                }
                if (days > 0) {
                    if (years > 0 || months > 0) sb.append(", ");
                    sb.append(days + " day");
                    if (days > 1) {
                        sb.append('s');
                    }
                }
                s = sb.toString();
            }
            return s;
        }

        private String handleOpcodeLink(byte[] p, int startpos)
        {
            // The first child becomes the link target and the second becomes the link text, both
            // inserted as they are.
            String[] args = get2StringArgs(p, startpos);
            return "<a href=\"" + args[0] + "\">" + args[1] + "</a>";
        }

        //
        // Function-argument helper methods
        //
        
        private Double get1NumericArg(byte[] p, int startpos)
        {
            int leftExp;
            
            // The only child starts right after this node's header, so its length is never read.
            leftExp = (int)p[startpos+4]&0xff;
            return (Double)jumpTable(leftExp, p, startpos+4);
        }
        
        private Double[] get2NumericArgs(byte[] p, int startpos)
        {
            int leftExp, rightExp, leftLen;
            Double left, right;
            
            leftExp = (int)p[startpos+4]&0xff;
            // The left child's length comes from its own header bytes 2 and 3, little-endian. A
            // left child of length 12 puts the right child at startpos+16.
            leftLen = ((int)p[startpos+7]&0xff)<<8|(int)p[startpos+6]&0xff;
            rightExp = (int)p[startpos+4+leftLen]&0xff;
            
            // The left child is evaluated before the right, so any effects of its evaluation
            // happen first.
            left = (Double)jumpTable(leftExp, p, startpos+4);
            right = (Double)jumpTable(rightExp, p, startpos+4+leftLen);
            return new Double[] { left, right };
        }

        private String get1StringArg(byte[] p, int startpos)
        {
            int leftExp;
            
            // This works like get1NumericArg, but the child's result is cast to String.
            leftExp   = (int)p[startpos+4]&0xff;
            return (String)jumpTable(leftExp, p, startpos+4);
        }

        private String[] get2StringArgs(byte[] p, int startpos)
        {
            int leftExp, rightExp, leftLen;
            String left, right;

            leftExp   = (int)p[startpos+4]&0xff;
            // This uses the same two-child layout as get2NumericArgs, with both results cast to
            // String.
            leftLen   = ((int)p[startpos+7]&0xff)<<8|(int)p[startpos+6]&0xff;
            rightExp  = (int)p[startpos+4+leftLen]&0xff;

            left  = (String)jumpTable(leftExp, p, startpos+4);
            right = (String)jumpTable(rightExp, p, startpos+4+leftLen);
            return new String[] { left, right };
        }

        private Boolean[] get2BooleanArgs(byte[] p, int startpos)
        {
            int leftExp, rightExp, leftLen;
            Boolean left, right;
            
            leftExp = (int)p[startpos+4]&0xff;
            // This uses the same layout again with Boolean results; both children are always
            // evaluated, with no short cut.
            leftLen = ((int)p[startpos+7]&0xff)<<8|(int)p[startpos+6]&0xff;
            rightExp = (int)p[startpos+4+leftLen]&0xff;
            
            left = (Boolean)jumpTable(leftExp, p, startpos+4);
            right = (Boolean)jumpTable(rightExp, p, startpos+4+leftLen);
            return new Boolean[] { left, right };
        }

        /**
         * @brief Renders a double-precision value as a string.
         * 
         * @param num The number to be rendered.
         * @param dps The maximum number of digits to render after the decimal point (at most 9).
         * @param pad_dps If true, exactly dps digits are rendered after the decimal point.
         * @return The string-rendered number.
         */
    	private String renderDouble(double num, int dps, boolean pad_dps)
        {
            // Requests for more than nine decimals are cut to nine, so 12 renders like 9.
            if (dps > 9) dps = 9;
            // A default DecimalFormat uses the default locale's pattern, so grouping separators
            // appear (12345.678 with two decimals gives "12,345.68" in an English locale), and its
            // HALF_EVEN rounding applies.
            DecimalFormat df = new DecimalFormat();
            if (!pad_dps) {
                df.setMaximumFractionDigits(dps);
            }
            else {
                // With padding, the minimum equals the maximum, so 2.5 with two decimals gives
                // "2.50"; without padding it gives "2.5".
                df.setMaximumFractionDigits(dps);
                df.setMinimumFractionDigits(dps);
            }
            return df.format(num);
        }

    }
    
}
