/*
 * Builds a small dialog with two text fields, labelled 指し手 and 属性, and an OK button. The
 * constructor shows the dialog itself, so with modal true it blocks until OK disposes it. The
 * entered strings stay readable in text and text2 after that.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 指し手と属性の入力ダイアログ
 */
class MyDialog extends JDialog implements ActionListener
{
	JTextField text,text2;

	MyDialog(java.awt.Frame owner, boolean modal)
	{
		super(owner,modal);

		// With no layout manager, each component needs its own explicit size and location or it
		// will not appear.
		getContentPane().setLayout(null);

		JLabel label = new JLabel("指し手");
		label.setSize(80,30);
		label.setLocation(20,20);
		getContentPane().add(label);

		text = new JTextField();
		text.setLocation(100,20);
		text.setSize(50,30);
		getContentPane().add(text);

		JLabel label2 = new JLabel("属性");
		label2.setSize(80,30);
		label2.setLocation(20,70);
		getContentPane().add(label2);

		text2 = new JTextField();
		text2.setLocation(100,70);
		text2.setSize(50,30);
		getContentPane().add(text2);

		JButton btn = new JButton("OK");

		btn.addActionListener(this);
		btn.setLocation(20,110);
		btn.setSize(100,30);
		getContentPane().add(btn);

		this.setTitle("MyDialog");
		this.setSize(250, 200);
		this.setLocation(200,200);

		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		this.dispose();
	}
}
