import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Random;

/*
 * poisson.java
 * 
 * Permet d'illustrer la loi de poisson et sa limite,
 * la loi normale (en "N").
 *
 */
public class poisson extends Applet {
	static final long serialVersionUID = 180209L;
	
	controles C; dessin D;
	
	/*
	 * gparmi : lit un paramètre entier (et retourne une valeur
	 * par défaut si le paramètre n'a pas été passé à l'applet).
	 */
	private int gparmi(String param, int valdef) {
		// An absent or unreadable parameter keeps the default.
		try {
			valdef = Integer.parseInt(getParameter(param));
		} catch (NumberFormatException|NullPointerException ignoré) {	}
		return valdef;
	}
	
	/*
	 * gparmd : lit un paramètre réel (et retourne une valeur
	 * par défaut si le paramètre n'a pas été passé à l'applet).
	 */
	private double gparmd(String param, double valdef) {
		try {
			valdef = Double.parseDouble(getParameter(param));
		} catch (NumberFormatException|NullPointerException ignoré) {	}
		return valdef;
	}
	
	/*
	 * init : première méthode appelée à la création de l'applet.
	 */
	public void init() {
		setLayout(new BorderLayout());
		int n = gparmi("nsimul",100);
		double l = gparmd("lambda",1.0);
		D = new dessin(n,l);
		C = new controles(D);
		add(C,"North");
		add(D,"Center");
	}
	
	public void destroy() {
		remove(D);
		remove(C);
	}

	public String getAppletInfo() {
		return "poisson par m. Durand";
	}
	
	/*
	 * 	dessin: partie de l'applet qui illustre la loi de poisson.
	 */
	protected class dessin extends Canvas {
		static final long serialVersionUID = 180209L;
		
		Image img; Graphics g; 
		Random rnd;
		int n; 		// effectif
		int loi;	// = 0, 3 (Poisson) ou 4 (normale)
		int bsup;	// valeur max. à afficher
		int w,h;	// largeur, hauteur de la fenêtre
		double l;	// paramètre lambda
		
		double expml;	// contiendra exp(-l)
		int[] histogramme = new int[11];
		int arrond = 2; double darrond = 100; 
		
		double unsr2pi = 1/Math.sqrt(2*Math.PI);
		
		static final int POISSON = 3, NORMALE = 4;
		
		boolean retrace;
		
		/* constructeur, requiert "n", la taille de l'échantillon, 
		 *  et "l", lambda
		 */
		public dessin(int n, double l) {
			this.n = n; this.l = l;
			rnd = new Random();
			init();
		}
		
		/*
		 * init: (ré-)calcule expml et réinitialise bsup
		 */
		private void init() {
			expml = Math.exp(-l);
			bsup = 11;
		}
		
		/**
		 * Knuth's product method: multiply uniforms until the product drops to exp(-l) or below;
		 * the number of extra draws is Poisson(l). With l=1, exp(-1)≈0.368, so a first draw of 0.3
		 * gives 0. The loop averages l+1 draws, so large lambdas are slow.
		 */
		private int rndpoiss(double l) {
			/* renvoie une variable poisson pseudo-aléatoire : on multiplie
			 * des tirages uniformes tant que le produit dépasse exp(-l).
			 */
			int r = 0;
			double rr = rnd.nextDouble();
			double u = Math.exp(-l);
			while (rr>u) {
				r++;
				rr = rr * rnd.nextDouble();
			}
			return r;
		}
		
		private String sarrondi(double v) {
			if (arrond>0)
				v=Math.floor(v*darrond) / darrond;
			return Double.toString(v);
		}
		
		private void histo(Graphics g, int n) {
		
			g.setColor(Color.white); g.fillRect(1,1,getSize().width-2,getSize().height-2);
			g.setColor(Color.yellow);
			g.drawLine(20,getSize().height-40,getSize().width,getSize().height-40);
			g.drawLine(20,40,20,getSize().height-40);
			g.setColor(Color.blue);
			g.drawString("0",5,getSize().height-40);
			g.drawString(Integer.toString(n+1),5,40);
			
			for (int i=0; i<bsup; ++i) {
				int x = 50+i*(getSize().width-50)/bsup;
				// A bar of n+1 counts fills the usable height (height-80). With height 400 and
				// n=99, 50 draws rise 50*320/100 = 160 pixels.
				int v = getSize().height-40-histogramme[i]*(getSize().height-40-40)/(n+1);
				g.setColor(Color.black);
				g.drawLine(x, v, x, getSize().height-40);
				g.setColor(Color.blue);
				g.drawString(Integer.toString(i),x,getSize().height-10);
			}
			g.setColor(Color.black);
			g.drawRect(0,0,getSize().width-1,getSize().height-1);
		}
		
		/*
		 * update(): appelé quand l'applet est à mettre à jour
		 * (redessine sans effacer au préalable).
		 */
		public void update(Graphics g) {
			paint(g);
		}
		
		/*
		 * paint(): dessine ou redessine l'applet.
		 */
		public void paint(Graphics g0) {
			// The offscreen image is rebuilt when the size changes, and a new sample is then
			// drawn.
			if (img==null || w!=getSize().width || h!=getSize().height) {
				w=getSize().width; h=getSize().height;
				img = createImage(w,h);
				g = img.getGraphics();
				g.setColor(Color.black);
				g.drawRect(0,0,w-1,h-1);
				retrace = true;
			}
			g.setColor(Color.black);
			g.drawRect(0,0,w-1,h-1);
			if (retrace) {
				retrace=false;
				for (int i=0; i<histogramme.length; ++i) histogramme[i]=0;
				
				// Each sample is added, the chart is rebuilt for i+1 draws and shown at once, so
				// the histogram grows on screen.
				for (int i=0; i<n; ++i) {
					int s = rndpoiss(l);
					// A value past the axis widens it to s+1 columns, and the array grows when s
					// exceeds its length.
					if (s>=bsup) {
						bsup=s+1;
						if (bsup>histogramme.length) {
							int[] tmp = new int[bsup];
							System.arraycopy(histogramme,0,tmp,0,histogramme.length);
							histogramme = tmp;
						}
					}
					histogramme[s]++;
					histo(g, i);
					g0.drawImage(img, 0,0, this);
				}
			} else {
				histo(g, n-1);
			}
			
			/* ~~~ Affichage de la courbe de la loi de Poisson et de sa limite */
			
			g.setColor(Color.blue);
			switch(loi) {
				case POISSON:
					// Starts from P(0)=exp(-l) and applies P(k+1)=P(k)*l/(k+1). With l=1 this
					// gives 0.368, 0.368, 0.184.
					double b = expml;
					for (int k=0; k<=bsup; ++k) {
						int v,x=50+k*(getSize().width-50)/bsup;
						// une probabilité de 1 correspond à la hauteur utile (height-80)
						v=getSize().height-40-(int)(b*(getSize().height-40-40));
						g.fillRect(x-1, v-1, 3, 3);
						b = b * l / (k+1);
						g.fillRect(x-1, v-1, 3, 3);
					}
					break;
				case NORMALE:
					boolean first = true; int x, xlast=-1, y,ylast=-1;
					for (x = 50; x<getSize().width; ++x) {
						// Maps the pixel to the same value axis as the bars, then centres it on l;
						// the curve is the normal density with mean l and variance l.
						double xx = (x-50.)/(getSize().width-50)*bsup-l;
						double p = Math.exp(-xx*xx/l/2)*unsr2pi / Math.sqrt(l);
						y = getSize().height-40-(int)(p*(getSize().height-40-40));
						if (!first)
							g.drawLine(xlast, ylast, x, y);
						first=false;
						xlast=x; ylast=y;
					}
					break;
				default:
				}
				
				g0.drawImage(img,0,0,this);
		}
	}
	
	/* controles : panneau de saisie (Nsimul, lambda) et boutons de l'applet
	 */
	protected class controles extends Panel implements ActionListener {
		static final long serialVersionUID = 180209L;
		
		dessin D; TextField tn,tl; Button ok,normale,poisson;
		
		private Button ajoutbouton(String label) {
			Button b = new Button(label); b.addActionListener(this); add(b);
			return b;
		}
		private TextField ajouttf(boolean entier, Font f, String nom, int iv, double rv) {
			Label l; add(l = new Label(nom)); l.setBackground(Color.lightGray); l.setFont(f);
			TextField r;
			if (entier)
				r = new TextField(Integer.toString(iv),4);
			else
				r = new TextField(Double.toString(rv),6);
			add(r); r.setFont(f);
			return r;
		}
		
		public controles(dessin d) {
			D=d;
			setLayout(new FlowLayout()); setBackground(Color.lightGray);
			Font f;
			tn = ajouttf(true,f=new Font("Arial",Font.PLAIN,10),"Nsimul",d.n,0);
			tl = ajouttf(false,f,"lambda",0,d.l);
			ok=ajoutbouton("Ok");
			poisson = ajoutbouton("P");
			normale = ajoutbouton("N");
		}
		
		private int maj(TextField w, int v) {
			try {
				v = Integer.parseInt(w.getText());
			} catch (NumberFormatException ignoré) {}
			// Unreadable text keeps the previous value, and the field is rewritten with the value
			// used.
			if (v<0) v=0;
			w.setText(Integer.toString(v));
			return v;
		}
		
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == ok) {
				D.n = maj(tn,D.n);
				// At least one draw is kept, since maj only clamps to 0.
				if (D.n==0) D.n=1;
				
				double l = D.l;
				try {
					l=new Double(tl.getText()).doubleValue();
				} catch (NumberFormatException ignoré) {}
				// A negative lambda is rejected and the previous value stays.
				if (l>=0) D.l = l;
				tl.setText(Double.toString(D.l));
				
				D.retrace = true;
				// Recomputes exp(-l) and brings the axis back to 11 columns; the histogram array
				// keeps any larger length.
				D.init();
			} else {
				// Unapplied edits in the fields are discarded; P and N only toggle their curve,
				// and one replaces the other.
				tn.setText(Integer.toString(D.n));
				tl.setText(Double.toString(D.l));
				if (e.getSource() == poisson)
					D.loi=(D.loi==dessin.POISSON)?0:dessin.POISSON;
				else if (e.getSource() == normale)
					D.loi=(D.loi==dessin.NORMALE)?0:dessin.NORMALE;
			}
			D.repaint();
		}
	}
	
	/*
	 * Pour pouvoir lancer l'applet comme s'il s'agissait d'une 
	 * application autonome.
	 */
    public static void main(String args[]) {
    	int w = 400, h = 400;
        poisson l = new poisson();
        // With no browser, init and start must be called by hand.
        l.init();
        l.start();
        Frame f = new Frame("Loi de Poisson"); f.addWindowListener(new fermer());
        f.add(l);
        f.setSize(w,h);
        f.setVisible(true);
    }
    
    protected static final class fermer extends WindowAdapter {
		public void windowClosing(WindowEvent e) { System.exit (0); }
    }
}
