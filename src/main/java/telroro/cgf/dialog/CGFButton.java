/*
 * Builds a clickable UI part from a label, a Runnable handler, a position and a size, with a fixed
 * grey background and text centred both across and down. Both constructors pass through init, and
 * the shorter one uses text size 10.
 */
package telroro.cgf.dialog;

import telroro.cgf.CGFColor;
import telroro.cgf.CGFUIPart;

public class CGFButton extends CGFUIPart
{
  public CGFButton(String text, Runnable handler, int x, int y, int width, int height)
  {
    init(text, handler, x, y, width, height, 10);
  }

  public CGFButton(String text, Runnable handler, int x, int y, int width, int height, int textSize)
  {
    init(text, handler, x, y, width, height, textSize);
  }

  private void init(String text, Runnable handler, int x, int y, int width, int height, int textSize) 
  {
  	setBackGround(new CGFColor(127, 127, 127, 233));
  	setText(text);
    setX(x);
    setY(y);
    setWidth(width);
    setHeight(height);
    setHandler(handler);
    setTextAlign(ALIGN_CENTER);
    setTextVAlign(VALIGN_MIDDLE);
    setTextSize(textSize);
  }
}
