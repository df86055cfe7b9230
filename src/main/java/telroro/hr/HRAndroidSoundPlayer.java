package telroro.hr;

import android.media.MediaPlayer;

/**
 * Androidアプリ用サウンドプレイヤー.
 */
public class HRAndroidSoundPlayer implements HRSoundPlayer {
    /** アプレット. */
    private HRPApplet pa;
    /** 音楽ファイル. */
    private String musicFile;
    /** 音楽プレイヤー. */
    private MediaPlayer musicPlayer;
    /** SEプレイヤー. */
    private MediaPlayer effectPlayer;
    
    /**
     * コンストラクタ.
     * 
     * @param papplet Processingアプレット
     */
    public HRAndroidSoundPlayer (HRPApplet papplet) {
        pa = papplet;
    }
    
    @Override
    public void playEffect(String file) {
        // Only one effect plays at a time; the previous player is released first so its native
        // resources are freed before a new one is created.
        stopEffect();
        // The file name is looked up as a resource in the app's raw folder, so it must be given
        // without an extension.
        int id = pa.getResources().getIdentifier(file, "raw", pa.getPackageName());
        effectPlayer = MediaPlayer.create(pa, id);
        effectPlayer.start();
    }
    
    /**
     * 音楽を流す.
     * 
     * @param file 音楽ファイル
     * @param isLoop ループ可否
     */
    public void playMusic (String file, boolean isLoop) {
        // 別の曲か再生停止中の場合のみ再生し直す
        boolean needStart = false;
        // Playback restarts only when no file is set, the file differs, or the music was stopped or
        // has played to its end; asking for the same file while it plays leaves it running, and the
        // new loop flag is then ignored.
        if (musicFile == null) {
            needStart = true;
        }
        else if (!musicFile.equals(file)) {
            needStart = true;
        }
        else if (musicPlayer == null || !musicPlayer.isPlaying()) {
            needStart = true;
        }
        if (needStart) {
            stopMusic();
            musicFile = file;
            int id = pa.getResources().getIdentifier(file, "raw", pa.getPackageName());
            // Setting musicFile before creating the player means restartMusic can retry this file
            // later even if playback is stopped.
            musicPlayer = MediaPlayer.create(pa, id);
            musicPlayer.setLooping(isLoop);
            musicPlayer.start();
        }
    }
    
    @Override
    public void stopAll() {
        stopEffect();
        stopMusic();
    }

    @Override
    public void stopEffect() {
        if (effectPlayer != null) {
            effectPlayer.release();
            effectPlayer = null;
        }
    }

    @Override
    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    @Override
    public boolean restartMusic() {
        boolean restarted = false;
        if (musicFile != null) {
            // Restarting always loops, whatever loop flag the file was first played with.
            playMusic(musicFile);
            restarted = true;
        }
        return restarted;
    }

    @Override
    public void setMusicFile(String soundFile) {
        // Only records the file, so a later restartMusic plays it; nothing starts here.
        musicFile = soundFile;
    }

    @Override
    public void playMusic(String file) {
        playMusic(file, true);
    }

    @Override
    public void playMusicOnce(String file) {
        playMusic(file, false);
    }

}
