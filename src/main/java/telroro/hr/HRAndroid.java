/*
 * Adapts the Processing applet to Android. It picks and applies a screen orientation, sets up the
 * file, sound and browser services, and turns Back and Menu key releases into game dialogs. It
 * stops and restarts sound with the activity, and it overlays a banner ad whose visibility
 * setAdsEnable switches through a Handler. The key-test methods map Android key codes to game keys
 * and ignore the character argument.
 */
package telroro.hr;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;

import processing.core.PApplet;

import telroro.plib.PLXMLDriver;

public class HRAndroid extends HRPApplet
{
  /**
   * Launches HRPApplet in present mode through PApplet.main.
   */
  public static void main(String args[]) 
  { 
    PApplet.main(new String[] { "--present", "telroro.hr.HRPApplet" }); 
  } 
  
  private AdView adView;
  private Handler handler;
  private int deviceOrientation;
  
  public HRAndroid()
  {
    // The Handler binds to the thread constructing the applet, and setAdsEnable later posts to it;
    // -1 marks the orientation as not yet chosen.
    handler = new Handler();
    deviceOrientation = -1;
  }
  
  public void setup()
  {
    super.setup();
    
    // Only the first setup takes the orientation from the screen shape, treating a square screen
    // as portrait; later setups reapply the stored value.
    if (deviceOrientation == -1)
    {
      if (width <= height)
        deviceOrientation = ORIENTATION_PORTRATE;
      else 
        deviceOrientation = ORIENTATION_LANDSCAPE;
    }
    
    changeOrientaion(deviceOrientation);
    
  	// When external storage returns null, the path falls back to one from a string resource, and
  	// it is passed to PLXMLDriver with a trailing slash.
  	File file = getExternalFilesDir(null);
  	
  	if (file == null)
  	  file = new File(getString(R.string._file_telroro_hr));
  	
  	setXmlDriver(new PLXMLDriver(this, file.getAbsolutePath() + "/"));
  	
    setSoundPlayer(new HRAndroidSoundPlayer(this));
    
    setBrowserOpener(new HRAndroidBrowserOpener(this));
  }
  
  /**
   * Back is consumed on key-down, so its action happens once, on key-up.
   */
  public boolean surfaceKeyDown(int keyCode, KeyEvent event) {
    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      return true;
    return super.surfaceKeyDown(keyCode, event);
    }

    /**
     * Back opens the finish dialog and Menu opens the menu dialog, and both report the key as
     * handled; other keys go to the superclass.
     */
    public boolean surfaceKeyUp(int keyCode, KeyEvent event) {
      boolean rt = true;
      if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        getMain().showFinishDialog();
      else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        getMain().showMenuDialog();
      else 
        rt = super.surfaceKeyUp(keyCode, event);
      
      return rt;
    }
    
    @Override
    public void onPause() {
      super.onPause();
      // Sound is left alone during the ending, or before main or the sound player exists; onResume
      // uses the same guard.
      if (getMain() != null && !getMain().inEnding() && getSoundPlayer() != null)
        getSoundPlayer().stopAll();
    }

    @Override
    public void onResume() {
      super.onResume();
      if (getMain() != null && !getMain().inEnding() && getSoundPlayer() != null)
        getMain().getSoundManager().restartMusic();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      Window window = getWindow();
      // A bottom-aligned layout holding the banner is laid over the applet's content through
      // addContentView.
      RelativeLayout adsLayout = new RelativeLayout(this);

      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);

      adsLayout.setGravity(Gravity.BOTTOM);
      // Zoneidは「パブリッシャーID/ゾーンID」
     adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
      adsLayout.addView(adView);

      AdRequest newAdReq = new AdRequest();
      newAdReq.addTestDevice(AdRequest.TEST_EMULATOR); // 開発用のエミュレータ
      
      newAdReq.addTestDevice("YOUR_TEST_DEVICE_ID");

      adView.loadAd(newAdReq);

      window.addContentView(adsLayout, layoutParams);
    }
    
    @Override
    public void onDestroy() {
      // The ad view is destroyed before the activity's own teardown.
      adView.destroy();
      super.onDestroy();
    }
    
    @Override
    public void setAdsEnable(boolean enable)
    {
      // Posts only when the requested state differs from the current visibility, and it posts to
      // the Handler because Android views must be changed on their UI thread.
      if (enable != (adView.getVisibility() == View.VISIBLE))
      {
        handler.post(new AdsEnableRunner(enable));
      }
    }
    
    @Override
    public void changeOrientaion(int orientation)
    {
      // Values other than the two constants skip orientation() but are still stored.
      if (orientation == ORIENTATION_PORTRATE)
        orientation(PApplet.PORTRAIT); 
      else if (orientation == ORIENTATION_LANDSCAPE)
        orientation(PApplet.LANDSCAPE);
      deviceOrientation = orientation;
    }
    
    @Override
    public boolean isOrientationEnable()
    {
       return true; 
    }
    
    @Override
    public int getOrientation()
    {
      return deviceOrientation;
    }
    
    @Override
    public boolean isEnterPressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_ENTER;
    }

    @Override
    public boolean isEscapePressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_ESCAPE;
    }

    @Override
    public boolean isBackspacePressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_DEL;
    }

    @Override
    public boolean isUpPressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_DPAD_UP;
    }

    @Override
    public boolean isDownPressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    @Override
    public boolean isLeftPressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    @Override
    public boolean isRightPressed(char key, int keyCode)
    {
      return keyCode == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    @Override
    public String getImageDir()
    {
      return "img/";
  }
  
  @Override
  public boolean isAndroid()
  {
    return true;
  }

  /**
   * Carries the requested state to the Handler thread. Disabling uses INVISIBLE, which hides the
   * banner but keeps its layout space.
   */
  public class AdsEnableRunner implements Runnable 
  {
    private boolean enable;
    
    public AdsEnableRunner(boolean enable)
    {
      this.enable = enable;
    }
    
    public void run()
    {
      if (enable)
      {
        adView.setVisibility(View.VISIBLE);
      }
      else
      {
        adView.setVisibility(View.INVISIBLE);
      }
    }
      
    }
}
