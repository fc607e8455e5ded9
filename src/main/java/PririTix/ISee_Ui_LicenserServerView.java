/*
 * Builds and runs the main window of the license server: a tabbed area with one sortable table
 * each for license keys, licenses and clients, a toolbar above it, and two modal dialogs for
 * server and client settings. build must run first. It stores the frame and every client-dialog
 * widget in static fields, which the static helpers and openClientSettingWindow then read. Table
 * selections, double-clicks and Apply presses are passed on to PririTixContribution,
 * whose table models fill the tables. Tab changes clear every selection and tell the toolbar view
 * which tab's toolbar to show.
 */
package PririTix;

import Clients.Client;

import IC_File.FileTools;

import IC_Image.ImageIconTools;

import BravoVo.ToolbarContribution;
import BravoVo.ToolbarView;

import DallaVan.LicenseServer;

import Style.GUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Holds all Swing widgets of the server UI; the instance builds them, while the static part lets
 * other classes open dialogs without a reference to the view.
 */
public class ISee_Ui_LicenserServerView {
	/**
	 * Static so that showMessage, the option-pane helpers and openClientSettingWindow can use it
	 * as the dialog owner and centring reference; it stays null until build runs.
	 */
	private static JFrame frame;
	private JTable licenseKeyTable;
	private JTable licensesTable;
	private JTable clientsTable;
	/**
	 * Built once by buildServerSettingsWindow and reused on every openServerSettingsWindow call.
	 */
	private JDialog serverSettingsWindow;
	/**
	 * One dialog is shared by every client; openClientSettingWindow refills its fields and rebinds
	 * its Apply handler each time it opens.
	 */
	private static JDialog clientSettingsWindow;
	/**
	 * This and the other static client-dialog widgets below are created once in
	 * buildClientSettingsWindow and rewritten for each client shown.
	 */
	private static JTextField textFieldClientComputerName;
	private static JTextField textFieldClientComputerId;
	private static JTextField textFieldClientMaxCommutedDays;
	private static JTextArea textAreaClientLastConnected;
	private static JCheckBox checkBoxGrantClientPermission;
	/**
	 * Disabled until a field or the checkbox is edited; the document and action listeners enable
	 * it and the Apply handler disables it again.
	 */
	private static JButton buttonClientSettingsApplyChange;
	
	public static final String APPLICATION_NAME = "iSee Ui License Server";
	private ToolbarView toolbarView;
	private ToolbarContribution toolbarContribution;
	
	/**
	 * Empty border, in pixels, on each side of both settings panels.
	 */
	private int panelPadding = 5;
	/**
	 * Extra height added to the server dialog's preferred height in openServerSettingsWindow.
	 */
	private static int heightTitleDialog = 47;
	
	/**
	 * Each constant's label is used as its tab title, so valueOfLabel can map a selected tab title
	 * back to its constant.
	 */
	public enum TabNames {
		SyroTro ("License keys"),
		Licenses ("Licenses"),
		Clients ("Clients");
		
		public final String label;
		TabNames(String label) {
			this.label = label;
		}
		
		/**
		 * Linear search over the three constants; returns null when no label matches exactly, for
		 * example for a title that differs in case.
		 */
		public static TabNames valueOfLabel(String label) {
	        for (TabNames e : values()) {
	            if (e.label.equals(label)) {
	                return e;
	            }
	        }
	        return null;
	    }
	}

	/**
	 * Wires the whole UI in order. It sets the frame, creates the toolbar (which needs
	 * toolbarContribution bound to this view), creates the three table panels, then builds both
	 * dialogs. The tables and dialogs must exist before the change listener or either open method
	 * can run.
	 */
	public void build(PririTixContribution contribution, JFrame frameWindow) {
		
		// Stored in the static field before anything else, because the panel builders and dialog
		// helpers all read frame.
		frame = frameWindow;
        frame.setName(APPLICATION_NAME);
        ImageIcon initialFrameIcon = null;
		try {
			// Loads the window icon from the class path via the AppWindow class loader; a read
			// failure is passed to throwError.
			initialFrameIcon = ImageIconTools.getIcon( FileTools.
					getResourceInputStream( PririTix_AppWindow.class.getClassLoader(), "iSee Ui logo.png" ) );
		} catch (IOException e) {
			PririTixContribution.throwError(e, true);
		}
		// Uses the loaded icon's image; the local reference is dropped right after.
		frame.setIconImage( initialFrameIcon.getImage() );
        initialFrameIcon = null;
		
		frame.setBackground(Color.WHITE);
		frame.getContentPane().setBackground(frame.getBackground());
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Sizes the frame to the full screen first and then maximizes it, so an un-maximized frame
		// still starts at screen size from the top-left corner.
		frame.setSize( new Dimension( screenSize.width, screenSize.height ) );
		frame.setMinimumSize( new Dimension( 500, 400 ) );
		frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		frame.setLocation(new Point( 0, 0 ));
		// Closing does nothing by default, so the window listener below is the only path that
		// shuts the application down.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().setName(APPLICATION_NAME +" contentPane");
		this.toolbarView = new ToolbarView();
		// The contribution gets this view so toolbar actions can call back into it, for example to
		// open the settings dialogs.
		this.toolbarContribution = new ToolbarContribution(this);
		try {
			// createToolBar declares IOException; a failure here only prints the trace and the
			// frame continues without a toolbar.
			frame.getContentPane().add(createToolBar(contribution), BorderLayout.NORTH);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// Registered with an empty body, so resizing the frame triggers no extra work.
		frame.addComponentListener(new ComponentAdapter() {
			@Override
		    public void componentResized( ComponentEvent e ) {
			}
			
		});
		
		frame.addWindowListener(new WindowAdapter(){
		    @Override
		    public void windowClosing(WindowEvent e){
		       // Disposes the frame first, then lets the contribution close the application.
		       frame.dispose();
		       PririTixContribution.closeApplication();
		    }
		});
		
		
		// Smallest size of each tab header in pixels; wider or taller titles keep their own size.
		Dimension tabSize = new Dimension( 50, 40 );
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFocusable(false);
		tabbedPane.setBackground(frame.getBackground());
		// Tabs sit below the tables and wrap into more rows when they do not fit.
		tabbedPane.setTabPlacement( JTabbedPane.BOTTOM );
		tabbedPane.setTabLayoutPolicy(JTabbedPane.WRAP_TAB_LAYOUT);
		tabbedPane.addTab(TabNames.SyroTro.label, createLicenseKeysPanel());
		tabbedPane.addTab(TabNames.Licenses.label, createLicensesPanel());
		tabbedPane.addTab(TabNames.Clients.label, createClientsPanel());
		
		// Create fixed size tabs
		for( int i = 0; i < tabbedPane.getTabCount(); i++ ) {
			// Each title is replaced by a centred label at least 50 by 40. For example, a title
			// whose label prefers 80 by 16 becomes 80 by 40, and one that prefers 30 by 16 becomes
			// 50 by 40.
			JLabel tab_i = new JLabel( tabbedPane.getTitleAt( i ) );
			tab_i.setHorizontalAlignment( SwingConstants.CENTER );
			Dimension currentSize = tab_i.getPreferredSize();
			tab_i.setPreferredSize( new Dimension( Math.max( currentSize.width, tabSize.width ), Math.max( currentSize.height, tabSize.height)) );
			tabbedPane.setTabComponentAt( i, tab_i );

		}
		
		// Looks up the tab by its title, clears the selection in all three tables so none carries
		// over, then shows the toolbar for that tab.
		tabbedPane.addChangeListener(new ChangeListener() {		
			@Override
			public void stateChanged(ChangeEvent e) {
				// The index comes from the event source, so the same listener works however the
				// tab was changed.
				int selectedIndex = ((JTabbedPane)e.getSource()).getSelectedIndex();
				String selectedTitle = ((JTabbedPane)e.getSource()).getTitleAt(selectedIndex);
				TabNames selectedTab = TabNames.valueOfLabel( selectedTitle );
				licenseKeyTable.clearSelection();
				licensesTable.clearSelection();
				clientsTable.clearSelection();
				
				toolbarView.setToolbarVisible(selectedTab);
			}
		});
		// The first addTab already selects index 0, so this call fires no change event. That is
		// why the toolbar for the first tab is set directly two lines below.
		tabbedPane.setSelectedIndex(0);
		frame.getContentPane().add(tabbedPane, BorderLayout.CENTER);
		toolbarView.setToolbarVisible(TabNames.SyroTro);
		
		
		buildServerSettingsWindow();
		buildClientSettingsWindow();
	}
	
	/**
	 * Creates the license-key table over the contribution's model and wraps it in a scroll pane.
	 * Row selections are reported back to the contribution.
	 */
	private JPanel createLicenseKeysPanel() {
		JPanel licenseKeysPanel = new JPanel();
		licenseKeysPanel.setBackground(frame.getBackground() );
		licenseKeysPanel.setLayout(new BoxLayout(licenseKeysPanel, BoxLayout.Y_AXIS));
		
		licenseKeyTable = new JTable(PririTixContribution.getLicenseKeysTableModel());
		licenseKeyTable.setBackground(licenseKeysPanel.getBackground() );
		// With single selection, getSelectedRows holds at most one entry, so the listener only
		// reads the first.
		licenseKeyTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Clicking a header sorts the view; the indices passed to the contribution are the model's
		// rows, converted from the rows as shown, sorted or not.
		licenseKeyTable.setAutoCreateRowSorter(true);
		licenseKeyTable.setRowHeight(25);
		licenseKeyTable.setShowGrid(true);
		// Black grid lines with an alpha of 0x28 out of 255, so they show only faintly over the
		// white background.
		licenseKeyTable.setGridColor(new Color(0, 0, 0, 0x28));
		licenseKeyTable.setIntercellSpacing(new Dimension(10, 4));
		
		licenseKeyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {		
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips the intermediate events fired while a drag or click is still changing the
				// selection; only the final state is reported.
				if (e.getValueIsAdjusting())
		            return;
				
				int[] selectedRows = licenseKeyTable.getSelectedRows();
				if( selectedRows.length > 0 ) {
					// A selected row is passed on; an empty selection, for example after
					// clearSelection on a tab change, is reported as cleared.
					PririTixContribution.setLicenseKeyTableRowSelected(licenseKeyTable.convertRowIndexToModel(selectedRows[0]));
				} else {
					PririTixContribution.clearLicenseKeyTableSelection();	
				}
			}
		});
		
		JScrollPane tableScrollPane = new JScrollPane(
				licenseKeyTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		// Left alignment keeps the scroll pane flush with the panel's left edge in the vertical
		// BoxLayout.
		tableScrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		tableScrollPane.setBackground(licenseKeysPanel.getBackground());
		tableScrollPane.getViewport().setBackground(licenseKeysPanel.getBackground());
		
		licenseKeysPanel.add(tableScrollPane);
		
		return licenseKeysPanel;
	}
	
	/**
	 * Builds the licenses table like the license-key table, but row selection display is turned
	 * off; selection events still go to the contribution's licenses callbacks.
	 */
	private JPanel createLicensesPanel() {
		JPanel licensesPanel = new JPanel();
		licensesPanel.setBackground(frame.getBackground() );
		licensesPanel.setLayout(new BoxLayout(licensesPanel, BoxLayout.Y_AXIS));
		
		licensesTable = new JTable(PririTixContribution.getLicenseTableModel());
		licensesTable.setBackground(licensesPanel.getBackground() );
		licensesTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Rows are not highlighted as a whole; the selection listener below still reports to the
		// contribution.
		licensesTable.setRowSelectionAllowed(false);
		licensesTable.setAutoCreateRowSorter(true);
		licensesTable.setRowHeight(25);
		licensesTable.setShowGrid(true);
		licensesTable.setGridColor(new Color(0, 0, 0, 0x28));
		licensesTable.setIntercellSpacing(new Dimension(10, 4));
		licensesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {		
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Reports only the settled selection, not the events fired while it is still
				// adjusting.
				if (e.getValueIsAdjusting())
		            return;
				
				int[] selectedRows = licensesTable.getSelectedRows();
				if( selectedRows.length > 0 ) {
					PririTixContribution.setLicensesTableRowSelected(licensesTable.convertRowIndexToModel(selectedRows[0]));
				} else {
					PririTixContribution.clearLicensesTableSelection();	
				}
			}
		});
		
		JScrollPane tableScrollPane = new JScrollPane(
				licensesTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		tableScrollPane.setBackground(licensesPanel.getBackground());
		tableScrollPane.getViewport().setBackground(licensesPanel.getBackground());
		
		licensesPanel.add(tableScrollPane);
		
		return licensesPanel;
	}
	
	/**
	 * Builds the clients table like the others and also reacts to double-clicks, which pass the
	 * selected row to the contribution so it can open the client dialog.
	 */
	private JPanel createClientsPanel() {
		JPanel clientsPanel = new JPanel();
		clientsPanel.setBackground(frame.getBackground() );
		clientsPanel.setLayout(new BoxLayout(clientsPanel, BoxLayout.Y_AXIS));
		
		clientsTable = new JTable(PririTixContribution.getClientsTableModel());
		clientsTable.setBackground(clientsPanel.getBackground() );
		clientsTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		clientsTable.setAutoCreateRowSorter(true);
		clientsTable.setRowHeight(25);
		clientsTable.setShowGrid(true);
		clientsTable.setGridColor(new Color(0, 0, 0, 0x28));
		clientsTable.setIntercellSpacing(new Dimension(10, 4));
		clientsTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {		
			@Override
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting())
		            return;
				
				// The first entry is the only one under single selection; an empty array means the
				// selection was cleared.
				int[] selectedRows = clientsTable.getSelectedRows();
				if( selectedRows.length > 0 ) {
					PririTixContribution.setClientsTableRowSelected(clientsTable.convertRowIndexToModel(selectedRows[0]));
				} else {
					PririTixContribution.clearClientsTableRowSelection();
				}
			}
		});
		clientsTable.addMouseListener(new MouseAdapter() {
			 @Override
			 public void mouseClicked(MouseEvent e) {
				 JTable target = (JTable)e.getSource();
				 // Any click count of two or more counts, so a triple-click also triggers the
				 // call. The row is whatever is selected after the clicks, or -1 if none is.
				 if (e.getClickCount() >= 2) {
					 int row = target.convertRowIndexToModel(target.getSelectedRow());
					 PririTixContribution.setClientTableRowDoubleSelected(row);
				 }
			 }
		});
		
		JScrollPane tableScrollPane = new JScrollPane(
				clientsTable,
				JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		tableScrollPane.setAlignmentX(JScrollPane.LEFT_ALIGNMENT);
		tableScrollPane.setBackground(clientsPanel.getBackground());
		tableScrollPane.getViewport().setBackground(clientsPanel.getBackground());
		
		clientsPanel.add(tableScrollPane);
		
		return clientsPanel;
	}
	
	/**
	 * Builds the modal server-settings dialog: a read-only "Port number:" label, an editable port
	 * field and an Apply button. The button is enabled by any edit and sends the parsed port to
	 * the contribution.
	 */
	private void buildServerSettingsWindow() {
		this.serverSettingsWindow = new JDialog(frame, "Server settings");
		serverSettingsWindow.setBackground(frame.getBackground());
		// Modal, so setVisible(true) in openServerSettingsWindow blocks input to the frame until
		// the dialog is closed.
		serverSettingsWindow.setModal(true);

		JPanel settingsPanel = new JPanel();
		settingsPanel.setBackground(serverSettingsWindow.getBackground() );
		settingsPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		settingsPanel.setBorder(BorderFactory.createEmptyBorder(this.panelPadding, this.panelPadding, this.panelPadding, this.panelPadding));
		settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
		
		JPanel serverPortNumberPanel = new JPanel();
		serverPortNumberPanel.setBackground(settingsPanel.getBackground() );
		serverPortNumberPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		serverPortNumberPanel.setLayout(new BoxLayout(serverPortNumberPanel, BoxLayout.X_AXIS));
		
		JTextArea textAreaPortNumber = new JTextArea();
		textAreaPortNumber.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		textAreaPortNumber.setBackground(serverPortNumberPanel.getBackground() );
		textAreaPortNumber.setText("Port number:");
		textAreaPortNumber.setEditable(false);
		textAreaPortNumber.setFocusable(false);
		// Pinning minimum and maximum to the preferred size stops the X-axis BoxLayout from
		// stretching the label.
		textAreaPortNumber.setMinimumSize(textAreaPortNumber.getPreferredSize());
		textAreaPortNumber.setMaximumSize(textAreaPortNumber.getPreferredSize());
		
		// Declared before the text field because the field's document listener has to enable it.
		final JButton buttonApply = new JButton();
		final JTextField textFieldPortNumber = new JTextField();
		textFieldPortNumber.setAlignmentY(JTextField.CENTER_ALIGNMENT);
		textFieldPortNumber.setBackground(serverPortNumberPanel.getBackground() );
		// The current port is filled in before the document listener is added, so this text does
		// not enable Apply.
		textFieldPortNumber.setText(Integer.toString(LicenseServer.getPort()));
		textFieldPortNumber.setPreferredSize(GUI.getSizeIntTextField());
		textFieldPortNumber.setMinimumSize(textFieldPortNumber.getPreferredSize());
		textFieldPortNumber.setMaximumSize(textFieldPortNumber.getPreferredSize());
		// Any insert, remove or attribute change in the port text enables Apply; there is no check
		// that the text is a number until the press.
		textFieldPortNumber.getDocument().addDocumentListener(new DocumentListener(){
			
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				updateChange();				
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				updateChange();
			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {
				updateChange();
			}
				
			private void updateChange(){
				buttonApply.setEnabled(true);
			}
		});
		serverPortNumberPanel.add(textAreaPortNumber);
		serverPortNumberPanel.add(GUI.createSmallHorizontalSpacing());
		serverPortNumberPanel.add(textFieldPortNumber);
		serverPortNumberPanel.setMinimumSize(serverPortNumberPanel.getPreferredSize());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(settingsPanel.getBackground() );
		buttonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonApply.setAlignmentY(JButton.CENTER_ALIGNMENT);
		buttonApply.setText("Apply");
		// Starts disabled so Apply has no effect until the port text is edited.
		buttonApply.setEnabled(false);
		buttonApply.setMinimumSize(buttonApply.getPreferredSize());
		buttonApply.setMaximumSize(buttonApply.getPreferredSize());
		buttonApply.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e){
				// A press on the disabled button does nothing.
				if(!buttonApply.isEnabled())
					return;
				// On a press the text is parsed. A valid integer goes to setNewServerPortNumber.
				// Otherwise the field is reset to the current socket port: "80a" restores, say,
				// "5000". Either way Apply ends disabled.
				String sNewPortNumber = textFieldPortNumber.getText();
				try{
					int newPortNumber = Integer.parseInt(sNewPortNumber);
					
					PririTixContribution.setNewServerPortNumber(newPortNumber);
					
				}catch(Exception error){
					// Resetting the text fires the document listener and re-enables Apply, so the
					// finally block has to run after it to leave the button disabled.
					textFieldPortNumber.setText(Integer.toString(LicenseServer.getPort()));
				}finally{
					buttonApply.setEnabled(false);
				}
			}
		});
		// Glue on both sides centres the button in its row.
		buttonPanel.add(GUI.createHorizontalGlue());
		buttonPanel.add(buttonApply);
		buttonPanel.add(GUI.createHorizontalGlue());
		buttonPanel.setMinimumSize(buttonPanel.getPreferredSize());
		
		settingsPanel.add(serverPortNumberPanel);
		settingsPanel.add(GUI.createVerticalSpacing());
		settingsPanel.add(buttonPanel);
		// Freezes the panel's minimum at its built preferred size so the dialog cannot shrink
		// below its content.
		settingsPanel.setMinimumSize(settingsPanel.getPreferredSize());
		
		serverSettingsWindow.add(settingsPanel);
	}
	
	@SuppressWarnings("serial")
	private void buildClientSettingsWindow() {
		clientSettingsWindow = new JDialog(frame);
		clientSettingsWindow.setBackground(frame.getBackground());
		clientSettingsWindow.setModal(true);

		JPanel clientSettingsPanel = new JPanel();
		clientSettingsPanel.setBackground(clientSettingsWindow.getBackground() );
		clientSettingsPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientSettingsPanel.setBorder(BorderFactory.createEmptyBorder(this.panelPadding, this.panelPadding, this.panelPadding, this.panelPadding));
		clientSettingsPanel.setLayout(new BoxLayout(clientSettingsPanel, BoxLayout.Y_AXIS));
		
		JPanel clientComputerNamePanel = new JPanel();
		clientComputerNamePanel.setBackground(clientSettingsPanel.getBackground() );
		clientComputerNamePanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientComputerNamePanel.setLayout(new BoxLayout(clientComputerNamePanel, BoxLayout.X_AXIS));
		
		JTextArea clientComputerNameText = new JTextArea();
		clientComputerNameText.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientComputerNameText.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		clientComputerNameText.setBackground(clientComputerNamePanel.getBackground() );
		clientComputerNameText.setText("Computer name:");
		clientComputerNameText.setEditable(false);
		clientComputerNameText.setFocusable(false);
		clientComputerNameText.setMinimumSize(clientComputerNameText.getPreferredSize());
		clientComputerNameText.setMaximumSize(clientComputerNameText.getPreferredSize());
		
		textFieldClientComputerName = new JTextField();
		textFieldClientComputerName.setAlignmentX(JTextField.LEFT_ALIGNMENT);
		textFieldClientComputerName.setAlignmentY(JTextField.CENTER_ALIGNMENT);
		textFieldClientComputerName.setBackground(clientComputerNamePanel.getBackground() );
		textFieldClientComputerName.setEditable(false);
		// Both name and ID fields start at a minimum width of 253; openClientSettingWindow widens
		// both to the larger of the two.
		textFieldClientComputerName.setMinimumSize(new Dimension(253, 22));
		// Edits to the name enable Apply. Filling the field in openClientSettingWindow fires this
		// listener too, which is why that method disables Apply again afterwards.
		textFieldClientComputerName.getDocument().addDocumentListener(new DocumentListener(){
			
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				updateChange();				
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				updateChange();
			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {
				updateChange();
			}
			
			private void updateChange(){
				// Reads the static button field, which is created further down in this method but
				// before any text can be set.
				buttonClientSettingsApplyChange.setEnabled(true);
			}
		});
		clientComputerNamePanel.add(clientComputerNameText);
		clientComputerNamePanel.add(GUI.createSmallHorizontalSpacing());
		clientComputerNamePanel.add(textFieldClientComputerName);
		clientComputerNamePanel.add(GUI.createHorizontalGlue());
		
		JPanel clientComputerIdPanel = new JPanel();
		clientComputerIdPanel.setBackground(clientSettingsPanel.getBackground() );
		clientComputerIdPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientComputerIdPanel.setLayout(new BoxLayout(clientComputerIdPanel, BoxLayout.X_AXIS));
		
		JTextArea clientComputerIdText = new JTextArea();
		clientComputerIdText.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		clientComputerIdText.setBackground(clientComputerIdPanel.getBackground() );
		clientComputerIdText.setText("Computer ID:");
		clientComputerIdText.setEditable(false);
		clientComputerIdText.setFocusable(false);
		clientComputerIdText.setMinimumSize(clientComputerIdText.getPreferredSize());
		clientComputerIdText.setMaximumSize(clientComputerIdText.getPreferredSize());
		
		textFieldClientComputerId = new JTextField();
		textFieldClientComputerId.setAlignmentY(JTextField.CENTER_ALIGNMENT);
		textFieldClientComputerId.setBackground(clientComputerIdPanel.getBackground() );
		textFieldClientComputerId.setMinimumSize(new Dimension(253, 22));
		// The computer ID is display-only and has no listener, so it never enables Apply.
		textFieldClientComputerId.setEditable(false);
		clientComputerIdPanel.add(clientComputerIdText);
		clientComputerIdPanel.add(GUI.createSmallHorizontalSpacing());
		clientComputerIdPanel.add(textFieldClientComputerId);
		
		JPanel clientLastConnectedPanel = new JPanel();
		clientLastConnectedPanel.setBackground(clientSettingsPanel.getBackground() );
		clientLastConnectedPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientLastConnectedPanel.setLayout(new BoxLayout(clientLastConnectedPanel, BoxLayout.X_AXIS));
		
		JTextArea clientLastConnectedText = new JTextArea();
		clientLastConnectedText.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		clientLastConnectedText.setBackground(clientLastConnectedPanel.getBackground() );
		clientLastConnectedText.setText("Last connected:");
		clientLastConnectedText.setEditable(false);
		clientLastConnectedText.setFocusable(false);
		clientLastConnectedText.setMinimumSize(clientLastConnectedText.getPreferredSize());
		clientLastConnectedText.setMaximumSize(clientLastConnectedText.getPreferredSize());
		
		textAreaClientLastConnected = new JTextArea();
		textAreaClientLastConnected.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		textAreaClientLastConnected.setBackground(clientLastConnectedPanel.getBackground() );
		// Display-only; its size is recalculated for each client because the date text length can
		// vary.
		textAreaClientLastConnected.setEditable(false);
		clientLastConnectedPanel.add(clientLastConnectedText);
		clientLastConnectedPanel.add(GUI.createSmallHorizontalSpacing());
		clientLastConnectedPanel.add(textAreaClientLastConnected);
		
		JPanel clientPermissionPanel = new JPanel();
		clientPermissionPanel.setBackground(clientSettingsPanel.getBackground() );
		clientPermissionPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientPermissionPanel.setLayout(new BoxLayout(clientPermissionPanel, BoxLayout.X_AXIS));
		
		JTextArea clientPermissionText = new JTextArea();
		clientPermissionText.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		clientPermissionText.setBackground(clientPermissionPanel.getBackground() );
		clientPermissionText.setText("Permissions:");
		clientPermissionText.setEditable(false);
		clientPermissionText.setFocusable(false);
		clientPermissionText.setMinimumSize(clientPermissionText.getPreferredSize());
		clientPermissionText.setMaximumSize(clientPermissionText.getPreferredSize());
		
		checkBoxGrantClientPermission = new JCheckBox();
		checkBoxGrantClientPermission.setAlignmentY(JCheckBox.CENTER_ALIGNMENT);
		checkBoxGrantClientPermission.setBackground(clientPermissionPanel.getBackground() );
		checkBoxGrantClientPermission.setText("Grant licenses to client");
		checkBoxGrantClientPermission.setMinimumSize(checkBoxGrantClientPermission.getPreferredSize());
		checkBoxGrantClientPermission.setMaximumSize(checkBoxGrantClientPermission.getPreferredSize());
		// An action event fires only on a user click, not on setSelected, so loading a client's
		// value does not enable Apply.
		checkBoxGrantClientPermission.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				buttonClientSettingsApplyChange.setEnabled(true);
			}
		});
		clientPermissionPanel.add(clientPermissionText);
		clientPermissionPanel.add(GUI.createSmallHorizontalSpacing());
		clientPermissionPanel.add(checkBoxGrantClientPermission);
		clientPermissionPanel.setMinimumSize(clientPermissionPanel.getPreferredSize());
		clientPermissionPanel.setMaximumSize(clientPermissionPanel.getPreferredSize());
		
		JPanel clientMaxCommutedDayPanel = new JPanel();
		clientMaxCommutedDayPanel.setBackground(clientSettingsPanel.getBackground() );
		clientMaxCommutedDayPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		clientMaxCommutedDayPanel.setLayout(new BoxLayout(clientMaxCommutedDayPanel, BoxLayout.X_AXIS));
		
		JTextArea clientMaxCommutedDaysText = new JTextArea();
		clientMaxCommutedDaysText.setAlignmentY(JPanel.CENTER_ALIGNMENT);
		clientMaxCommutedDaysText.setBackground(clientMaxCommutedDayPanel.getBackground() );
		clientMaxCommutedDaysText.setText("Max days to commute:");
		clientMaxCommutedDaysText.setEditable(false);
		clientMaxCommutedDaysText.setFocusable(false);
		clientMaxCommutedDaysText.setMinimumSize(clientMaxCommutedDaysText.getPreferredSize());
		clientMaxCommutedDaysText.setMaximumSize(clientMaxCommutedDaysText.getPreferredSize());
		
		textFieldClientMaxCommutedDays = new JTextField();
		textFieldClientMaxCommutedDays.setAlignmentY(JTextField.CENTER_ALIGNMENT);
		textFieldClientMaxCommutedDays.setBackground(clientMaxCommutedDayPanel.getBackground() );
		textFieldClientMaxCommutedDays.setPreferredSize(GUI.getSizeIntTextField());
		textFieldClientMaxCommutedDays.setMinimumSize(textFieldClientMaxCommutedDays.getPreferredSize());
		textFieldClientMaxCommutedDays.setMaximumSize(textFieldClientMaxCommutedDays.getPreferredSize());
		// Any text change enables Apply; the value is parsed only when Apply is pressed.
		textFieldClientMaxCommutedDays.getDocument().addDocumentListener(new DocumentListener(){
			
			@Override
			public void removeUpdate(DocumentEvent arg0) {
				updateChange();				
			}

			@Override
			public void insertUpdate(DocumentEvent arg0) {
				updateChange();
			}

			@Override
			public void changedUpdate(DocumentEvent arg0) {
				updateChange();
			}
			
			private void updateChange(){
				buttonClientSettingsApplyChange.setEnabled(true);
			}
		});
		clientMaxCommutedDayPanel.add(clientMaxCommutedDaysText);
		clientMaxCommutedDayPanel.add(GUI.createSmallHorizontalSpacing());
		clientMaxCommutedDayPanel.add(textFieldClientMaxCommutedDays);
		clientMaxCommutedDayPanel.setMinimumSize(clientMaxCommutedDayPanel.getPreferredSize());
		clientMaxCommutedDayPanel.setMaximumSize(clientMaxCommutedDayPanel.getPreferredSize());
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(clientSettingsPanel.getBackground() );
		buttonPanel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
		buttonClientSettingsApplyChange = new JButton();
		buttonClientSettingsApplyChange.setAlignmentY(JButton.CENTER_ALIGNMENT);
		buttonClientSettingsApplyChange.setText("Apply");
		// Starts disabled; openClientSettingWindow disables it again after filling the fields.
		buttonClientSettingsApplyChange.setEnabled(false);
		buttonClientSettingsApplyChange.setMinimumSize(buttonClientSettingsApplyChange.getPreferredSize());
		buttonClientSettingsApplyChange.setMaximumSize(buttonClientSettingsApplyChange.getPreferredSize());
		buttonPanel.add(GUI.createHorizontalGlue());
		buttonPanel.add(buttonClientSettingsApplyChange);
		buttonPanel.add(GUI.createHorizontalGlue());
		
		
		// Rows are stacked top to bottom with vertical spacing between each pair, in the order
		// they appear in the dialog.
		clientSettingsPanel.add(clientComputerNamePanel);
		clientSettingsPanel.add(GUI.createVerticalSpacing());
		clientSettingsPanel.add(clientComputerIdPanel);
		clientSettingsPanel.add(GUI.createVerticalSpacing());
		clientSettingsPanel.add(clientLastConnectedPanel);
		clientSettingsPanel.add(GUI.createVerticalSpacing());
		clientSettingsPanel.add(clientPermissionPanel);
		clientSettingsPanel.add(GUI.createVerticalSpacing());
		clientSettingsPanel.add(clientMaxCommutedDayPanel);
		clientSettingsPanel.add(GUI.createVerticalSpacing());
		clientSettingsPanel.add(buttonPanel);
		
		clientSettingsWindow.add(clientSettingsPanel);
	}
	
	/**
	 * Shows a plain message centred on the frame; static, so callers need no view instance.
	 */
	public static void showMessage( String message ) {
		JOptionPane.showMessageDialog(frame, message );
	}
	
	/**
	 * Returns the typed text, or null if the user cancels or closes the dialog, as
	 * JOptionPane.showInputDialog does.
	 */
	public static String getWarningInputDialog(String message, String title){
		String answer = JOptionPane.showInputDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
		return answer;
	}
	
	/**
	 * Returns the index of the chosen entry in options, or JOptionPane.CLOSED_OPTION (-1) if the
	 * dialog is closed without a choice.
	 */
	public static int getYesNoCancelOptionPane(String message, String title, Object[] options, Object defaultOption){
		int opt = JOptionPane.showOptionDialog(frame, message, title,
	            JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
	            null, options,defaultOption);
		return opt;
	}
	
	/**
	 * With options Yes, No and Cancel, the result is 0 for overwrite, 1 for No, 2 for Cancel, or
	 * -1 if closed. Yes is the default button, and the file name is used as the title.
	 */
	public static int getLicenseFileAlreadyExistsOptionPane(String licensefileName){
		Object[] options = { "Yes", "No", "Cancel" };
		String message = "The file license file " + licensefileName + " already exists!\nDo you want to overwrite the existing license file?";
		String title = licensefileName;
		int opt = getYesNoCancelOptionPane(message, title, options, options[0]);
		return opt;
	}
	
	/**
	 * The toolbar view fills the empty toolbar with the contribution's actions; I/O errors from
	 * that step are passed to the caller.
	 */
	private JToolBar createToolBar(PririTixContribution contribution) throws IOException {		
		JToolBar toolbar = new JToolBar();
		toolbar.setBackground(frame.getBackground());
		toolbarView.buildToolbar(toolbar, this.toolbarContribution);

		return toolbar;
	}
	
	/**
	 * Shows or hides the frame; build must have run first so that frame is set.
	 */
	public void setFrameVisible(boolean bVisible) {
		frame.setVisible(bVisible);
	}
	
	public void openServerSettingsWindow() {
		// The width is at least 250 and the height is the content's preferred height plus
		// heightTitleDialog, at least 100. For example, a preferred size of 180 by 70 becomes 250 by
		// 117. The content is measured, not the dialog, whose preferred size is set here.
		Dimension sizeSettingsWindow = new Dimension(Math.max(serverSettingsWindow.getRootPane().getPreferredSize().width, 250), 
				Math.max(serverSettingsWindow.getRootPane().getPreferredSize().height + heightTitleDialog, 100));
		serverSettingsWindow.setPreferredSize(sizeSettingsWindow);
		serverSettingsWindow.setMinimumSize(serverSettingsWindow.getPreferredSize());
		
		// Centres on the frame using the dialog's size at this point. For a frame at 0,0 of 1920
		// by 1080 and a 250 by 117 dialog, that is (1670/2, 963/2) = (835, 481), since integer
		// division drops the half.
		serverSettingsWindow.setLocation(new Point(frame.getLocation().x + (frame.getSize().width - serverSettingsWindow.getSize().width)/2,
				frame.getLocation().y + (frame.getSize().height - serverSettingsWindow.getSize().height)/2));
		serverSettingsWindow.pack();
		// The dialog is modal, so this call returns only after it is closed.
		serverSettingsWindow.setVisible(true);
	}
	
	/**
	 * Fills the shared client dialog from client, rebinds Apply to this client and shows it
	 * modally. buildClientSettingsWindow must have run, or the static widgets are still null. The
	 * name is only editable when bEditableComputerName is true, and only then is it written back.
	 */
	public static void openClientSettingWindow(final Client client, final boolean bEditableComputerName) {
		clientSettingsWindow.setTitle(client.computerName + " - Permissions");
		textFieldClientComputerName.setText(client.computerName);
		textFieldClientComputerName.setEditable(bEditableComputerName);
		textFieldClientComputerName.revalidate();
		textFieldClientComputerName.repaint();
		
		textFieldClientComputerId.setText(client.computerId);
		
		// Both fields get the widest of the name and ID minimum and preferred widths. For example,
		// if the ID prefers 300 and the name 120 with minimum 253, both are set to 300 wide so the
		// rows line up.
		int maxWidth = Math.max(Math.max(textFieldClientComputerName.getMinimumSize().width, textFieldClientComputerName.getPreferredSize().width), 
				Math.max(textFieldClientComputerId.getMinimumSize().width, textFieldClientComputerId.getPreferredSize().width));
		textFieldClientComputerName.setPreferredSize(new Dimension(maxWidth, textFieldClientComputerName.getPreferredSize().height));
		// The maximum width is unbounded so BoxLayout may stretch the fields, while the height
		// stays at the preferred height.
		textFieldClientComputerName.setMaximumSize(new Dimension(Integer.MAX_VALUE, textFieldClientComputerName.getPreferredSize().height));
		textFieldClientComputerId.setPreferredSize(new Dimension(maxWidth, textFieldClientComputerId.getPreferredSize().height));
		textFieldClientComputerId.setMaximumSize(new Dimension(Integer.MAX_VALUE, textFieldClientComputerId.getPreferredSize().height));

		textAreaClientLastConnected.setText(client.getLastConnectedDateAsString());
		textAreaClientLastConnected.setMinimumSize(textAreaClientLastConnected.getPreferredSize());
		textAreaClientLastConnected.setMaximumSize(textAreaClientLastConnected.getPreferredSize());
		
		// setSelected fires no action event, so the checkbox listener does not run here.
		checkBoxGrantClientPermission.setSelected(client.getGrantLicense());
		
		
		textFieldClientMaxCommutedDays.setText(Integer.toString(client.getMaxCommuteDays()));
		
		
		// Drops the mouse adapters added here before, so a handler bound to a client shown earlier
		// cannot also fire and write into that client; the look and feel's own listener stays.
		MouseListener[] buttonApplyListeners = buttonClientSettingsApplyChange.getMouseListeners();
		for (MouseListener listener_i : buttonApplyListeners){
			if(listener_i instanceof MouseAdapter)
				buttonClientSettingsApplyChange.removeMouseListener(listener_i);
		}
		buttonClientSettingsApplyChange.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e){
				// The press applies only while Apply is enabled, that is after some edit since the
				// dialog was filled.
				if(buttonClientSettingsApplyChange.isEnabled()){
					// Client name
					if(bEditableComputerName){
						client.computerName = textFieldClientComputerName.getText();
					}
					
					// Client permission
					boolean bNewAllowed = checkBoxGrantClientPermission.isSelected();
					// Permission and name are written to the client before the day count is
					// parsed, so they are kept even when the day text is invalid.
					client.setGrantLicense(bNewAllowed);
					
					// Client maxCommutedDays
					String sNewMaxCommutedDays = textFieldClientMaxCommutedDays.getText();
					// Kept so the field can be restored if parsing fails. For example, "abc"
					// leaves the client unchanged and puts its old value, say 7, back in the
					// field.
					int oldMaxCommutedDays = client.getMaxCommuteDays();
					try{
						int newMaxCommutedDays = Integer.parseInt(sNewMaxCommutedDays);
						
						client.setMaxCommutedDays(newMaxCommutedDays);
						
					}catch(Exception error){
						textFieldClientMaxCommutedDays.setText(Integer.toString(oldMaxCommutedDays));
						
					}finally{
						// Whether or not parsing succeeded, Apply is disabled and the dialog
						// hidden, which ends the modal setVisible call that opened it.
						buttonClientSettingsApplyChange.setEnabled(false);
						clientSettingsWindow.setVisible(false);
					}
					return;
				}
			}
		});
		
		// Filling the text fields above fired their document listeners and enabled Apply, so it is
		// disabled again here to start each client with no pending change.
		buttonClientSettingsApplyChange.setEnabled(false);
		
		// Adjust the size of the clientSettingsPanel to display all the field
		textFieldClientComputerName.getParent().revalidate();
		// Each row's panel is revalidated and its minimum pinned to the new preferred size, so the
		// widths set above are not squeezed when the dialog is packed.
		textFieldClientComputerName.getParent().repaint();
		textFieldClientComputerName.getParent().setMinimumSize(textFieldClientComputerName.getParent().getPreferredSize());
		textFieldClientComputerId.getParent().revalidate();
		textFieldClientComputerId.getParent().repaint();
		textFieldClientComputerId.getParent().setMinimumSize(textFieldClientComputerId.getParent().getPreferredSize());
		textAreaClientLastConnected.getParent().revalidate();
		textAreaClientLastConnected.getParent().repaint();
		textAreaClientLastConnected.getParent().setMinimumSize(textAreaClientLastConnected.getParent().getPreferredSize());
		textAreaClientLastConnected.getParent().setMaximumSize(textAreaClientLastConnected.getParent().getPreferredSize());
		textAreaClientLastConnected.getParent().getParent().revalidate();
		textAreaClientLastConnected.getParent().getParent().repaint();
		// The grandparent is the whole settings panel; its minimum is raised so the packed dialog
		// shows every row.
		textAreaClientLastConnected.getParent().getParent().setMinimumSize(textAreaClientLastConnected.getParent().getParent().getPreferredSize());
		clientSettingsWindow.revalidate();
		clientSettingsWindow.repaint();
		// pack runs after all sizes are set, so the dialog fits this client's values before it is
		// centred.
		clientSettingsWindow.pack();
		// Centred on the frame using the packed size: (frame width − dialog width) / 2 across and
		// the same for the height.
		clientSettingsWindow.setLocation(new Point(frame.getLocation().x + (frame.getSize().width - clientSettingsWindow.getSize().width) / 2,
				frame.getLocation().y + (frame.getSize().height - clientSettingsWindow.getSize().height) / 2));
		
		// Modal: this blocks until Apply hides the dialog or the user closes it.
		clientSettingsWindow.setVisible(true);
	}
	
	/**
	 * Clears all three tables. Each clear fires that table's selection listener, which reports the
	 * cleared selection to the contribution.
	 */
	public void clearTableSelection() {
		licenseKeyTable.clearSelection();
		licensesTable.clearSelection();
		clientsTable.clearSelection();
	}

	
}
