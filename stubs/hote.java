/*
 * hote.java : remplaçant de l'hôte d'une page (le greffon Java d'un
 * navigateur, ou appletviewer), qu'aucun ne fait tourner sous Java 17.
 * Ne fait pas partie du programme : il joue seulement le rôle de la page.
 *
 * Il prend les <param> de la page en arguments nom=valeur, les donne à
 * l'applet poisson, appelle init et start, affiche getAppletInfo, montre
 * l'applet dans une fenêtre 400x400, et à sa fermeture appelle stop et
 * destroy, puis termine.
 *
 *   java -cp target/classes stubs/hote.java nsimul=300 lambda=3.5
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;

public class hote implements AppletStub {
	HashMap<String,String> parametres = new HashMap<String,String>();

	public String getParameter(String nom) { return parametres.get(nom); }
	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int w, int h) { }

	public static void main(String args[]) {
		hote hp = new hote();
		for (String a : args) {
			int i = a.indexOf('=');
			if (i>0) hp.parametres.put(a.substring(0,i), a.substring(i+1));
		}
		poisson p = new poisson();
		p.setStub(hp);
		p.init();
		p.start();
		System.out.println(p.getAppletInfo());
		Frame f = new Frame("poisson");
		f.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { p.stop(); p.destroy(); System.exit(0); }
		});
		f.add(p);
		f.setSize(400,400);
		f.setVisible(true);
	}
}
