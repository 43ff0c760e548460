/*
 * Drives the poisson program through JUnit in a real AWT window. The class setup runs main, finds
 * the frame by its title, takes the frame's first component as the applet, and polls until the
 * drawing has an image. The helpers run work on the event thread and fire button actions directly.
 * Tests share the static frame and applet and run in name order, so each one starts from the
 * fields the earlier ones left.
 */
import static org.junit.Assert.*;

import java.applet.AppletStub;
import java.awt.Button;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.util.Random;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Map;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/*
 * poissonTest : poisson sous un écran X (xvfb-run), à travers la fenêtre
 * que main ouvre. Les tests passent dans l'ordre de leurs noms :
 * lancement lit l'état que main laisse, avant que les suivants ne le changent.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class poissonTest {
	static Frame f; static poisson p;

	@BeforeClass public static void ouvrir() throws Exception {
		poisson.main(new String[0]);
		// Draining the event queue lets the frame exist before getFrames scans for it.
		new Robot().waitForIdle();
		for (Frame c : Frame.getFrames())
			if ("Loi de Poisson".equals(c.getTitle())) f = c;
		p = (poisson) f.getComponent(0);
		while (p.D.img == null) Thread.sleep(50);
	}

	@AfterClass public static void fermer() { f.dispose(); }

	static void edt(Runnable r) throws Throwable {
		// invokeAndWait wraps a task's failure; unwrapping it makes the assertion error itself
		// fail the test.
		try { EventQueue.invokeAndWait(r); } catch (InvocationTargetException e) { throw e.getCause(); }
	}

	// un tirage peint pour de bon, à graine fixe
	static void peindre() throws Throwable {
		// With a fixed seed and a synchronous paint, the sample is repeatable and drawn before any
		// assertion reads it.
		edt(() -> { p.D.rnd = new Random(7); p.D.retrace = true; p.D.paint(p.D.getGraphics()); });
	}

	static void appuyer(Button b) {
		// Listeners get the action at once, without a native click.
		b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
	}

	static void clic(Button b) throws Throwable { edt(() -> appuyer(b)); }

	static void saisir(String n, String l) { p.C.tn.setText(n); p.C.tl.setText(l); }

	static int somme() {
		int s = 0; for (int v : p.D.histogramme) s += v;
		return s;
	}

	static boolean bleu(int x, int y) {
		// Alpha is masked off, so only pure blue pixels match.
		return (((BufferedImage) p.D.img).getRGB(x, y) & 0xffffff) == 0x0000ff;
	}

	@Test public void lancement() throws Throwable {
		assertTrue(f.isVisible());
		assertEquals(400, f.getWidth()); assertEquals(400, f.getHeight());
		assertEquals("100", p.C.tn.getText()); assertEquals("1.0", p.C.tl.getText());
		edt(() -> assertEquals(100, somme()));
	}

	@Test public void ok_nouvel_echantillon() throws Throwable {
		saisir("2000", "1.0"); clic(p.C.ok); peindre();
		assertEquals(2000, somme()); assertEquals(11, p.D.bsup);
		// Poisson(1) : P(0) = 0,368, P(2) = 0,184
		assertEquals(0.368, p.D.histogramme[0] / 2000., 0.03);
		assertEquals(0.184, p.D.histogramme[2] / 2000., 0.03);

		saisir("50", "30"); clic(p.C.ok); peindre();
		assertEquals(50, somme());
		assertTrue(p.D.bsup > 11 && p.D.histogramme.length >= p.D.bsup);
		// lu avant que le repaint demandé par Ok ne tire un nouvel échantillon
		edt(() -> { appuyer(p.C.ok); assertEquals(11, p.D.bsup); });

		// Unparsable input leaves n and l unchanged and rewrites the fields with the current
		// values.
		saisir("abc", "xyz"); clic(p.C.ok);
		assertEquals(50, p.D.n); assertEquals("50", p.C.tn.getText());
		assertEquals(30, p.D.l, 0); assertEquals("30.0", p.C.tl.getText());
		saisir("-5", "-2"); clic(p.C.ok); peindre();
		// A negative count shows 0 but keeps one draw, and the negative lambda is ignored.
		assertEquals("0", p.C.tn.getText()); assertEquals(1, p.D.n); assertEquals(1, somme());
		assertEquals(30, p.D.l, 0); assertEquals("30.0", p.C.tl.getText());
	}

	@Test public void p_et_n_courbes() throws Throwable {
		saisir("100", "1"); clic(p.C.ok); peindre();
		int w = p.D.w, h = p.D.h;
		saisir("7", "9"); clic(p.C.poisson); peindre();
		// The Poisson button ignores the text typed just before it.
		assertEquals("100", p.C.tn.getText()); assertEquals("1.0", p.C.tl.getText());
		assertEquals(poisson.dessin.POISSON, p.D.loi);
		// At x=50 (k=0), lambda 1 gives height e^-1 ≈ 0.368 of the plot, which lies between
		// 40-pixel margins.
		assertTrue(bleu(50, h - 40 - (int) (Math.exp(-1) * (h - 80))));

		clic(p.C.normale); peindre();
		assertEquals(poisson.dessin.NORMALE, p.D.loi);
		// le sommet de la courbe : en lambda, à 1/sqrt(2 pi lambda)
		int x0 = w, x1 = -1, ys = h;
		// Records the highest blue row, the column where it is first reached, and the last column
		// touching it.
		for (int x = 50; x < w; ++x)
			for (int y = 1; y <= ys; ++y)
				if (bleu(x, y)) {
					if (y < ys) { ys = y; x0 = x; }
					x1 = x;
				}
		// 11 bins span 50..w, so lambda 1 sits at 50+(w-50)/11; for example, w=400 gives 81.8.
		double xl = 50 + (w - 50) / 11.;
		assertTrue(x0 <= xl + 1 && xl - 1 <= x1);
		assertEquals(h - 40 - 1 / Math.sqrt(2 * Math.PI) * (h - 80), ys, 1);

		// A second press of the same button sets loi back to 0.
		clic(p.C.normale); assertEquals(0, p.D.loi);
		clic(p.C.poisson); clic(p.C.poisson); assertEquals(0, p.D.loi);
	}

	@Test public void redimension() throws Throwable {
		edt(() -> {
			// The zeroed histogram sums back to n, which shows that painting after the resize
			// draws a fresh sample.
			java.util.Arrays.fill(p.D.histogramme, 0);
			p.D.setSize(300, 200);
			p.D.paint(p.D.getGraphics());
		});
		assertEquals(300, p.D.img.getWidth(null)); assertEquals(200, p.D.img.getHeight(null));
		assertEquals(p.D.n, somme());
	}

	// l'applet telle qu'une page la crée : ses paramètres viennent de son AppletStub
	static poisson applet(Map<String,String> parametres) {
		poisson a = new poisson();
		// Every stub call, whatever its method, returns the map entry for its first argument.
		a.setStub((AppletStub) Proxy.newProxyInstance(AppletStub.class.getClassLoader(),
			new Class<?>[] { AppletStub.class }, (o, m, args) -> parametres.get(args[0])));
		a.init();
		return a;
	}

	@Test public void applet_dans_une_page() {
		poisson a = applet(Map.of("nsimul", "300", "lambda", "3.5"));
		assertEquals(300, a.D.n); assertEquals(3.5, a.D.l, 0);
		assertEquals("300", a.C.tn.getText()); assertEquals("3.5", a.C.tl.getText());
		a = applet(Map.of("nsimul", "beaucoup"));
		// Unparsable nsimul falls back to 100, and a missing lambda falls back to 1.0.
		assertEquals(100, a.D.n); assertEquals(1.0, a.D.l, 0);
	}
}
