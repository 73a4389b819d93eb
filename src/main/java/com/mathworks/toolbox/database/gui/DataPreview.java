/*
 * A Swing panel that shows either a message or a read-only preview of query results. The
 * no-argument updateDisplay shows an indeterminate progress indicator while a query runs.
 * updateDisplay(Vector) then shows the result: a top bar with an editable variable name, a size
 * label, a close button and a row count, plus a table in a scroll pane, or an error message when
 * the Vector is null. topPanel and scrollPane are built on first use and reused until
 * removePreview sets them back to null, while the variable-name field, once created, is kept.
 */
package com.mathworks.toolbox.database.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJProgressBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.database.databasePrefs;
import com.mathworks.toolstrip.components.TSButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Panel to display tabular data
 */
public class DataPreview extends MJPanel{

	/**
	 * One label serves for info, error and "no preview" messages; updateDisplay(String) and the
	 * error branch swap its icon and text.
	 */
	private MJLabel infoMessage;
	/**
	 * Null until a preview is shown, and set back to null by removePreview so the next preview
	 * builds a new one.
	 */
	private MJScrollPane scrollPane = null;
	private MJPanel topPanel = null;
	/**
	 * Created once in the constructor and exposed by getCloseButton so outside code can attach its
	 * action.
	 */
	private TSButton closeButton;
	/**
	 * Null until the first preview is shown, so setVariableNameInFocus and clearVariableName need
	 * a preview to have been shown first.
	 */
	private MJTextField variableName;
	private MJLabel variableSizeLabel, rowCountLabel;
	private ArrayList<DatabaseTable> selectedTables = null;
	private String SQLQuery = null;

	public DataPreview() {
		super();

		// Create the panel and add the message. Add button to remove view. 
		setLayout(new BorderLayout());
		setVisible(true);
		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),
				"Data Preview"));
		// The icon is loaded from the classpath through the DatabaseToolstripTab class.
		infoMessage = new MJLabel(DatabaseToolUtils.getResourceString("noPreview_info"), new ImageIcon(
				com.mathworks.toolbox.database.gui.DatabaseToolstripTab.class
				.getResource("/com/mathworks/toolbox/database/resources/dialog_info_32.png")), 
						SwingConstants.CENTER); 
		infoMessage.setName("DataPreview.infoMessage");
		add(infoMessage, BorderLayout.CENTER);
		ImageIcon cancel =  new ImageIcon(
				com.mathworks.toolbox.database.gui.DatabaseToolstripTab.class
				.getResource("/com/mathworks/toolbox/database/resources/cancel_15.png"));
		closeButton = new TSButton(cancel); 
		closeButton.setName("DataPreview.closeButton");
		// This icon-sized preferred size holds until the top panel is built, which resizes the
		// button to the text field's height.
		closeButton.setPreferredSize(new Dimension(cancel.getIconWidth(), cancel.getIconHeight()));
		// With no filled area and no border, only the icon is drawn.
		closeButton.setContentAreaFilled(false);
		closeButton.setBorderPainted(false);
	}

	public String getVariableName() {
		// Returns null before any preview has been shown, because the field does not exist yet.
		if (variableName == null) return null;
		else return variableName.getText();
	}

	public void setVariableNameInFocus() {
		variableName.requestFocus();
	}

	public void clearVariableName() {
		variableName.setText(DatabaseToolUtils.getResourceString("variableDefault_text"));
	}

	/**
	 * Update information display
	 */
	public void updateDisplay(String message) {
		// Clears whatever is shown; topPanel and scrollPane stay set, so the next
		// updateDisplay(Vector) re-adds them rather than rebuilding them.
		removeAll();
		add(infoMessage, BorderLayout.CENTER);
		// The icon is set again because the error branch of updateDisplay(Vector) may have swapped
		// in the error icon.
		infoMessage.setIcon(new ImageIcon(
				com.mathworks.toolbox.database.gui.DatabaseToolstripTab.class
				.getResource("/com/mathworks/toolbox/database/resources/dialog_info_32.png")));
		infoMessage.setText(message);
		revalidate();
		repaint();
	}

	public void updateDisplay() {
		// removePreview puts up its own message, so the label is removed right after to make room
		// for the progress indicator.
		removePreview();
		remove(infoMessage);

		// In a 3x3 grid the middle cell, index 4, is centred both ways; the other eight empty
		// panels only pad around it.
		MJPanel workingPanel = new MJPanel(new GridLayout(3, 3));

		MJPanel[] contentPanel = new MJPanel[9];
		for (int i = 0; i < 9; i++) 
			contentPanel[i] = new MJPanel();
		// A vertical BoxLayout stacks the label above the bar.
		contentPanel[4].setLayout(new BoxLayout(contentPanel[4], BoxLayout.Y_AXIS));
		
		MJProgressBar progressBar = new MJProgressBar();
		MJLabel progressLabel = new MJLabel(DatabaseToolUtils.getResourceString("working_label"));
		progressBar.setName("DataPreview.progressBar");
		progressLabel.setName("DataPreview.progressBarLabel");
		progressLabel.setAlignmentX(CENTER_ALIGNMENT);
		progressBar.setAlignmentX(CENTER_ALIGNMENT);
		progressBar.setIndeterminate(true);
		contentPanel[4].add(progressLabel);
		contentPanel[4].add(progressBar);
		
		for (int i = 0; i < 9; i++) 
			workingPanel.add(contentPanel[i]);
		add(workingPanel, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/**
	 * Update panel based on database query
	 *  
	 * @param queryInfo Number of rows, data and column headers [nr_rows, data, columnheaders]; nr_rows == -1 means unknown
	 */
	public void updateDisplay(Vector queryInfo) {
		// removeAll detaches everything, so topPanel and scrollPane are added back below, and
		// built anew when null. removePreview, called by the no-argument updateDisplay, clears both.
		Component[] components = getComponents();
		// Any progress bar that is a direct child is set back to zero before removeAll clears the
		// panel.
		if (components != null) {
			for (int i = 0; i < components.length; i++) {
				if (components[i] instanceof MJProgressBar) {
					((MJProgressBar) components[i]).setValue(0);
				}
			}
			removeAll();
		}

		// Check for errors during the SQL query
		if (queryInfo == null) {
			// The preview is cleared first, as that shows its own message, and the error message
			// then takes the centre.
			if (scrollPane != null) {removePreview();}
			infoMessage.setIcon(new ImageIcon(
					com.mathworks.toolbox.database.gui.DatabaseToolstripTab.class
					.getResource("/com/mathworks/toolbox/database/resources/dialog_error_32.png")));
			infoMessage.setText(DatabaseToolUtils.getResourceString("noPreview_error"));
			add(infoMessage, BorderLayout.CENTER);
			revalidate();
			repaint();
		} else {
			// Element 0 is the row count as an Integer (-1 when unknown), and the column count
			// comes from the length of the header array in element 2.
			final int NROWS = (Integer) queryInfo.elementAt(0);
			final String colHeaders[] = (String[]) queryInfo.elementAt(2);
			final int NCOLS = colHeaders.length;

			// How many rows to preview
			Integer rowPreview = new databasePrefs().getNumberRowsPreviewed();
			// The preview size comes from the preferences and is capped by the known row count,
			// e.g. preference 10 with 4 rows gives 4; with -1 rows it stays 10.
			if (NROWS != -1 && rowPreview > NROWS) rowPreview = NROWS;    

			// Create the top panel containing information about the exported variable.
			if (topPanel == null) {
				topPanel = new MJPanel();
				topPanel.setLayout(new BorderLayout());			             
				MJPanel variablePanel = new MJPanel(new FlowLayout());
				if (variableName == null) {
					variableName = new MJTextField(DatabaseToolUtils.getResourceString("variableDefault_text"));
					variableName.setName("DataPreview.variableName");
					variableName.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
					variableName.setHorizontalAlignment(SwingConstants.CENTER);
					// selectAll is deferred with invokeLater so it runs after the focus change is
					// handled; leaving the field empty refills it with "x".
					variableName.addFocusListener(new FocusAdapter(){ 
						public void focusGained( FocusEvent e ){
							SwingUtilities.invokeLater( new Runnable(){
								public void run(){
									variableName.selectAll();
								}
							} );
						}
						public void focusLost(FocusEvent e){
							if (variableName.getText() == null || variableName.getText().isEmpty())
								variableName.setText("x");
						}
					});	
				}

				Font font = variableName.getFont();
				variableSizeLabel = new MJLabel();
				variableSizeLabel.setName("DataPreview:variableSizeLabel");
				variableSizeLabel.setFont(font);
				variableSizeLabel.setOpaque(true);
				variableSizeLabel.setBackground(Color.WHITE);
				variableSizeLabel.setForeground(Color.GRAY);

				// Makes the close button a square as tall as the name field.
				closeButton.setPreferredSize(new Dimension(variableName.getPreferredSize().height, variableName.getPreferredSize().height));
				closeButton.setHorizontalAlignment(SwingConstants.CENTER);       
				closeButton.setToolTipText(DatabaseToolUtils.getResourceString("closePreview_tooltip"));

				// With zero gaps, the name, size and close button sit flush inside one black
				// border.
				variablePanel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));
				((FlowLayout) variablePanel.getLayout()).setVgap(0);
				((FlowLayout) variablePanel.getLayout()).setHgap(0);

				variablePanel.add(variableName);
				variablePanel.add(variableSizeLabel);
				variablePanel.add(closeButton);
				// In a left-to-right layout the name group sits at the left edge and the row count
				// at the right.
				topPanel.add(variablePanel, BorderLayout.BEFORE_LINE_BEGINS);
				rowCountLabel = new MJLabel();
				rowCountLabel.setName("DataPreview.rowCountLabel");
				rowCountLabel.setFont(font);
				topPanel.add(rowCountLabel, BorderLayout.AFTER_LINE_ENDS);
			}
			add(topPanel, BorderLayout.NORTH);
		
			// Add the table & scrollbar
			MJTable preview = createDataTable(queryInfo);
			if (scrollPane == null) {
				scrollPane = new MJScrollPane(preview);
				scrollPane.setVisible(true);
			} else {
				// When the scroll pane is reused, the new table replaces the old one as the
				// viewport view.
				MJTable oldTable = getTable();
				if (oldTable != null) {
					oldTable.removeAll();
					oldTable = null;
				}
				scrollPane.setViewportView(preview);
			}
			add(scrollPane, BorderLayout.CENTER);

			// For example, 5 rows and 3 columns give "(5 X 3)"; an unknown count uses a resource
			// prefix with the column count and a closing parenthesis.
			if (NROWS == 0)     {
				variableSizeLabel.setText(DatabaseToolUtils.getResourceString("variableSizeZero_title"));
			} else if (NROWS == -1) {
				variableSizeLabel.setText(DatabaseToolUtils.getResourceString("variableSizeUnknown_title") + " X " + NCOLS + ")");  
			} else {
				variableSizeLabel.setText("(" + NROWS + " X " + NCOLS + ")"); 
			}

			// Set the variable size to the largest of the variable name or size text field 
			int variableFieldWidth;
			// The size label takes the wider of the two widths and the field's height, e.g. a
			// field 80 px wide and a label 50 px wide make the label 80 px.
			if (variableName.getPreferredSize().width > variableSizeLabel.getPreferredSize().width) 
				variableFieldWidth = variableName.getPreferredSize().width; 
			else 
				variableFieldWidth = variableSizeLabel.getPreferredSize().width;
			variableSizeLabel.setPreferredSize(new Dimension(variableFieldWidth, variableName.getPreferredSize().height)); 

			// For example, rowPreview 10 and 25 rows give "10", the "of" text, "25" and the "rows"
			// text; an unknown count drops the total.
			if (NROWS == -1) 
				rowCountLabel.setText(rowPreview.toString() + " " + DatabaseToolUtils.getResourceString("rowCountUnknown_title")); 
			else 
				rowCountLabel.setText(rowPreview.toString() +  " " + DatabaseToolUtils.getResourceString("rowCountOf_title") + " " 
						+ NROWS + " " + DatabaseToolUtils.getResourceString("rowCount_title"));

			// Focus goes to the name field so the user can type the variable name at once.
			variableName.requestFocus();

			revalidate();
			repaint();
		}
	}


	/**
	 * Element 1 holds the cell data as Object[][] and element 2 the headers; the table shows every
	 * row of the data array, and rowPreview only affects the label.
	 */
	public MJTable createDataTable(Vector queryInfo) {
		final Object data[][] = (Object[][]) queryInfo.elementAt(1);
		final String colHeaders[] = (String[]) queryInfo.elementAt(2);

		remove(infoMessage);

		MJTable table = new MJTable(data, colHeaders);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setBorder(BorderFactory.createLineBorder(Color.BLACK));
		table.setName("DataPreview");

		// This model replaces the constructor's default one: it reads straight from the arrays and
		// makes every cell read-only.
		table.setModel(new AbstractTableModel() {

			public int getRowCount() {
				return data.length;
			}

			public int getColumnCount() {
				return colHeaders.length;
			}

			public Object getValueAt(int row, int col) {
				return data[row][col];
			}

			public boolean isCellEditable(int row, int col) {return false;} 

			public String getColumnName(int column) { 
				return colHeaders[column]; 
			}

			// Picks the column class from the cells, so numbers sort and render as numbers. A
			// single NaN or +Infinity cell makes the whole column Object. Otherwise the class of
			// the non-null cells that differ from the null-number placeholder wins when they all
			// share it; for example, [null, 3.0] gives Double.class.
			public Class getColumnClass(int col) {
				String nullReader;
				Double nullNumberReader;
				Object sampleValue = null;

				// Determine the value for null Number from Database Toolbox Preferences 
				databasePrefs myDatabasePreferences = new databasePrefs();		

				// Database Toolbox Preferences null Number Read is String, set up double for getValueAt
				try {
					// The null-number preference text is parsed as a Double; if reading or parsing
					// throws, NaN is used as the placeholder.
					nullReader = myDatabasePreferences.getNullNumberRead();
					if ((nullReader.compareToIgnoreCase("Inf")) == 0)   // Infinity case  
						nullNumberReader = Double.valueOf("Infinity");    
					nullNumberReader = Double.valueOf(myDatabasePreferences.getNullNumberRead()); 
				} catch (Exception e) {
					nullNumberReader = Double.NaN;
				}

				// Runs on every call, reading the preferences and scanning the column's rows until
				// the first cell that decides the result.
				for (int i = 0; i < getRowCount(); i++) {
					Object cellValue = getValueAt(i, col);
					if (cellValue != null && (cellValue.equals(Double.NaN)))
						return Object.class;
					else if (cellValue != null && (cellValue.equals(Double.POSITIVE_INFINITY)) )
						return Object.class;
					else if (cellValue != null && !cellValue.equals(nullNumberReader)) {
						// Cells of different classes, such as Boolean and the null-string text,
						// make the column Object, as no one renderer fits both.
						if (sampleValue != null && sampleValue.getClass() != cellValue.getClass())
							return Object.class;
						// The first qualifying cell sets the class that every later qualifying
						// cell must match.
						sampleValue = cellValue;
					}
				}
				if (sampleValue != null) 
					return sampleValue.getClass();
				else 
					return Object.class;
			}
		});

		// The table is view only: it takes no focus, allows no cell selection and keeps columns in
		// query order.
		table.setFocusable(false);
		table.setCellSelectionEnabled(false);
		table.getTableHeader().setReorderingAllowed(false);
		return table;
	}

	/**
	 * Clears the table, scroll pane and top bar and sets both fields to null so the next preview
	 * rebuilds them; variableName is kept.
	 */
	public void removePreview() {
		MJTable oldTable = getTable();
		if (oldTable != null) {
			oldTable.removeAll();
			oldTable = null;
		}
		if (scrollPane != null) {
			scrollPane.removeAll();
			remove(scrollPane);
		}

		if (topPanel != null) {
			topPanel.removeAll();
			remove(topPanel);
			remove(topPanel);
		}

		scrollPane = null;
		topPanel = null;
		// This overload also puts the info label back, revalidates and repaints.
		updateDisplay(DatabaseToolUtils.getResourceString("noPreviewConnected_info"));
		add(infoMessage, BorderLayout.CENTER);

		revalidate();
		repaint();
	}

	public TSButton getCloseButton() {
		return closeButton;
	}

	/**
	 * Returns the view of the first JViewport child cast to MJTable, or null when there is no
	 * scroll pane or no viewport.
	 */
	public MJTable getTable() {
		if (scrollPane == null) return null;
		    Component[] scrollPaneComponents = scrollPane.getComponents();
		    MJTable preview = null;
		    for (int i = 0; i < scrollPaneComponents.length; i++) {
		    	if (scrollPaneComponents[i] instanceof JViewport) {
		    		JViewport viewport = (JViewport) scrollPaneComponents[i];
		    		preview = (MJTable) viewport.getView();
		    		break;
		    	}
		    }
		    return preview;
	}

	/**
	 * Empties the panel but leaves scrollPane and topPanel set, so a later updateDisplay(Vector)
	 * adds them back.
	 */
	public void cleanup() {
		MJTable table = getTable();
		if (table != null) {
			table.removeAll();
			table = null;
		}
		removeAll();
	}
}
