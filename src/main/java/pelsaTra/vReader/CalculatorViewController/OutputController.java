/*
 * Calculation output shown as HTML in a web view. The function id and parameter descriptors are
 * read from the control at construction. After attachSubjects links each parameter position to its
 * input control, every notification from those inputs, and every touch on the view, runs
 * subjectChanged. subjectChanged gathers each input's value into CalculatorParams by position,
 * runs CalculatorEngine.runCalculatorProgram, and loads the returned markup inside a fixed page
 * shell. If any linked input is invalid, the page is left as it was.
 */
package pelsaTra.vReader.CalculatorViewController;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.util.Vector;

import pelsaTra.iface.vReader.CalculatorDocument;
import pelsaTra.iface.vReader.CalculatorEngine;
import pelsaTra.iface.vReader.CalculatorParams;
import pelsaTra.vReader.Activities.CalculatorDocumentActivity;

public class OutputController  extends AbstractController implements OutputListener {
    private int function_,numParams_;
    private Vector<InputController> paramControls_;
    private CalculatorDocument.Outputbox.Param[] params_;
    private CalculatorDocument.Outputbox controlOutput;
	public OutputController(CalculatorDocumentActivity main,CalculatorDocument.Control control) {
		super(main,control);
		view = new ControlView(main,new CalculatorWebView(main,control));
		 controlOutput = (CalculatorDocument.Outputbox) control;
		 function_ = controlOutput.GetFunction();
		 numParams_ = controlOutput.GetParamCount();
		 // The descriptors are kept so that attachSubjects and subjectChanged can index them by
		 // parameter position.
		 params_ = new CalculatorDocument.Outputbox.Param[numParams_];
		 for (int i=0;i<numParams_; ++i) {
			 params_[i] = controlOutput.GetParam(i);
		 }
		 isOutput = true;
		 ((CalculatorWebView)view.view).view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard and, once per touch as the finger goes down, recomputes, so the
				// shown result follows the inputs even without a focus change.
				InputMethodManager in = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(v.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					main.updateControls();
					subjectChanged();
				}
				// Returning false leaves the touch to the web view's own handling, such as
				// scrolling.
				return false;
			}
		});
	}
	/**
	 * Must run after every control on every page exists and before any subjectChanged. Each input
	 * control is registered so it notifies this output; any other control keeps its parameter's
	 * place as null, so the list stays in step with the parameters.
	 */
	public void attachSubjects(CalculatorDocumentActivity main) {
        paramControls_ = new Vector<InputController>();
        for (int i=0;i<numParams_; ++i) {
    	 AbstractController ctl = main.controlAtIndexOnPage(params_[i].control_,params_[i].page_);
    	 if(ctl != null && ctl.isInput) {
    		 InputController ic = (InputController)ctl;
    		 ic.addObserver(this);
    	 	paramControls_.add(ic);
    	 } else
    		 paramControls_.add(null);
    	}
    }
	@Override
	public void subjectChanged() {
		// Sized to the parameter count; slots are filled by position, and a skipped slot is left
		// unset.
		final CalculatorParams params = new CalculatorParams(numParams_); 
        for (int i=0; i<numParams_; i++) {
        	InputController ctl = paramControls_.get(i);
            if(ctl == null) {
            	continue;
            }
            // One invalid input stops the whole update, so the page keeps its previous result
            // rather than showing one computed from partial input.
            if(!ctl.valid_) {
            	return;
            }
            // An exact class comparison, so a subclass would fall into the other branch; this
            // controller holds a String, so type 1 gives its emptiness and any other type gives
            // its text.
            if  (ctl.getClass().equals(ImprovedEditboxController.class)) {
	            ImprovedEditboxController iec = (ImprovedEditboxController)ctl;
	            if (params_[i].type_ == 1) {
	            	params.setParam(i, new Boolean(iec.empty_));
	            } else {
	                params.setParam(i, iec.value_);
	            };
            } else {
            	// type_: 0 numeric, 1 boolean, otherwise string; property_: 0 value, 1 empty, 2 coefficient
            	if (params_[i].type_ == 0)  {
                    if (params_[i].property_ == 0) {
                        NumericController nic = (NumericController)ctl;
                        params.setParam(i, new Double(nic.value_));
                    } else if (params_[i].property_ == 2) {
                        // The casts assume the descriptor matches the control's class; for
                        // example, property 2 needs a NumericWithCoeffController such as
                        // HeightboxController, or a ClassCastException is thrown. Any numeric
                        // property other than 0 or 2 leaves the slot unset.
                        NumericWithCoeffController enc = (NumericWithCoeffController)ctl;
                        params.setParam(i, new Double(enc.coefficient_));
                    }
	            } else if (params_[i].type_ == 1) {
	                // Property 1 reads the emptiness of an editable numeric input; any other
	                // property reads a BooleanController's value_.
	                if (params_[i].property_ == 1) {
	                    EditableNumericController enc = (EditableNumericController)ctl;
	                    params.setParam(i, new Boolean(enc.empty_));
	                } else {
	                    BooleanController bc = (BooleanController)ctl;
	                    params.setParam(i, new Boolean(bc.value_));
	                }
	            } else {
	                // Every other type is read as a list's selected text.
	                ListboxController lc = (ListboxController)ctl;
	                params.setParam(i, new String(lc.text()));
	            }
            
            }
        }
        WebView webView = ((CalculatorWebView)view.view).view;
        // The web view's standard font is used so that the result matches its default text.
        final String fontName = webView.getSettings().getStandardFontFamily();
        final StringBuilder html = new StringBuilder();
        html.append("<html><head>\n");
        html.append("<style type=\"text/css\">");
        html.append("body{background-color:white;font-family:");
        html.append(fontName);
        // -webkit-text-size-adjust: none keeps WebKit from enlarging the text, so it stays at
        // 14px.
        html.append(";font-size:14px;-webkit-text-size-adjust: none;}");
        html.append("</style>\n");
        html.append("<meta name=\"viewport\" content=\"width=device-width\"/>");
        html.append("</head><body id='thedocumentbody'>");
        // The engine's result is inserted into the body as raw markup.
        final String calcResult = CalculatorEngine.runCalculatorProgram(function_, params);
        html.append(calcResult);
        html.append("</body></html>");
        final String htmlText = html.toString();
        ((CalculatorWebView)view.view).setMyHeight();
        // With a null base URL the page loads as about:blank, so relative links in the result have
        // nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlText,"text/html", "utf-8", null);
       
	}
	
}
