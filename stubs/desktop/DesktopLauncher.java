// Stand-in for the device's screen: runs the Game in a 480x800 desktop window (libGDX LWJGL3),
// with no rating screen behind it. Not part of the app.
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.valnovan.jewel.quest.Game;

public class DesktopLauncher {
	public static void main (String[] args) {
		Lwjgl3ApplicationConfiguration cfg = new Lwjgl3ApplicationConfiguration();
		cfg.setTitle("Game");
		cfg.setWindowedMode(480, 800);
		cfg.setResizable(false);
		new Lwjgl3Application(new Game(null), cfg);
	}
}
