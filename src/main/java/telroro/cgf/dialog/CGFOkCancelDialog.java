/*
 * Presents a message with OK and Cancel buttons side by side, all scaled by sizeRate. Either
 * button records whether OK was chosen, closes the dialog and then runs the matching handler when
 * it is not null. back behaves like Cancel. Callers read the choice through isOkClicked after the
 * dialog closes.
 */
package telroro.cgf.dialog;

public class CGFOkCancelDialog extends CGFDialog
{
  private boolean okClicked = false;
  private Runnable okHandler = null;
  private Runnable cancelHandler = null;
  
  public CGFOkCancelDialog(String message, Runnable okHandler, Runnable cancelHandler)
  {
    setup(message, okHandler, cancelHandler, 1);
  }

  public CGFOkCancelDialog(String message, Runnable okHandler, Runnable cancelHandler, float sizeRate)
  {
    setup(message, okHandler, cancelHandler, sizeRate);
  }
  
  /**
   * This method takes parameters, so it overloads rather than replaces the inherited setup(). It
   * also stores the cancel handler that back reads.
   */
  private void setup(String message, final Runnable okHandler, final Runnable cancelHandler, float sizeRate) 
  {
    // message.
    setWidth((int)(135*sizeRate));
    setHeight((int)(70*sizeRate));
    setTextSize((int)(10*sizeRate));
    setText(message);
    setTextAlign(ALIGN_CENTER);
    
    this.okHandler = okHandler;
    this.cancelHandler = cancelHandler;

    // OK button
    CGFButton okButton = new CGFButton("OK", new Runnable(){
      @Override
      public void run()
      {
        // The flag is set and the dialog closed before the handler runs, so the handler sees the
        // final choice and a closed dialog.
        setOkClicked(true);
        close();
        if (okHandler != null)
          okHandler.run();
      }},
      (int)(5*sizeRate), (int)(35*sizeRate), (int)(60*sizeRate), (int)(30*sizeRate), (int)(10*sizeRate));

    // Cancel button
    CGFButton cancelButton = new CGFButton("Cancel", new Runnable(){
      @Override
      public void run()
      {
        setOkClicked(false);
        close();
        if (cancelHandler != null)
          cancelHandler.run();
      }},
      (int)(70*sizeRate), (int)(35*sizeRate), (int)(60*sizeRate), (int)(30*sizeRate), (int)(10*sizeRate));

    getPartList().add(okButton);
    getPartList().add(cancelButton);
  }

  public boolean isOkClicked() {
    return okClicked;
  }

  public void setOkClicked(boolean okClicked) {
    this.okClicked = okClicked;
  }
  
  /**
   * Unlike the base back, this always returns true, treating back as Cancel whether or not
   * closeEnable is set.
   */
  public boolean back()
  {
    setOkClicked(false);
    close();
    if (cancelHandler != null)
      cancelHandler.run();
    
    return true;
  }
}
