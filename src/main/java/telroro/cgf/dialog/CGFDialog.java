/*
 * Serves as the base for panels: show enables the part and records when it appeared, close
 * disables it, and back closes it only when closeEnable is set. clicked and keyPressed return
 * false by default, and subclasses override them to report that they consumed input. textPart and
 * imagePart are factory helpers that subclasses use to build child parts at given coordinates and
 * sizes.
 */
package telroro.cgf.dialog;

import telroro.cgf.CGFColor;
import telroro.cgf.CGFUIPart;

public class CGFDialog extends CGFUIPart
{
  /**
   * One colour object is shared by every image part built through imagePart.
   */
  private static final CGFColor IMAGE_BG_COLOR = new CGFColor(127, 127, 127, 255);
  private long timeout = 0;
  private long dispStartTime = 0;
  private int scrollOffset = 0;
  private boolean closeEnable = false;
   
  public CGFDialog()
  {
    setBackGround(new CGFColor(191, 191, 191, 223));
    setTextVAlign(VALIGN_TOP);
  }
  
  public void setup(){}

  public void show()
  {
    setEnable(true);
    dispStartTime = System.currentTimeMillis(); 
  }
  
  public boolean clicked()
  {
    return false;
  }
  
  public void close()
  {
    setEnable(false);
  }

  public long getTimeout()
  {
    return timeout;
  }

  public void setTimeout(long timeout)
  {
    this.timeout = timeout;
  }
  
  /**
   * Returns true only when the dialog was closable and has been closed; with closeEnable at its
   * default of false, nothing happens.
   */
  public boolean back()
  {
    boolean rt = false;
    if (isCloseEnable())
    {
      close();
      rt = true;
    }
    return rt;
  }
  
  public boolean keyPressed(char key)
  {
    return false;
  }
  
  protected CGFUIPart textPart(String string, int x, int y, int w, int h, int textSize) 
  {
    CGFUIPart p = new CGFUIPart();
    p.setText(string);
    p.setWidth(w);
    p.setHeight(h);
    p.setX(x);
    p.setY(y);
    p.setTextSize(textSize);
    return p;
  }

  protected CGFUIPart imagePart(String imagePath, int x, int y, int w, int h) 
  {
    CGFUIPart p = new CGFUIPart();
    p.setWidth(w);
    p.setHeight(h);
    p.setX(x);
    p.setY(y);
    p.setBackGround(IMAGE_BG_COLOR);
    p.setImageFile(imagePath);
    p.setRound(0);
    return p;
  }

  public boolean isCloseEnable() 
  {
    return closeEnable;
  }

  public void setCloseEnable(boolean closeEnable)
  {
    this.closeEnable = closeEnable;
  }
  
  public int getScrollOffset()
  {
    return scrollOffset;
  }
  public void setScrollOffset(int scrollOffset)
  {
    this.scrollOffset = scrollOffset;
  }
}
