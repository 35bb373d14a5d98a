/*
 * Shows a computed result as HTML in a web view. The constructor copies the output box's function
 * number and its parameter descriptors. `attachSubjects` must run afterwards, once the other
 * controls exist, to find each parameter's control by page and index and register as its observer.
 * On every `subjectChanged` it packs the current input values into `CalculatorParams` by type and
 * property, runs the engine, and loads the returned bytes into the web view. If any input is
 * invalid, nothing is recomputed.
 */
package pelsaTra.vReader_7.zalnorix.vReader.CalculatorViewController;

import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

import palmPP.CalculatorEngine;
import palmPP.CalculatorParams;
import palmPP.CalculatorString;

import pelsaTra.vReader_7.iface.vReader.CalculatorDocument;
import pelsaTra.vReader_7.zalnorix.vReader.Activities.CalculatorDocumentActivity;

public class OutputController extends AbstractController implements OutputListener
{
  private int function_, numParams_;
  /**
   * One descriptor per engine parameter slot; slot i is filled from `paramControls_` at the same
   * index i.
   */
  private CalculatorDocument.Outputbox.Param[] params_;
  /**
   * Filled by `attachSubjects`, which skips controls that are not inputs. `subjectChanged` indexes
   * it in step with `params_`, so positions line up only while every referenced control is an
   * input.
   */
  private Vector<InputController> paramControls_;
  private CalculatorDocument.Outputbox controlOutput;  

  public OutputController(CalculatorDocumentActivity main, CalculatorDocument.Control control)
  {
    super(main, control);
    view = new ControlView(main, new CalculatorWebView(main, control));
    controlOutput = (CalculatorDocument.Outputbox) control;
    function_ = controlOutput.GetFunction();
    numParams_ = controlOutput.GetParamCount();
    params_ = new CalculatorDocument.Outputbox.Param[numParams_];
    for (int i = 0; i < numParams_; i++) {
      params_[i] = controlOutput.GetParam(i);
    }
    isOutput = true;
  }

  /**
   * Resolves each parameter's control through the activity and subscribes to it, so that later
   * input changes call `subjectChanged`.
   */
  public void attachSubjects(CalculatorDocumentActivity main)
  {
    paramControls_ = new Vector<InputController>();

    for (int i = 0; i < numParams_; i++) {
      AbstractController ctl = main.controlAtIndexOnPage(params_[i].control_, params_[i].page_);
      if(ctl.isInput) {
        InputController ic = (InputController) ctl;
        ic.addObserver(this);
        paramControls_.add(ic);
      }
    }
  }

  /**
   * Rebuilds every parameter from the live controls on each call and renders the engine's output.
   * Nothing is cached between calls.
   */
  public void subjectChanged()
  {
    CalculatorParams params = new CalculatorParams();
    params.CreateCalculatorParams(numParams_);

    for (int i = 0; i < numParams_; i++) {
      InputController ctl = paramControls_.get(i);
      // Returning before the engine runs leaves the previously loaded result on screen.
      if (!ctl.valid_)
        return;
      // Type 0 is a double: property 0 reads `value_` and property 2 reads `coefficient_`; any
      // other property leaves the slot unset. Type 1 is a boolean: property 1 reads the edit box's
      // empty flag, anything else reads a `BooleanController`. Any other type is the listbox text.
      if (params_[i].type_ == 0) {
        if (params_[i].property_ == 0) {
          NumericController nic = (NumericController) ctl;
          params.SetDouble(i, nic.value_);
        } else if (params_[i].property_ == 2) {
          NumericWithCoeffController coeffCtl = (NumericWithCoeffController) ctl;
          params.SetDouble(i, coeffCtl.coefficient_);
        }
      } else if (params_[i].type_ == 1) {
        if (params_[i].property_ == 1) {
          EditableNumericController editCtl = (EditableNumericController) ctl;
          params.SetBool(i, editCtl.empty_);
        } else {
          BooleanController bc = (BooleanController) ctl;
          params.SetBool(i, bc.value_);
        }
      } else {
        ListboxController lc = (ListboxController) ctl;
        String str = lc.text();
        CalculatorString cs = new CalculatorString();
        // The bytes come from the platform default charset, and the length is taken from that same
        // byte array.
        cs.CreateCalculatorString(str.getBytes().length, str.getBytes());
        params.SetCalculatorString(i, cs.native_this);
      }
    }

    CalculatorString contents = new CalculatorString();

    {
      CalculatorEngine eng = new CalculatorEngine();

      // The engine hands back a native handle, which `contents` adopts so that its `Data` can be
      // read below.
      contents.native_this = eng.RunProgram(function_, params.native_this);
    }


    WebView webView = ((CalculatorWebView)view.view).view;
    // The web view's own standard font family is written into the CSS so the result uses it.
    String fontName = webView.getSettings().getStandardFontFamily();

    StringBuilder html = new StringBuilder();
    html.append("<html><head>\n<style type=\"text/css\">body{background-color:white;font-family:");
    html.append(fontName);
    html.append(";font-size:14px;-webkit-text-size-adjust: none;}</style>\n<meta name=\"viewport\" content=\"width=device-width\"/></head><body id='thedocumentbody'>");

    //convert our contents to a UTF string
    byte[] tmpData = contents.Data();

    try {
    // If decoding fails, the exception is only logged and the body stays empty.
    html.append( (new String(tmpData, "UTF-8")).replace(
            (new String(new byte[] {(byte)0xA0}, "utf-8")), "") );
    } catch(UnsupportedEncodingException e) {
        e.printStackTrace();
    }
    html.append("</body></html>");
    String tmpString = html.toString();
    ((CalculatorWebView)view.view).setMyHeight();
    // With a null base URL, the HTML loads with no base for relative references.
    webView.loadDataWithBaseURL(null, tmpString, "text/html", "utf-8", null);
  } 
}
