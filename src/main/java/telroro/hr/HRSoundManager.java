/*
 * Checks the mute flag and the setting for music or effects held by HRMain before each play
 * request, then passes it to the sound player. Stage music uses the current game's BGM name.
 */
package telroro.hr;

public class HRSoundManager {

	private HRMain main;

	public HRSoundManager(HRMain main) {
		this.main = main;
	}

	public void playOpeningMusic() {
		if (this.isMusicEnable()) {
			main.getSoundPlayer().playMusic("cr_opening");
		}
	}

	public boolean isMusicEnable() {
		// Mute wins: while muted this is false even if BGM is enabled.
		return main.isMute() ? false : main.isBGMEnable();
	}

	public boolean isEffectEnable() {
		return main.isMute() ? false : main.isEffectEnable();
	}

	public void ringPlaceEffect() {
		if (this.isEffectEnable()) {
			this.main.getSoundPlayer().playEffect("place");
		}
	}

	public void playStageMusic() {
		if (this.isMusicEnable()) {
			String bgm = main.getGame().getBGM();
			main.getSoundPlayer().playMusic(bgm);
		}
	}

	public void restartMusic() {
		if (this.isMusicEnable()) {
			main.getSoundPlayer().stopMusic();
			main.getSoundPlayer().restartMusic();
		}
	}

	public void playEndingMusic(String bgm) {
		if (this.isMusicEnable())
			main.getSoundPlayer().playMusicOnce(bgm);
	}
}
