package com.mo.mopic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.mo.common.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests: starts the picture server stand-in (stubs/PicServer.java) once for the run on
 * the address that mopic.server names, and waits for the app's answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerHelper {
	/** Made a manager account by the stand-in's start. */
	public static final String MANAGER = "manager01";
	/** The stand-in's DIR: DIR/0 ... DIR/5 hold the browse groups' pictures. */
	public static final File DIR = start();
	private static int accounts = 0;

	private static File start() {
		try {
			if (System.getProperty("mopic.dir") == null) {
				File dir = Files.createTempDirectory("mopic").toFile();
				URI server = URI.create(System.getProperty("mopic.server"));
				final Process p = new ProcessBuilder("java", "stubs/PicServer.java", "" + server.getPort(),
						dir.getPath(), MANAGER).redirectErrorStream(true)
						.redirectOutput(new File("target/picserver.log")).start();
				Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
				for (int i = 0; !reachable(server); i++) {
					assertTrue("the picture server stand-in did not start", i < 300 && p.isAlive());
					Thread.sleep(100);
				}
				System.setProperty("mopic.dir", dir.getPath());
			}
			return new File(System.getProperty("mopic.dir"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean reachable(URI server) {
		try (Socket s = new Socket(server.getHost(), server.getPort())) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@After
	public void destroyImageLoader() {
		ImageLoader.getInstance().destroy();
	}

	/** Runs the main looper until cond holds (an answer came), for at most 15 s. */
	public static void idleUntil(Callable<Boolean> cond) throws Exception {
		for (long end = System.currentTimeMillis() + 15000; !cond.call();) {
			assertTrue("no answer in time", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static MoMainActivity startApp() {
		return Robolectric.buildActivity(MoMainActivity.class).setup().get();
	}

	/** A new account name for each call: the stand-in keeps its accounts for the whole run. */
	public static String newAccount() {
		return "user" + System.nanoTime() % 100000000 + (accounts++);
	}

	public static void type(Activity a, int id, String text) {
		type(a.getWindow().getDecorView(), id, text);
	}

	public static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Taps one of the main screen's page buttons and lets the pager settle. */
	public static void page(MoMainActivity main, int buttonId) {
		main.findViewById(buttonId).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	/** Registers acct through page 0 and logs it in through page 1. */
	public static void registerAndLogin(MoMainActivity main, String acct, String passwd) throws Exception {
		page(main, R.id.btn_regist_page);
		type(main, R.id.et_reg_account, acct);
		type(main, R.id.et_reg_password, passwd);
		type(main, R.id.et_reg_password2, passwd);
		main.findViewById(R.id.btn_regist).performClick();
		final EditText regAcct = (EditText) main.findViewById(R.id.et_reg_account);
		idleUntil(() -> regAcct.getText().length() == 0);
		login(main, acct, passwd);
	}

	public static void login(MoMainActivity main, String acct, String passwd) throws Exception {
		page(main, R.id.btn_login_page);
		type(main, R.id.et_login_account, acct);
		type(main, R.id.et_login_password, passwd);
		main.findViewById(R.id.btn_login).performClick();
		idleUntil(() -> UserInfo.instance.isLogin);
	}
}
