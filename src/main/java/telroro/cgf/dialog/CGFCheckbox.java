/*
 * Shows a two-state checkbox as one of two images and reports each toggle through a Handler
 * callback.
 */
package telroro.cgf.dialog;

import telroro.cgf.CGFUIPart;

public class CGFCheckbox extends CGFUIPart
{
  public interface Handler
  {
    public void changeValue(boolean val);
  }
    
  private boolean checked;
  private Handler handler;
  
  public CGFCheckbox(boolean checked, int x, int y, int w, int h, Handler handler)
  {
    this.checked = checked;
    if (checked)
      setImageFile("checkon.png");
    else
      setImageFile("checkoff.png");
    
    setWidth(w);
    setHeight(h);
    setX(x);
    setY(y);
    setRound(0);
    this.handler = handler;
    // The toggle happens only while the part is enabled and a Handler exists, so with a null
    // Handler a click leaves checked unchanged.
    setHandler(new Runnable(){
      public void run()
      {
        if (isEnable() && CGFCheckbox.this.handler != null)
        {
          // The flag flips before the callback, so the Handler receives the new value.
          CGFCheckbox.this.checked = !CGFCheckbox.this.checked;
          CGFCheckbox.this.handler.changeValue(CGFCheckbox.this.checked);
        }
      }
    });
  }  
}
