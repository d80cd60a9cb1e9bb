/*
 * Panel for the invoice export, with a header, a centre label and a button row offering Zurück and
 * Export. Export writes selected columns of the Belege table for records with ID_BelegStatus up to
 * 50 to a CSV file through CsvSelect, then closes the connection it fetched. Afterwards it reports
 * the window as closed with -1 through the callback given to the constructor, just as Zurück does.
 */
package com.rentelin.de.faktura.export;

import com.rentelin.de.faktura.IfWindowClosed;
import com.rentelin.de.faktura.Main;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class JExportRechnungen extends JPanel {

	private static final long serialVersionUID = -6800868793293385024L;
	static final String title = "Rechnungs-Export Modul";
	IfWindowClosed ifWindowClosed;

	public JExportRechnungen(IfWindowClosed ifWinClose) {
		ifWindowClosed = ifWinClose;
		initFrame(title);
	}
	private void initFrame(String title) {
		setLayout(new BorderLayout());
		this.add(Main.getHeaderPanel(title), BorderLayout.NORTH);
		this.add(new JLabel("TODO"));
		this.add(addSchalterPanel(), BorderLayout.SOUTH);
	}
	private JPanel addSchalterPanel() {
        ImageIcon imageDetail = Main.getImageIcon("images/ok.png");
        ImageIcon imageCancel = Main.getImageIcon("images/zurueck.png");
        
		// Schaltertafel
        JPanel panSchalter = new JPanel (new GridLayout(1, 4, 5, 5));
        // The grid is one row of four cells: a blank label, Zurück, Export and another blank
        // label, which keeps the two buttons centred.
        panSchalter.add (new JLabel(" "));
        
        // Schalter zum Schliessen des Fensters
		JButton butCancel = new JButton(imageCancel);
		butCancel.setText("Zurück");
		butCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				ifWindowClosed.windowClosed(-1);
			}
		});
		panSchalter.add(butCancel);
		
		JButton butDetail = new JButton(imageDetail);
		butDetail.setText("Export");
		butDetail.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The title Belege is both the table queried and the base name of the CSV file;
				// the eight names below are its columns in output order.
				CsvItem csvItem = new CsvItem("Belege");
				csvItem.add("ID_Beleg");
				csvItem.add("ID_Kunde");
				csvItem.add("netto");
				csvItem.add("mwst");
				csvItem.add("brutto");
				csvItem.add("Belegtext");
				csvItem.add("DatRechnung");
				csvItem.add("rechnungsnummer");
				
				Connection con = Main.getDatabaseConnection();
				CsvSelect csvSelect = new CsvSelect(con, csvItem, "ID_BelegStatus <= 50");
				csvSelect.doExport();
				
				try {
					// Closed here after doExport returns, because CsvSelect uses the connection
					// but never closes it.
					con.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
				
				ifWindowClosed.windowClosed(-1);
			}
		});
		panSchalter.add(butDetail);
		
		panSchalter.add(new JLabel(" "));
		return (panSchalter);
}
}
