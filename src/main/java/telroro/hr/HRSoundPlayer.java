/*
 * Sound backend that HRSoundManager drives: looping or one-shot music, restart, keyed effects and
 * stopping.
 */
package telroro.hr;

public interface HRSoundPlayer
{
	public void setMusicFile(String soundfile);
    public void playMusic(String soundfile);
    public void playMusicOnce(String soundfile);
    public boolean restartMusic();
    public void stopMusic();
    public void playEffect(String key);
    public void stopEffect();
    public void stopAll();
}
