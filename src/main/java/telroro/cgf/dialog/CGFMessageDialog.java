/*
 * Shows a closable message box. CGFUtil.divideStringByWidth splits the text into lines, which are
 * stacked as centred text parts, and every size is scaled by sizeRate. While the box is enabled,
 * any back or click closes it.
 */
package telroro.cgf.dialog;

import java.util.List;

import telroro.cgf.CGFUIPart;
import telroro.cgf.CGFUtil;

public class CGFMessageDialog extends CGFDialog
{
  private List<String> textList;
  private float sizeRate = 1;
  
  public CGFMessageDialog(String text)
  {
    init(text);
  }

  public CGFMessageDialog(String text, float rate)
  {
    // The rate must be set before init, which reads it for every size.
    sizeRate = rate;
    init(text);
  }

  public void init(String text)
  {
    setWidth((int)(135*sizeRate));
    textList = CGFUtil.divideStringByWidth(text, 28);
    // Height is 12 units per line plus 10 of padding, then scaled; for example, 3 lines at rate
    // 1.5 give (36 + 10) * 1.5 = 69.
    setHeight((int)(((textList.size()*12)+10)*sizeRate));
    setCloseEnable(true);
    setup();
  }
  
  public void setup()
  {
    // Clearing first lets setup rebuild the line parts without duplicating them.
    getPartList().clear();
    int x = (int)(2*sizeRate);
    int y = (int)(5*sizeRate);
    for (String text : textList)
    {
      CGFUIPart part = textPart(text, x, y, (int)(130*sizeRate), (int)(12*sizeRate), (int)(10*sizeRate));
      part.setTextAlign(CGFDialog.ALIGN_CENTER);
      getPartList().add(part);
      y += (int)(12*sizeRate);
    }
  }
  
  public boolean back()
  {
    boolean rt; 
    if (!isEnable())
    {
      rt = false;
    }
    else
    {
      close();
      rt = true;
    }
    return rt;
  }

  public boolean clicked()
  {
    return back();
  }
}
