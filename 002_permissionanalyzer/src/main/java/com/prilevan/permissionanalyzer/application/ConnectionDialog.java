package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ConnectionDialog extends ImageMessageDialog {
	private AuthMethod authType;
	private Button firstOptionButton, secondOptionButton, thirdOptionButton;
	private Text textA, text2;
	private Button nbes;
	private Text textB;
	private boolean va, vb, vc;
	private String ta, tb;
	private boolean nbv;
	private String tc;
	boolean changed;
	
	private static final String[] labels;
	
	static {
		String as = "";
		String bs = "";
		String cs = "";
		String ds = "";
		String es = "";
		String fs = "";
		String gs = "";
		String hs = "";
		String is = "";
		String js = "";
		String ks = "";
		String ls = "";
		String ms = "";
		String ns = "";
		
		labels = new String[] {
				decodeString(toKeyChars(as)),
				decodeString(toKeyChars(bs)),
				decodeString(toKeyChars(cs)),
				decodeString(toKeyChars(ds)),
				decodeString(toKeyChars(es)),
				decodeString(toKeyChars(fs)),
				decodeString(toKeyChars(gs)),
				decodeString(toKeyChars(hs)),
				decodeString(toKeyChars(is)),
				decodeString(toKeyChars(js)),
				decodeString(toKeyChars(ks)),
				decodeString(toKeyChars(ls)),
				decodeString(toKeyChars(ms)),
				decodeString(toKeyChars(ns))
		};
	}
	
	public ConnectionDialog(Shell parentShell, ScanProfile sc, AuthMethod authType) {
		super(parentShell);
		this.authType = authType;
		va = sc.isNotify();
		vb = sc.isLogging();
		vc = sc.isVerbose();
		ta = sc.getPrefix();
		tb = sc.getSuffix();
		nbv = sc.isIgnoreCase();
		tc = sc.getTemplate();
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
		if (authType.equals(AuthMethod.GSSAPI)) {
			shell.setSize(1000, 700);
			if (ImageMessageDialog.interactive) {
				shell.setSize(1000, 500);
			}
		} else {
			shell.setSize(1000, 500);
		}
		shell.setText(labels[0]);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createHeader(parent, labels[13], ImageCache.getInstance().getImage(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout gla = new GridLayout(3, false);
		gla.marginTop = 15;
		gla.marginLeft = 15;
		gla.marginRight = 15;
		area.setLayout(gla);
		Group g = new Group(area, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 3;
		g.setLayoutData(gd);
		g.setText(labels[6]);
		GridLayout gl = new GridLayout(1, false);
		gl.marginHeight = 10;
		gl.marginRight = 15;
		gl.marginLeft = 10;
		gl.marginBottom = 10;
		g.setLayout(gl);
        {
        	Label l = new Label(g, SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.heightHint = 44;
            gdi.widthHint = 900;
            l.setLayoutData(gdi);
            l.setText(labels[2]);
        }
        {
            firstOptionButton = new Button(g, SWT.CHECK | SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.widthHint = 900;
            firstOptionButton.setLayoutData(gdi);
            firstOptionButton.setText(labels[1]);
            firstOptionButton.setSelection(va);
            firstOptionButton.addSelectionListener(new MarkChangedOne(this));
        }
        {
            secondOptionButton = new Button(g, SWT.CHECK | SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.widthHint = 900;
            secondOptionButton.setLayoutData(gdi);
            secondOptionButton.setText(labels[7]);
            secondOptionButton.setSelection(vb);
            secondOptionButton.addSelectionListener(new MarkChangedTwo(this));
        }
        {
        	thirdOptionButton = new Button(g, SWT.CHECK | SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.widthHint = 900;
            thirdOptionButton.setLayoutData(gdi);
            thirdOptionButton.setText(labels[5]);
            thirdOptionButton.setSelection(vc);
            thirdOptionButton.addSelectionListener(new MarkChangedThree(this));
        }
        if (authType.equals(AuthMethod.GSSAPI)) {
        	{
	        	nbes = new Button(area, SWT.CHECK);
	        	nbes.setText(labels[8]);
	        	nbes.setSelection(nbv);
	        	GridData gfd = new GridData(GridData.FILL_HORIZONTAL);
	        	gfd.heightHint = 50;
	        	gfd.widthHint = 900;
	        	gfd.horizontalSpan = 3;
	        	nbes.setLayoutData(gfd);
	        	nbes.addSelectionListener(new MarkChangedFour(this));
        	}
        }
        {
        	Label l = new Label(area, SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.widthHint = 150;
            l.setLayoutData(gdi);
            l.setText(labels[9]);
        }
        {
        	{
	            textA = new Text(area, SWT.BORDER);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.widthHint = 200;
	            textA.setLayoutData(gdi);
	            textA.setText(nullToEmpty(ta));
	            textA.addModifyListener(new DirtyOnModifyListener(this));
        	}
        }
        {
        	Label l = new Label(area, SWT.WRAP);
            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
            gdi.horizontalIndent = 10;
            gdi.widthHint = 550;
            l.setLayoutData(gdi);
            l.setText(labels[4]);
        }
        if (authType.equals(AuthMethod.GSSAPI)) {
        	{
	        	Label l = new Label(area, SWT.WRAP);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.widthHint = 150;
	            l.setLayoutData(gdi);
	            l.setText(labels[3]);
        	}
	        {
	            text2 = new Text(area, SWT.BORDER);
	            text2.addModifyListener(new DirtyOnModifyListener2(this));
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.widthHint = 200;
	            text2.setLayoutData(gdi);
	            text2.setText(nullToEmpty(tb));
	        }
	        {
	        	Label l = new Label(area, SWT.WRAP);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.horizontalIndent = 10;
	            gdi.widthHint = 550;
	            l.setLayoutData(gdi);
	            l.setText(labels[10]);
	        }
	        {
	        	Label l = new Label(area, SWT.WRAP);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.widthHint = 150;
	            l.setLayoutData(gdi);
	            l.setText(labels[11]);
	        }
	        {
	            textB = new Text(area, SWT.BORDER);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.widthHint = 200;
	            textB.setLayoutData(gdi);
	            textB.setText(nullToEmpty(tc));
	            textB.addModifyListener(new DirtyOnModifyListener3(this));
	        }
	        {
	        	Label l = new Label(area, SWT.WRAP);
	            GridData gdi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
	            gdi.horizontalIndent = 10;
	            gdi.widthHint = 550;
	            l.setLayoutData(gdi);
	            l.setText(labels[12]);
	        }
        }
        changed = false;
		return area;
	}
	
	@Override
	protected void okPressed() {
		va = firstOptionButton.getSelection();
		vb = secondOptionButton.getSelection();
		vc = thirdOptionButton.getSelection();
		ta = textA.getText();
		tb = text2 != null ? text2.getText() : null;
		nbv = nbes != null ? nbes.getSelection() : true;
		tc = textB != null ? textB.getText() : null;
		super.okPressed();
	}

	private String nullToEmpty(String s) {
		if (s == null) {
			s = "";
		}
		return s;
	}

	public boolean getFirstOption() {
		return va;
	}

	public boolean getSecondOption() {
		return vb;
	}

	public boolean getThirdOption() {
		return vc;
	}
	
	public String getFirstText() {
		return ta;
	}

	public String getSecondText() {
		return tb;
	}
	
	public boolean getGssapiOption() {
		return nbv;
	}
	
	public String getThirdText() {
		return tc;
	}
	
	public boolean getChanged() {
		return changed;
	}
	
	// Decoding of the obfuscated label strings
	private static char[] toKeyChars(String s) {
		char[] tmp = s.toCharArray();
		if (tmp.length == 1) {
			tmp[0] = (char) (tmp[0] ^ 0x13);
		}
		return tmp;
	}
	
	private static String decodeString(char[] tmp) {
		for (int i = 0, len = tmp.length; i < len; i++) {
			tmp[i] = (char) (tmp[i] ^ ("\u002d\u0078\u006c\u0009\u0013".toCharArray()[i % 5]));
		}
		return new String(tmp).intern();
	}
}
